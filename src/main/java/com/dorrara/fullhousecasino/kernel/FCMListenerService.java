/*
 * Receives FCM messages, logs their data pairs and ignores messages with an empty data map. Each
 * data entry is copied onto an intent as a string extra and enqueued for NotificationGenerator.
 */
package com.dorrara.fullhousecasino.kernel;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FCMListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage msg) {

        Map<String, String> data = msg.getData();
        Log.d("alarm", "A message has been received");

        StringBuilder sb = new StringBuilder();
        for (String key : data.keySet()) {
            sb.append(key).append("=").append(data.get(key)).append(" ");
        }
        Log.d("alarm", "onMessageReceived : " + sb);

        if (data.size() <= 0) {
            return;
        }

        Intent intent = new Intent(getApplicationContext(), NotificationJobIntentService.class);
        // All values arrive as strings, so NotificationGenerator parses "type" and "customType"
        // through its string branches.
        for (String key : data.keySet()) {
            intent.putExtra(key, data.get(key));
        }
        NotificationJobIntentService.enqueue_work(getApplicationContext(), intent);

    }
}
