/*
 * Sends requests to the Velbeto backend over Retrofit and OkHttp and hands each outcome to a
 * VelbetoBackendCallback built around the caller's ResultReceiver and request Bundle.
 * getVelbetoClient supplies an OkHttp builder, with TLS 1.2 forced below API 22. getVelbetoService
 * and getVelbetoServiceAuthorized wrap that builder in Retrofit with a Gson converter that also
 * reads booleans from numbers and strings. Each action method reads its inputs from the Bundle,
 * builds a fresh service and enqueues at most one call. Success handlers copy results into
 * UserService and the same Bundle before calling notifySuccess, and the static retryCounter is
 * shared state used only by sendAuthToken.
 */
package velbeto.dribbbleapp.rest.velbeto.backend;

import velbeto.dribbbleapp.R;
import velbeto.dribbbleapp.ShotBucketApplication;
import velbeto.dribbbleapp.enums.ShotCategory;
import velbeto.dribbbleapp.event.AuthVelbetoEvent;
import velbeto.dribbbleapp.helper.CursorHelper;
import velbeto.dribbbleapp.rest.ServiceConstants;
import velbeto.dribbbleapp.rest.velbeto.backend.models.VelbetoUser;
import velbeto.dribbbleapp.rest.velbeto.backend.models.BaseVelbetoResponseModel;
import velbeto.dribbbleapp.rest.velbeto.backend.models.CheckSum;
import velbeto.dribbbleapp.rest.velbeto.backend.models.request.RequestBodyApplyAT;
import velbeto.dribbbleapp.rest.velbeto.backend.models.request.RequestBodyClientEvent;
import velbeto.dribbbleapp.rest.velbeto.backend.models.request.RequestBodyFollowUser;
import velbeto.dribbbleapp.rest.velbeto.backend.models.request.RequestBodyUploadShots;
import velbeto.dribbbleapp.rest.velbeto.backend.models.response.FeaturedShotsResponse;
import velbeto.dribbbleapp.rest.velbeto.backend.models.result.BalanceResult;
import velbeto.dribbbleapp.rest.velbeto.backend.models.result.FollowAwardResult;
import velbeto.dribbbleapp.rest.velbeto.backend.models.result.LikeAwardResult;
import velbeto.dribbbleapp.rest.velbeto.backend.models.result.ProfileResult;
import velbeto.dribbbleapp.rest.processor.ShotsProcessor;
import velbeto.dribbbleapp.rest.service.UserService;
import velbeto.dribbblesdk.domain.Shot;
import velbeto.dribbblesdk.domain.User;

import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

import okhttp3.ConnectionSpec;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.TlsVersion;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Static entry points that build a Retrofit service per call, send one backend request and report
 * through the given ResultReceiver via VelbetoBackendCallback. Every request is enqueued, so each
 * method returns before its response arrives.
 */
public class VelbetoBackendProcessor {
    private static final String TAG = VelbetoBackendProcessor.class.getSimpleName();
    /**
     * Counts sendAuthToken attempts; being static, it is one counter for every sendAuthToken call
     * in the process, and each call resets it to 1 before enqueuing.
     */
    private static int retryCounter = 0;

    /**
     * Read from the velbeto.backend.url system property when the class loads, with the literal as
     * fallback; Retrofit resolves the relative endpoint paths of VelbetoBackend against it.
     */
    private static final String BASE_URL = System.getProperty("velbeto.backend.url", " https://backend.example/api/");
    /**
     * Upper bound for retryCounter in sendAuthToken's onFailure: a retry is sent only while the
     * raised counter is still below it.
     */
    private static final int MAX_AUTH_RETRIES = 5;

