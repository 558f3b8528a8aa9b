/*
 * Runs Dribbble requests on the IntentService worker thread, which handles one intent at a time.
 * onHandleIntent reads the resource type from the intent, takes that request's parameters from the
 * extras and hands them to a users, shots or following processor. It also passes a callback built
 * by one of the make methods. The callback adds its result to a bundle that already holds the
 * original intent. It then sends that bundle to the caller's ResultReceiver, with the
 * RequestOutcome ordinal as the result code. An unknown or missing type replies at once with
 * REQUEST_INVALID.
 */
package velbeto.dribbbleapp.rest.service;

import velbeto.dribbbleapp.enums.ShotCategory;
import velbeto.dribbbleapp.rest.RequestOutcome;
import velbeto.dribbbleapp.rest.ServiceConstants;
import velbeto.dribbbleapp.rest.processor.FolloweesListProcessorCallback;
import velbeto.dribbbleapp.rest.processor.FollowersListProcessorCallback;
import velbeto.dribbbleapp.rest.processor.FollowingProcessor;
import velbeto.dribbbleapp.rest.processor.LikeShotProcessorCallback;
import velbeto.dribbbleapp.rest.processor.LikesListProcessorCallback;
import velbeto.dribbbleapp.rest.processor.ShotsProcessor;
import velbeto.dribbbleapp.rest.processor.ShotsProcessorCallback;
import velbeto.dribbbleapp.rest.processor.UserProcessor;
import velbeto.dribbbleapp.rest.processor.UserProcessorCallback;
import velbeto.dribbblesdk.domain.Followee;
import velbeto.dribbblesdk.domain.Follower;
import velbeto.dribbblesdk.domain.Like;
import velbeto.dribbblesdk.domain.User;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.List;

public class DribbbleService extends IntentService {
    /**
     * -1 is the reply code for an unknown type, kept apart from RequestOutcome ordinals, which
     * start at 0. It is also the default id when a shot or user id extra is missing.
     */
    private static final int REQUEST_INVALID = -1;
    public static final String SERVICE_CALLBACK = "velbeto.dribbbleapp.rest.service.SERVICE_CALLBACK";
    public static final String ORIGINAL_INTENT_EXTRA = "velbeto.dribbbleapp.rest.service.ORIGINAL_INTENT_EXTRA";
    public static final String RESOURCE_TYPE_EXTRA = "velbeto.dribbbleapp.rest.service.REQUEST_TYPE_EXTRA";
    public static final int RESOURCE_TYPE_AUTHENTICATED_USER = 1;
    public static final int RESOURCE_TYPE_SHOTS = 2;
    public static final int RESOURCE_TYPE_USER_SHOTS = 3;
    public static final int RESOURCE_TYPE_SHOT_IS_LIKED = 6;
    public static final int RESOURCE_TYPE_FOLLOW_USER = 7;
    public static final int RESOURCE_TYPE_UNFOLLOW_USER = 8;
    public static final int RESOURCE_TYPE_LIST_FOLLOWING_BY_USER = 9;
    public static final int RESOURCE_TYPE_LIST_SHOT_LIKES = 10;
    public static final int RESOURCE_TYPE_SHOTS_WITH_CATEGORY = 11;
    public static final int RESOURCE_TYPE_LIST_FOLLOWERS_BY_PAGE = 12;
    public static final int RESOURCE_TYPE_LIST_FOLLOWEES_BY_PAGE = 13;
    public static final int RESOURCE_TYPE_LIST_USER_LIKES = 14;
    public static final int RESOURCE_TYPE_CHECK_USER_IS_FOLLOWED = 15;

    /**
     * Set at the start of each onHandleIntent and replaced by the next intent;
     * getOriginalIntentBundle reads it for the invalid-type reply.
     */
    private Intent mOriginalRequestIntent;

    public DribbbleService() {
        super("DribbbleService");
    }

