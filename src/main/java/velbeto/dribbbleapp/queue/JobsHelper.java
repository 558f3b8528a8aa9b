/*
 * Holds one process-wide JobManager and is the entry point for putting like, follow and check jobs
 * on it, cancelling them by tag, and pausing or resuming it. checkLikesAndFollowing reads the
 * stored shots of a category on a worker thread. For each shot whose like state or author's follow
 * state is not yet stored locally, it enqueues a low-priority check job followed by a DelayJob.
 * The check jobs all share the QueueTitle.SHOTS group, so they run one after another with the
 * delays in between. When a check job gets HTTP 429 it parks a fresh copy in jobToRestore, and
 * restartQueue puts it back.
 */
package velbeto.dribbbleapp.queue;

import velbeto.dribbbleapp.ShotBucketApplication;
import velbeto.dribbbleapp.enums.ShotCategory;
import velbeto.dribbbleapp.queue.jobs.CheckShotLikedJob;
import velbeto.dribbbleapp.queue.jobs.CheckUserIsFollowedJob;
import velbeto.dribbbleapp.queue.jobs.DelayJob;
import velbeto.dribbbleapp.queue.jobs.FollowUserJob;
import velbeto.dribbbleapp.queue.jobs.LikeShotJob;
import velbeto.dribbbleapp.rest.contracts.FollowContract;
import velbeto.dribbbleapp.rest.contracts.LikeContract;
import velbeto.dribbbleapp.rest.contracts.ShotContract;
import velbeto.dribbbleapp.rest.contracts.UserContract;
import velbeto.dribbbleapp.rest.service.UserService;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.TagConstraint;
import com.path.android.jobqueue.config.Configuration;
import com.path.android.jobqueue.log.CustomLogger;

public class JobsHelper {

    private Context ctx;

    /**
     * Holds at most one parked job, so a second 429 before restartQueue replaces the first copy.
     */
    private Job jobToRestore;
    private JobManager jobManager;
    /**
     * Created lazily on the first getInstance call and never replaced afterwards.
     */
    private static JobsHelper instance;

    /**
     * Needs the application context to exist already, since both the queue and the content queries
     * use it.
     */
    private JobsHelper() {
        ctx = ShotBucketApplication.getAppContext();
        jobManager = new JobManager(ctx, getJobsManagerConfiguration());
    }

    public static JobsHelper getInstance() {
        if (instance == null) {
            instance = new JobsHelper();
        }
        return instance;
    }

    private Configuration getJobsManagerConfiguration() {
        // The logger reports debug as enabled, so every queue message goes to logcat under the
        // "JOBS" tag, formatted with String.format.
        Configuration configuration = new Configuration.Builder(ctx)
                .customLogger(new CustomLogger() {
                    private static final String TAG = "JOBS";

                    @Override
                    public boolean isDebugEnabled() {
                        return true;
                    }

                    @Override
                    public void d(String text, Object... args) {
                        Log.d(TAG, String.format(text, args));
                    }

                    @Override
                    public void e(Throwable t, String text, Object... args) {
                        Log.e(TAG, String.format(text, args), t);
                    }

                    @Override
                    public void e(String text, Object... args) {
                        Log.e(TAG, String.format(text, args));
                    }
                })
                .minConsumerCount(1)//always keep at least one consumer alive
                .maxConsumerCount(3)//up to 3 concurrent jobs at a time
                .loadFactor(3)//3 jobs per consumer
                .consumerKeepAlive(120)//wait 2 minutes
                .build();
        return configuration;
    }

    public void clearQueue() {
        jobManager.clear();
    }

    /**
     * Returns at once: the job is added on the queue's own thread and runs later on a consumer,
     * not synchronously here.
     */
    public void checkShotIsLikedSync(long shotId, int priority) {
        jobManager.addJobInBackground(new CheckShotLikedJob(shotId, priority));
    }

    public void checkUserIsFollowedSync(long userId, int priority) {
        jobManager.addJobInBackground(new CheckUserIsFollowedJob(userId, priority));
    }

    public void likeShot(long shotId) {
        jobManager.addJobInBackground(new LikeShotJob(shotId));
    }

    public void followUser(long whomFollowId) {
        jobManager.addJobInBackground(new FollowUserJob(whomFollowId));
    }

