/*
 * Queues a medium-priority job that waits for a network connection; its run step only calls the
 * base class, and every throwable is reported as worth rerunning.
 */
package velbeto.dribbbleapp.queue.jobs;

import velbeto.dribbbleapp.queue.Priority;
import velbeto.dribbbleapp.queue.QueueTitle;

import android.content.Intent;

import com.path.android.jobqueue.Params;

public class GetUserJob extends BaseJob {

    public GetUserJob(Intent intent) {
        // Grouping by USER makes the queue run this job in series with other USER-group jobs.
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
