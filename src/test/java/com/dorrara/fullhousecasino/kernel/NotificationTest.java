/*
 * Exercises notifications end to end under Robolectric. Each test sets an alarm as Unity does or
 * hands FCMListenerService a data message. It then runs the queued work through JobHost and checks
 * what UnityHost recorded as posted. startApp gives every test a fresh Kernel, drains the main
 * looper and pauses the app first, because a resumed app posts nothing. posted() demands exactly
 * one notification and then clears the list, so later steps in the same test start empty.
 */
package com.dorrara.fullhousecasino.kernel;

import static com.dorrara.fullhousecasino.UnityHost.alarm;
import static com.dorrara.fullhousecasino.UnityHost.fire;
import static com.dorrara.fullhousecasino.UnityHost.notifications;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorrara.fullhousecasino.LocalServer;
import com.dorrara.fullhousecasino.UnityHost;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/** Alarms and FCM messages through NotificationJobIntentService to NotificationGenerator's notifications. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobHost.class)
public class NotificationTest {
    private Kernel kernel;

    @Before
    public void startApp() {
        // Kernel.instance is static and outlives a test, so it is cleared to keep tests from
        // sharing one Kernel.
        Kernel.instance = null;
        UnityHost.launch(null);
        kernel = Kernel.initialize(true);
        // Runs whatever initialize posted to the main looper before any test step.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // A resumed app posts nothing, so every test starts from a paused app.
        kernel.application_pause(true);
    }

    /** Sets an alarm of the given type as Unity does, lets it go off and runs the work it enqueued. */
    private int alarmGoesOff(int type) throws Exception {
        // The title and text carry the type, so ALARM_TYPE_DAILY, whose value is 5, gives "Title
        // 5" and "Text 5". The 300 given here is also what alarm() is asked for.
        kernel.set_alarm(type, "Title " + type, "Text " + type, 300, 60, 1, 0, 0);
        fire(alarm(300));
        // The count from runWork is what the tests compare: 1 where the alarm's work ran, 0 where
        // nothing did.
        return JobHost.runWork();
    }

    /** The one notification posted since the last call; it is then cleared. */
    private static Notification posted() {
        // Exactly one is required, so a notification left over from an earlier step makes the test
        // fail.
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        UnityHost.clearNotifications();
        return notification;
    }

    /** The drawable that a notification's custom layout shows, checked to be notify_layout. */
    private static int shownDrawable(Notification notification) {
        assertEquals(R.layout.notify_layout, notification.contentView.getLayoutId());
        Context context = UnityHost.context();
        // Inflates the RemoteViews into a throwaway FrameLayout so the ImageView can be read back.
        // Robolectric's drawable shadow then gives the resource id it was built from.
        ImageView image = notification.contentView.apply(context, new FrameLayout(context)).findViewById(R.id.image_button);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void alarmsPostTheirNotifications() throws Exception {
        // A level-up-day alarm uses the custom layout with the n52 image.
        assertEquals(1, alarmGoesOff(IEventType.ALARM_TYPE_LEVELUPDAY));
        assertEquals(R.drawable.n52, shownDrawable(posted()));

        // A daily alarm gives a plain notification on Kernel's channel with the title and text
        // that set_alarm was given.
        assertEquals(1, alarmGoesOff(IEventType.ALARM_TYPE_DAILY));
        Notification plain = posted();
        assertEquals(Kernel.notification_channel_id, plain.getChannelId());
        assertEquals("Title 5", plain.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Text 5", plain.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void loginTodayLetsOnlyTypes4And6To10Through() throws Exception {
        // A LoginTime of now in the deviceInfo preferences counts as a login today. After that the
        // daily and reward alarms give 0 and the time alarm still gives 1.
        UnityHost.context().getSharedPreferences("deviceInfo", 0).edit().putLong("LoginTime", System.currentTimeMillis()).commit();
        assertEquals(0, alarmGoesOff(IEventType.ALARM_TYPE_DAILY));
        assertEquals(0, alarmGoesOff(IEventType.ALARM_TYPE_FHC_REWARD));
        assertEquals(1, alarmGoesOff(IEventType.ALARM_TYPE_TIME));
        // The time alarm's notification is still listed because posted() was not called.
        assertEquals(1, notifications().size());
    }

    @Test
    public void pushOffOrAResumedAppPostsNothing() throws Exception {
        kernel.set_push_alarm(false);
        // An alarm usually wakes an app that Unity has not initialised.
        Kernel.instance = null;
        // With push alarms off, runWork gives 0 even though Kernel was never initialised by Unity.
        assertEquals(0, alarmGoesOff(IEventType.ALARM_TYPE_TIME));
        kernel.set_push_alarm(true);
        // Push is back on, but the app is resumed, which also stops the alarm's notification.
        kernel.application_pause(false);
        assertEquals(0, alarmGoesOff(IEventType.ALARM_TYPE_TIME));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void welcomeBackAlarmReArmsTheWeeklyAlarm() throws Exception {
        alarmGoesOff(IEventType.ALARM_TYPE_WELCOMEBACK);
        ShadowAlarmManager.ScheduledAlarm weekly = alarm(2);
        assertNotNull(weekly);
        // 168 hours is one week, the repeat interval of the re-armed alarm.
        long week = AlarmManager.INTERVAL_HOUR * 168;
        assertEquals(week, weekly.interval);
        UnityHost.assertAlarmAt(weekly, 7, 16, 0);
        Intent intent = shadowOf(weekly.operation).getSavedIntent();
        // The pending intent carries AlarmType WELCOMEBACK, so the weekly alarm fires this same
        // type again.
        assertEquals(IEventType.ALARM_TYPE_WELCOMEBACK, intent.getIntExtra("AlarmType", 0));
    }

    private static int pushArrives(Map<String, String> data) {
        // Builds the real service through Robolectric and delivers a data-only RemoteMessage.
        // runWork's count then tells whether it queued work.
        FCMListenerService service = Robolectric.buildService(FCMListenerService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").setData(data).build());
        return JobHost.runWork();
    }

    @Test
    public void pushMessagesPostTheirNotifications() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("type", "101");
        data.put("contentTitle", "Treasure");
        data.put("msg", "Open it");
        assertEquals(1, pushArrives(data));
        // Type 101 gives the custom layout with the n101 drawable.
        assertEquals(R.drawable.n101, shownDrawable(posted()));

        // A message with no data posts nothing.
        assertEquals(0, pushArrives(new HashMap<>()));
        assertTrue(notifications().isEmpty());

        // The local server answers with the n52.png bytes, so the image URL in the message gets a
        // real picture.
        try (LocalServer server = new LocalServer(Files.readAllBytes(Paths.get("src/main/res/drawable/n52.png")))) {
            data.clear();
            data.put("customType", "0");
            data.put("image", server.url("/banner.png"));
            data.put("contentTitle", "Big win");
            data.put("msg", "Look");
            assertEquals(1, pushArrives(data));
            // The picture is fetched exactly once per message.
            assertEquals(1, server.requests.size());
            Notification picture = posted();
            assertNotNull(picture.extras.get(Notification.EXTRA_PICTURE));
            assertEquals("Big win", picture.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertNotNull(picture.contentIntent);
            // Tapping the notification opens contentIntent and removes the notification.
            assertTrue((picture.flags & Notification.FLAG_AUTO_CANCEL) != 0);

            // An image sent without a Content-Length header.
            server.chunked = true;
            // A chunked reply must still give a picture.
            assertEquals(1, pushArrives(data));
            assertNotNull(posted().extras.get(Notification.EXTRA_PICTURE));
        }
    }
}
