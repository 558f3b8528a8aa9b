package velbeto.dribbbleapp.queue.jobs;

import velbeto.dribbbleapp.queue.QueueTitle;
import velbeto.dribbbleapp.queue.Tags;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

/**
 * Job that only sleeps for one second. It shares the SHOTS group with the check jobs, so while it
 * runs no other job of that group starts. JobsHelper enqueues one after each check to space out
 * requests.
 */
public class DelayJob extends Job {

    public DelayJob(long id, int priority) {
        // Requiring network keeps it waiting together with the check jobs it follows. The tag
        // "delay" plus the id lets JobsHelper.cancelDelayJob remove it.
        super(new Params(priority).requireNetwork()
                .addTags(Tags.DELAY + String.valueOf(id))
                .groupBy(QueueTitle.SHOTS));
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        //delay end of job with sleep()
        Thread.sleep(1000);
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // An interrupted sleep ends the job without running it again.
        return false;
    }
}
