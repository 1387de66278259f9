/*
 * Builds and posts one notification per request unless the app is resumed. It reads "type" and
 * "customType" as int or string extras. It resolves a bundled image from type first, then
 * customType, or downloads one from the "image" URL when customType is 0. On Android O and later
 * it ensures the channel exists. It then posts one of three forms: a big picture, a custom image
 * layout, or big text. Each post gets a random id, so new notifications rarely replace earlier
 * ones.
 */
package com.dorrara.fullhousecasino.kernel;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.firebase.MessagingUnityPlayerActivity;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class NotificationGenerator {
    /**
     * The intent must carry extras, since getExtras() is dereferenced directly throughout.
     */
    public void create_notification(Context ctx, Intent data) {
        if (Kernel.application_state() == Kernel.APPLICATION_STATE.RESUMED)
            return;

        int type = -1;
        int customType = -1;
        int drawable = -1;
        // getInt returns the -1 default when the key holds a string, so FCM values fall to the
        // string branch. AlarmReceiver's int 0 is neither positive nor a string, so type stays -1.
        if (data.getExtras().getInt("type", -1) > 0) {
            type = data.getExtras().getInt("type");
            Log.d("alarm", "type is INT:  " + type);
        } else if (data.getExtras().getString("type", null) != null) {
            // A non-numeric string throws NumberFormatException out of this method.
            type = Integer.parseInt(data.getExtras().getString("type"));
            Log.d("alarm", "type is STRING:  " + type);
        } else {
            Log.d("alarm", "type is UNKOWN :  " + type);
        }

        // An int customType of 0 ends as -1 here, because it is not positive and getString yields
        // null. Only a string "0", as sent by FCM, selects the image download below.
        if (data.getExtras().getInt("customType", -1) > 0) {
            customType = data.getExtras().getInt("customType");
            Log.d("alarm", "customType is INT:  " + customType);
        } else if (data.getExtras().getString("customType", null) != null) {
            Log.d("alarm", "customType is STRING:  " + customType);
            customType = Integer.parseInt(data.getExtras().getString("customType"));
        } else {
            Log.d("alarm", "customType is UNKOWN :  " + customType);
        }

        if (type != -1) {
            drawable = get_drawable(ctx, type);
            Log.d("alarm", "get_drawable by type : " + type + " drawable = " + drawable);
        }

        Bitmap bigpicture = null;
        // A drawable found by type wins, and customType is consulted only when type gave none. For
        // example, type "5" with customType "0" yields -1 from type, then triggers the download.
        if (drawable <= 0) {
            if (customType == 0) {
                // A missing "image" becomes the string "null". new URL then throws
                // MalformedURLException, which getBitmapFromURL catches, returning null, so the
                // text form is used.
                String strUrl = String.valueOf(data.getExtras().getString("image"));
                bigpicture = getBitmapFromURL(strUrl);
                Log.d("alarm", " bigpicture : " + bigpicture);

            } else if (customType > 0) {
                Log.d("alarm", "get_drawable by customType : " + customType);
                drawable = get_drawable(ctx, customType);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            // A channel under this older id is deleted on every call where it still exists.
            if(notificationManager.getNotificationChannel("fhc_dmg_notification_id") != null){
                notificationManager.deleteNotificationChannel("fhc_dmg_notification_id");
            }
            // The channel is created only when absent. Once it exists, the user's later changes to
            // it are kept because it is never recreated.
            if (notificationManager.getNotificationChannel(Kernel.notification_channel_id) == null) {
                NotificationChannel channel = new NotificationChannel(Kernel.notification_channel_id, Kernel.notification_channel_id, NotificationManager.IMPORTANCE_HIGH);
                channel.enableVibration(true);
                channel.enableLights(true);
                notificationManager.createNotificationChannel(channel);
                Log.d("alarm", "created channel : " + Kernel.notification_channel_id);
            } else {
                Log.d("alarm", "already created channel : " + Kernel.notification_channel_id);
            }

        }

        Log.d("alarm", "customType : " + customType + " drawable : " + drawable + " bigpicture : " + bigpicture);
        if( bigpicture != null )
        {
            create_notification(ctx, bigpicture, data.getExtras().getString("contentTitle"), data.getExtras().getString("msg"));
        }
        else
        {
            // The drawable form shows only the image and the app logo; title and message are not
            // displayed.
            if (drawable > 0) {
                create_notification(ctx, drawable);
            } else {
                String title = data.getExtras().getString("contentTitle");
                String message = data.getExtras().getString("msg");
                create_notification(ctx, title, message);
            }
        }
    }

    /**
     * Resolves "<package>:drawable/n<type>" by name, so type 114 yields the id for n114. Unlisted
     * types give -1, and a listed type without that resource gives 0; callers treat both as none
     * through their "> 0" checks.
     */
    private int get_drawable(Context ctx, int type) {
        int drawable = -1;
        String packageName = ctx.getApplicationContext().getPackageName();

        switch (type) {
            case IEventType.ALARM_TYPE_GEMFESTIVAL://Gem Festival
            case IEventType.ALARM_TYPE_LEVELUPDAY://Level Up Day
            case IEventType.ALARM_TYPE_TOURNEYDAY://Tournament Day
            case IEventType.ALARM_TYPE_FREECHIPS://Lucky Search

            case IEventType.ALARM_TYPE_TREASUREBOX: //Tres 6
            case IEventType.ALARM_TYPE_MysteriousJourney:
            case IEventType.ALARM_TYPE_PREMIUMMEMBERSHIP://Premium Plan
            case IEventType.ALARM_TYPE_LuckyDice://Lucky Dice

            case IEventType.ALARM_TYPE_PAYBACK:
            case IEventType.ALARM_TYPE_CashMonster:
            case IEventType.ALARM_TYPE_TreasureRoad: //Tres Road
            case IEventType.ALARM_TYPE_Challenge: //Challenge
            case IEventType.ALARM_TYPE_SnakesAndLadders: //SnakesAndLadders
            {
                String res = packageName + ":drawable/n" + type;
                drawable = ctx.getResources().getIdentifier(res, null, null);
            }
            break;
            default:
                Log.d("alarm", "get_drawable : " + type + " failed");
                break;
        }
        return drawable;
    }

    private Bitmap getBitmapFromURL(String strURL) {
        URL myFileUrl = null;
        Bitmap bigpicture = null;
        BufferedInputStream bufis = null;
        HttpURLConnection conn = null;

        try {
            myFileUrl = new URL(strURL);
            conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();

            int nSize = conn.getContentLength();
            // The buffer is sized to the content length when known. getContentLength returns -1
            // when unknown, which selects 8192.
            bufis = new BufferedInputStream(conn.getInputStream(), nSize > 0 ? nSize : 8192);
            // decodeStream returns null for data it cannot decode, which leads to the text form.
            bigpicture = BitmapFactory.decodeStream(bufis);
            Log.d("alarm", " bigpicture : " + bigpicture);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Close failures are ignored so the disconnect below still runs.
            if (bufis != null)
                try {
                    bufis.close();
                } catch (IOException e) {
                }
            if (conn != null)
                conn.disconnect();
        }

        return bigpicture;
    }



    private PendingIntent create_pending_intent(Context ctx) {
        Intent data = new Intent(ctx, MessagingUnityPlayerActivity.class);
        // CLEAR_TOP reuses an existing activity instance and clears any activities above it
        // instead of stacking a new one.
        data.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with an identical intent means every notification shares one
        // PendingIntent. FLAG_IMMUTABLE is required when targeting Android 12 and later.
        return PendingIntent.getActivity(ctx, 0, data, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * This is the shared builder base for all three forms, setting the icon, default sound,
     * auto-cancel, max priority and tap action.
     */
    private NotificationCompat.Builder create_notification(Context context, PendingIntent pending) {
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        return new NotificationCompat.Builder(context, Kernel.notification_channel_id)
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true)
                .setSound(alarmSound)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pending);
    }

    private void create_notification(Context context, Bitmap bitmap, String title, String message) {
        NotificationCompat.Builder mBuilder = create_notification(context, create_pending_intent(context))
                .setContentTitle(title)
                .setContentText(message)
                .setLargeIcon(bitmap)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A random int plus a constant gives ids that rarely repeat. The addition may wrap around
        // but still yields a valid int id.
        notificationManager.notify(new Random().nextInt() + 19800611, mBuilder.build());
    }

    private void create_notification(Context ctx, int drawable) {

        PendingIntent pendingIntent = create_pending_intent(ctx);

        // This lookup returns 0 if no app_icon mipmap exists in the package.
        int nLogo = ctx.getResources().getIdentifier(ctx.getApplicationContext().getPackageName() + ":mipmap/app_icon", null, null);
        RemoteViews contentView = new RemoteViews(ctx.getPackageName(), R.layout.notify_layout);
        contentView.setImageViewResource(R.id.image_button, drawable);
        contentView.setImageViewResource(R.id.image_icon, nLogo);
        // Tapping the image opens the app, as does tapping the notification body through the
        // content intent.
        contentView.setOnClickPendingIntent(R.id.image_button, pendingIntent);
        Log.d("alarm", "sdk : " + Build.VERSION.SDK_INT);
        NotificationCompat.Builder mBuilder = create_notification(ctx, pendingIntent)
                .setContent(contentView)
                .setCustomContentView(contentView);

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(new Random().nextInt() + 19800611, mBuilder.build());
    }

    private void create_notification(Context ctx, String title, String message) {
        Log.d("alarm", "tile : " + title + " message : " + message);

        // BigTextStyle shows the full message when expanded; the collapsed view shows the content
        // text.
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle()
                .setBigContentTitle(title)
                .bigText(message);
        NotificationCompat.Builder mBuilder = create_notification(ctx, create_pending_intent(ctx))
                .setStyle(style)
                .setContentTitle(title)
                .setContentText(message);

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(new Random().nextInt() + 19800611, mBuilder.build());
    }
}
