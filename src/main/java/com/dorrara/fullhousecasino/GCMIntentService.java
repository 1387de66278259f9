/*
 * Handles incoming Google Cloud Messaging intents on the IntentService worker thread and turns
 * some of them into notifications. onHandleIntent sorts each intent with non-empty extras by GCM
 * message type. Send errors and server deletions reach sendNotification, while regular messages do
 * so only when they carry a "gameTop" key. sendNotification shares the push switch and ONCONNECT
 * check with AlarmReceiver, may download a large image through getBitmapFromURL, and posts under
 * an ID counter kept in "myPref".
 */
package com.dorrara.fullhousecasino;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;

@SuppressLint("HandlerLeak")
public class GCMIntentService extends IntentService
{
	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);
		
		if (GCMIntentService.isDebug) {
			Log.d(TAG, "Robin Gcm Message Test : " + messageType);
		}
		
		
		// An intent with empty extras skips all handling but still reaches completeWakefulIntent
		// below.
		if (!extras.isEmpty()) {
			// The send-error type is matched ignoring case; the other two types are matched
			// exactly.
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equalsIgnoreCase(messageType)) {
				if (GCMIntentService.isDebug) {
					Log.d(TAG, "Send error : " + extras.toString());
				}
				sendNotification(extras);
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				if (GCMIntentService.isDebug) {
					Log.d(TAG, "Deleted Messages on Server : " + extras.toString());
				}
				
				sendNotification(extras);
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				if (GCMIntentService.isDebug) {
					Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
				}
				// A regular message without a "gameTop" key is only logged.
				if (extras.containsKey("gameTop")) {
					sendNotification(extras);
				}
				
				if (GCMIntentService.isDebug ) {
					Log.i(TAG, "Received : " + extras.toString());
				}				
			}			
		}
		// This runs after every branch, so each intent is handed to
		// GcmBroadcastReceiver.completeWakefulIntent whether or not a notification was posted.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
	 
	public GCMIntentService(){
		super("GCMIntentService");
	}

	private final static String TAG = "FullHouseCasino_Gcm";
	public static final int NOTIFICATION_ID = 1;

	NotificationManager notiManager = null;
	
	/**
	 * Gates the diagnostic logging in this class. It starts as true, so sendNotification dumps
	 * every extra to the log.
	 */
	private static boolean isDebug = true;
	private NotificationManager mNotificationManager =  null;
	
	@SuppressLint("NewApi")
	private void sendNotification(Bundle extras) {
		SharedPreferences myPrefs =  this.getSharedPreferences("myPref", 0);
		MainActivity.isAlram=myPrefs.getBoolean("isPush",true);		
		if(MainActivity.isAlram)
		{	if(MainActivity.ONCONNECT==1)
			{
				// MainActivity is running, no notification is shown
			} 
			else
			{
				mNotificationManager =  (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
				
				if (GCMIntentService.isDebug) {
					Set<String> keys = extras.keySet();
					
					Log.d(TAG, "==========================================================");
					// Each key is read inside its own try, so one value that throws does not stop
					// the rest of the dump.
					for (String key : keys) {
						try {
						    Log.d(TAG, key + " : " + extras.getString(key));
						} catch (Exception e) {
						    Log.d(TAG, "reading " + key + " has exception : " + e.toString());
						}
					}
					Log.d(TAG, "==========================================================");
				}
				
				String szTitle = extras.getString("contentTitle");
				String szMessage = extras.getString("msg");
				String szImage = extras.getString("image");
				
				Intent intent = new Intent(this, MainActivity.class);
				
				intent.putExtra("Message", szMessage);
				intent.putExtra("gameTop",extras.getString("gameTop"));
				intent.putExtra("type",extras.getString("type"));
				// FLAG_UPDATE_CURRENT with request code 0 replaces the extras of any existing
				// PendingIntent for this MainActivity intent. Tapping an older push notification
				// therefore opens MainActivity with the extras of the newest one.
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				int nIcon = this.getResources().getIdentifier(getApplicationContext().getPackageName()+ ":drawable/"+((Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)?"ic_launcher":"app_icon"), null, null);
				
				Bitmap bitmap = null;
				// A missing link, or one of five characters or fewer, skips the download. The
				// notification then has no large icon and no big-picture style.
				if (szImage!=null && szImage.length()>5) {
					// The download blocks this worker thread until it finishes or fails.
					bitmap = GCMIntentService.getBitmapFromURL(szImage);
				}
				
					NotificationCompat.Builder notiBuilder =  new NotificationCompat.Builder(getApplicationContext())
															.setContentTitle(szTitle)
															.setContentIntent(contentIntent)
															.setAutoCancel(true)
															.setContentText(szMessage)
															.setLargeIcon(bitmap)
															.setSmallIcon(nIcon)
													        .setTicker(szMessage).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
					if (bitmap != null) {
						notiBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
					}
					Notification noti =  notiBuilder.build();
					// Each push takes the next ID from "re_noti_id", starting at 0, so it appears
					// beside earlier push notifications instead of replacing them. commit writes
					// the incremented value synchronously, and IntentService handles intents one
					// at a time, so the next message reads the new value.
					int nid = myPrefs.getInt("re_noti_id", 0);

					mNotificationManager.notify(nid, noti);
					SharedPreferences.Editor ed = myPrefs.edit();
					
					nid++;
					
					ed.putInt("re_noti_id",nid);
					ed.commit();
			}
		}

		
	}
	
	
	/**
	 * Opens the link with HttpURLConnection and decodes the response body as a bitmap. Returns
	 * null when the URL is malformed, when connecting or reading throws an IOException, or when
	 * BitmapFactory cannot decode the data. The connection is disconnected in the finally block
	 * once it has been opened.
	 */
	public static Bitmap getBitmapFromURL(String link) {
	    Bitmap bitmap = null;
	    HttpURLConnection connection = null;
	    try {
	        URL url = new URL(link);

	        connection = (HttpURLConnection) url.openConnection();

	        connection.setDoInput(true);

	        connection.connect();

	        InputStream input = connection.getInputStream();
	        bitmap = BitmapFactory.decodeStream(input);
	    } catch (IOException e) {
	        e.printStackTrace();
	    	if(isDebug) Log.e(TAG, "getBmpFromUrl error: " + e.getMessage());
	    } finally {
	        if (connection != null) connection.disconnect();
	    }

	    return bitmap;
	}	
}
