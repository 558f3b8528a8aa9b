/*
 * Each public method builds an explicit intent for VelbetoBackendService and marks it with a
 * REQUEST_TYPE_EXTRA value that selects the call. It attaches the caller's ResultReceiver under
 * SERVICE_CALLBACK, adds any arguments, and starts the service. Extra keys are shared between
 * request types, so the service has to read them according to the type. Only fetchFeaturedShots
 * also makes a request id. When it is given no receiver, it installs one that rebroadcasts the
 * result as DribbbleServiceHelper.ACTION_REQUEST_RESULT with that id, which
 * ResponseBroadcastReceiver unpacks.
 */
package velbeto.dribbbleapp.rest.velbeto.backend;

import velbeto.dribbbleapp.ShotBucketApplication;
import velbeto.dribbbleapp.enums.ShotCategory;
import velbeto.dribbbleapp.rest.ServiceConstants;
import velbeto.dribbbleapp.rest.service.DribbbleServiceHelper;
import velbeto.dribbblesdk.domain.Shot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Starts VelbetoBackendService with plain intents from the application context. Each call returns
 * before the work is done, and results come back through the given ResultReceiver.
 */
public class VelbetoBackendServiceHelper {

    /**
     * Sends only the request type and the callback.
     */
    public static void getCheckSum(ResultReceiver serviceCallback) {
        Context c = ShotBucketApplication.getAppContext();
        Intent intent = new Intent(c, VelbetoBackendService.class);
        intent.putExtra(VelbetoBackendService.REQUEST_TYPE_EXTRA, VelbetoBackendService.REQUEST_TYPE_CHECKSUM);
        intent.putExtra(VelbetoBackendService.SERVICE_CALLBACK, serviceCallback);
        c.startService(intent);
    }

    /**
     * The client id is a String under USER_ID, the same key that followUs and notifyUserIsFollowed
     * fill with a long, so the service has to read it as a string for this request type.
     */
    public static void sendAuthToken(String dbClientId, String dbAuthToken,String state
            , ResultReceiver serviceCallback){
        Context c = ShotBucketApplication.getAppContext();
        Intent intent = new Intent(c, VelbetoBackendService.class);
        intent.putExtra(VelbetoBackendService.REQUEST_TYPE_EXTRA, VelbetoBackendService.REQUEST_TYPE_SEND_AUTH_TOKEN);
        intent.putExtra(ServiceConstants.USER_ID, dbClientId);
        intent.putExtra(ServiceConstants.AUTH_TOKEN, dbAuthToken);
        intent.putExtra(ServiceConstants.STATE, state);
        intent.putExtra(VelbetoBackendService.SERVICE_CALLBACK, serviceCallback);
        c.startService(intent);
    }

    /**
     * The shot id is a primitive long extra and is read back with getLongExtra.
     */
    public static void notifyServerShotIsLiked(long shotId, ResultReceiver serviceCallback) {
        Context c = ShotBucketApplication.getAppContext();
        Intent intent = new Intent(c, VelbetoBackendService.class);
        intent.putExtra(VelbetoBackendService.REQUEST_TYPE_EXTRA, VelbetoBackendService.REQUEST_TYPE_LIKE_SHOT);
        intent.putExtra(VelbetoBackendService.SERVICE_CALLBACK, serviceCallback);
        intent.putExtra(ServiceConstants.SHOT_ID, shotId);
        c.startService(intent);
    }


    /**
     * The followed user's id is stored as a long under USER_ID.
     */
    public static void notifyUserIsFollowed(long whomFollowId, ResultReceiver serviceCallback) {
        Context c = ShotBucketApplication.getAppContext();
        Intent intent = new Intent(c, VelbetoBackendService.class);
        intent.putExtra(VelbetoBackendService.REQUEST_TYPE_EXTRA, VelbetoBackendService.REQUEST_TYPE_FOLLOW_USER);
        intent.putExtra(VelbetoBackendService.SERVICE_CALLBACK, serviceCallback);
        intent.putExtra(ServiceConstants.USER_ID, whomFollowId);
        c.startService(intent);
    }

    /**
     * Fixes the page size at 20 and returns the request id from the four-argument overload.
     */
    public static long  fetchFeaturedShots(int pageNum,ShotCategory shotsCategory, ResultReceiver serviceCallback){
        return fetchFeaturedShots(pageNum, 20, shotsCategory,serviceCallback);
    }



