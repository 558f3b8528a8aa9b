/*
 * Sends follow, unfollow and follow-check requests, plus follower and followee list requests, to
 * the Dribbble user service through Retrofit, and mirrors the results into local content
 * providers. Each public method takes the authorized service from the UserService singleton,
 * enqueues one call and reports a RequestOutcome to the caller's callback from Retrofit's response
 * handlers. Per-user follow state lives in the FollowContract table and is written through
 * updateFollowProvider. Users and follower or followee relations are upserted into the
 * UserContract and FolloweeContract tables through updateFollower. Follow-flag writes are composed
 * with the ANDROID_BG schedulers.
 */
package velbeto.dribbbleapp.rest.processor;

import velbeto.dribbbleapp.ShotBucketApplication;
import velbeto.dribbbleapp.rest.RequestOutcome;
import velbeto.dribbbleapp.rest.ResponseCodes;
import velbeto.dribbbleapp.rest.contracts.FollowContract;
import velbeto.dribbbleapp.rest.contracts.FolloweeContract;
import velbeto.dribbbleapp.rest.contracts.UserContract;
import velbeto.dribbbleapp.rest.service.UserService;
import velbeto.dribbbleapp.rx.SchedulerProvider;
import velbeto.dribbblesdk.domain.Followee;
import velbeto.dribbblesdk.domain.Follower;
import velbeto.dribbblesdk.domain.IFollower;
import velbeto.dribbblesdk.domain.User;
import velbeto.dribbblesdk.service.retrofit.services.DribbbleUserService;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.functions.Action1;

public class FollowingProcessor {

	protected static final String TAG = FollowingProcessor.class.getSimpleName();

	/**
	 * checkUserIsFollowed treats only this code as "followed" and only RESPONSE_CODE_FAILURE as
	 * "not followed"; any other HTTP code leaves the stored state.
	 */
	public static final int RESPONSE_CODE_SUCCESS = ResponseCodes.NO_CONTENT;
	public static final int RESPONSE_CODE_FAILURE = ResponseCodes.NOT_FOUND;

	/**
	 * Context used for the user and relation writes in updateFollower; the follow-flag writes use
	 * the application context instead.
	 */
	private Context mContext;

	public FollowingProcessor(Context context) {
		this.mContext = context;
	}

	/**
	 * Sends a follow request. On a 2xx reply it sets the local IS_FOLLOWING flag to 1 and sends
	 * SUCCESS only once that write emits, so a caller that reads the provider in its callback sees
	 * the new state. Transport errors and non-2xx replies give FAILURE and leave the flag
	 * untouched.
	 */
	public void followUser(final long userId, final UserProcessorCallback callback) {
		DribbbleUserService dribbbleUserService = UserService.getInstance().getAuthorizedDribbbleUserService();

		dribbbleUserService.followUser(userId)
				.enqueue(new Callback<Void>() {
					// Retrofit calls onResponse for every HTTP reply, error codes included; only a
					// 2xx reply marks the user as followed.
					@Override
					public void onResponse(Call<Void> call, Response<Void> response) {
						if (!response.isSuccessful()) {
							callback.send(RequestOutcome.FAILURE);
							return;
						}
						updateFollowProvider(userId, true).subscribe(new Action1<Boolean>() {
							@Override
							public void call(Boolean aBoolean) {
								callback.send(RequestOutcome.SUCCESS);
							}
						});
					}

					@Override
					public void onFailure(Call<Void> call, Throwable t) {
						callback.send(RequestOutcome.FAILURE);
					}
				});
	}

	/**
	 * Mirrors followUser: a 2xx reply writes IS_FOLLOWING = 0 for the user before SUCCESS is sent.
	 */
	public void unfollowUser(long userId, UserProcessorCallback callback) {

		DribbbleUserService dribbbleUserService = UserService.getInstance().getAuthorizedDribbbleUserService();

		dribbbleUserService.unfollowUser(userId)
				.enqueue(new Callback<Void>() {
					// Only a 2xx reply clears the local follow flag.
					@Override
					public void onResponse(Call<Void> call, Response<Void> response) {
						if (!response.isSuccessful()) {
							callback.send(RequestOutcome.FAILURE);
							return;
						}
						updateFollowProvider(userId, false).subscribe(new Action1<Boolean>() {
							@Override
							public void call(Boolean aBoolean) {
								callback.send(RequestOutcome.SUCCESS);
							}
						});
					}

					@Override
					public void onFailure(Call<Void> call, Throwable t) {
						callback.send(RequestOutcome.FAILURE);
					}
				});
	}

