package com.dorrara.fullhousecasino;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Plays the host for the tests: Android's launcher, alarms and notifications, and Unity's side of UnitySendMessage. */
public final class UnityHost {
    public static final String ANDROID_ID = "a1b2c3d4e5f60718";
    /** The last activity launched, to pause, resume or destroy it as Android does. */
    public static ActivityController<MainActivity> controller;

    private UnityHost() {
    }

    /** Starts the manifest's launcher activity, with an optional deep link, as Android does. */
    public static MainActivity launch(String deepLink) {
        return launchWith(launchIntent(deepLink));
    }

    public static MainActivity launchWith(Intent launch) {
        // Today's device report counts as sent, so that no test reaches the real report server.
        context().getSharedPreferences("deviceInfo", 0).edit()
                .putInt("deviceInfoSendInt", Calendar.getInstance().get(Calendar.DAY_OF_YEAR)).commit();
        return start(launch);
    }

    /** The launcher's intent, as Android builds it, with an optional deep link. */
    public static Intent launchIntent(String deepLink) {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        if (deepLink != null) {
            launch.setData(Uri.parse(deepLink));
        }
        if (!MainActivity.class.getName().equals(launch.getComponent().getClassName())) {
            throw new AssertionError("the manifest's launcher is " + launch.getComponent());
        }
        return launch;
    }

    /** Starts MainActivity with the given intent; today's device report is not marked as sent. */
    public static MainActivity start(Intent launch) {
        // A device always has an Android ID; Robolectric's starts without one.
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        return controller.get();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Each message that reached Unity, as "GameObject.method: message", oldest first. */
    public static List<String> sentToUnity() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    public static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** The scheduled alarm of the given request code, or null. */
    public static ShadowAlarmManager.ScheduledAlarm alarm(int requestCode) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) {
                return alarm;
            }
        }
        return null;
    }

    /** Asserts that the alarm goes off the given number of days from today, at the given hour and minute. */
    public static void assertAlarmAt(ShadowAlarmManager.ScheduledAlarm alarm, int daysFromToday, int hour, int minute) {
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DAY_OF_YEAR, daysFromToday);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(expected.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
    }

    /** Makes the calls from a thread of Unity's own, then runs what they handed to the main thread. */
    public static void fromUnityThread(Runnable calls) throws InterruptedException {
        Thread unity = new Thread(calls);
        unity.start();
        unity.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Delivers an alarm's broadcast as AlarmManager does when it goes off. */
    public static void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws PendingIntent.CanceledException {
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<Notification> notifications() {
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    public static void clearNotifications() {
        ((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; Unity got " + sentToUnity());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