    /**
     * Registered for both Boolean and boolean so backend fields may arrive as JSON booleans,
     * numbers or strings; writing always emits plain JSON booleans or null, never numbers.
     */
    private static final TypeAdapter<Boolean> booleanAsIntAdapter = new TypeAdapter<Boolean>() {
        @Override
        public void write(JsonWriter out, Boolean value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value);
            }
        }

        @Override
        public Boolean read(JsonReader in) throws IOException {
            // Peeks without consuming, so exactly one matching next call in the chosen branch
            // consumes the token.
            JsonToken peek = in.peek();
            switch (peek) {
                case BOOLEAN:
                    return in.nextBoolean();
                case NULL:
                    in.nextNull();
                    return null;
                // Any nonzero integer is true: 1 and 2 give true, 0 gives false.
                case NUMBER:
                    return in.nextInt() != 0;
                // A string is true only when it equals "1", so "0", "" and "true" all read as
                // false.
                case STRING:
                    return in.nextString().equalsIgnoreCase("1");
                // Objects and arrays reach this branch, and the exception aborts deserialization
                // of the whole response.
                default:
                    throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + peek);
            }
        }
    };

    /**
     * Returns a new builder on each call, so callers can add interceptors such as the auth header
     * without affecting other clients.
     */
    public static OkHttpClient.Builder getVelbetoClient() {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
                .followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(true);

        // On devices below API 22 the same builder also gets the TLS 1.2 socket factory and
        // connection specs; otherwise it is returned unchanged.
        return enableTls12OnPreLollipop(okHttpClientBuilder);
    }

    /**
     * Builds a new Gson, OkHttp client and Retrofit instance on every call; nothing here is cached
     * between actions.
     */
    public static VelbetoBackend getVelbetoService() {

        // The adapter is also registered for the primitive type because Gson looks adapters up by
        // exact type, so boolean fields would otherwise bypass it.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Boolean.class, booleanAsIntAdapter)
                .registerTypeAdapter(boolean.class, booleanAsIntAdapter)
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(getVelbetoClient().build())
                .build();

        return retrofit.create(VelbetoBackend.class);
    }

    /**
     * Same as getVelbetoService, but every request carries the token as an "auth_token" header. The
     * token is captured when the service is created, so a token changed afterwards needs a new
     * service.
     */
    public static VelbetoBackend getVelbetoServiceAuthorized(final String authToken) {

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Boolean.class, booleanAsIntAdapter)
                .registerTypeAdapter(boolean.class, booleanAsIntAdapter)
                .create();

        // A fresh builder from getVelbetoClient, so the interceptor added below belongs to this
        // client alone.
        final OkHttpClient.Builder clientBuilder = getVelbetoClient();

        // Application interceptor: it runs once per call and rewrites the outgoing request before
        // OkHttp sends it.
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                Request original = chain.request();
                // header() replaces any existing auth_token header rather than adding a second
                // one.
                Request.Builder requestBuilder = original.newBuilder()
                        .header("auth_token", authToken);
                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(clientBuilder.build())
                .build();

        return retrofit.create(VelbetoBackend.class);
    }

    /**
     * Mutates and returns the same builder, so its result can be chained or ignored.
     */
    public static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder client) {
        // LOLLIPOP_MR1 is API 22, so this branch runs only on API 21 and lower.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                // Null arguments select the platform's default key managers, trust managers and
                // SecureRandom.
                sc.init(null, null, null);
                client.sslSocketFactory(new Tls12SocketFactory(sc.getSocketFactory()));

                // The first spec limits the modern cipher suites to TLS 1.2; COMPATIBLE_TLS and
                // CLEARTEXT follow, so older TLS setups and plain http URLs stay allowed.
                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();

                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);

                client.connectionSpecs(specs);
            } catch (Exception exc) {
                // A failure is logged, not thrown; the builder keeps only the settings applied
                // before the exception and the client is still built.
                Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", exc);
            }
        }

        return client;
    }

