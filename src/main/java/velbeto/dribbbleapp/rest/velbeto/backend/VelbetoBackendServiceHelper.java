package velbeto.dribbbleapp.rest.velbeto.backend;

import velbeto.dribbbleapp.ShotBucketApplication;
import velbeto.dribbbleapp.enums.ShotCategory;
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

    public static void getCheckSum(ResultReceiver serviceCallback) {
        Context c = ShotBucketApplication.getAppContext();
        Intent intent = new Intent(c, VelbetoBackendService.class);
        intent.putExtra("velbeto.dribbbleapp.backend.service.REQUEST_TYPE_EXTRA", 1);
        intent.putExtra("velbeto.dribbbleapp.backend.service.SERVICE_CALLBACK", serviceCallback);
        c.startService(intent);
    }

    /**
     * "user_id" holds a String here, but notifyUserIsFollowed and followUs put a long under the
     * same key. Its type therefore depends on the request type.
     */
    public static void sendAuthToken(String dbClientId, String dbAuthToken,String dbUpdate
            , ResultReceiver serviceCallback){
        Context c = ShotBucketApplication.getAppContext();
        Intent intent = new Intent(c, VelbetoBackendService.class);
        intent.putExtra("velbeto.dribbbleapp.backend.service.REQUEST_TYPE_EXTRA", 2);
        intent.putExtra("user_id", dbClientId);
        intent.putExtra("auth_token", dbAuthToken);
        intent.putExtra("state", dbUpdate);
        intent.putExtra("velbeto.dribbbleapp.backend.service.SERVICE_CALLBACK", serviceCallback);
        c.startService(intent);
    }

    public static void notifyServerShotIsLiked(long shot_id, ResultReceiver serviceCallback) {
        Context c = ShotBucketApplication.getAppContext();
        Intent intent = new Intent(c, VelbetoBackendService.class);
        intent.putExtra("velbeto.dribbbleapp.backend.service.REQUEST_TYPE_EXTRA", 3);
        intent.putExtra("velbeto.dribbbleapp.backend.service.SERVICE_CALLBACK", serviceCallback);
        intent.putExtra("shot_id", shot_id);
        c.startService(intent);
    }


    public static void notifyUserIsFollowed(long whomFollowId, ResultReceiver serviceCallback) {
        Context c = ShotBucketApplication.getAppContext();
        Intent intent = new Intent(c, VelbetoBackendService.class);
        intent.putExtra("velbeto.dribbbleapp.backend.service.REQUEST_TYPE_EXTRA", 4);
        intent.putExtra("velbeto.dribbbleapp.backend.service.SERVICE_CALLBACK", serviceCallback);
        intent.putExtra("user_id", whomFollowId);
        c.startService(intent);
    }

    /**
     * Same as the full overload, with the page size fixed at 20.
     */
    public static long  fetchFeaturedShots(int pageNum,ShotCategory shotsCategory, ResultReceiver serviceCallback){
        return fetchFeaturedShots(pageNum, 20, shotsCategory,serviceCallback);
    }



    /**
     * Returns the random id also stored under "REQUEST_ID", so a caller can pick out the broadcast
     * that carries the same id.
     */
    public static long fetchFeaturedShots(int pageNum, int per_page,ShotCategory shotsCategory,
                                          ResultReceiver serviceCallback) {

        // if there is no callback
        if (serviceCallback==null) {
            // Without a Handler, onReceiveResult runs on whatever thread delivers the result, not
            // the main thread. The result is passed on as a broadcast.
            serviceCallback = new ResultReceiver(null) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    handleFeaturedShotsResponse(resultCode, resultData);
                }
            };
        }
        Context appContext = ShotBucketApplication.getAppContext();
        long requestId = generateRequestID();


        Intent intent = new Intent(appContext, VelbetoBackendService.class);
        intent.putExtra("velbeto.dribbbleapp.backend.service.REQUEST_TYPE_EXTRA", 10);
        intent.putExtra("velbeto.dribbbleapp.backend.service.SERVICE_CALLBACK", serviceCallback);
        intent.putExtra("page_num", pageNum);
        intent.putExtra("per_page", per_page);
        intent.putExtra("REQUEST_ID", requestId);
        // Passed as Serializable, because an enum extra goes through putExtra(String,
        // Serializable).
        intent.putExtra("shots_category", shotsCategory);

        appContext.startService(intent);
        return requestId;
    }


    public static void startPromotion(ResultReceiver serviceCallback) {

        Context c = ShotBucketApplication.getAppContext();
        Intent intent = new Intent(c, VelbetoBackendService.class);
        intent.putExtra("velbeto.dribbbleapp.backend.service.REQUEST_TYPE_EXTRA", 5);
        intent.putExtra("velbeto.dribbbleapp.backend.service.SERVICE_CALLBACK", serviceCallback);
        c.startService(intent);
    }

    public static void stopPromotion(ResultReceiver serviceCallback) {
        Context c = ShotBucketApplication.getAppContext();
        Intent intent = new Intent(c, VelbetoBackendService.class);
        intent.putExtra("velbeto.dribbbleapp.backend.service.REQUEST_TYPE_EXTRA", 55);
        intent.putExtra("velbeto.dribbbleapp.backend.service.SERVICE_CALLBACK", serviceCallback);
        c.startService(intent);
    }

    public static void setProfile(ResultReceiver serviceCallback) {
        Context c = ShotBucketApplication.getAppContext();
        Intent intent = new Intent(c, VelbetoBackendService.class);
        intent.putExtra("velbeto.dribbbleapp.backend.service.REQUEST_TYPE_EXTRA", 6);
        intent.putExtra("velbeto.dribbbleapp.backend.service.SERVICE_CALLBACK", serviceCallback);
        c.startService(intent);
    }

    public static void getProfile(ResultReceiver serviceCallback) {
        Context c = ShotBucketApplication.getAppContext();
        Intent intent = new Intent(c, VelbetoBackendService.class);
        intent.putExtra("velbeto.dribbbleapp.backend.service.REQUEST_TYPE_EXTRA", 8);
        intent.putExtra("velbeto.dribbbleapp.backend.service.SERVICE_CALLBACK", serviceCallback);
        c.startService(intent);
    }

    @Deprecated
    public static void getAccountBalance(ResultReceiver serviceCallback) {
        Context c = ShotBucketApplication.getAppContext();
        Intent intent = new Intent(c, VelbetoBackendService.class);
        intent.putExtra("velbeto.dribbbleapp.backend.service.REQUEST_TYPE_EXTRA", 9);
        intent.putExtra("velbeto.dribbbleapp.backend.service.SERVICE_CALLBACK", serviceCallback);
        c.startService(intent);
    }


    public static void syncShots(ArrayList<Shot> shotsForPromo, ResultReceiver serviceCallback) {
        Context c = ShotBucketApplication.getAppContext();

        Intent intent = new Intent(c, VelbetoBackendService.class);
        intent.putExtra("velbeto.dribbbleapp.backend.service.REQUEST_TYPE_EXTRA", 7);
        // The list travels as one Serializable extra, so every Shot in it must serialize as well.
        intent.putExtra("shots_for_promotion", shotsForPromo);
        intent.putExtra("velbeto.dribbbleapp.backend.service.SERVICE_CALLBACK", serviceCallback);
        c.startService(intent);
    }

    public static void followUs(long user_id, ResultReceiver serviceCallback) {
        Context c = ShotBucketApplication.getAppContext();
        Intent intent = new Intent(c, VelbetoBackendService.class);
        intent.putExtra("velbeto.dribbbleapp.backend.service.REQUEST_TYPE_EXTRA", 100);
        intent.putExtra("user_id", user_id);
        intent.putExtra("velbeto.dribbbleapp.backend.service.SERVICE_CALLBACK", serviceCallback);
        c.startService(intent);
    }

    public static void clientEvent(String eType, String nav, String auth, String cat,
                                   String liked, String following, ResultReceiver serviceCallback) {
        Context c = ShotBucketApplication.getAppContext();
        Intent intent = new Intent(c, VelbetoBackendService.class);
        intent.putExtra("velbeto.dribbbleapp.backend.service.REQUEST_TYPE_EXTRA", 11);
        intent.putExtra("e_type", eType);
        intent.putExtra("navigation", nav);
        intent.putExtra("auth", auth);
        intent.putExtra("selected_category", cat);
        intent.putExtra("liked", liked);
        intent.putExtra("followed", following);
        intent.putExtra("velbeto.dribbbleapp.backend.service.SERVICE_CALLBACK", serviceCallback);
        c.startService(intent);
    }


    /**
     * Keeps only the low 64 bits of a random UUID. A few of those bits are fixed variant bits, so
     * two requests can share an id, though rarely.
     */
    private static long generateRequestID() {
        long uuid = UUID.randomUUID().getLeastSignificantBits();
        return uuid;
    }

    /**
     * Relays a featured-shots result as a broadcast on ACTION_REQUEST_RESULT. A null bundle sends
     * nothing.
     */
    private static void handleFeaturedShotsResponse(int resultCode, Bundle resultData) {
        if (resultData != null) {

            long requestId = (Long) resultData.get("REQUEST_ID");
            Intent intent = new Intent(DribbbleServiceHelper.ACTION_REQUEST_RESULT);

            intent.putExtra("followers_list",
                    resultData.getSerializable("followers_list"));
            // getInt gives 0 when the count is absent, so an empty page and a missing count look
            // the same.
            intent.putExtra("featured_shots_count", resultData.getInt("featured_shots_count"));
            intent.putExtra(DribbbleServiceHelper.EXTRA_REQUEST_ID, requestId);
            intent.putExtra(DribbbleServiceHelper.EXTRA_RESULT_CODE, resultCode);
            // "error_kind" is copied only when present, so receivers must check for it before
            // reading.
            if (resultData.containsKey("error_kind"))
                intent.putExtra("error_kind", (Integer) resultData.get("error_kind"));

            Context context = ShotBucketApplication.getAppContext();
            context.sendBroadcast(intent);
        }
    }

}
