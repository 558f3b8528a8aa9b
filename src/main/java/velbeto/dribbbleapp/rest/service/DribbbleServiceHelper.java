/*
 * Turns app calls for Dribbble data (the user, follows, shot pages, like lists and follower lists)
 * into Intents for DribbbleService, and turns each reply into a broadcast. Each public request
 * method makes a random request id and records it in pendingRequests under a per-kind key. It then
 * attaches a ResultReceiver, starts the service and returns the id at once. When the service
 * answers, the receiver calls a handle…Response method, which reads the id back from the echoed
 * original Intent, drops the pending entry and broadcasts ACTION_REQUEST_RESULT with the id,
 * result code and any payload. handleRetrofitLimitError is a separate path that pauses the job
 * queue and broadcasts a rate-limit delay on VelbetoBackendConstants' action instead.
 */
package velbeto.dribbbleapp.rest.service;

import velbeto.dribbbleapp.ShotBucketApplication;
import velbeto.dribbbleapp.enums.AuthType;
import velbeto.dribbbleapp.enums.EventType;
import velbeto.dribbbleapp.enums.NavigationType;
import velbeto.dribbbleapp.enums.ShotCategory;
import velbeto.dribbbleapp.queue.JobsHelper;
import velbeto.dribbbleapp.rest.RequestOutcome;
import velbeto.dribbbleapp.rest.ServiceConstants;
import velbeto.dribbbleapp.rest.velbeto.backend.VelbetoBackendConstants;
import velbeto.dribbbleapp.rest.velbeto.backend.VelbetoBackendServiceHelper;
import velbeto.dribbblesdk.domain.User;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import okhttp3.Headers;

import retrofit2.Response;

/**
 * Starts requests on {@link DribbbleService} and rebroadcasts their results
 * with the {@link #ACTION_REQUEST_RESULT} action.
 */

public class DribbbleServiceHelper {

    /**
     * Created lazily by getInstance; every caller shares this one object and its pendingRequests
     * map.
     */
    private static DribbbleServiceHelper instance;

    /**
     * Maps a request-kind key such as userHashkey to the id of the latest request of that kind. A
     * new request under a key replaces the earlier id, so only the most recent id per key can be
     * reported pending. It is a synchronized map because the result receivers, built with a null
     * Handler, may update it from a service thread while callers add ids.
     */
    private Map<String, Long> pendingRequests = Collections.synchronizedMap(new HashMap<String, Long>());

    /**
     * Taken from the application, so it lives as long as the process; every startService and
     * sendBroadcast here goes through it.
     */
    private Context ctx;

    /**
     * Extra key carrying the request id on the outgoing Intent; handlers read it back from the
     * original Intent returned in the result bundle, defaulting to 0 if absent.
     */
    private static final String REQUEST_ID = "REQUEST_ID";
    private static final String shotsHashkey = "SHOTS";
    private static final String shotsWithCategoryHashkey = "SHOTS_WITH_CATEGORY";
    private static final String userShotsHashKey = "USER_SHOTS";
    private static final String followingByCurrentUserHashKey = "FOLLOWING_BY_CURRENT_USER";
    private static final String likeShotHashkey = "LIKE_SHOT";
    private static final String unlikeShotHashkey = "UNLIKE_SHOT";
    private static final String followUserHashKey = "FOLLOW_USER";
    private static final String checkShotIsLikedHashKey = "SHOT_IS_LIKED";
    private static final String unfollowUserHashKey = "UNFOLLOW_USER";
    private static final String userHashkey = "USER";
    private static final String followersListByPage = "FOLLOWEES_LIST_BY_PAGE";
    private static final String likesShotList = "LIKES_SHOT_LIST";

    /**
     * Action of the result broadcasts sent by the handlers here; receivers filter on it and then
     * compare EXTRA_REQUEST_ID with the id they got back when starting the request.
     */
    public static String ACTION_REQUEST_RESULT = "REQUEST_RESULT";
    public static String EXTRA_REQUEST_ID = "EXTRA_REQUEST_ID";
    public static String EXTRA_RESULT_CODE = "EXTRA_RESULT_CODE";