    @Override
    protected void onHandleIntent(Intent requestIntent) {
        mOriginalRequestIntent = requestIntent;
        // One bundle per request, shared with that request's callback, so the reply always carries
        // the intent that started it and the caller can match replies to requests.
        Bundle originalIntent = new Bundle();
        originalIntent.putParcelable(ORIGINAL_INTENT_EXTRA, requestIntent);

        int resourceType = requestIntent.getIntExtra(RESOURCE_TYPE_EXTRA, REQUEST_INVALID);
        // May be null; every callback checks for null before sending, so requests without a
        // receiver still run but report nothing.
        ResultReceiver resultReceiver = requestIntent.getParcelableExtra(SERVICE_CALLBACK);

        switch (resourceType) {
            case RESOURCE_TYPE_AUTHENTICATED_USER: {
                long userId = requestIntent.getLongExtra(ServiceConstants.USER_ID, Long.MIN_VALUE);
                UserProcessor processor = new UserProcessor(getApplicationContext());
                // Long.MIN_VALUE marks a missing user id extra, which selects the signed-in user
                // instead of a given one.
                if (userId == Long.MIN_VALUE) {
                    processor.getAuthenticatedUser(makeUserProcessorCallback(resultReceiver, originalIntent));
                } else {
                    processor.getUser(userId, makeUserProcessorCallback(resultReceiver, originalIntent));
                }
                break;
            }
            case RESOURCE_TYPE_SHOTS: {
                // Defaults are page 1 with 20 shots per page when the extras are absent.
                int pageNum = requestIntent.getIntExtra(ServiceConstants.PAGE_NUM, 1);
                int perPage = requestIntent.getIntExtra(ServiceConstants.PER_PAGE, 20);
                String sort = requestIntent.getStringExtra(ServiceConstants.SHOT_SORT);
                String list = requestIntent.getStringExtra(ServiceConstants.SHOT_LIST);
                ShotCategory shotCategory = (ShotCategory)requestIntent.getSerializableExtra(ServiceConstants.SHOTS_CATEGORY);
                ShotsProcessor processor = new ShotsProcessor(getApplicationContext());
                processor.getShots(pageNum, perPage, sort, list, shotCategory, makeShotsProcessorCallback(resultReceiver, originalIntent));
                break;
            }
            case RESOURCE_TYPE_USER_SHOTS: {
                int pageNum = requestIntent.getIntExtra(ServiceConstants.PAGE_NUM, 1);
                long userId = requestIntent.getLongExtra(ServiceConstants.USER_ID, Long.MIN_VALUE);
                ShotCategory category = (ShotCategory)requestIntent.getSerializableExtra(ServiceConstants.SHOTS_CATEGORY);
                ShotsProcessor processor = new ShotsProcessor(getApplicationContext());
                processor.getUserShots(userId, pageNum, category, makeShotsProcessorCallback(resultReceiver, originalIntent));
                break;
            }
            case RESOURCE_TYPE_SHOTS_WITH_CATEGORY: {
                // This type carries the category as a String, while the other shot types read a
                // serializable ShotCategory under the same key.
                String category = requestIntent.getStringExtra(ServiceConstants.SHOTS_CATEGORY);
                ShotsProcessor processor = new ShotsProcessor(getApplicationContext());
                processor.getShotsForCategory(category, null, makeShotsProcessorCallback(resultReceiver, originalIntent));
                break;
            }
            case RESOURCE_TYPE_SHOT_IS_LIKED: {
                // A missing shot id reaches the processor as -1.
                long shotId = requestIntent.getLongExtra(ServiceConstants.SHOT_ID, REQUEST_INVALID);
                ShotsProcessor processor = new ShotsProcessor(getApplicationContext());
                // Liked and follow-state checks answer through the user callback, so their reply
                // uses the RECEIVED_USER key, which may hold null.
                processor.checkShotIsLikedByCurrentUser(shotId, makeUserProcessorCallback(resultReceiver, originalIntent));
                break;
            }
            case RESOURCE_TYPE_LIST_SHOT_LIKES: {
                long shotId = requestIntent.getLongExtra(ServiceConstants.SHOT_ID, REQUEST_INVALID);
                ShotsProcessor processor = new ShotsProcessor(getApplicationContext());
                processor.getShotLikesList(shotId, makeLikesListProcessorCallback(resultReceiver, originalIntent));
                break;
            }
            case RESOURCE_TYPE_FOLLOW_USER: {
                long userId = requestIntent.getLongExtra(ServiceConstants.USER_ID, REQUEST_INVALID);
                FollowingProcessor processor = new FollowingProcessor(getApplicationContext());
                processor.followUser(userId, makeUserProcessorCallback(resultReceiver, originalIntent));
                break;
            }
            case RESOURCE_TYPE_UNFOLLOW_USER: {
                long userId = requestIntent.getLongExtra(ServiceConstants.USER_ID, REQUEST_INVALID);
                FollowingProcessor processor = new FollowingProcessor(getApplicationContext());
                processor.unfollowUser(userId, makeUserProcessorCallback(resultReceiver, originalIntent));
                break;
            }
            case RESOURCE_TYPE_LIST_FOLLOWING_BY_USER: {
                FollowingProcessor processor = new FollowingProcessor(getApplicationContext());
                processor.followingByCurrentUser(makeFolloweesListProcessorCallback(resultReceiver, originalIntent));
                break;
            }
            // Follower and followee pages share their parameter parsing and differ only in the
            // processor method and callback chosen below.
            case RESOURCE_TYPE_LIST_FOLLOWERS_BY_PAGE:
            case RESOURCE_TYPE_LIST_FOLLOWEES_BY_PAGE: {
                int pageNum = requestIntent.getIntExtra(ServiceConstants.PAGE_NUM, 1);
                int perPage = requestIntent.getIntExtra(ServiceConstants.PER_PAGE, 20);
                // The current user id is read even when a user id extra is present, because it is
                // evaluated as the default before getLongExtra runs.
                long currentId = UserService.getInstance().getCurrentUserId();
                long userId = requestIntent.getLongExtra(ServiceConstants.USER_ID, currentId);
                FollowingProcessor processor = new FollowingProcessor(getApplicationContext());
                if (resourceType == RESOURCE_TYPE_LIST_FOLLOWERS_BY_PAGE) {
                    FollowersListProcessorCallback callback = makeFollowersListProcessorCallback(resultReceiver, originalIntent);
                    processor.getUserFollowersByPage(userId, pageNum, perPage, callback);
                } else {
                    FolloweesListProcessorCallback callback = makeFolloweesListProcessorCallback(resultReceiver, originalIntent);
                    processor.getUserFolloweesByPage(userId, pageNum, perPage, callback);
                }
                break;
            }
            case RESOURCE_TYPE_LIST_USER_LIKES: {
                int pageNum = requestIntent.getIntExtra(ServiceConstants.PAGE_NUM, 1);
                long userId = requestIntent.getLongExtra(ServiceConstants.USER_ID, Long.MIN_VALUE);
                ShotCategory category = (ShotCategory)requestIntent.getSerializableExtra(ServiceConstants.SHOTS_CATEGORY);
                ShotsProcessor processor = new ShotsProcessor(getApplicationContext());
                processor.getUserLikesList(userId, pageNum, category, makeLikesListProcessorCallback(resultReceiver, originalIntent));
                break;
            }
            case RESOURCE_TYPE_CHECK_USER_IS_FOLLOWED: {
                long userId = requestIntent.getLongExtra(ServiceConstants.USER_ID, REQUEST_INVALID);
                FollowingProcessor processor = new FollowingProcessor(getApplicationContext());
                processor.checkUserIsFollowed(userId, makeUserProcessorCallback(resultReceiver, originalIntent));
                break;
            }
            default: {
                if (resultReceiver != null) {
                    // Builds a fresh bundle from the stored intent instead of the one made above;
                    // both hold the same intent.
                    resultReceiver.send(REQUEST_INVALID, getOriginalIntentBundle());
                }
                break;
            }
        }
    }

