/*
 * Runs backend requests on the IntentService worker thread. onHandleIntent reads a request type
 * and a ResultReceiver from the intent, wraps the receiver in VelbetoBackendResultReceiver, and
 * passes it with the intent's extras to the matching VelbetoBackendProcessor method. Those methods
 * enqueue their calls, so onHandleIntent returns before any response arrives. Results later come
 * back through the wrapper, which broadcasts unauthorized errors and forwards every result to the
 * original receiver when there is one.
 */
package velbeto.dribbbleapp.rest.velbeto.backend;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * An [IntentService] subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class VelbetoBackendService extends IntentService {

    /**
     * Values callers put under REQUEST_TYPE_EXTRA; each must stay distinct for the switch in
     * onHandleIntent.
     */
    public static final int REQUEST_TYPE_CHECKSUM = 1;
    public static final int REQUEST_TYPE_SEND_AUTH_TOKEN = 2;
    public static final int REQUEST_TYPE_LIKE_SHOT = 3;
    public static final int REQUEST_TYPE_FOLLOW_USER = 4;
    public static final int REQUEST_TYPE_START_PROMOTION = 5;
    public static final int REQUEST_TYPE_SET_PROFILE = 6;
    public static final int REQUEST_TYPE_SYNC_SHOTS = 7;
    public static final int REQUEST_TYPE_GET_PROFILE = 8;
    public static final int REQUEST_TYPE_BALANCE = 9;
    public static final int REQUEST_TYPE_FETCH_FEATURED_SHOTS = 10;
    public static final int REQUEST_TYPE_CLIENT_EVENT = 11;
    public static final int REQUEST_TYPE_STOP_PROMOTION = 55;
    public static final int REQUEST_TYPE_FOLLOW_US = 100;

    public static final String REQUEST_TYPE_EXTRA = "velbeto.dribbbleapp.backend.service.REQUEST_TYPE_EXTRA";
    public static final String SERVICE_CALLBACK = "velbeto.dribbbleapp.backend.service.SERVICE_CALLBACK";
    public static final String PAGE_NUM = "page_num";

    public VelbetoBackendService() {
        super("VelbetoBackendService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra yields -1, which matches no case, as does any unknown value, so such
        // intents do nothing.
        int requestType = intent.getIntExtra(REQUEST_TYPE_EXTRA, -1);
        ResultReceiver receiver = intent.getParcelableExtra(SERVICE_CALLBACK);
        // The wrapper is built even when receiver is null, so unauthorized broadcasts still happen
        // without a caller-supplied receiver.
        ResultReceiver callback = new VelbetoBackendResultReceiver(receiver);

        switch (requestType) {
            case REQUEST_TYPE_CHECKSUM: {
                // The intent's whole extras bundle serves as the request bundle the processor
                // reads from and adds results to.
                VelbetoBackendProcessor.getChecksum(callback, intent.getExtras());
                break;
            }
            case REQUEST_TYPE_SEND_AUTH_TOKEN: {
                VelbetoBackendProcessor.sendAuthToken(callback, intent.getExtras());
                break;
            }
            case REQUEST_TYPE_LIKE_SHOT: {
                VelbetoBackendProcessor.notifyShotIsLiked(callback, intent.getExtras());
                break;
            }
            case REQUEST_TYPE_FOLLOW_USER: {
                VelbetoBackendProcessor.notifyUserIsFollowed(callback, intent.getExtras());
                break;
            }
            case REQUEST_TYPE_START_PROMOTION: {
                VelbetoBackendProcessor.startPromotion(callback, intent.getExtras());
                break;
            }
            case REQUEST_TYPE_STOP_PROMOTION: {
                VelbetoBackendProcessor.stopPromotion(callback, intent.getExtras());
                break;
            }
            case REQUEST_TYPE_SET_PROFILE: {
                VelbetoBackendProcessor.setProfile(callback, intent.getExtras());
                break;
            }
            case REQUEST_TYPE_SYNC_SHOTS: {
                VelbetoBackendProcessor.syncShots(callback, intent.getExtras());
                break;
            }
            case REQUEST_TYPE_GET_PROFILE: {
                VelbetoBackendProcessor.getProfile(callback, intent.getExtras());
                break;
            }
            case REQUEST_TYPE_BALANCE: {
                VelbetoBackendProcessor.balance(callback, intent.getExtras());
                break;
            }
            case REQUEST_TYPE_FETCH_FEATURED_SHOTS: {
                VelbetoBackendProcessor.fetchFeaturedShots(callback, intent.getExtras());
                break;
            }
            case REQUEST_TYPE_FOLLOW_US: {
                VelbetoBackendProcessor.followUs(callback, intent.getExtras());
                break;
            }
            case REQUEST_TYPE_CLIENT_EVENT: {
                VelbetoBackendProcessor.clientEvent(callback, intent.getExtras());
                break;
            }
        }
    }

    /**
     * Non-static inner class, so it can reach the enclosing service to send broadcasts.
     */
    public class VelbetoBackendResultReceiver extends ResultReceiver {
        private ResultReceiver mResultReceiver;

        /**
         * This constructor leaves mResultReceiver null, so results are never forwarded; only the
         * unauthorized broadcast is made.
         */
        public VelbetoBackendResultReceiver(Handler handler) {
            super(handler);
        }

        public VelbetoBackendResultReceiver(ResultReceiver resultReceiver) {
            // A null handler makes ResultReceiver run onReceiveResult directly on whichever thread
            // calls send.
            super(null);
            mResultReceiver = resultReceiver;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            switch (resultCode) {
                // Unauthorized results also go out as a broadcast carrying only the result code,
                // not resultData.
                case VelbetoBackendConstants.REQUEST_ERROR_UNAUTHORIZED: {
                    Intent resultBroadcast = new Intent(VelbetoBackendConstants.ACTION_REQUEST_RESULT);
                    resultBroadcast.putExtra(VelbetoBackendConstants.EXTRA_RESULT_CODE, VelbetoBackendConstants.REQUEST_ERROR_UNAUTHORIZED);
                    VelbetoBackendService.this.sendBroadcast(resultBroadcast);
                    break;
                }
            }

            // Every code, unauthorized included, is then forwarded unchanged with its data.
            if (mResultReceiver != null) {
                mResultReceiver.send(resultCode, resultData);
            }
        }
    }
}
