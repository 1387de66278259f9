package com.dorrara.fullhousecasino.kernel;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays Android's JobScheduler for JobIntentService: keeps the work that is enqueued (Robolectric's
 * own scheduler drops it) and runs it through NotificationJobIntentService as the system does.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class JobHost extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    private static final List<Intent> work = new ArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem item) {
        work.add(item.getIntent());
        return super.enqueue(job, item);
    }

    /** Runs and forgets the work enqueued so far; answers how many items ran. */
    static int runWork() {
        List<Intent> pending = new ArrayList<>(work);
        work.clear();
        NotificationJobIntentService service = Robolectric.buildService(NotificationJobIntentService.class).create().get();
        for (Intent intent : pending) {
            service.onHandleWork(intent);
        }
        return pending.size();
    }

    @Resetter
    public static void reset() {
        work.clear();
    }
}