    /**
     * The one-argument send forwards to the two-argument form with a null user, so RECEIVED_USER
     * is always written, possibly as null.
     */
    private UserProcessorCallback makeUserProcessorCallback(final ResultReceiver resultReceiver, final Bundle originalIntentBundle) {
        return new UserProcessorCallback() {
            @Override
            public void send(RequestOutcome result) {
                send(result, null);
            }

            @Override
            public void send(RequestOutcome result, User user) {
                // The user goes into the bundle only when a receiver exists, while the list
                // callbacks below write to the bundle first.
                if (resultReceiver != null) {
                    originalIntentBundle.putSerializable(ServiceConstants.RECEIVED_USER, user);
                    resultReceiver.send(result.ordinal(), originalIntentBundle);
                }
            }
        };
    }

    private FollowersListProcessorCallback makeFollowersListProcessorCallback(final ResultReceiver resultReceiver, final Bundle originalIntentBundle) {
        return new FollowersListProcessorCallback() {
            @Override
            public void send(RequestOutcome result, List<Follower> response) {
                // Bundle values must be Serializable, so the processor must hand over an
                // ArrayList; a null list passes the cast and is stored as null.
                originalIntentBundle.putSerializable(ServiceConstants.FOLLOWERS_LIST, (ArrayList) response);
                if (resultReceiver != null) {
                    resultReceiver.send(result.ordinal(), originalIntentBundle);
                }
            }

        };
    }

