// Stand-in for the Pinterest SDK (com.pinterest.android.pdk): an in-process session whose boards and pins live in memory.
package com.pinterest.android.pdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Login succeeds at once, with no browser or app switch. Boards and pins last as long as the
 * process. Callbacks are answered before the call returns.
 */
public class PDKClient {
    private static final String TAG = "PDKClient";

    private static PDKClient sInstance;
    private static boolean sDebugMode;

    private final List<PDKBoard> mBoards = new ArrayList<PDKBoard>();
    // Board uid → pins, each {note, image url, link}.
    private final Map<String, List<String[]>> mPins = new HashMap<String, List<String[]>>();
    private boolean mLoggedIn;
    private int mNextBoardId = 1;

    /** Keeps the existing session when called again. */
    public static void configureInstance(Context context, String appId) {
        if (sInstance == null) {
            sInstance = new PDKClient();
        }
    }

    public static PDKClient getInstance() {
        return sInstance;
    }

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    // The session lives in memory only, so there is no stored session to restore.
    public void onConnect(Context context) {
    }

    // Login finishes without an activity result, so there is nothing to read here.
    public void onOauthResponse(int requestCode, int resultCode, Intent data) {
    }

    public void login(Context context, List<String> scopes, PDKCallback callback) {
        mLoggedIn = true;
        log("login " + scopes);
        callback.onSuccess(new PDKResponse(null, null));
    }

    public void getMyBoards(String fields, PDKCallback callback) {
        if (!mLoggedIn) {
            callback.onFailure(new PDKException("Not logged in"));
            return;
        }
        callback.onSuccess(new PDKResponse(new ArrayList<PDKBoard>(mBoards), null));
    }

    public void createBoard(String name, String description, PDKCallback callback) {
        if (!mLoggedIn) {
            callback.onFailure(new PDKException("Not logged in"));
            return;
        }
        PDKBoard board = new PDKBoard(String.valueOf(mNextBoardId++), name);
        mBoards.add(board);
        mPins.put(board.getUid(), new ArrayList<String[]>());
        log("board " + board.getUid() + " " + name);
        callback.onSuccess(new PDKResponse(null, board));
    }

    public void createPin(String note, String boardId, String imageUrl, String link, PDKCallback callback) {
        List<String[]> pins = mPins.get(boardId);
        if (!mLoggedIn || pins == null) {
            callback.onFailure(new PDKException("No board " + boardId));
            return;
        }
        pins.add(new String[]{note, imageUrl, link});
        log("pin on board " + boardId + ": " + imageUrl);
        callback.onSuccess(new PDKResponse(null, null));
    }

    private static void log(String message) {
        if (sDebugMode) {
            Log.d(TAG, message);
        }
    }
}
