/*
 * Shared constants for the backend layer: result codes sent to a ResultReceiver, request and
 * action key names, and numeric error codes from the server.
 */
package velbeto.dribbbleapp.rest.velbeto.backend;

/**
 * Constants that used in velbeto backend api
 */
public class VelbetoBackendConstants {

    /**
     * Not final, so any code can reassign them.
     */
    public static String ACTION_REQUEST_RESULT = "REQUEST_RESULT";
    public static String EXTRA_REQUEST_ID = "EXTRA_REQUEST_ID";
    public static String EXTRA_RESULT_CODE = "EXTRA_RESULT_CODE";
    public static final String REQUEST_ID = "REQUEST_ID";
    /**
     * These are result codes for ResultReceiver.send. The callback itself only sends 0, 1 and 2.
     */
    public static final int  REQUEST_INVALID = -1;
    public static final int  REQUEST_SUCCESS = 0;
    public static final int  REQUEST_ERROR_UNAUTHORIZED = 2;
    public static final int  REQUEST_ERROR_LIMIT_PER_DAY_ERROR = 4;
    public static final int  REQUEST_ERROR_LIMIT_PER_MINUTE_ERROR = 3;
    public static final int  REQUEST_ERROR = 1;

    public static final int ERROR_CODE_ID_PARAMS_NOT_SET = 21;
    public static final int ERROR_CODE_FOLLOW_ID_PARAMS_NOT_SET = 31;
    public static final int ERROR_CODE_YOU_ARE_OWNER = 20;
    public static final int ERROR_CODE_TRY_TO_FOLLOW_SELF = 30;
    public static final int ERROR_CODE_AUTH_IS_EMPTY = 10;
    public static final int ERROR_CODE_STATE_NOT_FOUND = 11;
    public static final int ERROR_CODE_STATE_IS_NOT_VALID = 12;
    public static final int ERROR_CODE_NO_USER_DATA = 22;
    public static final int ERROR_CODE_REQUESTS_LIMIT_EXHAUSTED = 450;
    /**
     * Compared against the body's success value to route the reply to onUnauthorized.
     */
    public static final int ERROR_CODE_UNAUTHORIZED = 401;
    /**
     * Not compared with the body; the callback stores it under ERROR_KIND when a call fails with
     * an IOException.
     */
    public static final int ERROR_NETWORK = 404;

}