    private FolloweesListProcessorCallback makeFolloweesListProcessorCallback(final ResultReceiver resultReceiver, final Bundle originalIntentBundle) {
        return new FolloweesListProcessorCallback() {
            @Override
            public void send(RequestOutcome result, List<Followee> response) {
                // Followee pages are stored under the same FOLLOWERS_LIST key as followers, so
                // receivers read either list from that key.
                originalIntentBundle.putSerializable(ServiceConstants.FOLLOWERS_LIST, (ArrayList) response);
                if (resultReceiver != null) {
                    resultReceiver.send(result.ordinal(), originalIntentBundle);
                }
            }

        };
    }

    private LikesListProcessorCallback makeLikesListProcessorCallback(final ResultReceiver resultReceiver, final Bundle originalIntentBundle) {
        return new LikesListProcessorCallback() {
            @Override
            public void send(RequestOutcome result, List<Like> response) {
                // Used for both a shot's likes and a user's likes, which therefore arrive under
                // SHOT_LIKES_LIST.
                originalIntentBundle.putSerializable(ServiceConstants.SHOT_LIKES_LIST, (ArrayList) response);
                if (resultReceiver != null) {
                    resultReceiver.send(result.ordinal(), originalIntentBundle);
                }
            }

        };
    }

    private LikeShotProcessorCallback makeLikeShotProcessorCallback(final ResultReceiver resultReceiver, final Bundle originalIntentBundle) {
        return new LikeShotProcessorCallback() {
            @Override
            public void send(RequestOutcome resultCode, Like response) {
                // Stores the creation time as epoch milliseconds; the response and its date are
                // dereferenced, so both must be non-null.
                originalIntentBundle.putLong(ServiceConstants.LIKESHOT_CREATED_AT, response.getCreatedAt().getTime());
                if (resultReceiver != null) {
                    resultReceiver.send(resultCode.ordinal(), originalIntentBundle);
                }
            }
        };
    }

    private ShotsProcessorCallback makeShotsProcessorCallback(final ResultReceiver resultReceiver, final Bundle originalIntentBundle) {
        return new ShotsProcessorCallback() {
            @Override
            public void send(RequestOutcome resultCode, int shotsCount) {
                // Passes only how many shots were handled; the caller reads the shots themselves
                // through the content provider.
                originalIntentBundle.putInt(ServiceConstants.SHOTS_COUNT, shotsCount);
                if (resultReceiver != null) {
                    resultReceiver.send(resultCode.ordinal(), originalIntentBundle);
                }
            }
        };
    }

    /**
     * Relies on mOriginalRequestIntent, so it reflects the intent being handled only while
     * onHandleIntent runs.
     */
    protected Bundle getOriginalIntentBundle() {
        Bundle originalIntent = new Bundle();
        originalIntent.putParcelable(DribbbleService.ORIGINAL_INTENT_EXTRA, mOriginalRequestIntent);
        return originalIntent;
    }
}
