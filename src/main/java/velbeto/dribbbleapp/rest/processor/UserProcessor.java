/*
 * Fetches the signed-in user, or any user by id, from the Dribbble API and upserts the result into
 * the content provider's user table. getAuthenticatedUser also records the user as current in the
 * UserService singleton. The shot writer reads that id to decide which author rows to refresh. The
 * static updateContentProvider writes synchronously on the calling thread and is shared with the
 * background writer in ShotsProcessor.
 */
package velbeto.dribbbleapp.rest.processor;

import velbeto.dribbbleapp.rest.RequestOutcome;
import velbeto.dribbbleapp.rest.velbeto.backend.VelbetoBackendServiceHelper;
import velbeto.dribbbleapp.rest.contracts.UserContract;
import velbeto.dribbbleapp.rest.service.DribbbleBackendCallback;
import velbeto.dribbbleapp.rest.service.UserService;
import velbeto.dribbblesdk.domain.User;
import velbeto.dribbblesdk.service.retrofit.services.DribbbleUserService;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserProcessor {
    protected static final String TAG = UserProcessor.class.getSimpleName();
    private Context mContext;

    public UserProcessor(Context context) {
        mContext = context;
    }

    /**
     * Order matters here: the current user id is set before the row is written and before the
     * callback, so later shot writes skip this user's row. A null body, including any non-2xx
     * reply, is a FAILURE.
     */
    public void getAuthenticatedUser(final UserProcessorCallback callback) {
        DribbbleUserService service = UserService.getInstance().getAuthorizedDribbbleUserService();
        Call<User> request = service.fetchAuthenticatedUser();

        request.enqueue(new DribbbleBackendCallback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                User user = response.body();
                if (user != null) {
                    UserService.getInstance().storeUser(user);
                    UserService.getInstance().setCurrentUserId(user.getId());
                    // Resets the backend helper's profile to null on each successful fetch.
                    VelbetoBackendServiceHelper.setProfile(null);
                    updateContentProvider(mContext, user);
                    callback.send(RequestOutcome.SUCCESS, user);
                } else {
                    callback.send(RequestOutcome.FAILURE);
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                callback.send(RequestOutcome.FAILURE);
            }
        });

    }

    /**
     * Reports SUCCESS whenever a response arrives, whatever its status. In that case the user may
     * be null; the writer ignores it and the callback receives it as is.
     */
    public void getUser(long userId, final UserProcessorCallback callback) {
        DribbbleUserService service = UserService.getInstance().getAuthorizedDribbbleUserService();
        Call<User> request = service.getSingleUser(userId);

        request.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                User user = response.body();
                updateContentProvider(mContext, user);
                callback.send(RequestOutcome.SUCCESS, user);
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                callback.send(RequestOutcome.FAILURE);
            }
        });
    }



    /**
     * Upserts one user keyed by its Dribbble id. It looks up the row by that id in the URI and
     * updates it if found; otherwise it inserts with _id set to that id. A null user does nothing.
     */
    public static void updateContentProvider(Context context, User user) {
        if (user == null) {
            return;
        }

        Cursor cursor = context
                .getContentResolver()
                .query(
                        ContentUris.withAppendedId(UserContract.CONTENT_URI, user.getId()),
                        null,
                        null,
                        null,
                        null
                );

        ContentValues values = new ContentValues();
        values.put("_id", user.getId());
        values.put(UserContract.NAME, user.getName());
        values.put(UserContract.USERNAME, user.getUserName());
        values.put(UserContract.FOLLOWERS_COUNT, user.getFollowersCount());
        values.put(UserContract.FOLLOWEES_COUNT, user.getFollowingCount());
        values.put(UserContract.LIKES_COUNT, user.getLikesCount());
        values.put(UserContract.SHOTS_COUNT, user.getShotsCount());
        values.put(UserContract.AVATAR_URL, user.getAvatarUrl());
        // These columns are named by literal strings, not UserContract constants, so they must be
        // kept in step with the table schema by hand.
        values.put("bio", user.getBio());
        values.put("pro", user.isPro());
        values.put("location", user.getLocation());
        values.put("teams_count", user.getTeamsCount());
        values.put("teams_url", user.getTeamsUrl());

        if (cursor.moveToFirst()) {
            long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            context.getContentResolver().update(
                    ContentUris.withAppendedId(UserContract.CONTENT_URI, id),
                    values,
                    null,
                    null);
        } else {
            context.getContentResolver().insert(
                    UserContract.CONTENT_URI,
                    values);
        }
        cursor.close();
    }
}