//  ************************************  ACTIONS  ************************************

    public static void getChecksum(ResultReceiver callback, Bundle basicBundle) {
        // Uses the plain service, so this request carries no auth_token header.
        VelbetoBackendProcessor
                .getVelbetoService()
                .createChecksum()
                .enqueue(new VelbetoBackendCallback<CheckSum>(callback, basicBundle) {
                    @Override
                    protected void onSuccess(BaseVelbetoResponseModel<CheckSum> responseModel,
                                             retrofit2.Response response) {
                        // With a null result this handler neither stores a checksum nor calls
                        // notifySuccess.
                        if (responseModel.getResult() != null) {
                            String checksum = responseModel.getResult().getChecksumCode();
                            // Stored under STATE, the same key sendAuthToken reads its state from,
                            // so the returned bundle can supply that later request.
                            getBasicBundle().putString(ServiceConstants.STATE, checksum);
                            notifySuccess();
                        }
                    }
                });
    }

    /**
     * Each missing key yields null, and that null goes into the request body as is.
     */
    public static void sendAuthToken(ResultReceiver callback, Bundle basicBundle) {
        final String userId = basicBundle.getString(ServiceConstants.USER_ID);
        final String state = basicBundle.getString(ServiceConstants.STATE);
        final String authToken = basicBundle.getString(ServiceConstants.AUTH_TOKEN);

        final RequestBodyApplyAT applyAuthTokenBody = new RequestBodyApplyAT();
        applyAuthTokenBody.setClientId(userId);
        applyAuthTokenBody.setState(state);
        applyAuthTokenBody.setAuthToken(authToken);

        applyAuthTokenBody.setDeviceType("android");
        // The device token is optional: it is set only when InstanceID returns a non-empty token,
        // and on an IOException the trace is printed and the request goes out without it.
        InstanceID instance = InstanceID.getInstance(ShotBucketApplication.getAppContext());
        try {
            String token = instance.getToken("YOUR_GCM_SENDER_ID", "GCM", null);
            if (!TextUtils.isEmpty(token))
                applyAuthTokenBody.setDeviceToken(token);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // This counts the first attempt. Failures raise it to 2, 3 and 4 and retry. The failure
        // that raises it to 5 posts AuthVelbetoEvent(false) instead, so at most four requests are
        // sent.
        retryCounter = 1;
        VelbetoBackendProcessor
                .getVelbetoService()
                .applyAuthToken(applyAuthTokenBody)
                .enqueue(new VelbetoBackendCallback<VelbetoUser>(callback, basicBundle) {
                    @Override
                    protected void onSuccess(BaseVelbetoResponseModel<VelbetoUser> responseModel,
                                             retrofit2.Response response) {
                        // Any success marks the GCM token as sent and copies the returned user's
                        // coins and promotion flag into UserService.
                        UserService.getInstance().setGcmRegisterTokenWasSent(true);
                        UserService.getInstance().setCoins(responseModel.getResult().getCoins());
                        UserService.getInstance().setIsPromoting(responseModel.getResult().isPromote());
                        notifySuccess();
                    }

                    @Override
                    public void onFailure(Call<BaseVelbetoResponseModel<VelbetoUser>> call, Throwable error) {
                        // The base handler runs on every failure, including those that lead to a
                        // retry, before the counter changes.
                        super.onFailure(call, error);
                        retryCounter++;
                        if (retryCounter < MAX_AUTH_RETRIES) {
                            // Retries reuse this same callback object, so the original receiver
                            // and bundle stay attached and the counter check runs again on the
                            // next failure.
                            VelbetoBackendProcessor.getVelbetoService().applyAuthToken(applyAuthTokenBody).enqueue(this);
                        } else {
                            // After the last allowed failure the outcome is posted on the default
                            // EventBus instead of sending another request.
                            EventBus.getDefault().post(new AuthVelbetoEvent(false));
                        }
                    }
                });
    }

    /**
     * The token is read from UserService when this runs and fixed into the service; the coin count
     * returns to the caller in the bundle under COINS.
     */
    public static void getProfile(ResultReceiver callback, Bundle basicBundle) {
        VelbetoBackendProcessor
                .getVelbetoServiceAuthorized(UserService.getInstance().getAuthToken())
                .getProfile()
                .enqueue(new VelbetoBackendCallback<ProfileResult>(callback, basicBundle) {
                    @Override
                    protected void onSuccess(BaseVelbetoResponseModel<ProfileResult> responseModel,
                                             retrofit2.Response response) {
                        getBasicBundle().putInt(ServiceConstants.COINS, responseModel.getResult().getCoins());
                        notifySuccess();
                    }
                });
    }

    public static void setProfile(ResultReceiver callback, Bundle basicBundle) {
        // The user stored in UserService is the request body; the response refreshes coins,
        // promotion and follow-us state in UserService, and coins also in the bundle.
        User currentUser = UserService.getInstance().getStoredUser();
        VelbetoBackendProcessor
                .getVelbetoServiceAuthorized(UserService.getInstance().getAuthToken())
                .setProfile(currentUser)
                .enqueue(new VelbetoBackendCallback<ProfileResult>(callback, basicBundle) {
                    @Override
                    protected void onSuccess(BaseVelbetoResponseModel<ProfileResult> responseModel,
                                             retrofit2.Response response) {
                        getBasicBundle().putInt(ServiceConstants.COINS, responseModel.getResult().getCoins());
                        UserService.getInstance().setCoins(responseModel.getResult().getCoins());
                        UserService.getInstance().setIsPromoting(responseModel.getResult().isPromote());
                        UserService.getInstance().setFollowUsSpecial(responseModel.getResult().isFollowUsSpecial());
                        notifySuccess();
                    }
                });
    }

    public static void syncShots(ResultReceiver callback, Bundle basicBundle) {
        // A missing SHOTS_FOR_PROMOTION entry puts a null list in the body; the cast needs an
        // ArrayList to have been stored under that key.
        ArrayList<Shot> shots = (ArrayList<Shot>) basicBundle.getSerializable(ServiceConstants.SHOTS_FOR_PROMOTION);
        RequestBodyUploadShots uploadShotsBody = new RequestBodyUploadShots();
        uploadShotsBody.setShotList(shots);

        // No onSuccess override, so success and failure reporting are left entirely to
        // VelbetoBackendCallback.
        VelbetoBackendProcessor
                .getVelbetoServiceAuthorized(UserService.getInstance().getAuthToken())
                .syncShots(uploadShotsBody)
                .enqueue(new VelbetoBackendCallback(callback, basicBundle));
    }

    public static void notifyShotIsLiked(ResultReceiver callback, Bundle basicBundle) {
        // A missing SHOT_ID reads as 0.
        long shotId = basicBundle.getLong(ServiceConstants.SHOT_ID);
        Shot shot = CursorHelper.getShotFromDb(shotId);
        // When the shot is not in the local database no request is made and the receiver is never
        // called.
        if (shot != null) {
            VelbetoBackendProcessor
                    .getVelbetoServiceAuthorized(UserService.getInstance().getAuthToken())
                    .likeShot(shot)
                    .enqueue(new VelbetoBackendCallback<LikeAwardResult>(callback, basicBundle) {
                        @Override
                        protected void onSuccess(BaseVelbetoResponseModel<LikeAwardResult> responseModel,
                                                 retrofit2.Response response) {
                            // UserService keeps the new coin total, while the award flag and the
                            // same total go back to the caller through the bundle.
                            UserService.getInstance().setCoins(responseModel.getResult().getCoins());
                            getBasicBundle().putBoolean(ServiceConstants.TAKE_AWARD,
                                    responseModel.getResult().isTakeAward());
                            getBasicBundle().putInt(ServiceConstants.COINS,
                                    responseModel.getResult().getCoins());
                            notifySuccess();
                        }
                    });
        }

    }

    public static void notifyUserIsFollowed(ResultReceiver callback, Bundle basicBundle) {
        // The id is a long in the bundle but a decimal string in the body, for example 42 becomes
        // "42"; a missing USER_ID becomes "0".
        long userId = basicBundle.getLong(ServiceConstants.USER_ID);
        RequestBodyFollowUser requestBodyFollowUser = new RequestBodyFollowUser();
        requestBodyFollowUser.setWhomFollowId(String.valueOf(userId));

        VelbetoBackendProcessor
                .getVelbetoServiceAuthorized(UserService.getInstance().getAuthToken())
                .followUser(requestBodyFollowUser)
                .enqueue(new VelbetoBackendCallback<FollowAwardResult>(callback, basicBundle) {
                    @Override
                    protected void onSuccess(BaseVelbetoResponseModel<FollowAwardResult> responseModel, retrofit2.Response response) {
                        UserService.getInstance().setCoins(responseModel.getResult().getCoins());
                        getBasicBundle().putBoolean(ServiceConstants.TAKE_AWARD,
                                responseModel.getResult().isTakeAward());
                        getBasicBundle().putInt(ServiceConstants.COINS,
                                responseModel.getResult().getCoins());
                        notifySuccess();
                    }
                });
    }

    public static void startPromotion(ResultReceiver callback, Bundle basicBundle) {
        VelbetoBackendProcessor
                .getVelbetoServiceAuthorized(UserService.getInstance().getAuthToken())
                .startPromotion()
                .enqueue(new VelbetoBackendCallback<ProfileResult>(callback, basicBundle) {
                    @Override
                    protected void onSuccess(BaseVelbetoResponseModel<ProfileResult> responseModel, retrofit2.Response response) {
                        UserService.getInstance().setCoins(responseModel.getResult().getCoins());
                        UserService.getInstance().setIsPromoting(responseModel.getResult().isPromote());
                        // The whole ProfileResult is handed back, so the caller gets every field
                        // and not only the values copied into UserService.
                        getBasicBundle().putSerializable(ServiceConstants.PROMOTION_RESPONSE, responseModel.getResult());
                        notifySuccess();
                    }
                });
    }

    public static void stopPromotion(ResultReceiver callback, Bundle basicBundle) {
        VelbetoBackendProcessor
                .getVelbetoServiceAuthorized(UserService.getInstance().getAuthToken())
                .stopPromotion()
                .enqueue(new VelbetoBackendCallback(callback, basicBundle) {
                    @Override
                    protected void onSuccess(BaseVelbetoResponseModel responseModel, retrofit2.Response response) {
                        // Promotion is switched off locally on success alone; the response body is
                        // not read.
                        UserService.getInstance().setIsPromoting(false);
                        notifySuccess();
                    }
                });
    }

    public static void fetchFeaturedShots(ResultReceiver callback, Bundle basicBundle) {
        // A missing PAGE_NUM or PER_PAGE reads as 0 and is sent as such.
        final int page = basicBundle.getInt(ServiceConstants.PAGE_NUM);
        final int perPage = basicBundle.getInt(ServiceConstants.PER_PAGE);
        // Read before enqueuing so the asynchronous handler files the returned shots under this
        // category.
        final ShotCategory category = (ShotCategory) basicBundle.getSerializable(ServiceConstants.SHOTS_CATEGORY);
        VelbetoBackendProcessor
                .getVelbetoService()
                .fetchFeaturedShots(page, perPage)
                .enqueue(new VelbetoBackendCallback<FeaturedShotsResponse>(callback, basicBundle) {
                    @Override
                    protected void onSuccess(BaseVelbetoResponseModel<FeaturedShotsResponse> responseModel,
                                             retrofit2.Response response) {

                        // The shot list goes to the content provider exactly as returned, even
                        // when null; the count below treats null as 0.
                        ShotsProcessor.updateContentProvider(
                                ShotBucketApplication.getAppContext(),
                                responseModel.getResult().getShots(),
                                category);

                        ArrayList<Shot> shots = responseModel.getResult().getShots();
                        getBasicBundle().putInt(ServiceConstants.FEATURED_SHOTS_COUNT,
                                shots == null ? 0 : shots.size());
                        notifySuccess();
                    }
                });
    }

    public static void balance(ResultReceiver callback, Bundle basicBundle) {
        VelbetoBackendProcessor
                .getVelbetoServiceAuthorized(UserService.getInstance().getAuthToken())
                .balance()
                .enqueue(new VelbetoBackendCallback<BalanceResult>(callback, basicBundle) {
                    @Override
                    protected void onSuccess(BaseVelbetoResponseModel<BalanceResult> responseModel, retrofit2.Response response) {
                        // Only UserService is updated; the bundle sent back gains no coin value.
                        UserService.getInstance().setCoins(responseModel.getResult().getCoins());
                        notifySuccess();
                    }
                });
    }

    public static void followUs(ResultReceiver callback, Bundle basicBundle) {
        // Like syncShots, this leaves all reporting to VelbetoBackendCallback.
        VelbetoBackendProcessor
                .getVelbetoServiceAuthorized(UserService.getInstance().getAuthToken())
                .followUs()
                .enqueue(new VelbetoBackendCallback(callback, basicBundle));
    }

    /**
     * eType, navigation, auth and device are always set, possibly to null from a missing key;
     * category, followed and liked are added only when non-empty, so an empty string leaves the
     * field unset.
     */
    public static void clientEvent(ResultReceiver callback, Bundle basicBundle) {
        String eType = basicBundle.getString(ServiceConstants.E_TYPE);
        String navigation = basicBundle.getString(ServiceConstants.NAVIGATION);
        String auth = basicBundle.getString(ServiceConstants.AUTH);
        // The device label comes from a string resource, not from the bundle.
        String device = ShotBucketApplication.getResourceString(R.string.device_android);
        String selectedCategory = basicBundle.getString(ServiceConstants.SELECTED_CATEGORY);
        String liked = basicBundle.getString(ServiceConstants.LIKED);
        String followed = basicBundle.getString(ServiceConstants.FOLLOWED);
        String uniqueDeviceId = UserService.getInstance().getDeviceIdentifier();

        RequestBodyClientEvent clientEvent = new RequestBodyClientEvent();
        clientEvent.seteType(eType);
        clientEvent.setNavigation(navigation);
        clientEvent.setAuth(auth);
        clientEvent.setDevice(device);

        if (!TextUtils.isEmpty(selectedCategory))
            clientEvent.setSelectedCategory(selectedCategory);

        if (!TextUtils.isEmpty(followed))
            clientEvent.setFollowed(followed);

        if (!TextUtils.isEmpty(liked))
            clientEvent.setLiked(liked);

        clientEvent.setUniqueDeviceId(uniqueDeviceId);
        // Sent through the plain service, without the auth_token header.
        VelbetoBackendProcessor.getVelbetoService().clientEvent(clientEvent).enqueue(new VelbetoBackendCallback(callback, basicBundle));
    }

}
