/*
 * Keeps the signed-in user's state in one private SharedPreferences file behind one shared
 * instance, and builds Dribbble service proxies whose requests carry a bearer token. Most setters
 * write with apply, so the new value can be read at once while the disk write happens later.
 * setUserAuthorizedDribbble and clear() use commit, so their write is finished when they return.
 * The public service getters always use the app token. The authorized getters read the token that
 * setAuthToken stored, at the moment of each call, so they belong after sign-in has stored one.
 */
package velbeto.dribbbleapp.rest.service;

import velbeto.dribbbleapp.ShotBucketApplication;
import velbeto.dribbblesdk.domain.User;
import velbeto.dribbblesdk.service.retrofit.DribbbleWebServiceHelper;
import velbeto.dribbblesdk.service.retrofit.services.DribbbleShotsService;
import velbeto.dribbblesdk.service.retrofit.services.DribbbleUserService;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.UUID;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The signed-in user's state, kept in SharedPreferences, and the Dribbble services built for the
 * app's token (public reads) or the user's token.
 */
public class UserService {
    /**
     * Name of the preferences file; MODE_PRIVATE keeps it to this app, and a new name would start
     * every install from the default values.
     */
    private static final String PREFS_NAME = "user_service";
    /**
     * The app's own Dribbble access token, used for public reads without a signed-in user.
     */
    public static final String DRIBBBLE_APP_ACCESS_TOKEN = "YOUR_DRIBBBLE_CLIENT_ACCESS_TOKEN";

    /**
     * Stored key names. Renaming one leaves values saved under the old name unread, so its getter
     * falls back to its default.
     */
    private static final String KEY_AUTH_TOKEN = "auth_token";
    private static final String KEY_AUTHORIZED_DRIBBBLE = "is_user_authorized_dribbble";
    private static final String KEY_AUTHORIZED_VELBETO = "is_user_authorized_velbeto";
    private static final String KEY_CURRENT_USER_ID = "current_user_id";
    private static final String KEY_STORED_USER = "stored_user";
    private static final String KEY_STATE = "state";
    private static final String KEY_COINS = "coins";
    private static final String KEY_PROMOTING = "is_promoting";
    private static final String KEY_FOLLOW_US_SPECIAL = "follow_us_special";
    private static final String KEY_GCM_TOKEN_SENT = "gcm_register_token_was_sent";
    private static final String KEY_SELECTED_CATEGORY = "selected_category_title";
    private static final String KEY_DEVICE_IDENTIFIER = "device_identifier";
    private static final String KEY_LAST_VISITED_TIME = "last_visited_time";

    /**
     * Created lazily by getInstance and shared by every caller, including AuthService's worker
     * thread.
     */
    private static UserService sInstance;

    private SharedPreferences mPrefs;
    private Gson mGson = new Gson();

