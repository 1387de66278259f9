/*
 * Converts an alarm broadcast into a notification request. It first syncs the stored push setting
 * into Kernel, then drops the alarm if push is off or the app is resumed. Most alarm types are
 * also dropped when the last login fell on today's calendar day. A welcome-back alarm re-arms
 * itself for the next week. The title and message are then forwarded to
 * NotificationJobIntentService, with the alarm type placed in either "type" or "customType"
 * depending on its value.
 */
package com.dorrara.fullhousecasino.kernel;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;

/**
 * Turns a scheduled alarm into a notification request. It drops the alarm if push is off, if the
 * app is resumed, or if the user already logged in today.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // "isPush" defaults to true when it was never stored, so a fresh install receives alarms.
        SharedPreferences settings = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        // The "isPush" setting is read whether or not Kernel.instance exists; set_push_alarm needs
        // the instance.
        boolean isPushOn = settings.getBoolean("isPush", true);
        if(Kernel.instance != null){
            Kernel.instance.set_push_alarm(isPushOn);
        }
        Kernel.LogI("AlarmReceiver Test " + isPushOn);
        if(!isPushOn)
        {
            return;
        }


        Kernel.LogI("AlarmReceiver Test " + Kernel.application_state());
        // The resumed state suppresses notifications. NotificationGenerator checks the same value
        // again before posting.
        if (Kernel.APPLICATION_STATE.RESUMED == Kernel.application_state())
            return;

        int alarm_type;
        // Mode 0 is Context.MODE_PRIVATE. "deviceInfo" holds the LoginTime millis read below.
        SharedPreferences device_info = context.getSharedPreferences("deviceInfo", 0);

        // A missing LoginTime reads as 0, which skips the same-day check entirely.
        long login_time = device_info.getLong("LoginTime", 0);
        // A missing AlarmType reads as 0. That matches no exempt type, so it is login-checked and
        // later sent as type 0.
        alarm_type = intent.getIntExtra("AlarmType", 0);
        Kernel.LogI("AlarmReceiver alarmType " + alarm_type);

        // Types 4 and 6 to 10 bypass the login check. For example, DAILY (5) is dropped after a
        // login today, while TIME (4) still fires.
        if (login_time > 0 &&
                alarm_type != IEventType.ALARM_TYPE_TIME && alarm_type != IEventType.ALARM_TYPE_WELCOMEBACK && alarm_type != IEventType.ALARM_TYPE_PREMIUMMEMBERSHIP &&
                alarm_type != IEventType.ALARM_TYPE_SUPERIORMEMBERSHIP && alarm_type != IEventType.ALARM_TYPE_TOURNAMENT_RESERVATION && alarm_type != IEventType.ALARM_TYPE_PAYBACK) {
            Kernel.LogI("AlarmReceiver return 0 ");
            // Skip if the user already logged in today
            Calendar login_calendar = Calendar.getInstance();
            login_calendar.setTimeInMillis(login_time);
            Calendar now_calendar = Calendar.getInstance();
            now_calendar.setTimeInMillis(System.currentTimeMillis());
            // The comparison uses calendar days in the default time zone. A login at 23:59 and an
            // alarm at 00:01 differ in DAY_OF_MONTH, so that alarm proceeds.
            if (login_calendar.get(Calendar.YEAR) == now_calendar.get(Calendar.YEAR) && login_calendar.get(Calendar.MONTH) == now_calendar.get(Calendar.MONTH) && login_calendar.get(Calendar.DAY_OF_MONTH) == now_calendar.get(Calendar.DAY_OF_MONTH))
                return;
            Kernel.LogI("AlarmReceiver return 1 ");
        }
        // Each welcome-back firing cancels and reschedules the following weekly one.
        if (alarm_type == IEventType.ALARM_TYPE_WELCOMEBACK) set_welcomeweek_alarm(context);
        String msg = intent.getExtras().getString("message");
        String contentTitle = intent.getExtras().getString("title");

        // PREMIUMMEMBERSHIP (7), PAYBACK (10), FHC_REWARD (11) and every type above 50 go out as
        // customType with type 0. NotificationGenerator then picks their image by customType; for
        // example, 10 resolves to drawable n10. All other types go out as type with customType -1;
        // for example, DAILY (5) has no drawable and ends as a text notification.
        if(alarm_type == IEventType.ALARM_TYPE_PREMIUMMEMBERSHIP ||
                alarm_type ==  IEventType.ALARM_TYPE_PAYBACK ||
                alarm_type == IEventType.ALARM_TYPE_FHC_REWARD ||
                alarm_type > 50){
            Intent data = new Intent();
            data.putExtra("type", 0);
            data.putExtra("customType", alarm_type);
            data.putExtra("contentTitle", contentTitle);
            data.putExtra("msg", msg);

            NotificationJobIntentService.enqueue_work(context, data);
        }else{
            Intent data = new Intent();
            data.putExtra("type", alarm_type);
            data.putExtra("customType", -1);
            data.putExtra("contentTitle", contentTitle);
            data.putExtra("msg", msg);
            NotificationJobIntentService.enqueue_work(context, data);
        }
    }

    /**
     * The action string and request code 2 identify the PendingIntent. Extras are not part of
     * intent matching, so cancel removes any earlier alarm built the same way.
     */
    void set_welcomeweek_alarm(Context _ctx){
        AlarmManager alarmManager = (AlarmManager) _ctx.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.dorrara.fullhousecasino");
        intent.putExtra("AlarmType",IEventType.ALARM_TYPE_WELCOMEBACK);
        PendingIntent sender = PendingIntent.getBroadcast(_ctx.getApplicationContext(), 2, intent, PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(sender);
        Calendar calendar = Calendar.getInstance();
        // The time is set to today at 16:00, keeping the current seconds. The first trigger is 168
        // hours (7 days) after that, then it repeats every 168 hours.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 16, 0);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + (AlarmManager.INTERVAL_HOUR * 168), AlarmManager.INTERVAL_HOUR * 168, sender);
    }
}
