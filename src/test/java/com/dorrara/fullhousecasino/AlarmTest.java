/*
 * Robolectric tests that launch MainActivity through UnityHost before each test, call its alarm
 * methods, then check the alarms recorded by the shadow alarm manager, fire them and read the
 * notifications they post. A notification is only expected after ApplicationPause(true) and with
 * the push switch on, as the quiet test shows by getting none before that call. The GCM test sends
 * the broadcast, lets GcmBroadcastReceiver start GCMIntentService, and runs the service's work by
 * hand.
 */
package com.dorrara.fullhousecasino;

import static com.dorrara.fullhousecasino.UnityHost.alarm;
import static com.dorrara.fullhousecasino.UnityHost.assertAlarmAt;
import static com.dorrara.fullhousecasino.UnityHost.clearNotifications;
import static com.dorrara.fullhousecasino.UnityHost.fire;
import static com.dorrara.fullhousecasino.UnityHost.launch;
import static com.dorrara.fullhousecasino.UnityHost.notifications;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.file.Files;
import java.nio.file.Paths;


/** MainActivity's alarms, the older AlarmReceiver, and GCM messages through GCMIntentService. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    private MainActivity activity;

    @Before
    public void startApp() {
        activity = launch(null);
    }

    /**
     * Also asserts that the alarm goes to AlarmReceiver; a missing AlarmType extra reads as 0,
     * which matches none of the checked types.
     */
    private static int alarmType(ShadowAlarmManager.ScheduledAlarm alarm) {
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
        return intent.getIntExtra("AlarmType", 0);
    }

    @Test
    public void alarmsAreScheduledAtTheirTimesAndReleased() throws Exception {
        // The daily alarm is found under key 6, the key the welcome-back alarm below uses as well.
        activity.SetDailyAlarm();
        assertEquals(1, UnityHost.alarms().size());
        assertEquals(IEventType.ALARM_TYPE_DAILY, alarmType(alarm(6)));
        assertAlarmAt(alarm(6), 1, 10, 0);
        // Releasing key 6 first means the welcome-back check below sees only its own alarm.
        activity.RealeseAlarm(6);
        assertNull(alarm(6));

        activity.SetTimeBonusAlam(1230);
        assertEquals(IEventType.ALARM_TYPE_TIME, alarmType(alarm(4)));
        assertAlarmAt(alarm(4), 0, 12, 30);

        activity.SetWelComeBackAlam();
        assertEquals(IEventType.ALARM_TYPE_WELCOMEBACK, alarmType(alarm(6)));
        assertAlarmAt(alarm(6), 3, 0, 0);

        // Each release cancels its own alarm.
        UnityHost.fromUnityThread(() -> {
            activity.RealeseAlarm(4);
            activity.RealeseAlarm(6);
        });
        assertTrue(UnityHost.alarms().isEmpty());
    }

    /** Sets an alarm of the given type, lets it go off and answers the notification it posted, or null. */
    private Notification alarmGoesOff(int type) throws Exception {
        // Cleared first so that the at-most-one check sees only what this alarm posted.
        clearNotifications();
        // Every alarm in these tests is set under key 500, so alarm(500) finds the one just set
        // whatever its type.
        activity.SetAlarm(type, 500, 1200, 1, 0, 0);
        fire(alarm(500));
        assertTrue(notifications().size() <= 1);
        return notifications().isEmpty() ? null : notifications().get(0);
    }

    private static String text(Notification notification, String view) {
        Context context = UnityHost.context();
        int id = context.getResources().getIdentifier(view, "id", context.getPackageName());
        // The custom view is inflated into a throwaway FrameLayout so its TextViews can be read;
        // the id is found by its resource name at run time.
        TextView text = notification.contentView.apply(context, new FrameLayout(context)).findViewById(id);
        return text.getText().toString();
    }

    @Test
    public void olderAlarmReceiverPostsLocalizedNotifications() throws Exception {
        // Without the pause no notification is posted at all, as the next test checks.
        activity.ApplicationPause(true);
        Notification tournament = alarmGoesOff(IEventType.ALARM_TYPE_TOURNAMENT_RESERVATION);
        assertEquals("TOURNAMENT", tournament.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("YOUR TOURNAMENT STARTS IN 5 MINS!", tournament.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Switching the qualifiers makes the receiver pick the Japanese strings; English is set
        // back so the daily and time checks read English text.
        RuntimeEnvironment.setQualifiers("ja-rJP");
        tournament = alarmGoesOff(IEventType.ALARM_TYPE_TOURNAMENT_RESERVATION);
        assertEquals("トーナメント", tournament.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        RuntimeEnvironment.setQualifiers("en-rUS");

        Notification daily = alarmGoesOff(IEventType.ALARM_TYPE_DAILY);
        assertEquals(layout("dailybonuslayout"), daily.contentView.getLayoutId());
        assertTrue(text(daily, "title").contains("DAILY FREE CHIPS"));
        assertEquals("Collect Now and WIN!", text(daily, "content"));

        Notification time = alarmGoesOff(IEventType.ALARM_TYPE_TIME);
        assertEquals(layout("timebonuslayout"), time.contentView.getLayoutId());
        assertEquals("Get rolling with these FREE CHIPS!", text(time, "content"));
    }

    private static int layout(String name) {
        Context context = UnityHost.context();
        // getIdentifier gives 0 for an unknown name, which makes the layout assertion fail rather
        // than pass by chance.
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    @Test
    public void olderAlarmReceiverStaysQuietWhenPushIsOffOrTheGameRuns() throws Exception {
        // Before ApplicationPause(true) the alarm goes off without a notification.
        assertNull(alarmGoesOff(IEventType.ALARM_TYPE_TIME));
        activity.ApplicationPause(true);
        activity.setPushAlram(false);
        assertNull(alarmGoesOff(IEventType.ALARM_TYPE_TIME));
        activity.setPushAlram(true);
        assertTrue(alarmGoesOff(IEventType.ALARM_TYPE_TIME) != null);
    }

    @Test
    public void welcomeBackAlarmReArmsTheWeeklyAlarm() throws Exception {
        activity.ApplicationPause(true);
        alarmGoesOff(IEventType.ALARM_TYPE_WELCOMEBACK);
        // Firing the welcome-back alarm leaves a repeating alarm under key 2 whose interval is
        // seven times ONE_DAY_TICK.
        ShadowAlarmManager.ScheduledAlarm weekly = alarm(2);
        long week = MainActivity.ONE_DAY_TICK * 7;
        assertEquals(week, weekly.interval);
        assertAlarmAt(weekly, 7, 16, 0);
        // The weekly alarm's intent carries the package name as its action.
        assertEquals("com.dorrara.fullhousecasino", shadowOf(weekly.operation).getSavedIntent().getAction());

        clearNotifications();
        fire(weekly);
        assertEquals(1, notifications().size());
        assertEquals("Miss You!", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    /** A GCM message as Google's client delivers it, handed on by GcmBroadcastReceiver to GCMIntentService. */
    private static Notification gcmMessageArrives(Intent message) {
        Context context = UnityHost.context();
        clearNotifications();
        // The package-name category is added as the message arrives from the client; idling the
        // main looper then runs GcmBroadcastReceiver.
        context.sendBroadcast(message.addCategory(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records a started service, so the service is built and its
        // onHandleIntent called here directly.
        Robolectric.buildService(GCMIntentService.class, started).create().get().onHandleIntent(started);
        return notifications().isEmpty() ? null : notifications().get(0);
    }

    @Test
    public void gcmMessagesPostNotifications() throws Exception {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("gameTop", "room7").putExtra("contentTitle", "Jackpot").putExtra("msg", "Come back");
        // The same message before the pause posts nothing.
        assertNull(gcmMessageArrives(new Intent(push)));

        activity.ApplicationPause(true);
        Notification notification = gcmMessageArrives(new Intent(push));
        assertEquals("Jackpot", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's tap intent carries the gameTop extra on to the activity it opens.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("room7", open.getStringExtra("gameTop"));

        // A send_error message still posts a notification with its own title.
        Intent sendError = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message_type", "send_error").putExtra("contentTitle", "Error").putExtra("msg", "Not sent");
        assertEquals("Error", gcmMessageArrives(sendError).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // The local server answers every path with the bundled drawable's bytes, so the image URL
        // downloads a real picture.
        try (LocalServer server = new LocalServer(Files.readAllBytes(Paths.get("src/main/res/drawable/n52.png")))) {
            Notification picture = gcmMessageArrives(new Intent(push).putExtra("image", server.url("/banner.png")));
            assertNotNull(picture.extras.get(Notification.EXTRA_PICTURE));
        }
    }
}
