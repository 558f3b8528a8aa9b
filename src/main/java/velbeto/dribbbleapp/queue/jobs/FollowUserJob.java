package velbeto.dribbbleapp.queue.jobs;

import velbeto.dribbbleapp.ShotBucketApplication;
import velbeto.dribbbleapp.queue.Priority;
import velbeto.dribbbleapp.queue.QueueTitle;
import velbeto.dribbbleapp.queue.events.FollowUserEvent;
import velbeto.dribbbleapp.rest.contracts.FollowContract;
import velbeto.dribbbleapp.rest.service.UserService;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import retrofit2.Response;

/**
 * Sends a follow request for a user and stores and announces the result. Only a 204 reply leads to
 * a local update and a FollowUserEvent; other codes change nothing. The static updateFollowingUser
 * upserts the local follow row and is also used by CheckUserIsFollowedJob.
 */
public class FollowUserJob extends Job {

    long userId;

    public FollowUserJob(long userId) {
        // HIGH priority lets it run before LOW check jobs waiting in the same SHOTS group. It has
        // no tag, so JobsHelper's cancel methods cannot remove it.
        super(new Params(Priority.HIGH).requireNetwork().groupBy(QueueTitle.SHOTS));
        this.userId = userId;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        Response<Void> response = UserService.getInstance().getAuthorizedDribbbleUserService().followUser(userId).execute();

        if (response.code() == 204) {
            updateFollowingUser(userId, true);
            EventBus.getDefault().post(new FollowUserEvent(userId, true));
        }

    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Thrown exceptions, such as a failed request, make the queue send the follow request
        // again.
        return true;
    }

    /**
     * Looks the user up under the id URI. If a row exists, only IS_FOLLOWING is updated. Otherwise
     * a row is inserted with _ID and USER_ID both set to the user id. For example, user 7 with no
     * row and isFollowing true becomes _id 7, user_id 7, is_following 1. The cursor is closed
     * after either branch.
     */
    public static void updateFollowingUser(long userId, boolean isFollowing) {
        ContentValues values = new ContentValues();

        Cursor cursor = ShotBucketApplication.getAppContext().getContentResolver().query(
                ContentUris.withAppendedId(FollowContract.CONTENT_URI, userId),
                null, null, null, null
        );

        if (cursor.moveToFirst()) {
            values.put(FollowContract.IS_FOLLOWING, isFollowing ? 1 : 0);
            ShotBucketApplication.getAppContext().getContentResolver().update(
                    ContentUris.withAppendedId(FollowContract.CONTENT_URI, userId),
                    values, null, null
            );
            Log.i("TestQueueLogs", "FOLLOW_USER_JOB. update user follow. userId = " + userId + ", " + isFollowing);
        } else {
            values.put(BaseColumns._ID, userId);
            values.put(FollowContract.USER_ID, userId);
            values.put(FollowContract.IS_FOLLOWING, isFollowing ? 1 : 0);
            ShotBucketApplication.getAppContext().getContentResolver().insert(
                    FollowContract.CONTENT_URI, values
            );
            Log.i("TestQueueLogs", "FOLLOW_USER_JOB. insert user follow. userId = " + userId + ", " + isFollowing);
        }
        cursor.close();
    }
}
