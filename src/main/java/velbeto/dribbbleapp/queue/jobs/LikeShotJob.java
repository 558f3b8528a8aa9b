/*
 * Likes a shot through the authorized Dribbble service from a high-priority queue job that needs a
 * network connection, then records the result. On a 201 reply it saves the like for the current
 * user in the content provider and then posts a success event. Any other status posts a failure
 * event and writes nothing locally. Exceptions from the call leave onRun, and the job asks the
 * queue to run it again.
 */
package velbeto.dribbbleapp.queue.jobs;

import velbeto.dribbbleapp.ShotBucketApplication;
import velbeto.dribbbleapp.queue.Priority;
import velbeto.dribbbleapp.queue.QueueTitle;
import velbeto.dribbbleapp.queue.events.LikeShotEvent;
import velbeto.dribbbleapp.rest.contracts.LikeContract;
import velbeto.dribbbleapp.rest.service.UserService;
import velbeto.dribbblesdk.domain.Like;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import retrofit2.Response;

public class LikeShotJob extends Job {

	private long shotId;

	public LikeShotJob(long shotId) {
		// The SHOTS group makes queued like jobs run one at a time, in the order they were queued.
		super(new Params(Priority.HIGH).requireNetwork().groupBy(QueueTitle.SHOTS));
		this.shotId = shotId;
	}

	@Override
	public void onAdded() {

	}

	@Override
	public void onRun() throws Throwable {

		// execute() is synchronous and blocks the queue's worker thread until the reply arrives.
		Response<Like> response = UserService
				.getInstance().getAuthorizedDribbbleShotsService()
				.likeShot(shotId)
				.execute();

		// 201 Created means the like was stored
		if (response.code() == 201) {
			// The provider write happens before the event is posted, so the row already exists
			// when post is called.
			updateLikedShots(shotId, true);
			EventBus.getDefault().post(
					new LikeShotEvent(shotId, true));
		} else {
			EventBus.getDefault().post(
					new LikeShotEvent(shotId, false));
		}
	}

	// Job Callbacks

	@Override
	protected void onCancel() {
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		return true;
	}

	/**
	 * Updates the like row if one exists, otherwise inserts it. For example, with shotId 42 and
	 * current user 7, it queries the URI ending in /42 with user_id = '7'. A match leads to an
	 * update through the same URI and filter. If there is no match, a row is inserted with _ID and
	 * SHOT_ID both set to 42.
	 */
	private void updateLikedShots(long shotId, boolean isLiked) {

		String selection = " " + LikeContract.USER_ID + " = ?";

		String[] selectionArgs = new String[] { String.valueOf(UserService
				.getInstance().getCurrentUserId()) };
		ContentValues values = new ContentValues();

		values.put(LikeContract.IS_LIKED, isLiked ? 1 : 0);
		values.put(LikeContract.USER_ID, UserService.getInstance()
				.getCurrentUserId());

		Cursor cursor = ShotBucketApplication
				.getAppContext()
				.getContentResolver()
				.query(ContentUris.withAppendedId(LikeContract.CONTENT_URI,
						shotId), null, selection, selectionArgs, null);

		// if we already have shot slike record so we should to update it.
		if (cursor.moveToFirst()) {
			ShotBucketApplication
					.getAppContext()
					.getContentResolver()
					.update(ContentUris.withAppendedId(LikeContract.CONTENT_URI,
							shotId), values, selection, selectionArgs);

			Log.i("TestQueueLogs", "LIKE_SHOT_JOB. update shot like. shotId = "
					+ shotId + ", " + isLiked);
		} else {

			// The insert goes to the bare CONTENT_URI, so the shot id must be put into the values
			// instead.
			values.put(BaseColumns._ID, shotId);
			values.put(LikeContract.SHOT_ID, shotId);

			ShotBucketApplication.getAppContext().getContentResolver()
					.insert(LikeContract.CONTENT_URI, values);

			Log.i("TestQueueLogs", "LIKE_SHOT_JOB. insert shot like. shotId = "
					+ shotId + ", " + isLiked);
		}

		cursor.close();
	}
}
