/*
 * Job whose work is starting an Android service with the Intent given by a subclass, using the
 * application context. Adding and cancelling do nothing, and a thrown exception is never retried
 * unless a subclass overrides that. startService returns before the service does its work, so the
 * job is finished as soon as the start request is made.
 */
package velbeto.dribbbleapp.queue.jobs;

import velbeto.dribbbleapp.ShotBucketApplication;

import android.content.Intent;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

public class BaseJob extends Job {
    protected Intent intent;

    protected BaseJob(Intent intent, Params params) {
        super(params);
        this.intent = intent;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        ShotBucketApplication.getAppContext().startService(intent);
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }
}
