/*
 * Turns scheduled alarm broadcasts into status-bar notifications. onReceive first reads the push
 * switch from preferences. It does nothing while MainActivity reports ONCONNECT as 1, and it skips
 * a daily or unlisted alarm type when the saved login time falls on today. Otherwise it picks a
 * title and text by alarm type and locale country and posts one notification with ID 0; daily and
 * time alarms render through custom layouts, and the rest use the plain title and text. A
 * welcome-back alarm also reschedules itself through setWelComeWeekAlarm. State is shared through
 * the static MainActivity fields isAlram and ONCONNECT and the preference files "myPref" and
 * "deviceInfo".
 */
package com.dorrara.fullhousecasino;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Mode 0 is MODE_PRIVATE. A missing "isPush" key defaults to true, so notifications stay
		// on until something writes false. The value is copied into the static
		// MainActivity.isAlram, overwriting whatever MainActivity last set there.
		SharedPreferences myPrefs =  context.getSharedPreferences("myPref", 0);
		MainActivity.isAlram=myPrefs.getBoolean("isPush",true);
		Log.i("FullHouseCasino", "ALARM_TYPE_WELCOMEBACK Receiver Test " + MainActivity.isAlram);
		
		if(MainActivity.isAlram)
		{
			Log.i("FullHouseCasino", "ALARM_TYPE_WELCOMEBACK Receiver Test " + MainActivity.ONCONNECT);
			// When ONCONNECT is 1 the receiver returns without posting anything, and the
			// welcome-back rescheduling below does not happen either.
			if(MainActivity.ONCONNECT == 1)
			{//MainActivity가 실행되고 있는상황
				
			}else
			{
				SharedPreferences deviceInfoPrefs =  context.getSharedPreferences("deviceInfo", 0);
				// A stored value of 0, which a missing key also gives, means no login was
				// recorded. The same-day check below is then skipped and the notification is
				// posted.
				long loginTime=deviceInfoPrefs.getLong("LoginTime", 0);
				// Defaults to 0 when the extra is absent. Since 0 matches none of the listed
				// types, such an alarm goes through the same-day check.
				int alarmType = intent.getIntExtra("AlarmType", 0);
				Log.i("FullHouseCasino", "ALARM_TYPE_WELCOMEBACK alarmType " + alarmType);
				
				// Skip this alarm if the user already logged in today (the listed types are always shown)
				if(loginTime>0 && (alarmType!=IEventType.ALARM_TYPE_TIME&&alarmType!=IEventType.ALARM_TYPE_WELCOMEBACK&&alarmType!=IEventType.ALARM_TYPE_PREMIUMMEMBERSHIP&&alarmType!=IEventType.ALARM_TYPE_SUPERIORMEMBERSHIP&&alarmType!=IEventType.ALARM_TYPE_TOURNAMENT_RESERVATION&&alarmType!=IEventType.ALARM_TYPE_PAYBACK))
				{
					Log.i("FullHouseCasino", "ALARM_TYPE_WELCOMEBACK return 0 ");
					
					// Only ALARM_TYPE_DAILY (5) and types outside 4–10 reach this point. The saved
					// login time is compared with now by year, month and day of month.
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(loginTime);
					Calendar calendarNow = Calendar.getInstance();
					calendarNow.setTimeInMillis(System.currentTimeMillis());
					
					// Calendar.getInstance uses the device's default time zone, so day boundaries
					// are local. A login at 23:50 and an alarm at 00:10 the next day differ in
					// DAY_OF_MONTH, so the notification is still posted. Year and month are
					// compared first because the day of month alone repeats every month.
					if(calendar.get(Calendar.YEAR)==calendarNow.get(Calendar.YEAR) && calendar.get(Calendar.MONTH)==calendarNow.get(Calendar.MONTH))
					{
						if(calendar.get(Calendar.DAY_OF_MONTH)==calendarNow.get(Calendar.DAY_OF_MONTH))
						{//같은 날에 로그인을 한 상황.
								return;
						}
						
					}
					Log.i("FullHouseCasino", "ALARM_TYPE_WELCOMEBACK return 1 ");
					
				}
				
				
				
				NotificationManager mNotificationManager;
				int nIcon;
				String sText = "";
				String sTitle = "Full House Casino";
				int notibarID;
				
				mNotificationManager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// The "Message" extra is set before the switch fills sText, so it always carries
				// the empty string, whatever sText becomes later.
				Intent intentMain = new Intent(context, MainActivity.class);
				intentMain.putExtra("Message", sText);
				
				int type =0;
				Log.i("FullHouseCasino", "ALARM_TYPE_WELCOMEBACK alarmType " + alarmType);
				
				// This reads the same extra as alarmType. getExtras() is null when the intent has
				// no extras, so the broadcast must carry at least "AlarmType".
				type = intent.getExtras().getInt("AlarmType");				
				String country;
				// Each case picks the text by the locale's country code. Types with no case, such
				// as ALARM_TYPE_SUPERIORMEMBERSHIP, keep the default title and an empty text.
				switch(type){
				case IEventType.ALARM_TYPE_DAILY:				
					Log.i("Robin","Daily Bonus Receiver Test");
					// Only the country part of the locale is read, and HANS and HANT are compared
					// as country codes too. Any country not matched gets the English text.
					country = context.getResources().getConfiguration().locale.getCountry();
					if(country.equals("JP"))
					{
						sTitle = "\uD83D\uDC46デイリー無料ボーナス\uD83D\uDC46";
						sText = "受取ってジャックポット！";						
					}
					else if(country.equals("CN")||country.equals("HK")||country.equals("TW")||country.equals("HANS")||country.equals("HANT"))
					{
						sTitle = "\uD83D\uDC46\uD83D\uDC46每日免費獎金\uD83D\uDC46\uD83D\uDC46";
						sText = "領取並贏得你的獎金！";							
					}
					else
					{
						sTitle = "\uD83D\uDC46\uD83D\uDC46DAILY FREE CHIPS\uD83D\uDC46\uD83D\uDC46";
						sText = "Collect Now and WIN!";
					}
					break;
					
					
				case IEventType.ALARM_TYPE_WELCOMEBACK:				
					Log.i("FullHouseCasino", "ALARM_TYPE_WELCOMEBACK Receiver Test");
					// Rescheduling here means every delivered welcome-back alarm moves the next
					// one to seven ticks after 16:00 on the current day, so the repeat cycle
					// restarts each time it fires.
					setWelComeWeekAlarm(context);
					country = context.getResources().getConfiguration().locale.getCountry();
					if(country.equals("JP"))
					{
						sTitle = "戻ってきて！😞";
						sText = "ギフトボックスで何が送られたのか確認してください！😘";						
					}
					else if(country.equals("TH"))
					{
						sTitle = "รางวัลต้อนรับ";
						sText = "ล็อกอินตอนนี้ส่ง50,000ชิปฟรี";							
					}
					else if(country.equals("CN")||country.equals("HK")||country.equals("TW")||country.equals("HANS")||country.equals("HANT"))
					{
						sTitle = "登陸獎勵";
						sText = "現在登入領取50，000免費籌碼";							
					}
					else
					{
						sTitle = "Miss You!";
						sText = "Open your inbox and see what we have for you!";
					}
					break;
				case IEventType.ALARM_TYPE_PREMIUMMEMBERSHIP:				
					Log.i("Robin","ALARM_TYPE_PREMIUMMEMBERSHIP");
					country = context.getResources().getConfiguration().locale.getCountry();
					if(country.equals("JP"))
					{
						sTitle = "💫プレミアムメンバーシップ💫";
						sText = "毎日出席して全てのデイリー報酬をGETしましょう！";						
					}
					else if(country.equals("CN")||country.equals("HK")||country.equals("TW")||country.equals("HANS")||country.equals("HANT"))
					{
						sTitle = "白金禮包";
						sText = "每天登入遊戲領取所有的每日獎勵籌碼！";
					}
					else
					{
						sTitle = "PREMIUM MEMBERSHIP";
						sText = "ATTEND EVERYDAY TO COLLECT DAILY CHIPS!";
					}
					break;
					
				case IEventType.ALARM_TYPE_TIME:
					Log.i("Robin","Time Bonus Receiver Test");
					country = context.getResources().getConfiguration().locale.getCountry();
					if(country.equals("JP"))
					{
						sTitle = "\uD83D\uDD65タイムボーナス準備完了！";
						sText = "この無料チップでお金持ちに！";						
					}
					else if(country.equals("CN")||country.equals("HK")||country.equals("TW")||country.equals("HANS")||country.equals("HANT"))
					{
						sTitle = "\uD83D\uDD65你的在線獎勵\uD83D\uDD51可進行領取!";
						sText = "立即領取免費籌碼！";							
					}
					else
					{
						sTitle = "\uD83D\uDD65YOUR TIME BONUS\uD83D\uDD51 is READY!";
						sText = "Get rolling with these FREE CHIPS!";
					}
					break;
					
				case IEventType.ALARM_TYPE_TOURNAMENT_RESERVATION:
					Log.i("Robin","ALARM_TYPE_TOURNAMENT_RESERVATION");
					country = context.getResources().getConfiguration().locale.getCountry();
					if(country.equals("JP"))
					{
						sTitle = "トーナメント";
						sText = "トーナメントが５分後にスタートします。";						
					}
					else if(country.equals("CN")||country.equals("HK")||country.equals("TW")||country.equals("HANS")||country.equals("HANT"))
					{
						sTitle = "競賽";
						sText = " 5 分鐘後將會開始你的競賽";
					}
					else
					{
						sTitle = "TOURNAMENT";
						sText = "YOUR TOURNAMENT STARTS IN 5 MINS!";
					}
					break;
					
				case IEventType.ALARM_TYPE_PAYBACK:
					Log.i("Robin","ALARM_TYPE_PAYBACK");
					country = context.getResources().getConfiguration().locale.getCountry();
					
					if(country.equals("JP"))
					{
						sTitle = "確認してみましょう！";
						sText = "ペイバック報酬が届きました！";						
					}
					else if(country.equals("CN")||country.equals("HK")||country.equals("TW")||country.equals("HANS")||country.equals("HANT"))
					{
						sTitle = "快來領取！";
						sText = "回饋獎勵已經送到您的禮物箱";
					}
					else
					{
						sTitle = "Check it out now!";
						sText = "Payback bonus has arrived in the gift box";
					}
					break;					
				default:
					break;
				}
				
				// Request code 0 with flags 0 returns any existing PendingIntent for the same
				// MainActivity intent unchanged, including its extras. A tap on the notification
				// opens MainActivity through it.
				PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intentMain, 0);
			
				Resources res = context.getResources();
				// getIdentifier takes a full "package:drawable/name" string here, so type and
				// package are passed as null. API 21 and up looks up ic_launcher and older
				// versions look up app_icon; the call returns 0 when the drawable does not exist.
				nIcon = res.getIdentifier(context.getApplicationContext().getPackageName()+ ":drawable/"+((Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)?"ic_launcher":"app_icon"), null, null);
				
				Notification.Builder notiBuilder=null;
				NotificationCompat.Builder notiCompatBuilder=null;
				
				// Daily and time alarms show their text through a layout found by name, whose
				// views with IDs "title" and "content" receive sTitle and sText. The builder's own
				// title and text stay the literals "title" and "content".
				if(type==IEventType.ALARM_TYPE_DAILY) {
					notibarID = res.getIdentifier("dailybonuslayout", "layout", context.getApplicationContext().getPackageName());
					final RemoteViews contentView = new RemoteViews(context.getApplicationContext().getPackageName(),notibarID);
					contentView.setTextViewText(res.getIdentifier("title", "id", context.getApplicationContext().getPackageName()), sTitle);
					contentView.setTextViewText(res.getIdentifier("content", "id", context.getApplicationContext().getPackageName()), sText);
					
					// On API 26 and up the framework builder needs the channel ID from
					// MainActivity, and that channel governs sound, vibration and lights. Below
					// it, NotificationCompat sets them through setDefaults. Only one of the two
					// builders is assigned, chosen by the same version test used when notifying.
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
						notiBuilder = new Notification.Builder(context.getApplicationContext(),MainActivity.notification_channel_id)
								.setContentTitle("title")
								.setContentIntent(contentIntent)
								.setAutoCancel(true)
								.setSmallIcon(nIcon)
								.setContentText("content")
								.setCustomContentView(contentView);
					}else{
						notiCompatBuilder =  new NotificationCompat.Builder(context.getApplicationContext())
						.setContentTitle("title")
						.setContentIntent(contentIntent)
						.setAutoCancel(true)
						.setSmallIcon(nIcon)
						.setContentText("content")
						.setContent(contentView).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
					}
					
				}else if(type==IEventType.ALARM_TYPE_TIME) {
					// Same construction as the daily branch, with the time-bonus layout instead.
					notibarID = res.getIdentifier("timebonuslayout", "layout", context.getApplicationContext().getPackageName());
					final RemoteViews contentView = new RemoteViews(context.getApplicationContext().getPackageName(),notibarID);
					contentView.setTextViewText(res.getIdentifier("title", "id", context.getApplicationContext().getPackageName()), sTitle);
					contentView.setTextViewText(res.getIdentifier("content", "id", context.getApplicationContext().getPackageName()), sText);
					
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
						notiBuilder = new Notification.Builder(context.getApplicationContext(),MainActivity.notification_channel_id)
								.setContentTitle("title")
								.setContentIntent(contentIntent)
								.setAutoCancel(true)
								.setContentText("content")
								.setSmallIcon(nIcon)
								.setCustomContentView(contentView);
					}else{
						notiCompatBuilder = new NotificationCompat.Builder(context.getApplicationContext())
						.setContentTitle("title")
						.setContentIntent(contentIntent)
						.setAutoCancel(true)
						.setContentText("content")
						.setSmallIcon(nIcon)
						.setContent(contentView).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
					}
					
				}else
				{
					// All other types, including any with no case in the switch, use the standard
					// layout with sTitle and sText and show sText as the ticker.
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
						notiBuilder = new Notification.Builder(context.getApplicationContext(),MainActivity.notification_channel_id)
								.setContentTitle(sTitle)
								.setContentIntent(contentIntent)
								.setAutoCancel(true)
								.setContentText(sText)
								.setSmallIcon(nIcon)
								.setTicker(sText);
					}else{
						notiCompatBuilder = new NotificationCompat.Builder(context.getApplicationContext())
						.setContentTitle(sTitle)
						.setContentIntent(contentIntent)
						.setAutoCancel(true)
						.setContentText(sText)
						.setSmallIcon(nIcon)
						.setTicker(sText).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
					}
					
					
				}
					

				
				// Notification ID 0 is used for every alarm, so a new alarm notification replaces
				// the previous one if it is still shown. This version test matches the one that
				// chose the builder, so the builder built here is the one assigned above.
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
					mNotificationManager.notify(0, notiBuilder.build());
				}else{
					mNotificationManager.notify(0, notiCompatBuilder.build());
				}
			}
		}
	}
	
	/**
	 * Re-registers the repeating welcome-back alarm. It uses request code 2 and action
	 * "com.dorrara.fullhousecasino", so cancel() matches an earlier registration. The first
	 * trigger is seven ticks after 16:00 today, and it repeats every seven ticks.
	 */
	void setWelComeWeekAlarm(Context context)
	{
		AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
	    Intent intent = new Intent("com.dorrara.fullhousecasino");
	    intent.putExtra("AlarmType", IEventType.ALARM_TYPE_WELCOMEBACK);
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 2, intent, 0);
	    alarmManager.cancel(pendingIntent);
	    Calendar calendar = Calendar.getInstance();		
	    // This set call changes only year, month, day, hour and minute, so the current seconds and
	    // milliseconds are kept. Called at 09:12:34.500, it yields 16:00:34.500 today, even when
	    // 16:00 has already passed.
	    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 16,0);   			
	    long triggerAtTime= calendar.getTimeInMillis();
	
	    // The first trigger adds seven ticks to today's 16:00 time, and 7L keeps the
	    // multiplication in long arithmetic. RTC_WAKEUP measures wall-clock time and wakes the
	    // device.
	    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, (MainActivity.ONE_DAY_TICK*7L) + triggerAtTime, (MainActivity.ONE_DAY_TICK*7L), pendingIntent);
	}

}
