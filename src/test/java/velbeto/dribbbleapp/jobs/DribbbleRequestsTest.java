/*
 * Drives DribbbleServiceHelper and DribbbleService one request at a time against mServer and
 * checks each answer code and the rows left in the content provider. signInByOAuth must run first:
 * it gives UserService a token and user id and registers the broadcast receiver that fills
 * mResults. result() then polls mResults for an id. Helper calls are keyed by the request id they
 * return and answered by broadcast. direct() starts the service itself with a ResultReceiver and
 * keys the answer by request type, so both paths share one map. Some rows are pumped for because
 * they may land after the answer, while others are counted at once.
 */
package velbeto.dribbbleapp.jobs;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import velbeto.dribbbleapp.AppTestCase;
import velbeto.dribbbleapp.enums.ShotCategory;
import velbeto.dribbbleapp.rest.ResponseCodes;
import velbeto.dribbbleapp.rest.contracts.FollowContract;
import velbeto.dribbbleapp.rest.contracts.FolloweeContract;
import velbeto.dribbbleapp.rest.contracts.LikeContract;
import velbeto.dribbbleapp.rest.contracts.ShotCategoryContract;
import velbeto.dribbbleapp.rest.contracts.ShotContract;
import velbeto.dribbbleapp.rest.contracts.UserContract;
import velbeto.dribbbleapp.rest.service.DribbbleService;
import velbeto.dribbbleapp.rest.service.DribbbleServiceHelper;
import velbeto.dribbbleapp.rest.service.UserService;

import static org.junit.Assert.assertEquals;

/**
 * Every Dribbble request type through DribbbleServiceHelper / DribbbleService.
 */
public class DribbbleRequestsTest extends AppTestCase {
    /**
     * Result codes as the tests compare them; INVALID is what request types 4 and 5 answer when
     * sent straight to the service.
     */
    private static final int SUCCESS = 0;
    private static final int FAILURE = 1;
    private static final int INVALID = -1;
    /**
     * Answer code per key: a request id for helper calls, or the request type (as a long) for
     * direct() calls.
     */
    private final Map<Long, Integer> mResults = new HashMap<>();
    /**
     * Token from signInByOAuth, sent again by status() as the Bearer header.
     */
    private String mToken;

    /** Types 1-15 reach the API, store their rows, and answer with their request id; a shot not liked checks as FAILURE, refused loads (429) are FAILURE. */
    @Test
    public void everyRequestTypeStoresAndAnswers() throws Exception {
        // Must come first, so that the service has a token and user id and a receiver is
        // registered before any result is broadcast.
        signInByOAuth();
        DribbbleServiceHelper helper = DribbbleServiceHelper.getInstance();
        assertEquals(SUCCESS, result(helper.getUser(3)));
        // The row is pumped for rather than asserted, so the test does not rely on storing
        // finishing before the result broadcast.
        pump(() -> count(ContentUris.withAppendedId(UserContract.CONTENT_URI, 3), null) == 1);
        assertEquals(SUCCESS, result(helper.getShots(1, null, "debuts", ShotCategory.DEBUTS)));
        pump(() -> categoryCount(ShotCategory.DEBUTS) == 2);
        assertEquals(SUCCESS, result(helper.getUserShots(2, 1)));
        pump(() -> categoryCount(ShotCategory.USER_SHOTS) == 4);
        assertEquals(INVALID, direct(4, "user_id", 1L));
        assertEquals(INVALID, direct(5, "user_id", 1L));
        // The same type is sent twice with different shots, which works only because direct()
        // clears the previous answer for that type.
        assertEquals(SUCCESS, direct(DribbbleService.RESOURCE_TYPE_SHOT_IS_LIKED, "shot_id", 102L));
        assertEquals(FAILURE, direct(DribbbleService.RESOURCE_TYPE_SHOT_IS_LIKED, "shot_id", 103L));
        assertEquals(SUCCESS, result(helper.processingFollow(3, true)));
        assertEquals(1, count(ContentUris.withAppendedId(FollowContract.CONTENT_URI, 3), FollowContract.IS_FOLLOWING + " = 1"));
        // Dribbble itself is asked: 204 while following, and 404 after the unfollow at the check
        // two lines down.
        assertEquals(ResponseCodes.NO_CONTENT, status("user/following/3"));
        assertEquals(SUCCESS, result(helper.processingFollow(3, false)));
        assertEquals(1, count(ContentUris.withAppendedId(FollowContract.CONTENT_URI, 3), FollowContract.IS_FOLLOWING + " = 0"));
        assertEquals(ResponseCodes.NOT_FOUND, status("user/following/3"));
        assertEquals(SUCCESS, direct(DribbbleService.RESOURCE_TYPE_LIST_FOLLOWING_BY_USER, "user_id", 1L));
        // Followees of user 1 add 12 rows to an empty table.
        assertEquals(12, count(FolloweeContract.CONTENT_URI, null));
        assertEquals(SUCCESS, result(helper.getShotLikesList(102)));
        assertEquals(SUCCESS, direct(DribbbleService.RESOURCE_TYPE_SHOTS_WITH_CATEGORY, "shots_category", "playoffs"));
        pump(() -> count(ContentUris.withAppendedId(ShotContract.CONTENT_URI, 106), null) == 1);
        assertEquals(SUCCESS, result(helper.getFollowersListByPage(1, 12, DribbbleService.RESOURCE_TYPE_LIST_FOLLOWERS_BY_PAGE, 1)));
        // A followers page of 12 adds 12 more rows: 12 + 12 = 24.
        assertEquals(24, count(FolloweeContract.CONTENT_URI, null));
        assertEquals(SUCCESS, result(helper.getFollowersListByPage(1, 12, DribbbleService.RESOURCE_TYPE_LIST_FOLLOWEES_BY_PAGE, 2)));
        // Page 2 of followees adds only 2 rows, so 24 + 2 = 26.
        assertEquals(26, count(FolloweeContract.CONTENT_URI, null));
        assertEquals(SUCCESS, result(helper.getUserLikesList(3, 1)));
        // User 3's likes give three like rows and three shot rows in the LIKED category.
        pump(() -> count(LikeContract.CONTENT_URI, LikeContract.USER_ID + " = 3") == 3 && categoryCount(ShotCategory.LIKED) == 3);
        assertEquals(SUCCESS, result(helper.checkUserIsFollowed(4)));
        pump(() -> count(ContentUris.withAppendedId(FollowContract.CONTENT_URI, 4), FollowContract.IS_FOLLOWING + " = 1") == 1);
        // With the budget's first argument at 0, the next three loads are refused and each answers
        // FAILURE.
        mServer.setBudget(0, 100000);
        assertEquals(FAILURE, result(helper.getShots(2, null, "debuts", ShotCategory.DEBUTS)));
        assertEquals(FAILURE, result(helper.getUserShots(2, 2)));
        assertEquals(FAILURE, result(helper.getUserLikesList(3, 2)));
    }

