/*
 * Funnels every notification request into one JobIntentService job id, as JobIntentService
 * requires for a given class. onHandleWork runs on a background thread and builds a new
 * NotificationGenerator for each intent, which makes the generator's network download possible.
 */
package com.dorrara.fullhousecasino.kernel;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

public class NotificationJobIntentService extends JobIntentService {

    private static String channel_id = "notification";
    private static final int JOB_ID = 20160421;

    public static void enqueue_work(Context context, Intent work) {
        enqueueWork(context, NotificationJobIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        new NotificationGenerator().create_notification(this, intent);
    }
}