    /**
     * The query and the loop run on a new thread because content resolver queries block. The
     * category's ordinal is the only selection argument, e.g. ordinal 2 is passed as "2", and the
     * selection itself is null.
     */
    public void checkLikesAndFollowing(final ShotCategory currentCategory) {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        String[] selectionArgs = {String.valueOf(currentCategory.ordinal())};
                        Cursor cursor = ctx.getContentResolver().query(ShotContract.CONTENT_URI_JOIN_USER,
                                null, null, selectionArgs, null
                        );
                        checkShotsLikedUsersFollowed(cursor);
                        cursor.close();
                    }
                }
        ).start();
    }

    /**
     * Every row can enqueue up to four jobs, a like check, a delay, a follow check and a delay.
     * For 10 rows with nothing stored that is 40 jobs and about 20 seconds of sleep in the shared
     * group. A user who appears on several rows gets one check per row while no result is stored
     * yet, because the stored state only changes when a check job runs.
     */
    private void checkShotsLikedUsersFollowed(Cursor cursor) {

        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                long shotId = cursor.getLong(cursor.getColumnIndex(ShotContract.SHOT_ID));
                long userId = cursor.getLong(cursor.getColumnIndex(UserContract.ID_AS));

                if (!isShotLikeStored(shotId)) {
                    checkShotIsLikedSync(shotId, Priority.LOW);
                    addDelayJob(shotId, Priority.LOW);
                }

                if (!isUserFollowingStored(userId)) {
                    checkUserIsFollowedSync(userId, Priority.LOW);
                    addDelayJob(userId, Priority.LOW);
                }
                cursor.moveToNext();
            }
        }

    }

    /**
     * Counts a shot as stored if any like row exists for it and the current user, whether that row
     * says liked or not. A stored 404 result therefore also stops further checks.
     */
    public boolean isShotLikeStored(long shotId) {
        String selection = " " + LikeContract.USER_ID + " = ?";
        String[] selectionArgs = {String.valueOf(UserService.getInstance().getCurrentUserId())};
        Cursor shotIsLikedCursor = ctx.getContentResolver().query(ContentUris.withAppendedId(LikeContract.CONTENT_URI, shotId),
                null, selection, selectionArgs, null
        );

        boolean isStored;
        if (shotIsLikedCursor.moveToFirst()) {
            shotIsLikedCursor.close();
            isStored = true;
        } else {
            shotIsLikedCursor.close();
            isStored = false;
        }
        return isStored;
    }

    public boolean isUserFollowingStored(long userId) {
        // Unlike the like lookup, this one has no user filter; any row under the user's id URI
        // counts.
        Cursor userFollowingCursor = ctx.getContentResolver().query(ContentUris.withAppendedId(FollowContract.CONTENT_URI, userId),
                null, null, null, null
        );

        boolean isStored;
        if (userFollowingCursor.moveToFirst()) {
            userFollowingCursor.close();
            isStored = true;
        } else {
            userFollowingCursor.close();
            isStored = false;
        }
        return isStored;
    }

    public void cancelCheckLikeJob(long shotId) {
        // The tag is the prefix plus the id, e.g. shot 42 gives "shot_like42", which is the same
        // string CheckShotLikedJob adds in its constructor.
        jobManager.cancelJobsInBackground(null, TagConstraint.ANY, Tags.SHOT_LIKE + shotId);
    }

    public void cancelCheckUserFollowJob(long userId) {
        jobManager.cancelJobsInBackground(null, TagConstraint.ANY, Tags.USER_FOLLOW + userId);
    }

    public void addDelayJob(long id, int priority) {
        jobManager.addJobInBackground(new DelayJob(id, priority));
    }

    public void cancelDelayJob(long id) {
        jobManager.cancelJobsInBackground(null, TagConstraint.ANY, Tags.DELAY + id);
    }

    public void pauseQueue() {
        // Stops consumers from taking jobs; queued jobs stay in the queue until start is called.
        jobManager.stop();
    }

    /**
     * Re-queues, once, the copy that a job stored after an HTTP 429.
     */
    public void restartQueue() {
        // The queue starts before the parked job is re-added, and the field is cleared afterwards,
        // so calling this twice re-adds the job only once.
        jobManager.start();
        if (getJobToRestore() != null) {
            jobManager.addJobInBackground(getJobToRestore());
            setJobToRestore(null);
        }
    }

    public Job getJobToRestore() {
        return jobToRestore;
    }

    public void setJobToRestore(Job jobToRestore) {
        this.jobToRestore = jobToRestore;
    }
}