    /** Gets user 1's token at the stand-in's OAuth pages, as AuthService does, and records results. */
    private void signInByOAuth() throws Exception {
        // The authorization code is read from the query of the URL that browse returns.
        String code = Uri.parse(browse(mServer.url() + "/oauth/authorize?redirect_uri=app://auth")).getQueryParameter("code");
        HttpURLConnection connection = (HttpURLConnection) new URL(mServer.url() + "/oauth/token").openConnection();
        // Enabling output makes the request a POST that carries the code as its body.
        connection.setDoOutput(true);
        connection.getOutputStream().write(("code=" + code).getBytes());
        mToken = JsonParser.parseReader(new InputStreamReader(connection.getInputStream()))
                .getAsJsonObject().get("access_token").getAsString();
        // Helper and service calls read this token and user 1 from UserService.
        UserService.getInstance().setAuthToken(mToken);
        UserService.getInstance().setCurrentUserId(1);
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing request id is stored under 0, and a missing result code as -2, which
                // matches none of the three constants, so the assertion fails.
                mResults.put(intent.getLongExtra(DribbbleServiceHelper.EXTRA_REQUEST_ID, 0),
                        intent.getIntExtra(DribbbleServiceHelper.EXTRA_RESULT_CODE, -2));
            }
        }, new IntentFilter(DribbbleServiceHelper.ACTION_REQUEST_RESULT));
    }

    /**
     * Waits until the id has an answer, then returns it; put always stores an int, so the unboxing
     * never meets null.
     */
    private int result(long requestId) throws Exception {
        pump(() -> mResults.containsKey(requestId));
        return mResults.get(requestId);
    }

    /** Starts DribbbleService with a request type no helper method sends. */
    private int direct(int type, String key, Serializable value) throws Exception {
        // Clears any earlier answer for this type. Without it, checking shot 103 after shot 102
        // would read 102's SUCCESS.
        mResults.remove((long) type);
        app().startService(new Intent(app(), DribbbleService.class).putExtra(DribbbleService.RESOURCE_TYPE_EXTRA, type)
                .putExtra(key, value).putExtra(DribbbleService.SERVICE_CALLBACK, new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        // The type is widened to long so result() finds it the same way as a
                        // helper request id.
                        mResults.put((long) type, resultCode);
                    }
                }));
        // The answer is looked up by the request type, not by a request id.
        return result(type);
    }

    private int status(String path) throws Exception {
        // Asks Dribbble directly with the signed-in user's token; the status alone is the result.
        HttpURLConnection connection = (HttpURLConnection) new URL(mServer.dribbbleUrl() + path).openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + mToken);
        int status = connection.getResponseCode();
        connection.disconnect();
        return status;
    }

    private static int categoryCount(ShotCategory category) {
        // Categories are matched by the enum's ordinal as CATEGORY_ID, so reordering ShotCategory
        // changes which rows are counted.
        return count(ShotCategoryContract.CONTENT_URI, ShotCategoryContract.CATEGORY_ID + " = " + category.ordinal());
    }

    private static int count(Uri uri, String selection) {
        // A null selection counts every row under the URI; try-with-resources closes the cursor.
        try (Cursor cursor = app().getContentResolver().query(uri, null, selection, null, null)) {
            return cursor.getCount();
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
