/*
 * Job that starts the shot-fetching service intent it is given, at middle priority and in the
 * SHOTS_FETCHING group. Fetches therefore run one at a time but independently of the SHOTS check
 * jobs. A failure to start the service is retried.
 */
package velbeto.dribbbleapp.queue.jobs;

import velbeto.dribbbleapp.queue.Priority;
import velbeto.dribbbleapp.queue.QueueTitle;

import android.content.Intent;

import com.path.android.jobqueue.Params;

public class FetchShotsJob extends BaseJob {

    public FetchShotsJob(Intent serviceIntent) {
        super(serviceIntent, new Params(Priority.MID)
                .requireNetwork()
                .groupBy(QueueTitle.SHOTS_FETCHING));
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
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return true;
    }
}