	/**
	 * Asks the service whether the current user follows userId and syncs the local flag with the
	 * answer. A 204 writes 1 and then reports SUCCESS, and a 404 writes 0 and reports FAILURE. Any
	 * other code, or a transport error, reports FAILURE without a write.
	 */
	public void checkUserIsFollowed(long userId, final UserProcessorCallback callback) {

		DribbbleUserService dribbbleUserService = UserService.getInstance().getAuthorizedDribbbleUserService();

		dribbbleUserService.checkUserIsFollowed(userId)
				.enqueue(new Callback<Void>() {
					@Override
					public void onResponse(Call<Void> call, Response<Void> response) {
						// Here FAILURE also means "answered, but not followed"; only that answer
						// (404) clears the local flag.
						if (response.raw().code() == RESPONSE_CODE_SUCCESS) {
							updateFollowProvider(userId, true).subscribe(new Action1<Boolean>() {
								@Override
								public void call(Boolean aBoolean) {
									callback.send(RequestOutcome.SUCCESS);
								}
							});
						} else {
							if (response.raw().code() == RESPONSE_CODE_FAILURE) {
								// This write is started but not awaited, so the FAILURE callback
								// can run before the flag is cleared.
								updateFollowProvider(userId, false).subscribe();
							}
							callback.send(RequestOutcome.FAILURE);
						}
					}

					@Override
					public void onFailure(Call<Void> call, Throwable t) {
						callback.send(RequestOutcome.FAILURE);
					}
				});
	}

	/**
	 * Fetches the current user's followees and upserts each one, with its user, into the local
	 * tables. The store runs synchronously inside onResponse, so it finishes before the callback
	 * is sent. A null body skips the store step and is passed on to the callback as is. Unlike
	 * getUserFolloweesByPage, no follow flags are written here.
	 */
	public void followingByCurrentUser(final FolloweesListProcessorCallback callback) {

		DribbbleUserService dribbbleUserService = UserService.getInstance().getAuthorizedDribbbleUserService();

		dribbbleUserService.getFollowingByCurrentUser()
				.enqueue(new Callback<List<Followee>>() {
					@Override
					public void onResponse(Call<List<Followee>> call, Response<List<Followee>> response) {
						updateFolloweeContentProvider(response.body());
						callback.send(RequestOutcome.SUCCESS, response.body());
					}

					@Override
					public void onFailure(Call<List<Followee>> call, Throwable t) {
						callback.send(RequestOutcome.FAILURE, null);
					}
				});
	}

	/**
	 * Fetches one page of the user's followers, stores them, and passes the same list to the
	 * callback; page and perPage go to the service unchanged.
	 */
	public void getUserFollowersByPage(long userId, int page, int perPage, final FollowersListProcessorCallback callback) {

		DribbbleUserService dribbbleUserService = UserService.getInstance().getAuthorizedDribbbleUserService();

		dribbbleUserService.getUsersFollowers(userId, page, perPage)
				.enqueue(new Callback<List<Follower>>() {
					@Override
					public void onResponse(Call<List<Follower>> call, Response<List<Follower>> response) {
						List<Follower> followerList = response.body();
						// fromCallable with no scheduler runs on the subscribing thread, so the
						// store completes here before the callback. Followers land in the
						// FolloweeContract table, the same table as followees.
						updateFollowerContentProvider(followerList).subscribe();
						callback.send(RequestOutcome.SUCCESS, followerList);
					}

					@Override
					public void onFailure(Call<List<Follower>> call, Throwable t) {
						callback.send(RequestOutcome.FAILURE, null);
					}
				});
	}


	public void getUserFolloweesByPage(final long userId, int page, int perPage, final FolloweesListProcessorCallback callback) {

		DribbbleUserService dribbbleUserService = UserService.getInstance().getAuthorizedDribbbleUserService();

		dribbbleUserService.getFollowingByUser(userId, page, perPage)
				.enqueue(new Callback<List<Followee>>() {
					@Override
					public void onResponse(Call<List<Followee>> call, Response<List<Followee>> response) {
						List<Followee> followeeList = response.body();
						updateFolloweeContentProvider(followeeList);
						// Only the current user's own followee list says whom that user follows,
						// so only then are follow flags set to 1. Users absent from this page keep
						// whatever flag is stored.
						if (userId == UserService.getInstance().getCurrentUserId()) {
							updateFollowProvider(followeeList);
						}
						callback.send(RequestOutcome.SUCCESS, followeeList);
					}

					@Override
					public void onFailure(Call<List<Followee>> call, Throwable t) {
						callback.send(RequestOutcome.FAILURE, null);
					}
				});
	}