    /**
     * Private so that instances come only from getInstance.
     */
    private DribbbleServiceHelper() {

        ctx = ShotBucketApplication.getAppContext();
    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static DribbbleServiceHelper getInstance() {
        if (instance == null) {
            instance = new DribbbleServiceHelper();
        }
        return instance;
    }

    /**
     * Searches the map's values, so it is true only while the id is still the latest one stored
     * under its key and its handler has not yet run. Example: two getShots calls return ids A then
     * B; isRequestPending(A) is false at once because B replaced it under shotsHashkey.
     */
    public boolean isRequestPending(long requestId) {

        return pendingRequests.containsValue(requestId);
    }

    /**
     * Requests the authenticated user by delegating with Long.MIN_VALUE in the USER_ID extra;
     * DribbbleService decides how that value is read.
     */
    public long getUser() {
        return getUser(Long.MIN_VALUE);
    }

    public long getUser(long user_id) {

        // With a null Handler, onReceiveResult runs on whichever thread the service sends the
        // result from, not on the main thread.
        ResultReceiver resultReceiver = new ResultReceiver(null) {

            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                handleGeneralResponse(userHashkey, resultCode, resultData);
            }
        };

        // The id is returned to the caller and also travels in the Intent, so the handler can put
        // it back into the broadcast.
        long requestId = generateRequestID();

        // Shares userHashkey with processingFollow and checkUserIsFollowed, so a call to any of
        // these three replaces the others' pending id.
        pendingRequests.put(userHashkey, requestId);

        Intent i = new Intent(ctx, DribbbleService.class);
        i.putExtra(DribbbleService.RESOURCE_TYPE_EXTRA, DribbbleService.RESOURCE_TYPE_AUTHENTICATED_USER);
        i.putExtra(DribbbleService.SERVICE_CALLBACK, resultReceiver);
        i.putExtra(REQUEST_ID, requestId);
        i.putExtra(ServiceConstants.USER_ID, user_id);


        // Returns immediately; the result arrives later through resultReceiver.
        ctx.startService(i);

        return requestId;
    }


    /**
     * One method for both directions: toFollow picks the follow or unfollow resource type, and the
     * reply goes through handleGeneralResponse just as for getUser.
     */
    public long processingFollow(long user_id, boolean toFollow) {

        ResultReceiver resultReceiver = new ResultReceiver(null) {

            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                handleGeneralResponse(userHashkey, resultCode, resultData);
            }
        };

        long requestId = generateRequestID();

        pendingRequests.put(userHashkey, requestId);

        int requestType = toFollow ? DribbbleService.RESOURCE_TYPE_FOLLOW_USER :
                DribbbleService.RESOURCE_TYPE_UNFOLLOW_USER;

        Intent i = new Intent(ctx, DribbbleService.class);
        i.putExtra(DribbbleService.RESOURCE_TYPE_EXTRA, requestType);
        i.putExtra(DribbbleService.SERVICE_CALLBACK, resultReceiver);
        i.putExtra(REQUEST_ID, requestId);
        i.putExtra(ServiceConstants.USER_ID, user_id);

        ctx.startService(i);