    private UserService() {
        // Requires ShotBucketApplication.getAppContext() to return a context by the time of the
        // first getInstance call.
        mPrefs = ShotBucketApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * synchronized, so that two threads calling at once still get a single instance and a single
     * preferences handle.
     */
    public static synchronized UserService getInstance() {
        if (sInstance == null) {
            sInstance = new UserService();
        }
        return sInstance;
    }

    /**
     * Null when no token was received.
     */
    public String getAuthToken() {
        return mPrefs.getString(KEY_AUTH_TOKEN, null);
    }

    public void setAuthToken(String authToken) {
        mPrefs.edit().putString(KEY_AUTH_TOKEN, authToken).apply();
    }

    public boolean isUserAuthorizedDribbble() {
        return mPrefs.getBoolean(KEY_AUTHORIZED_DRIBBBLE, false);
    }

    /**
     * Written at once (commit), because AuthService.logout reports its result.
     */
    public boolean setUserAuthorizedDribbble(boolean authorized) {
        return mPrefs.edit().putBoolean(KEY_AUTHORIZED_DRIBBBLE, authorized).commit();
    }

    /**
     * True once the backend accepted the Dribbble token.
     */
    public boolean isUserAuthorizedVelbeto() {
        return mPrefs.getBoolean(KEY_AUTHORIZED_VELBETO, false);
    }

    public void setUserAuthorizedVelbeto(boolean authorized) {
        mPrefs.edit().putBoolean(KEY_AUTHORIZED_VELBETO, authorized).apply();
    }

    /**
     * 0 when no user is signed in.
     */
    public long getCurrentUserId() {
        return mPrefs.getLong(KEY_CURRENT_USER_ID, 0);
    }

    public void setCurrentUserId(long userId) {
        mPrefs.edit().putLong(KEY_CURRENT_USER_ID, userId).apply();
    }

    /**
     * The signed-in user, kept as its Gson JSON.
     */
    public void storeUser(User user) {
        mPrefs.edit().putString(KEY_STORED_USER, mGson.toJson(user)).apply();
    }

    public User getStoredUser() {
        String json = mPrefs.getString(KEY_STORED_USER, null);
        // Null when nothing was stored or after clear(). Otherwise a new User is built from the
        // JSON on each call, so changes to it are kept only after storeUser.
        return json == null ? null : mGson.fromJson(json, User.class);
    }

    /**
     * The backend checksum sent as the OAuth state.
     */
    public String getState() {
        return mPrefs.getString(KEY_STATE, null);
    }

    public void setState(String state) {
        mPrefs.edit().putString(KEY_STATE, state).apply();
    }

    public int getCoins() {
        return mPrefs.getInt(KEY_COINS, 0);
    }

    public void setCoins(int coins) {
        mPrefs.edit().putInt(KEY_COINS, coins).apply();
    }

    public boolean isPromoting() {
        return mPrefs.getBoolean(KEY_PROMOTING, false);
    }

    public void setIsPromoting(boolean isPromoting) {
        mPrefs.edit().putBoolean(KEY_PROMOTING, isPromoting).apply();
    }

    public void setFollowUsSpecial(boolean followUsSpecial) {
        mPrefs.edit().putBoolean(KEY_FOLLOW_US_SPECIAL, followUsSpecial).apply();
    }

    public boolean isGcmRegisterTokenWasSent() {
        return mPrefs.getBoolean(KEY_GCM_TOKEN_SENT, false);
    }

    public void setGcmRegisterTokenWasSent(boolean wasSent) {
        mPrefs.edit().putBoolean(KEY_GCM_TOKEN_SENT, wasSent).apply();
    }

    public void setSelectedCategoryTitle(String title) {
        mPrefs.edit().putString(KEY_SELECTED_CATEGORY, title).apply();
    }

    /**
     * A random id made on first use and kept, also across clear().
     */
    public String getDeviceIdentifier() {
        String id = mPrefs.getString(KEY_DEVICE_IDENTIFIER, null);
        if (id == null) {
            // A random UUID in its 36-character text form, stored so that later calls return the
            // same value.
            id = UUID.randomUUID().toString();
            mPrefs.edit().putString(KEY_DEVICE_IDENTIFIER, id).apply();
        }
        return id;
    }

    /**
     * Milliseconds of the last visit; 0 when none was recorded.
     */
    public long getLastVisitedTime() {
        return mPrefs.getLong(KEY_LAST_VISITED_TIME, 0);
    }

    public void setLastVisitedTime(long time) {
        mPrefs.edit().putLong(KEY_LAST_VISITED_TIME, time).apply();
    }

    /**
     * Drops the user's data. The device identifier, the last visit and the selected category stay.
     */
    public void clear() {
        // commit rather than apply, so the removals are written by the time clear() returns.
        mPrefs.edit()
                .remove(KEY_AUTH_TOKEN)
                .remove(KEY_AUTHORIZED_DRIBBBLE)
                .remove(KEY_AUTHORIZED_VELBETO)
                .remove(KEY_CURRENT_USER_ID)
                .remove(KEY_STORED_USER)
                .remove(KEY_STATE)
                .remove(KEY_COINS)
                .remove(KEY_PROMOTING)
                .remove(KEY_FOLLOW_US_SPECIAL)
                .remove(KEY_GCM_TOKEN_SENT)
                .commit();
    }

    /**
     * A Retrofit for the Dribbble API whose requests carry "Authorization: Bearer token".
     */
    public Retrofit createRetrofit(final String token) {
        // Each call builds a new OkHttpClient and Retrofit. The interceptor captures token, so a
        // token changed later does not reach services already built.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        // header() replaces any Authorization header already on the request rather
                        // than adding a second one.
                        Request request = chain.request().newBuilder()
                                .header("Authorization", "Bearer " + token)
                                .build();
                        return chain.proceed(request);
                    }
                })
                .build();
        // Responses are parsed by Gson against the fixed Dribbble base URL.
        return new Retrofit.Builder()
                .baseUrl(DribbbleWebServiceHelper.DRIBBBLE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
    }

    public DribbbleShotsService getDribbbleShotsService() {
        // The app token is used here whether or not a user is signed in.
        return DribbbleWebServiceHelper.getDribbbleShotsService(createRetrofit(DRIBBBLE_APP_ACCESS_TOKEN));
    }

    public DribbbleUserService getDribbbleUserService() {
        return DribbbleWebServiceHelper.getDribbbleUserService(createRetrofit(DRIBBBLE_APP_ACCESS_TOKEN));
    }

    public DribbbleShotsService getAuthorizedDribbbleShotsService() {
        // Reads the stored token at each call, so call this only after sign-in has stored one;
        // getAuthToken is null before that.
        return DribbbleWebServiceHelper.getDribbbleShotsService(createRetrofit(getAuthToken()));
    }

    public DribbbleUserService getAuthorizedDribbbleUserService() {
        return DribbbleWebServiceHelper.getDribbbleUserService(createRetrofit(getAuthToken()));
    }
}