	/**
	 * Update Follower Content Provider by Follower List.
	 *
	 * @param followers List
	 * @return observable emitting true once the followers are stored
	 */
	private Observable<Boolean> updateFollowerContentProvider(final List<Follower> followers) {
		return Observable.fromCallable(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {

				if (followers != null) {
					for (Follower follower : followers) {
						updateFollower(follower);
					}
				}
				return true;
			}

		});
	}

	/**
	 * Synchronous counterpart of updateFollowerContentProvider for followees; a null list writes
	 * nothing.
	 */
	private void updateFolloweeContentProvider(final List<Followee> followees) {

		if (followees != null) {
			for (Followee followee : followees) {
				updateFollower(followee);
			}
		}
	}

	/**
	 * Upserts the relation's user into UserContract, then the relation itself into
	 * FolloweeContract. Each upsert queries the id URI first, then updates the row found or
	 * inserts a new one. The two upserts are separate provider calls, not one transaction. The
	 * relation row stores the created-at time as epoch milliseconds and the user's id in USER_ID.
	 */
	private void updateFollower(IFollower follower) {

		final ContentValues followeeValues = new ContentValues();
		// _id is the relation's own id, so a later page that returns the same relation updates
		// this row instead of adding another.
		followeeValues.put("_id", follower.getId());
		followeeValues.put(FolloweeContract.CREATED_AT, follower.getCreatedAt()
				.getTime());
		followeeValues.put(FolloweeContract.USER_ID, follower.getUser()
				.getId());

		ContentValues userValues = new ContentValues();
		User user = follower.getUser();
		userValues.put("_id", user.getId());
		userValues.put(UserContract.NAME, user.getName());
		userValues.put(UserContract.AVATAR_URL, user.getAvatarUrl());
		userValues.put(UserContract.USERNAME, user.getUserName());
		userValues.put(UserContract.SHOTS_COUNT, user.getShotsCount());
		userValues.put(UserContract.LIKES_COUNT, user.getLikesCount());
		userValues.put(UserContract.FOLLOWEES_COUNT, user.getFollowingCount());
		userValues.put(UserContract.FOLLOWERS_COUNT, user.getFollowersCount());

		Cursor userCursor = mContext.getContentResolver()
				.query(ContentUris.withAppendedId(UserContract.CONTENT_URI, user.getId()), null, null, null, null);

		if (userCursor.moveToFirst()) {
			long id = userCursor.getLong(userCursor.getColumnIndexOrThrow("_id"));
			mContext.getContentResolver()
					.update(ContentUris.withAppendedId(UserContract.CONTENT_URI, id), userValues, null, null);
		} else {
			mContext.getContentResolver()
					.insert(UserContract.CONTENT_URI, userValues);
		}
		// Closed before the relation query, so at most one cursor is open at a time.
		userCursor.close();

		Cursor followeeCursor = mContext.getContentResolver()
				.query(ContentUris.withAppendedId(FolloweeContract.CONTENT_URI, follower.getId()), null, null, null, null);

		if (followeeCursor.moveToFirst()) {
			long id = followeeCursor.getLong(followeeCursor.getColumnIndexOrThrow("_id"));
			mContext.getContentResolver()
					.update(ContentUris.withAppendedId(FolloweeContract.CONTENT_URI, id), followeeValues, null, null);
		} else {
			mContext.getContentResolver()
					.insert(FolloweeContract.CONTENT_URI, followeeValues);
		}
		followeeCursor.close();
	}

	/**
	 * Starts one flag write per followee, each marking the user as followed, and returns without
	 * waiting for them to finish.
	 */
	private void updateFollowProvider(final List<Followee> followeeList) {

		if (followeeList != null) {
			for (Followee follow : followeeList) {
				updateFollowProvider(follow.getUser().getId(), true)
						.subscribe();
			}
		}
	}

	/**
	 * Upserts the follow row for userId and emits true once it is written. Example: userId 42 with
	 * isFollowed false updates IS_FOLLOWING to 0 if row 42 exists; otherwise it inserts _id 42,
	 * USER_ID 42, IS_FOLLOWING 0. Nothing runs until the observable is subscribed.
	 */
	private Observable<Boolean> updateFollowProvider(final long userId, final boolean isFollowed) {

		return Observable.fromCallable(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {

				final ContentValues values = new ContentValues();

				Cursor cursor = ShotBucketApplication.getAppContext().getContentResolver()
						.query(ContentUris.withAppendedId(FollowContract.CONTENT_URI, userId), null, null, null, null);

				if (cursor.moveToFirst()) {
					values.put(FollowContract.IS_FOLLOWING, isFollowed ? 1 : 0);

					ShotBucketApplication.getAppContext().getContentResolver()
							.update(ContentUris.withAppendedId(FollowContract.CONTENT_URI, userId), values, null, null);

					Log.i("TestQueueLogs", "FOLLOW_USER_JOB. update user follow. userId = " + userId + ", isFollowed = " + isFollowed);
				} else {
					// _id is set to userId so that the id-URI lookup above finds this row on later
					// calls.
					values.put("_id", userId);
					values.put(FollowContract.USER_ID, userId);
					values.put(FollowContract.IS_FOLLOWING, isFollowed ? 1 : 0);
					ShotBucketApplication.getAppContext().getContentResolver()
							.insert(FollowContract.CONTENT_URI, values);
					Log.i("TestQueueLogs", "FOLLOW_USER_JOB. insert user follow. userId = " + userId + ", isFollowed = " + isFollowed);
				}
				cursor.close();

				return true;
			}
		}).compose(SchedulerProvider.ANDROID_BG.<Boolean>applySchedulers());
	}

}
