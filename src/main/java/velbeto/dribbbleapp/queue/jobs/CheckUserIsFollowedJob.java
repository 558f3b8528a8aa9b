/*
 * Asks the server whether the current user follows a given user and stores the answer locally. It
 * posts the result to the UI as an event. 204 means followed and 404 means not followed, and both
 * go through FollowUserJob.updateFollowingUser. On 429 the job hands the limit response to
 * DribbbleServiceHelper and parks a fresh copy in JobsHelper for restartQueue. Any other status
 * code does nothing.
 */
package velbeto.dribbbleapp.queue.jobs;

import velbeto.dribbbleapp.queue.JobsHelper;
import velbeto.dribbbleapp.queue.QueueTitle;
import velbeto.dribbbleapp.queue.Tags;
import velbeto.dribbbleapp.queue.events.CheckUserIsFollowedEvent;
import velbeto.dribbbleapp.rest.service.DribbbleServiceHelper;
import velbeto.dribbbleapp.rest.service.UserService;
import velbeto.dribbblesdk.service.retrofit.services.DribbbleUserService;

import android.util.Log;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import retrofit2.Response;

public class CheckUserIsFollowedJob extends Job {

    private long userId;
    private int priority;

    /**
     * The tag "user_follow" plus the id matches JobsHelper.cancelCheckUserFollowJob, and the SHOTS
     * group keeps it serial with like checks and delays.
     */
    public CheckUserIsFollowedJob(long userId, int priority) {
        super(new Params(priority).requireNetwork()
                .addTags(Tags.USER_FOLLOW + String.valueOf(userId))
                .groupBy(QueueTitle.SHOTS));
        this.userId = userId;
        this.priority = priority;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        DribbbleUserService usersService = UserService.getInstance().getAuthorizedDribbbleUserService();
        Response<Void> response = usersService.checkUserIsFollowed(userId).execute();

        switch (response.code()) {
            case 204:
                FollowUserJob.updateFollowingUser(userId, true);
                notifyUserIsFollowed(true);
                break;
            case 404:
                FollowUserJob.updateFollowingUser(userId, false);
                notifyUserIsFollowed(false);
                break;
            case 429:
                DribbbleServiceHelper.getInstance().handleRetrofitLimitError(response);
                Log.i("TestQueueLogs", "CHECK_FOLLOW_JOB. ERROR 429, userId = " + userId);
                JobsHelper.getInstance().setJobToRestore(new CheckUserIsFollowedJob(userId, priority));
                break;
        }
    }

    private void notifyUserIsFollowed(boolean isFollowed) {
        EventBus.getDefault().post(new CheckUserIsFollowedEvent(userId, isFollowed));
        Log.i("TestQueueLogs", "CHECK_FOLLOW_JOB. NOTIFY_UI, userId = " + userId + ", " + isFollowed);
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Thrown exceptions, such as a failed request, make the queue run the job again.
        return true;
    }
}