    /**
     * Returns the generated request id at once, before the service runs. That id comes back to the
     * app as a broadcast only when serviceCallback is null; a caller-supplied receiver gets the
     * result bundle directly, and nothing is broadcast.
     */
    public static long fetchFeaturedShots(int pageNum, int perPage,ShotCategory shotsCategory,
                                          ResultReceiver serviceCallback) {

        // if there is no callback
        if (serviceCallback==null) {
            // A ResultReceiver built with a null Handler runs onReceiveResult on whatever thread
            // calls send; handleFeaturedShotsResponse only broadcasts, which works from any
            // thread.
            serviceCallback = new ResultReceiver(null) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    handleFeaturedShotsResponse(resultCode, resultData);
                }
            };
        }
        Context appContext = ShotBucketApplication.getAppContext();
        // The id is made before the intent so that the same value is both sent and returned.
        long requestId = generateRequestID();


        Intent intent = new Intent(appContext, VelbetoBackendService.class);
        intent.putExtra(VelbetoBackendService.REQUEST_TYPE_EXTRA, VelbetoBackendService.REQUEST_TYPE_FETCH_FEATURED_SHOTS);
        intent.putExtra(VelbetoBackendService.SERVICE_CALLBACK, serviceCallback);
        intent.putExtra(ServiceConstants.PAGE_NUM, pageNum);
        intent.putExtra(ServiceConstants.PER_PAGE, perPage);
        // The result bundle has to carry this key back, because handleFeaturedShotsResponse
        // unboxes it into a long and a missing value would throw.
        intent.putExtra(VelbetoBackendConstants.REQUEST_ID, requestId);
        // The enum goes in through the Serializable overload of putExtra.
        intent.putExtra(ServiceConstants.SHOTS_CATEGORY, shotsCategory);

        appContext.startService(intent);
        return requestId;
    }


    /**
     * Sends only the request type and the callback, as stopPromotion does.
     */
    public static void startPromotion(ResultReceiver serviceCallback) {

        Context c = ShotBucketApplication.getAppContext();
        Intent intent = new Intent(c, VelbetoBackendService.class);
        intent.putExtra(VelbetoBackendService.REQUEST_TYPE_EXTRA, VelbetoBackendService.REQUEST_TYPE_START_PROMOTION);
        intent.putExtra(VelbetoBackendService.SERVICE_CALLBACK, serviceCallback);
        c.startService(intent);
    }

    public static void stopPromotion(ResultReceiver serviceCallback) {
        Context c = ShotBucketApplication.getAppContext();
        Intent intent = new Intent(c, VelbetoBackendService.class);
        intent.putExtra(VelbetoBackendService.REQUEST_TYPE_EXTRA, VelbetoBackendService.REQUEST_TYPE_STOP_PROMOTION);
        intent.putExtra(VelbetoBackendService.SERVICE_CALLBACK, serviceCallback);
        c.startService(intent);
    }

    /**
     * No profile fields travel in the intent, only the request type and the callback.
     */
    public static void setProfile(ResultReceiver serviceCallback) {
        Context c = ShotBucketApplication.getAppContext();
        Intent intent = new Intent(c, VelbetoBackendService.class);
        intent.putExtra(VelbetoBackendService.REQUEST_TYPE_EXTRA, VelbetoBackendService.REQUEST_TYPE_SET_PROFILE);
        intent.putExtra(VelbetoBackendService.SERVICE_CALLBACK, serviceCallback);
        c.startService(intent);
    }

    public static void getProfile(ResultReceiver serviceCallback) {
        Context c = ShotBucketApplication.getAppContext();
        Intent intent = new Intent(c, VelbetoBackendService.class);
        intent.putExtra(VelbetoBackendService.REQUEST_TYPE_EXTRA, VelbetoBackendService.REQUEST_TYPE_GET_PROFILE);
        intent.putExtra(VelbetoBackendService.SERVICE_CALLBACK, serviceCallback);
        c.startService(intent);
    }

    /**
     * Still starts a REQUEST_TYPE_BALANCE request; the annotation only warns callers.
     */
    @Deprecated
    public static void getAccountBalance(ResultReceiver serviceCallback) {
        Context c = ShotBucketApplication.getAppContext();
        Intent intent = new Intent(c, VelbetoBackendService.class);
        intent.putExtra(VelbetoBackendService.REQUEST_TYPE_EXTRA, VelbetoBackendService.REQUEST_TYPE_BALANCE);
        intent.putExtra(VelbetoBackendService.SERVICE_CALLBACK, serviceCallback);
        c.startService(intent);
    }


    /**
     * ArrayList is Serializable, so the list goes through the Serializable overload of putExtra.
     */
    public static void syncShots(ArrayList<Shot> shotsForPromo, ResultReceiver serviceCallback) {
        Context c = ShotBucketApplication.getAppContext();

        Intent intent = new Intent(c, VelbetoBackendService.class);
        intent.putExtra(VelbetoBackendService.REQUEST_TYPE_EXTRA, VelbetoBackendService.REQUEST_TYPE_SYNC_SHOTS);
        intent.putExtra(ServiceConstants.SHOTS_FOR_PROMOTION, shotsForPromo);
        intent.putExtra(VelbetoBackendService.SERVICE_CALLBACK, serviceCallback);
        c.startService(intent);
    }

    /**
     * userId goes under USER_ID as a long.
     */
    public static void followUs(long userId, ResultReceiver serviceCallback) {
        Context c = ShotBucketApplication.getAppContext();
        Intent intent = new Intent(c, VelbetoBackendService.class);
        intent.putExtra(VelbetoBackendService.REQUEST_TYPE_EXTRA, VelbetoBackendService.REQUEST_TYPE_FOLLOW_US);
        intent.putExtra(ServiceConstants.USER_ID, userId);
        intent.putExtra(VelbetoBackendService.SERVICE_CALLBACK, serviceCallback);
        c.startService(intent);
    }

    /**
     * Each string lands under its own key, and null arguments are stored as null extras rather
     * than skipped.
     */
    public static void clientEvent(String eType, String nav, String auth, String cat,
                                   String liked, String following, ResultReceiver serviceCallback) {
        Context c = ShotBucketApplication.getAppContext();
        Intent intent = new Intent(c, VelbetoBackendService.class);
        intent.putExtra(VelbetoBackendService.REQUEST_TYPE_EXTRA, VelbetoBackendService.REQUEST_TYPE_CLIENT_EVENT);
        intent.putExtra(ServiceConstants.E_TYPE, eType);
        intent.putExtra(ServiceConstants.NAVIGATION, nav);
        intent.putExtra(ServiceConstants.AUTH, auth);
        intent.putExtra(ServiceConstants.SELECTED_CATEGORY, cat);
        intent.putExtra(ServiceConstants.LIKED, liked);
        intent.putExtra(ServiceConstants.FOLLOWED, following);
        intent.putExtra(VelbetoBackendService.SERVICE_CALLBACK, serviceCallback);
        c.startService(intent);
    }


    /**
     * Takes the low 64 bits of a random UUID, so the value may be negative, and separate calls are
     * very unlikely to repeat it.
     */
    private static long generateRequestID() {
        return UUID.randomUUID().getLeastSignificantBits();
    }

    /**
     * If resultData is null, nothing is broadcast, so listeners waiting on that request id never
     * hear back.
     */
    private static void handleFeaturedShotsResponse(int resultCode, Bundle resultData) {
        if (resultData != null) {

            long requestId = (Long) resultData.get(VelbetoBackendConstants.REQUEST_ID);
            Intent intent = new Intent(DribbbleServiceHelper.ACTION_REQUEST_RESULT);

            // Copied as a Serializable; the broadcast carries null here when the service sent no
            // list.
            intent.putExtra(ServiceConstants.FOLLOWERS_LIST,
                    resultData.getSerializable(ServiceConstants.FOLLOWERS_LIST));
            // getInt yields 0 when the count is absent, so receivers cannot tell a missing count
            // from a real zero.
            intent.putExtra(ServiceConstants.FEATURED_SHOTS_COUNT, resultData.getInt(ServiceConstants.FEATURED_SHOTS_COUNT));
            intent.putExtra(DribbbleServiceHelper.EXTRA_REQUEST_ID, requestId);
            intent.putExtra(DribbbleServiceHelper.EXTRA_RESULT_CODE, resultCode);
            // ERROR_KIND is added only when present, so receivers can test containsKey to spot a
            // failed request.
            if (resultData.containsKey(ServiceConstants.ERROR_KIND))
                intent.putExtra(ServiceConstants.ERROR_KIND, (Integer) resultData.get(ServiceConstants.ERROR_KIND));

            Context context = ShotBucketApplication.getAppContext();
            // Sent as an ordinary broadcast: every receiver registered for ACTION_REQUEST_RESULT
            // gets it and picks out its own request by EXTRA_REQUEST_ID.
            context.sendBroadcast(intent);
        }
    }

}