        return requestId;
    }

    /**
     * Asks the service whether userId is followed; the answer reaches receivers through the result
     * code in the broadcast, plus a user if the service attaches one.
     */
    public long checkUserIsFollowed(long userId) {

        ResultReceiver resultReceiver = new ResultReceiver(null) {

            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                handleGeneralResponse(userHashkey, resultCode, resultData);
            }
        };

        long requestId = generateRequestID();

        pendingRequests.put(userHashkey, requestId);

        Intent i = new Intent(ctx, DribbbleService.class);
        i.putExtra(DribbbleService.RESOURCE_TYPE_EXTRA, DribbbleService.RESOURCE_TYPE_CHECK_USER_IS_FOLLOWED);
        i.putExtra(DribbbleService.SERVICE_CALLBACK, resultReceiver);
        i.putExtra(REQUEST_ID, requestId);
        i.putExtra(ServiceConstants.USER_ID, userId);

        ctx.startService(i);

        return requestId;
    }

    /**
     * Maps a gallery category to the sort and list arguments of getShots and returns the request
     * id, or -1 for a category the switch does not handle. Example: GIFS becomes getShots(page,
     * null, "animated", GIFS) with 20 per page. velbetoEmpty matters only for FEATURED.
     */
    public long fetchShots(ShotCategory category, int pageNumber, boolean velbetoEmpty) {
        long listenerId = -1;

        switch (category) {
            case POPULAR:
                listenerId = getInstance().getShots(pageNumber, category);
                break;
            case PLAYOFFS:
                listenerId = getInstance().getShots(pageNumber, null, "playoffs", category);
                break;
            case RECENT:
                listenerId = getInstance().getShots(pageNumber, "recent", null, category);
                break;
            case DEBUTS:
                listenerId = getInstance().getShots(pageNumber, null, "debuts", category);
                break;
            case TEAMS:
                listenerId = getInstance().getShots(pageNumber, null, "teams", category);
                break;
            case GIFS:
                listenerId = getInstance().getShots(pageNumber, null, "animated", category);
                break;
            case FEATURED:
                if (velbetoEmpty) {
                    // no more featured shots: report it and fall back to recent shots
                    VelbetoBackendServiceHelper.clientEvent(
                            EventType.FEATURED_SHOTS_OUT.getParameterTitle(),
                            NavigationType.GALLERY.getParameterTitle(),
                            (UserService.getInstance().isUserAuthorizedVelbeto() ?
                                    AuthType.ON :
                                    AuthType.OFF)
                                    .getParameterTitle(),
                            category.getStringRepresentation(),
                            null,
                            null,
                            null);
                    // Falls back with the same sort as RECENT but keeps FEATURED as the category
                    // extra, so the service and receivers still see FEATURED.
                    listenerId = getInstance().getShots(pageNumber, "recent", null, category);
                } else {
                    // This id comes from VelbetoBackendServiceHelper, not generateRequestID, and is
                    // not recorded in pendingRequests.
                    listenerId = VelbetoBackendServiceHelper.fetchFeaturedShots(pageNumber, category,null);
                }
                break;
        }
        return listenerId;
    }

    /**
     * Profile variant: USER_SHOTS and LIKED fetch userId's shots or likes; any other category
     * returns -1 without starting a request.
     */
    public long fetchShots(ShotCategory category, int pageNumber, long userId) {
        long listenerId = -1;

        switch (category) {
            case USER_SHOTS:
                listenerId = getInstance().getUserShots(userId, pageNumber);
                break;
            case LIKED:
                listenerId = getInstance().getUserLikesList(userId, pageNumber);
                break;
        }
        return listenerId;
    }


    /**
     * Popular page: no sort or list, so both extras are null, at 20 per page.
     */
    public long getShots(int pageNum, ShotCategory category) {
        return getShots(pageNum, 20, null, null, category);
    }

    public long getShots(int pageNum, String sortBy, String list, ShotCategory category) {

        return getShots(pageNum, 20, sortBy, list, category);
    }

    /**
     * Every shot-page request ends here and shares shotsHashkey; the category extra lets the
     * service tell them apart. A null sortBy or list is put into the Intent as a null extra.
     */
    public long getShots(int pageNum, int perPage, String sortBy, String list, ShotCategory category) {

        Log.i("TestQueueLogs", "GET_SHOTS. list = " + list);
        ResultReceiver resultReceiver = new ResultReceiver(null) {

            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {

                // handleShotsResponse forwards only SHOTS_COUNT, so receivers learn how many shots
                // arrived, not the shots themselves.
                handleShotsResponse(shotsHashkey, resultCode, resultData);
            }
        };

        long requestId = generateRequestID();

        pendingRequests.put(shotsHashkey, requestId);

        Intent i = new Intent(ctx, DribbbleService.class);
        i.putExtra(DribbbleService.RESOURCE_TYPE_EXTRA, DribbbleService.RESOURCE_TYPE_SHOTS);
        i.putExtra(DribbbleService.SERVICE_CALLBACK, resultReceiver);
        i.putExtra(ServiceConstants.PAGE_NUM, pageNum);
        i.putExtra(ServiceConstants.PER_PAGE, perPage);
        i.putExtra(ServiceConstants.SHOT_SORT, sortBy);
        i.putExtra(ServiceConstants.SHOT_LIST, list);
        i.putExtra(ServiceConstants.SHOTS_CATEGORY, category);
        i.putExtra(REQUEST_ID, requestId);

        ctx.startService(i);

        return requestId;
    }

    /**
     * Tags the request as USER_SHOTS and keys it under userShotsHashKey rather than shotsHashkey,
     * so a profile load does not replace a gallery request's pending id.
     */
    public long getUserShots(long user_id, int pageNum) {

        ResultReceiver resultReceiver = new ResultReceiver(null) {

            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {

                handleShotsResponse(userShotsHashKey, resultCode, resultData);
            }
        };

        long requestId = generateRequestID();

        pendingRequests.put(userShotsHashKey, requestId);

        Intent i = new Intent(ctx, DribbbleService.class);
        i.putExtra(DribbbleService.RESOURCE_TYPE_EXTRA, DribbbleService.RESOURCE_TYPE_USER_SHOTS);
        i.putExtra(DribbbleService.SERVICE_CALLBACK, resultReceiver);
        i.putExtra(ServiceConstants.PAGE_NUM, pageNum);
        i.putExtra(ServiceConstants.USER_ID, user_id);
        i.putExtra(ServiceConstants.SHOTS_CATEGORY, ShotCategory.USER_SHOTS);
        i.putExtra(REQUEST_ID, requestId);

        ctx.startService(i);

        return requestId;
    }

    /**
     * Replies go through handleFollowersListResponse, so the likes come back in the FOLLOWERS_LIST
     * extra; the likesShotList key is shared with getShotLikesList.
     */
    public long getUserLikesList(long user_id, int pageNum) {

        ResultReceiver resultReceiver = new ResultReceiver(null) {

            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {

                handleFollowersListResponse(likesShotList, resultCode, resultData);
            }
        };

        long requestId = generateRequestID();

        pendingRequests.put(likesShotList, requestId);

        Intent i = new Intent(ctx, DribbbleService.class);
        i.putExtra(ServiceConstants.PAGE_NUM, pageNum);
        i.putExtra(ServiceConstants.USER_ID, user_id);
        i.putExtra(ServiceConstants.SHOTS_CATEGORY, ShotCategory.LIKED);
        i.putExtra(DribbbleService.RESOURCE_TYPE_EXTRA, DribbbleService.RESOURCE_TYPE_LIST_USER_LIKES);
        i.putExtra(DribbbleService.SERVICE_CALLBACK, resultReceiver);
        i.putExtra(REQUEST_ID, requestId);

        ctx.startService(i);

        return requestId;
    }

    /**
     * Sends only the shot id, with no page number or page size.
     */
    public long getShotLikesList(long shotId) {

        ResultReceiver resultReceiver = new ResultReceiver(null) {

            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {

                handleFollowersListResponse(likesShotList, resultCode, resultData);
            }
        };

        long requestId = generateRequestID();

        pendingRequests.put(likesShotList, requestId);

        Intent i = new Intent(ctx, DribbbleService.class);
        i.putExtra(ServiceConstants.SHOT_ID, shotId);
        i.putExtra(DribbbleService.RESOURCE_TYPE_EXTRA, DribbbleService.RESOURCE_TYPE_LIST_SHOT_LIKES);
        i.putExtra(DribbbleService.SERVICE_CALLBACK, resultReceiver);
        i.putExtra(REQUEST_ID, requestId);


        ctx.startService(i);

        return requestId;
    }


    /**
     * requestType is passed straight through as the resource type, so the caller chooses which
     * list the service fetches; every such request shares the followersListByPage key.
     */
    public long getFollowersListByPage(int pageNumber, int perPage, int requestType, long userId) {

        ResultReceiver resultReceiver = new ResultReceiver(null) {

            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {

                handleFollowersListResponse(followersListByPage, resultCode, resultData);
            }
        };

        long requestId = generateRequestID();

        pendingRequests.put(followersListByPage, requestId);

        Intent i = new Intent(ctx, DribbbleService.class);
        i.putExtra(ServiceConstants.PAGE_NUM, pageNumber);
        i.putExtra(ServiceConstants.PER_PAGE, perPage);
        i.putExtra(ServiceConstants.USER_ID, userId);
        i.putExtra(DribbbleService.RESOURCE_TYPE_EXTRA, requestType);
        i.putExtra(DribbbleService.SERVICE_CALLBACK, resultReceiver);
        i.putExtra(REQUEST_ID, requestId);

        ctx.startService(i);

        return requestId;
    }

    /**
     * The lower 64 bits of a random UUID can be any long value, including negative ones, and
     * clashes are unlikely but possible. Handlers also use 0 as the default when the id extra is
     * missing.
     */
    private long generateRequestID() {

        return UUID.randomUUID().getLeastSignificantBits();
    }

    /**
     * The handlers share one shape. If the service echoed the original Intent, they read the id
     * back, drop the pending entry for hashKey and broadcast. If it did not, nothing is broadcast
     * and the entry stays, so isRequestPending keeps reporting true for that id.
     */
    private void handleGeneralResponse(String hashKey, int resultCode, Bundle resultData) {

        Intent origIntent = resultData.getParcelable(DribbbleService.ORIGINAL_INTENT_EXTRA);

        // Read before the null check; a missing user yields null and is simply left out of the
        // broadcast.
        User receivedUser = (User) resultData.getSerializable(ServiceConstants.RECEIVED_USER);

        if (origIntent != null) {
            long requestId = origIntent.getLongExtra(REQUEST_ID, 0);

            // Removes by key, whichever id is stored under it at this moment.
            pendingRequests.remove(hashKey);

            Intent broadcastIntent = new Intent(ACTION_REQUEST_RESULT);

            broadcastIntent.putExtra(EXTRA_REQUEST_ID, requestId);
            broadcastIntent.putExtra(EXTRA_RESULT_CODE, resultCode);

            if (receivedUser != null) {
                broadcastIntent.putExtra(ServiceConstants.RECEIVED_USER, receivedUser);
            }

            ctx.sendBroadcast(broadcastIntent);
        }
    }

    private void handleShotsResponse(String hashKey, int resultCode, Bundle resultData) {

        Intent origIntent = resultData.getParcelable(DribbbleService.ORIGINAL_INTENT_EXTRA);

        if (origIntent != null) {
            long requestId = origIntent.getLongExtra(REQUEST_ID, 0);

            pendingRequests.remove(hashKey);

            Intent broadcastIntent = new Intent(ACTION_REQUEST_RESULT);

            broadcastIntent.putExtra(EXTRA_REQUEST_ID, requestId);
            broadcastIntent.putExtra(EXTRA_RESULT_CODE, resultCode);
            // getInt returns 0 when the service did not set SHOTS_COUNT, so a reply without a
            // count reads as zero shots.
            broadcastIntent.putExtra(ServiceConstants.SHOTS_COUNT, resultData.getInt(ServiceConstants.SHOTS_COUNT));

            ctx.sendBroadcast(broadcastIntent);
        }
    }

    private void handleUnlikeShotResponse(String hashKey, int resultCode, Bundle resultData) {

        Intent origIntent = resultData.getParcelable(DribbbleService.ORIGINAL_INTENT_EXTRA);

        if (origIntent != null) {
            long requestId = origIntent.getLongExtra(REQUEST_ID, 0);
            long shotId = origIntent.getLongExtra(ServiceConstants.SHOT_ID, 0);

            pendingRequests.remove(hashKey);

            Intent broadcastIntent = new Intent(ACTION_REQUEST_RESULT);

            broadcastIntent.putExtra(ServiceConstants.SHOT_ID, shotId);
            broadcastIntent.putExtra(EXTRA_REQUEST_ID, requestId);
            broadcastIntent.putExtra(EXTRA_RESULT_CODE, resultCode);

            ctx.sendBroadcast(broadcastIntent);

        }
    }

    private void handleShotIsLikedResponse(String hashKey, int resultCode, Bundle resultData) {

        Intent origIntent = resultData.getParcelable(DribbbleService.ORIGINAL_INTENT_EXTRA);

        if (origIntent != null) {
            long requestId = origIntent.getLongExtra(REQUEST_ID, 0);
            long shotId = origIntent.getLongExtra(ServiceConstants.SHOT_ID, 0);

            pendingRequests.remove(hashKey);

            Intent broadcastIntent = new Intent(ACTION_REQUEST_RESULT);

            broadcastIntent.putExtra(ServiceConstants.SHOT_ID, shotId);
            broadcastIntent.putExtra(ServiceConstants.SHOT_IS_LIKED, resultCode == RequestOutcome.SUCCESS.ordinal());
            broadcastIntent.putExtra(EXTRA_REQUEST_ID, requestId);
            broadcastIntent.putExtra(EXTRA_RESULT_CODE, resultCode);

            ctx.sendBroadcast(broadcastIntent);

        }
    }

    private void handleLikeShotResponse(String hashKey, int resultCode, Bundle resultData) {

        Intent origIntent = resultData.getParcelable(DribbbleService.ORIGINAL_INTENT_EXTRA);

        if (origIntent != null) {
            long requestId = origIntent.getLongExtra(REQUEST_ID, 0);
            long shotId = origIntent.getLongExtra(ServiceConstants.SHOT_ID, 0);

            pendingRequests.remove(hashKey);

            Intent broadcastIntent = new Intent(ACTION_REQUEST_RESULT);

            broadcastIntent.putExtra(ServiceConstants.SHOT_ID, shotId);
            broadcastIntent.putExtra(ServiceConstants.LIKESHOT_CREATED_AT, resultData.getLong(ServiceConstants.LIKESHOT_CREATED_AT, 0L));
            broadcastIntent.putExtra(EXTRA_REQUEST_ID, requestId);
            broadcastIntent.putExtra(EXTRA_RESULT_CODE, resultCode);

            ctx.sendBroadcast(broadcastIntent);

        }
    }

    private void handleFollowersListResponse(String hashKey, int resultCode, Bundle resultData) {

        Intent origIntent = resultData.getParcelable(DribbbleService.ORIGINAL_INTENT_EXTRA);

        if (origIntent != null) {
            long requestId = origIntent.getLongExtra(REQUEST_ID, 0);

            pendingRequests.remove(hashKey);

            Intent broadcastIntent = new Intent(ACTION_REQUEST_RESULT);

            // Copies whatever Serializable the service stored under FOLLOWERS_LIST, or null if
            // there is none, under the same key.
            broadcastIntent.putExtra(ServiceConstants.FOLLOWERS_LIST, resultData.getSerializable(ServiceConstants.FOLLOWERS_LIST));
            broadcastIntent.putExtra(EXTRA_REQUEST_ID, requestId);
            broadcastIntent.putExtra(EXTRA_RESULT_CODE, resultCode);

            ctx.sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Pauses the job queue and broadcasts the delay until the rate limit resets,
     * taken from the response headers.
     */
    public void handleRetrofitLimitError(Response response) {

        Log.i("TestQueueLogs", "RETROFIT ERROR 429");

        // Pausing comes first, so the queue stops even when the headers lack the fields needed for
        // the broadcast below.
        JobsHelper.getInstance().pauseQueue();

        // Both dates default to now; if either header is missing or unparsable, the delay works
        // out to about 0 and the per-minute code is chosen.
        Date connectionDate = new Date();
        Date limitResetDate = new Date();
        int notificationCode;

        long delayBeforeNextRequest;

        // The English locale makes month and day names parse the same whatever the device language
        // is.
        SimpleDateFormat formatter = new SimpleDateFormat(ServiceConstants.DATE_FORMAT, Locale.ENGLISH);

        Headers headers = response.headers();

        // Header names are matched with equals, so their spelling and case must match the
        // ServiceConstants values exactly. Separate passes ensure both dates are set before the
        // delay is computed, whatever order names() returns.
        for (String key : headers.names()) {

            if (key.equals(ServiceConstants.DATE)) {
                try {
                    connectionDate = formatter.parse(headers.get(key));
                } catch (ParseException e) {
                    // On a bad Date header, connectionDate keeps the local current time.
                    e.printStackTrace();
                }
            }
        }

        for (String key : headers.names()) {

            if (key.equals(ServiceConstants.LIMIT_RESET_DATE)) {
                // The header holds seconds since the epoch, and times 1000 gives the milliseconds
                // Date expects. Example: 1,000,045 becomes 1,000,045,000 ms. A non-numeric value
                // throws NumberFormatException, which is not caught here.
                limitResetDate = new Date(Long.parseLong(headers.get(key)) * 1000);
            }
        }

        for (String key : headers.names()) {

            // The broadcast is sent only if this header name is present; otherwise the queue stays
            // paused and no notification goes out.
            if (key.equals(ServiceConstants.REMAINING_PER_MINUTE)) {

                // Milliseconds from the server time to the reset time. Example: a Date parsing to
                // 1,000,000,000 ms and a reset of 1,000,045 s give 45,000 ms.
                delayBeforeNextRequest = limitResetDate.getTime() - connectionDate.getTime();

                // less than two minutes to wait: the per-minute limit, otherwise the per-day one
                if (delayBeforeNextRequest < ServiceConstants.TWO_MINUTE) {
                    notificationCode = VelbetoBackendConstants.REQUEST_ERROR_LIMIT_PER_MINUTE_ERROR;
                } else {
                    notificationCode = VelbetoBackendConstants.REQUEST_ERROR_LIMIT_PER_DAY_ERROR;
                }

                // Uses VelbetoBackendConstants' action and result-code key, so receivers listening
                // only for this class's ACTION_REQUEST_RESULT do not get it.
                Intent broadcastIntent = new Intent(VelbetoBackendConstants.ACTION_REQUEST_RESULT);
                broadcastIntent.putExtra(VelbetoBackendConstants.EXTRA_RESULT_CODE, notificationCode);
                // Receivers get the raw delay in milliseconds alongside the code, to schedule
                // their own retry or message.
                broadcastIntent.putExtra(ServiceConstants.DELAY_BEFORE_NEXT_REQUEST, delayBeforeNextRequest);

                ShotBucketApplication.getAppContext().sendBroadcast(broadcastIntent);


            }
        }
    }

}
