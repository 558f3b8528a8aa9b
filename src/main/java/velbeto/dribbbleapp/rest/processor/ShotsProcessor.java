/*
 * Fetches shots and likes from the Dribbble API through Retrofit calls built on the UserService
 * singleton, and mirrors the results into the app's content provider. Each request method enqueues
 * its call. Its response handler passes the body to an updateContentProvider overload, which
 * writes on a new background thread, and then reports a RequestOutcome to the caller's callback,
 * so the callback can run before the rows are written. Shot writes link each shot to a
 * ShotCategory row, upsert the shot by its id, and may upsert its author through UserProcessor.
 * clearShotsSeen works on the database directly to reset the per-category seen flags.
 */
package velbeto.dribbbleapp.rest.processor;

import velbeto.dribbbleapp.db.ProviderDbHelper;
import velbeto.dribbbleapp.enums.ShotCategory;
import velbeto.dribbbleapp.rest.RequestOutcome;
import velbeto.dribbbleapp.rest.contracts.LikeContract;
import velbeto.dribbbleapp.rest.contracts.ShotCategoryContract;
import velbeto.dribbbleapp.rest.contracts.ShotContract;
import velbeto.dribbbleapp.rest.service.UserService;
import velbeto.dribbblesdk.domain.Like;
import velbeto.dribbblesdk.domain.Shot;
import velbeto.dribbblesdk.domain.User;
import velbeto.dribbblesdk.service.retrofit.services.DribbbleShotsService;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShotsProcessor {
    protected static final String TAG = ShotsProcessor.class.getSimpleName();
    /**
     * Every response handler uses this for its content-resolver writes. The anonymous callbacks
     * keep this processor, and so this context, reachable until each request finishes.
     */
    private Context mContext;

    public ShotsProcessor(Context context) {
        mContext = context;
    }

    /**
     * Shots are stored with their author as owner and linked to shotCategory.
     */
    public void getShots(int pageNum, int perPage, String sort, final String list,
                         final ShotCategory shotCategory,
                         final ShotsProcessorCallback callback) {
        // Uses the unauthorized service, unlike getShotsForCategory. The API call takes list
        // before sort, the reverse of this method's parameter order.
        DribbbleShotsService service = UserService.getInstance().getDribbbleShotsService();
        Call<List<Shot>> request = service.fetchShots(pageNum, perPage, list, sort);

        request.enqueue(new Callback<List<Shot>>() {
            @Override
            public void onResponse(Call<List<Shot>> call, Response<List<Shot>> response) {
                // body() is null for a non-2xx response; the writer returns early on a null list,
                // so nothing is stored.
                final List<Shot> shots = response.body();
                updateContentProvider(mContext, shots, shotCategory);
                // A non-2xx response, whose body Retrofit leaves null, reports FAILURE with a
                // count of 0.
                callback.send(response.isSuccessful() ? RequestOutcome.SUCCESS : RequestOutcome.FAILURE, shots == null ? 0 : shots.size());
            }

            @Override
            public void onFailure(Call<List<Shot>> call, Throwable t) {
                // Network or conversion errors arrive here, and no write is started.
                callback.send(RequestOutcome.FAILURE, 0);
            }
        });
    }

    /**
     * Pages through one user's shots, 20 per page. Passing userId makes it the stored owner of
     * each shot instead of the author, and in that mode the author's user row is not refreshed.
     */
    public void getUserShots(final long userId, int pageNum, final ShotCategory shotCategory,
                             final ShotsProcessorCallback callback) {
        UserService.getInstance().getDribbbleUserService()
                .getUsersShots(userId, pageNum, 20)
                .enqueue(new Callback<List<Shot>>() {
                    @Override
                    public void onResponse(Call<List<Shot>> call, Response<List<Shot>> response) {
                        final List<Shot> shots = response.body();
                        updateContentProvider(mContext, shots, shotCategory, userId);
                        callback.send(response.isSuccessful() ? RequestOutcome.SUCCESS : RequestOutcome.FAILURE, shots == null ? 0 : shots.size());
                    }

                    @Override
                    public void onFailure(Call<List<Shot>> call, Throwable t) {
                        callback.send(RequestOutcome.FAILURE, 0);
                    }
                });
    }

    /**
     * Fetches one category's shots with the authorized service and no paging arguments. The shots
     * are linked to shotCategory and owned by their authors.
     */
    public void getShotsForCategory(String category, final ShotCategory shotCategory, final ShotsProcessorCallback callback) {
        DribbbleShotsService service = UserService.getInstance().getAuthorizedDribbbleShotsService();
        Call<List<Shot>> request = service.fetchShots(category);

        request.enqueue(new Callback<List<Shot>>() {
            @Override
            public void onResponse(Call<List<Shot>> call, Response<List<Shot>> response) {
                final List<Shot> shots = response.body();
                updateContentProvider(mContext, shots, shotCategory);
                callback.send(response.isSuccessful() ? RequestOutcome.SUCCESS : RequestOutcome.FAILURE, shots == null ? 0 : shots.size());
            }

            @Override
            public void onFailure(Call<List<Shot>> call, Throwable t) {
                callback.send(RequestOutcome.FAILURE, 0);
            }
        });
    }

    /**
     * SUCCESS means liked: the API answers 200 with the like. A 404 (not liked), any other error
     * status, or a network or conversion failure yields FAILURE.
     */
    public void checkShotIsLikedByCurrentUser(long shotId, final UserProcessorCallback callback) {
        DribbbleShotsService service = UserService.getInstance().getAuthorizedDribbbleShotsService();
        Call<Like> request = service.checkShotIsLiked(shotId);

        request.enqueue(new Callback<Like>() {
            @Override
            public void onResponse(Call<Like> call, Response<Like> response) {
                // The Like body is never read; only the status decides the outcome.
                callback.send(response.isSuccessful() ? RequestOutcome.SUCCESS : RequestOutcome.FAILURE);
            }

            @Override
            public void onFailure(Call<Like> call, Throwable t) {
                callback.send(RequestOutcome.FAILURE);
            }
        });
    }

    /**
     * Hands the likes of one shot to the callback without storing anything. The list is null on a
     * non-2xx status or a failure.
     */
    public void getShotLikesList(long shotId, final LikesListProcessorCallback callback) {
        DribbbleShotsService service = UserService.getInstance().getAuthorizedDribbbleShotsService();
        Call<List<Like>> request = service.getShotLikes(shotId);

        request.enqueue(new Callback<List<Like>>() {
            @Override
            public void onResponse(Call<List<Like>> call, Response<List<Like>> response) {
                callback.send(response.isSuccessful() ? RequestOutcome.SUCCESS : RequestOutcome.FAILURE, response.body());
            }

            @Override
            public void onFailure(Call<List<Like>> call, Throwable t) {
                callback.send(RequestOutcome.FAILURE, null);
            }
        });
    }

    /**
     * Loads a user's likes, 20 per page, and stores both the liked shots and one like row per shot
     * for userId. The shots are linked to category and owned by their authors, because the
     * three-argument writer passes no userId.
     */
    public void getUserLikesList(final long userId, final int pageNum, final ShotCategory category,
                                 final LikesListProcessorCallback callback) {
        UserService.getInstance().getDribbbleUserService()
                .getUsersLikes(userId, pageNum, 20)
                .enqueue(new Callback<List<Like>>() {
                    @Override
                    public void onResponse(Call<List<Like>> call, Response<List<Like>> response) {
                        final List<Like> likes = response.body();
                        // Likes without a shot are left out of the shot list. The like writer
                        // skips them too.
                        List<Shot> shots = new ArrayList<>(0);
                        // A null body, as on a non-2xx status, skips both writes.
                        if (likes != null) {
                            for (Like like : likes) {
                                if (like.getShot() != null) {
                                    shots.add(like.getShot());
                                }
                            }
                            // Each of these two calls starts its own thread, so their order
                            // against each other is not fixed.
                            updateContentProvider(mContext, shots, category);
                            updateContentProvider(mContext, likes, userId);
                        }
                        // The raw body goes to the callback, null included; a non-2xx response
                        // is a FAILURE.
                        callback.send(response.isSuccessful() ? RequestOutcome.SUCCESS : RequestOutcome.FAILURE, response.body());
                    }

                    @Override
                    public void onFailure(Call<List<Like>> call, Throwable t) {
                        callback.send(RequestOutcome.FAILURE, null);
                    }
                });
    }

    /**
     * Owner-less form: each shot is stored with its author's id as USER_ID, and the author's user
     * row may be refreshed.
     */
    public static void updateContentProvider(final Context context,
                                             final List<Shot> shots,
                                             final ShotCategory category) {
        updateContentProvider(context, shots, category, null);
    }

    /**
     * Upserts shots on a new thread and returns at once. With category set, each shot is also
     * linked to that category. With userId set, that id becomes USER_ID and no user row is
     * written; otherwise every shot needs a non-null user. A null list does nothing, and an empty
     * one starts a thread that writes nothing.
     */
    public static void updateContentProvider(final Context context,
                                             final List<Shot> shots,
                                             final ShotCategory category,
                                             final Long userId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (shots == null) {
                    return;
                }

                for (Shot shot : shots) {
                    if (category != null) {
                        // The link is keyed by the category's enum ordinal, so reordering the
                        // ShotCategory constants changes which stored links match.
                        String selection = ShotCategoryContract.CATEGORY_ID + " = ? AND "
                                + ShotCategoryContract.SHOT_ID + " = ?";
                        String[] selectionArgs = {
                                String.valueOf(category.ordinal()),
                                String.valueOf(shot.getId())
                        };

                        Cursor categoryCursor = context.getContentResolver().query(
                                ShotCategoryContract.CONTENT_URI,
                                null,
                                selection,
                                selectionArgs,
                                null
                        );

                        // Only a missing link is inserted, with SEEN 0. An existing link keeps its
                        // SEEN value, so fetching a shot again does not mark it unseen.
                        if (!categoryCursor.moveToFirst()) {

                            ContentValues shotCategoryValues = new ContentValues();
                            shotCategoryValues.put(ShotCategoryContract.CATEGORY_ID, category.ordinal());
                            shotCategoryValues.put(ShotCategoryContract.SHOT_ID, shot.getId());
                            shotCategoryValues.put(ShotCategoryContract.SEEN, 0);

                            context.getContentResolver().insert(ShotCategoryContract.CONTENT_URI, shotCategoryValues);
                        }

                        categoryCursor.close();
                    }

                    // Decides whether to write the author's user row. Example: with userId null
                    // and current user id 0, every author is written; with current id 7, an author
                    // with id 7 is skipped and one with id 9 is written. With userId set the flag
                    // stays false.
                    boolean shouldUpdateUser = false;
                    if (userId == null) {
                        if (UserService.getInstance().getCurrentUserId() == 0) {
                            shouldUpdateUser = true;
                        }
                        if (shouldUpdateUser || shot.getUser().getId() != UserService.getInstance().getCurrentUserId()) {
                            shouldUpdateUser = true;
                        }
                    }

                    ContentValues shotValues = new ContentValues();
                    // Dates are stored as epoch milliseconds. A missing date leaves its column out
                    // of the values, so an update does not touch it.
                    if (shot.getCreatedAt() != null) {
                        shotValues.put(ShotContract.CREATED_AT, shot.getCreatedAt().getTime());
                    }
                    if (shot.getUpdatedAt() != null) {
                        shotValues.put(ShotContract.UPDATED_AT, shot.getUpdatedAt().getTime());
                    }
                    shotValues.put(ShotContract.SHOT_ID, shot.getId());
                    shotValues.put(ShotContract.TITLE, shot.getTitle());
                    shotValues.put(ShotContract.DESCRIPTION, shot.getDescription());
                    shotValues.put(ShotContract.COMMENTS_COUNT, shot.getCommentsCount());
                    shotValues.put(ShotContract.VIEWS_COUNT, shot.getViewsCount());
                    shotValues.put(ShotContract.LIKES_COUNT, shot.getLikesCount());
                    shotValues.put(ShotContract.ATTACHMENTS_COUNT, shot.getAttachmentsCount());
                    shotValues.put(ShotContract.HTML_URL, shot.getHtmlUrl());
                    shotValues.put(ShotContract.USER_ID, userId == null ? shot.getUser().getId() : userId);
                    // Without images the three image columns are left out, so an update keeps the
                    // stored ones.
                    if (shot.getImages() != null) {
                        shotValues.put(ShotContract.IMAGE_HIDPI, shot.getImages().getHidpi());
                        shotValues.put(ShotContract.IMAGE_NORMAL, shot.getImages().getNormal());
                        shotValues.put(ShotContract.IMAGE_TEASER, shot.getImages().getTeaser());
                    }

                    if (shouldUpdateUser) {
                        User user = shot.getUser();
                        UserProcessor.updateContentProvider(context, user);
                    }

                    // Looks up the shot by its id appended to the content URI to choose between
                    // update and insert.
                    Cursor shotCursor = context.getContentResolver().query(
                            ContentUris.withAppendedId(ShotContract.CONTENT_URI, shot.getId()),
                            null,
                            null,
                            null,
                            null
                    );

                    // A stored date above 0 replaces the fetched one, so the first recorded times
                    // are kept. Example: stored UPDATED_AT 1000 and fetched 2000 write 1000.
                    if (shotCursor.moveToFirst()) {
                        // The update URI uses the stored SHOT_ID read from this row.
                        long id = shotCursor.getLong(shotCursor.getColumnIndexOrThrow(ShotContract.SHOT_ID));
                        long createdAt = shotCursor.getLong(shotCursor.getColumnIndex(ShotContract.CREATED_AT));
                        long updatedAt = shotCursor.getLong(shotCursor.getColumnIndex(ShotContract.UPDATED_AT));
                        if (createdAt > 0) {
                            shotValues.put(ShotContract.CREATED_AT, createdAt);
                        }
                        if (updatedAt > 0) {
                            shotValues.put(ShotContract.UPDATED_AT, updatedAt);
                        }
                        context.getContentResolver().update(
                                ContentUris.withAppendedId(ShotContract.CONTENT_URI, id),
                                shotValues,
                                null,
                                null
                        );
                    } else {
                        context.getContentResolver().insert(ShotContract.CONTENT_URI, shotValues);
                    }

                    shotCursor.close();
                }
            }
        }).start();
    }

    /**
     * Upserts one like row per shot for userId on a new background thread. Each like needs a
     * non-null createdAt; likes without a shot are skipped.
     */
    private void updateContentProvider(final Context context,
                                       final List<Like> likes,
                                       final long userId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (likes == null) {
                    return;
                }
                for (Like like : likes) {
                    if (like.getShot() == null) {
                        continue;
                    }
                    ContentValues likeValues = new ContentValues();
                    // createdAt is stored as its toString() text, not as epoch milliseconds like
                    // the shot dates.
                    likeValues.put(LikeContract.CREATED_AT, like.getCreatedAt().toString());
                    // _id is the shot id, so a shot maps to one like row per user.
                    likeValues.put("_id", like.getShot().getId());
                    likeValues.put(LikeContract.IS_LIKED, LikeContract.SHOT_IS_LIKED);
                    likeValues.put(LikeContract.SHOT_ID, like.getShot().getId());
                    likeValues.put(LikeContract.USER_ID, userId);

                    // The lookup passes the shot id in the URI and the user id as a selection, and
                    // the update repeats the same selection.
                    String selection = LikeContract.USER_ID + " = ?";
                    String[] selectionArgs = {String.valueOf(userId)};

                    Cursor likeCursor = context.getContentResolver().query(
                            ContentUris.withAppendedId(LikeContract.CONTENT_URI, like.getShot().getId()),
                            null,
                            selection,
                            selectionArgs,
                            null
                    );

                    if (likeCursor.moveToFirst()) {
                        // The id read back is the stored SHOT_ID, which goes into the update URI.
                        long id = likeCursor.getLong(likeCursor.getColumnIndexOrThrow(LikeContract.SHOT_ID));
                        context.getContentResolver().update(
                                ContentUris.withAppendedId(LikeContract.CONTENT_URI, id),
                                likeValues,
                                selection,
                                selectionArgs
                        );
                    } else {
                        context.getContentResolver().insert(LikeContract.CONTENT_URI, likeValues);
                    }

                    likeCursor.close();
                }
            }
        }).start();
    }

    /**
     * Resets SEEN flags for one category directly through the database, bypassing the content
     * resolver. First every link in the category is set to 1. For LIKED or USER_SHOTS, links to
     * shots liked or owned by userId are then set back to 0. Example: LIKED with userId 5 leaves
     * unseen only the category's shots found in like rows for user 5, and any other category ends
     * with every link seen.
     */
    public static void clearShotsSeen(Context context, long userId, ShotCategory category) {
        ProviderDbHelper dbHelper = new ProviderDbHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String setAllShotViewed = "UPDATE shot_category\n" +
                "SET " + ShotCategoryContract.SEEN + " = 1\n" +
                "WHERE " + ShotCategoryContract.CATEGORY_ID + " = " + category.ordinal();
        // rawQuery only prepares the UPDATE; the moveToFirst step runs it, so without that call
        // the table would stay unchanged.
        Cursor cursor = db.rawQuery(setAllShotViewed, null);
        cursor.moveToFirst();
        cursor.close();

        String clearShotsSeen = "UPDATE shot_category\n" +
                "SET " + ShotCategoryContract.SEEN + " = 0\n" +
                "WHERE " + ShotCategoryContract.CATEGORY_ID + " = " + category.ordinal() + "\n";
        // Stays null for categories other than LIKED and USER_SHOTS, which skips the second
        // statement.
        String additionalCondition = null;

        if (category.equals(ShotCategory.LIKED)) {
            additionalCondition = "AND " + ShotCategoryContract.SHOT_ID + " IN (\n" +
                    "   SELECT " + LikeContract.SHOT_ID + "\n" +
                    "   FROM like\n" +
                    "   WHERE " + LikeContract.USER_ID + " = " + userId + "\n" +
                    ")";
        } else if (category.equals(ShotCategory.USER_SHOTS)) {
            additionalCondition = "AND " + ShotCategoryContract.SHOT_ID + " IN (\n" +
                    "   SELECT " + ShotContract.SHOT_ID + "\n" +
                    "   FROM shots\n" +
                    "   WHERE " + ShotContract.USER_ID + " = " + userId + "\n" +
                    ")";
        }

        if (additionalCondition != null) {
            clearShotsSeen += additionalCondition;
            cursor = db.rawQuery(clearShotsSeen, null);
            cursor.moveToFirst();
            cursor.close();
        }

        // Closes the database that this method opened.
        if (db.isOpen()) db.close();
    }
}
