package velbeto.dribbbleapp.rest.service.auth;

import velbeto.dribbbleapp.R;
import velbeto.dribbbleapp.ShotBucketApplication;
import velbeto.dribbbleapp.event.AuthTokenEvent;
import velbeto.dribbbleapp.event.AuthVelbetoEvent;
import velbeto.dribbbleapp.rest.ServiceConstants;
import velbeto.dribbbleapp.rest.processor.UserProcessor;
import velbeto.dribbbleapp.rest.service.UserService;
import velbeto.dribbbleapp.rest.velbeto.backend.VelbetoBackendConstants;
import velbeto.dribbbleapp.rest.velbeto.backend.VelbetoBackendServiceHelper;
import velbeto.dribbblesdk.domain.User;
import velbeto.dribbblesdk.service.retrofit.DribbbleWebServiceHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Dribbble sign-in: backend checksum as the OAuth state, the authorize page in the browser, and on
 * the redirect the code is exchanged for a token, the user fetched and the token applied at the
 * backend.
 */
public class AuthService {
    private static final String TAG = "AuthService";
    public static final String CLIENT_ID = "YOUR_DRIBBBLE_CLIENT_ID";
    public static final String CLIENT_SECRET = "YOUR_DRIBBBLE_CLIENT_SECRET";
    /**
     * The authorize page redirects here; the activity filtering this scheme passes the intent to
     * handleRedirect.
     */
    public static final String REDIRECT_SCHEME = "velbetodribbbleapp";
    public static final String REDIRECT_URI = REDIRECT_SCHEME + "://oauth";

    private static AuthService sInstance;

    public static AuthService getInstance() {
        if (sInstance == null) {
            sInstance = new AuthService();
        }
        return sInstance;
    }

    /**
     * "https://host/v1/" gives "https://host/oauth/".
     */
    private static String getOAuthUrl() {
        return DribbbleWebServiceHelper.DRIBBBLE_URL.replaceFirst("v1/$", "oauth/");
    }

    public void signIn(final Activity activity) {
        VelbetoBackendServiceHelper.getCheckSum(new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode != VelbetoBackendConstants.REQUEST_SUCCESS) {
                    Toast.makeText(activity, R.string.authorization_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                String state = resultData.getString(ServiceConstants.STATE);
                UserService.getInstance().setState(state);
                Uri authorizeUri = Uri.parse(getOAuthUrl() + "authorize").buildUpon()
                        .appendQueryParameter("client_id", CLIENT_ID)
                        .appendQueryParameter("state", state)
                        .appendQueryParameter("scope", "public write")
                        .appendQueryParameter("redirect_uri", REDIRECT_URI)
                        .build();
                activity.startActivity(new Intent(Intent.ACTION_VIEW, authorizeUri));
            }
        });
    }

    /**
     * Takes the OAuth redirect (REDIRECT_URI?code=…&state=…); other intents are left alone. A
     * redirect without a code (access denied) ends the sign-in quietly.
     */
    public void handleRedirect(Intent intent) {
        Uri data = intent.getData();
        if (data == null || !REDIRECT_SCHEME.equals(data.getScheme())) {
            return;
        }
        final String code = data.getQueryParameter("code");
        if (code == null) {
            Log.i(TAG, "sign-in not granted: " + data.getQueryParameter("error"));
            return;
        }
        new Thread() {
            @Override
            public void run() {
                completeSignIn(code);
            }
        }.start();
    }

    /**
     * Runs on a worker thread: token, user, then the token at the backend.
     */
    private void completeSignIn(String code) {
        UserService userService = UserService.getInstance();
        try {
            String token = requestToken(code);
            if (token == null) {
                onRefused();
                return;
            }
            userService.setAuthToken(token);
            userService.setUserAuthorizedDribbble(true);
            EventBus.getDefault().post(new AuthTokenEvent());

            User user = userService.getAuthorizedDribbbleUserService().fetchAuthenticatedUser().execute().body();
            if (user == null) {
                onRefused();
                return;
            }
            userService.storeUser(user);
            userService.setCurrentUserId(user.getId());
            UserProcessor.updateContentProvider(ShotBucketApplication.getAppContext(), user);

            VelbetoBackendServiceHelper.sendAuthToken(String.valueOf(user.getId()), token, userService.getState(),
                    new ResultReceiver(new Handler(Looper.getMainLooper())) {
                        @Override
                        protected void onReceiveResult(int resultCode, Bundle resultData) {
                            if (resultCode == VelbetoBackendConstants.REQUEST_SUCCESS) {
                                UserService.getInstance().setUserAuthorizedVelbeto(true);
                                EventBus.getDefault().post(new AuthVelbetoEvent(true));
                            } else if (resultData.getInt(ServiceConstants.ERROR_KIND) != VelbetoBackendConstants.ERROR_NETWORK) {
                                // Network failures are retried by VelbetoBackendProcessor, which
                                // posts the refusal itself after the last one.
                                onRefused();
                            }
                        }
                    });
        } catch (IOException e) {
            Log.e(TAG, "sign-in failed", e);
            onRefused();
        }
    }

    private void onRefused() {
        EventBus.getDefault().post(new AuthVelbetoEvent(false));
    }

    /**
     * POST oauth/token; returns the access token, or null when the code is refused.
     */
    private String requestToken(String code) throws IOException {
        FormBody body = new FormBody.Builder()
                .add("client_id", CLIENT_ID)
                .add("client_secret", CLIENT_SECRET)
                .add("code", code)
                .add("redirect_uri", REDIRECT_URI)
                .build();
        Request request = new Request.Builder().url(getOAuthUrl() + "token").post(body).build();
        okhttp3.Response response = new OkHttpClient().newCall(request).execute();
        String json = response.body().string();
        if (!response.isSuccessful()) {
            return null;
        }
        JsonElement token = new Gson().fromJson(json, JsonObject.class).get("access_token");
        return token == null ? null : token.getAsString();
    }

    /**
     * Ends the Dribbble sign-in on the device. The token stays until UserService.clear(), because
     * callers still send it to the backend's logout.
     */
    public static boolean logout(Context context) {
        return UserService.getInstance().setUserAuthorizedDribbble(false);
    }
}
