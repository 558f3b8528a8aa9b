/*
 * Queues a medium-priority job that needs a network connection and does nothing beyond the base
 * run step; every throwable is reported as retryable.
 */
package velbeto.dribbbleapp.queue.jobs;

import velbeto.dribbbleapp.queue.Priority;
import velbeto.dribbbleapp.queue.QueueTitle;

import android.content.Intent;

import com.path.android.jobqueue.Params;

public class GetUserShotsJob extends BaseJob {

    public GetUserShotsJob(Intent intent) {
        // It uses the same USER group as the user-fetch job, so the two run one after the other
        // and never at the same time.
        super(intent, new Params(Priority.MID).requireNetwork().groupBy(QueueTitle.USER));
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        super.onRun();

    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable( Throwable throwable) {
        return true;
    }

}
