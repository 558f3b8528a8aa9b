/*
 * Job that starts the shot-fetching service intent it is given, at middle priority. Its
 * SHOTS_FETCHING group is separate from the SHOTS group, so fetches never wait behind like and
 * follow checks, while two fetches still run one after another.
 */
package velbeto.dribbbleapp.queue.jobs;

import velbeto.dribbbleapp.queue.Priority;
import velbeto.dribbbleapp.queue.QueueTitle;

import android.content.Intent;

import com.path.android.jobqueue.Params;

public class FetchFeaturedShots extends BaseJob {
    public FetchFeaturedShots(Intent serviceIntent) {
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
        // If starting the service throws, the queue runs the job again.
        return true;
    }
}
