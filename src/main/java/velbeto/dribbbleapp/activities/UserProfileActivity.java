/*
 * Shows one user's profile. A cursor loader reads the cached user row to fill the counters, bio,
 * avatar, location and link icons, and the location is geocoded onto a map. The viewer can follow
 * or unfollow, open follower, shot and like lists, or log out of their own account. Network work
 * goes through DribbbleServiceHelper, whose calls return request ids; results come back as
 * broadcasts that the receiver matches against the stored ids. On the user's own profile, shots
 * are paged in until a page reports none and are then synced to the backend.
 */
package velbeto.dribbbleapp.activities;

import velbeto.dribbbleapp.R;
import velbeto.dribbbleapp.analytics.Analytics;
import velbeto.dribbbleapp.db.ProviderDbHelper;
import velbeto.dribbbleapp.enums.ShotCategory;
import velbeto.dribbbleapp.event.NetworkConnectionChangedEvent;
import velbeto.dribbbleapp.helper.CursorHelper;
import velbeto.dribbbleapp.queue.JobsHelper;
import velbeto.dribbbleapp.rest.RequestOutcome;
import velbeto.dribbbleapp.rest.ServiceConstants;
import velbeto.dribbbleapp.rest.velbeto.backend.VelbetoBackendProcessor;
import velbeto.dribbbleapp.rest.velbeto.backend.VelbetoBackendServiceHelper;
import velbeto.dribbbleapp.rest.velbeto.backend.models.BaseVelbetoResponseModel;
import velbeto.dribbbleapp.rest.contracts.FollowContract;
import velbeto.dribbbleapp.rest.contracts.UserContract;
import velbeto.dribbbleapp.rest.service.DribbbleService;
import velbeto.dribbbleapp.rest.service.DribbbleServiceHelper;
import velbeto.dribbbleapp.rest.service.UserService;
import velbeto.dribbbleapp.rest.service.auth.AuthService;
import velbeto.dribbblesdk.domain.Shot;
import velbeto.dribbblesdk.domain.User;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserProfileActivity extends BaseActivity implements
        LoaderManager.LoaderCallbacks<Cursor>, OnMapReadyCallback {
    /**
     * Id of the only loader this screen creates; onCreateLoader and onLoadFinished act only on
     * this id.
     */
    private static final int LOADER_ID_USER = 2;

    /**
     * Keys of the links map from the fetched User, each mapped to an icon in onLoadFinished; any
     * other key still gets a view, but a hidden one.
     */
    private static final String LINK_TYPE_CREATIVE_MARKET = "creativemarket";
    private static final String LINK_TYPE_FACEBOOK = "facebook";
    private static final String LINK_TYPE_GIT_HUB = "github";
    private static final String LINK_TYPE_INSTAGRAM = "instagram";
    private static final String LINK_TYPE_TWITTER = "twitter";
    private static final String LINK_TYPE_WEB = "web";

    /**
     * Key under which each link icon stores its URL as a view tag, read back by the click listener
     * when the icon is tapped.
     */
    private static final int TAG_LINK = Integer.MIN_VALUE;
    /**
     * Counts from the last loaded user row; the click listener reads them to choose between a
     * toast for an empty list and opening the list, so they stay 0 until a load finishes.
     */
    int followersCount;
    int followeesCount;
    int likesCount;
    int shotsCount;
    /**
     * Page number for the paged user-shots requests; fetchUserShots resets it to 1 and
     * onUserShotsReceived advances it.
     */
    private int mCurrentShotsPage = 1;
    private long userId;
    /**
     * Ids returned by DribbbleServiceHelper for the requests in flight; the broadcast receiver
     * compares an incoming request id with each of them to route the result.
     */
    private long mRequestShotsId;
    private long mRequestUserId;
    private long mRequestFollowId;
    private long mRequestUnfollowId;
    private long mRequestCheckFollowed;
    private RequestManager glideRequestManager;
    //user info
    protected TextView mTextViewLocation;
    protected TextView mTextViewBio;
    protected TextView mTextViewFollowers;
    protected TextView mTextViewFollowees;
    protected TextView mTextViewLikes;
    protected TextView mTextViewShots;
    protected TextView mTextViewPro;
    protected ImageView mImageViewProfile;
    private LinearLayout mLinearLayoutLinksContainer;
    /**
     * Link type to URL, set from the fetched User in onUserReceived and turned into icons on the
     * next loader result.
     */
    private Map<String, String> mLinks;
    /**
     * Follow button inside the menu's action view; it is null until onCreateOptionsMenu runs, so
     * the follow helpers below rely on the menu having been created.
     */
    private TextView mMenuFollow;
    /**
     * True when the shown user id equals the logged-in user's id; it picks logout over follow, the
     * own-profile toasts and the shots sync.
     */
    private boolean isCurrentUser;
    private DisplayLocationAsyncTask displayLocationAsyncTask;
    protected GoogleMap mGoogleMap;
    /**
     * Geocoded position of the user's location, kept so onMapReady can draw it if geocoding
     * finished before the map was ready.
     */
    private LatLng mLatLng;
    /**
     * Receives request results while the activity is started; it is registered in onStart and
     * unregistered in onStop.
     */
    private BroadcastReceiver mProfileReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mTextViewFollowers = findViewById(R.id.profile_followers_count);
        mTextViewFollowees = findViewById(R.id.profile_followees_count);
        mTextViewLikes = findViewById(R.id.profile_Likes_count);
        mTextViewShots = findViewById(R.id.profile_shots_count);
        mImageViewProfile = findViewById(R.id.profile_image);
        mTextViewPro = findViewById(R.id.profile_pro);
        mTextViewLocation = findViewById(R.id.profile_location);
        mTextViewBio = findViewById(R.id.profile_bio);
        mLinearLayoutLinksContainer = findViewById(R.id.profile_layout_links_container);
        mProfileReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                // Broadcasts without a request id are ignored. The result code defaults to FAILURE
                // when absent, so a missing code is handled as a failed follow or unfollow.
                if (extras.containsKey(DribbbleServiceHelper.EXTRA_REQUEST_ID)) {
                    Long requestId = (Long) extras.get(DribbbleServiceHelper.EXTRA_REQUEST_ID);
                    int resultCode = extras.getInt(DribbbleServiceHelper.EXTRA_RESULT_CODE, RequestOutcome.FAILURE.ordinal());
                    if (requestId != null) {
                        if (requestId == mRequestShotsId) {
                            onUserShotsReceived(extras);
                        } else if (requestId == mRequestUserId) {
                            onUserReceived(extras);
                        } else if (requestId == mRequestFollowId) {
                            onFollowReceived(resultCode);
                        } else if (requestId == mRequestUnfollowId) {
                            onUnfollowReceived(resultCode);
                        } else if (requestId == mRequestCheckFollowed) {
                            waitUntilChecking(false);
                            onFollowReceived(resultCode);
                        }
                    }
                }
            }
        };

        // Without extras, userId stays 0, nothing is fetched and the loader queries the row for id
        // 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            userId = extras.getLong("argUserId");
            isCurrentUser = (userId == UserService.getInstance().getCurrentUserId());
            Analytics.getInstance().trackEvent(this, isCurrentUser ? "profile" : "member_profile", null);
            fetchUser(userId);
            // The own profile pages through the user's shots and syncs them to the backend.
            if (isCurrentUser) {
                fetchUserShots();
            }
        }
        // The map loads asynchronously; onMapReady stores it and draws the marker if geocoding has
        // already produced a position.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        mapFragment.getMapAsync(this);


        // The listener is one shared field initialised at construction, so it is already set when
        // attached here.
        getLoaderManager().initLoader(LOADER_ID_USER, null, this);
        findViewById(R.id.profile_followees_container).setOnClickListener(mOnClickListener);
        findViewById(R.id.profile_followers_container).setOnClickListener(mOnClickListener);
        findViewById(R.id.profile_shots_container).setOnClickListener(mOnClickListener);
        findViewById(R.id.profile_likes_container).setOnClickListener(mOnClickListener);
        glideRequestManager = Glide.with(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarting the loader re-reads the cached user row each time the screen comes back, so
        // counters and link icons reflect data written while it was hidden.
        getLoaderManager().restartLoader(LOADER_ID_USER, null, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        registerReceiver(mProfileReceiver, new IntentFilter(DribbbleServiceHelper.ACTION_REQUEST_RESULT));
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Cancelling the geocoding task here means its onPostExecute is not run after the screen
        // stops, because a cancelled AsyncTask calls onCancelled instead.
        unregisterReceiver(mProfileReceiver);
        EventBus.getDefault().unregister(this);
        if (displayLocationAsyncTask != null) {
            displayLocationAsyncTask.cancel(true);
            displayLocationAsyncTask = null;
        }
        super.onStop();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        MenuItem follow = menu.findItem(R.id.action_follow);
        MenuItem logout = menu.findItem(R.id.action_logout);

        // The follow control is a custom action view, so its TextView is looked up inside that
        // view rather than used as a plain menu item.
        mMenuFollow = follow.getActionView().findViewById(R.id.profile_menu_follow);

        if (isCurrentUser) {
            logout.setVisible(true);
            follow.setVisible(false);
        } else {
            logout.setVisible(false);
            follow.setVisible(true);
            // Reads the cached follow flag. If no row exists and the user has an auth token, this
            // also hides the button and starts a network check whose broadcast later sets the
            // final state.
            if (checkIsUserFollowee(userId)) {
                mMenuFollow.setText(R.string.profile_menu_unfollow_title);
                mMenuFollow.setBackgroundResource(R.drawable.selector_profile_unfollow_bg);
            } else {
                mMenuFollow.setText(R.string.profile_menu_follow_title);
                mMenuFollow.setBackgroundResource(R.drawable.selector_profile_follow_bg);
            }
            mMenuFollow.setOnClickListener(mOnClickListener);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean eventConsumed = true;
        switch (item.getItemId()) {
            // The up arrow closes this screen instead of navigating to a parent activity.
            case android.R.id.home:
                finish();
                break;
            case R.id.action_logout:
                showLogoutConfirmationAlert();
                break;

            default:
                eventConsumed = super.onOptionsItemSelected(item);
                break;
        }

        return eventConsumed;
    }

    // Loaders callbacks region

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        CursorLoader loader = null;
        switch (loaderId) {
            case LOADER_ID_USER:
                // Queries the single user row by appending userId to the user content URI; an
                // unknown loader id returns null.
                loader = new CursorLoader(this, ContentUris.withAppendedId(UserContract.CONTENT_URI, userId),
                        null, null, null, null);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER_ID_USER:
                // An empty cursor, such as before the user has been fetched and cached, leaves
                // every view as it was.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    cursor.getInt(cursor.getColumnIndex("_id"));
                    followersCount = cursor.getInt(cursor.getColumnIndex(UserContract.FOLLOWERS_COUNT));
                    followeesCount = cursor.getInt(cursor.getColumnIndex(UserContract.FOLLOWEES_COUNT));
                    likesCount = cursor.getInt(cursor.getColumnIndex(UserContract.LIKES_COUNT));
                    shotsCount = cursor.getInt(cursor.getColumnIndex(UserContract.SHOTS_COUNT));
                    boolean isPro = (cursor.getInt(cursor.getColumnIndex(UserContract.PRO)) > 0);
                    String location = cursor.getString(cursor.getColumnIndex(UserContract.LOCATION));
                    String bio = cursor.getString(cursor.getColumnIndex(UserContract.BIO));
                    String avatarUrl = cursor.getString(cursor.getColumnIndex(UserContract.AVATAR_URL));
                    String name = cursor.getString(cursor.getColumnIndex(UserContract.NAME));
                    getSupportActionBar().setTitle(name);

                    mTextViewFollowers.setText(String.valueOf(followersCount));
                    mTextViewFollowees.setText(String.valueOf(followeesCount));
                    mTextViewLikes.setText(String.valueOf(likesCount));
                    mTextViewShots.setText(String.valueOf(shotsCount));
                    mTextViewLocation.setText(location);
                    mTextViewPro.setVisibility(isPro ? View.VISIBLE : View.GONE);
                    // A null bio leaves the previous text in place; otherwise the HTML markup in
                    // the bio is rendered as styled text.
                    if (bio != null) {
                        mTextViewBio.setText(Html.fromHtml(bio));
                    }
                    //create icons on the linear layout
                    if (mLinks != null && !mLinks.isEmpty()) {
                        mLinearLayoutLinksContainer.removeAllViews();
                        mLinearLayoutLinksContainer.setVisibility(View.VISIBLE);
                        for (String key : mLinks.keySet()) {
                            // Inflated with the container as parent but not attached, so the
                            // layout params come from the container and addView below attaches it
                            // once.
                            ImageView logo = (ImageView) getLayoutInflater().inflate(R.layout.image_view_web_logo, mLinearLayoutLinksContainer, false);
                            switch (key) {
                                case LINK_TYPE_CREATIVE_MARKET:
                                    logo.setImageResource(R.drawable.ic_creativemarket);
                                    break;
                                case LINK_TYPE_FACEBOOK:
                                    logo.setImageResource(R.drawable.ic_facebook);
                                    break;
                                case LINK_TYPE_GIT_HUB:
                                    logo.setImageResource(R.drawable.ic_github);
                                    break;
                                case LINK_TYPE_INSTAGRAM:
                                    logo.setImageResource(R.drawable.ic_instagram);
                                    break;
                                case LINK_TYPE_TWITTER:
                                    logo.setImageResource(R.drawable.ic_twitter);
                                    break;
                                case LINK_TYPE_WEB:
                                    logo.setImageResource(R.drawable.ic_website);
                                    break;
                                default:
                                    logo.setVisibility(View.GONE);
                            }
                            mLinearLayoutLinksContainer.addView(logo);
                            logo.setTag(TAG_LINK, mLinks.get(key));
                            logo.setOnClickListener(mOnClickListener);
                        }
                    } else {
                        mLinearLayoutLinksContainer.setVisibility(View.GONE);
                    }
                    // Glide loads the avatar asynchronously, cropped to a circle, and shows
                    // avatar_empty both while loading and when the URL is null or fails.
                    glideRequestManager
                            .load(avatarUrl)
                            .placeholder(R.drawable.avatar_empty)
                            .error(R.drawable.avatar_empty)
                            .bitmapTransform(new CropCircleTransformation(this))
                            .into(mImageViewProfile);

                    // Each load with a non-empty location starts a new geocoding task and replaces
                    // the reference, so onStop cancels the most recent one.
                    if (!TextUtils.isEmpty(location)) {
                        displayLocationAsyncTask = new DisplayLocationAsyncTask();
                        displayLocationAsyncTask.execute(location);
                    }
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * The followers screen receives the user id and a resource type constant that says whether to
     * list followers or followees.
     */
    private void navigateToFollowersActivity(int extraFollowersType) {
        Intent intent = new Intent(this, FollowersActivity.class);
        intent.putExtra("extra_user_id", userId);
        intent.putExtra("extra_followers_type", extraFollowersType);
        startActivity(intent);
    }

    private void navigateToUserShotsActivity(ShotCategory categoryType) {
        Intent intent = new Intent(this, ShotsActivity.class);
        intent.putExtra(ShotsActivity.EXTRA_CATEGORY_TYPE, categoryType);
        intent.putExtra(ShotsActivity.EXTRA_USER_ID, userId);
        startActivity(intent);
    }

    /**
     * The flag is set before the dialog is shown and cleared only by its OK button, so repeated
     * disconnect events while the dialog is up show a single alert.
     */
    public void onEvent(NetworkConnectionChangedEvent event) {
        if (!event.isConnected() && !isConnectionLostAlertWasShown()) {
            isConnectionLostAlertWasShown = true;
            showConnectionLostAlert();
        }
    }

    /**
     * Map readiness and geocoding can finish in either order. If geocoding finished first, mLatLng
     * is already set and the marker is drawn here; otherwise onPostExecute draws it once
     * mGoogleMap is set.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        if (mLatLng != null && mGoogleMap != null) {
            drawUserOnMap(mGoogleMap, mLatLng);
        }
    }

    /**
     * Adds a marker and animates the camera to zoom level 11 centred on the position.
     */
    private void drawUserOnMap(GoogleMap googleMap, LatLng latLng) {
        googleMap.addMarker(new MarkerOptions().position(latLng));
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 11));
    }

    private void follow(long userId) {
        // Only the returned request id is stored here; the button state changes when the matching
        // broadcast arrives in onFollowReceived.
        mRequestFollowId = processingFollow(userId, true);
    }

    private void unfollow(long userId) {
        mRequestUnfollowId = processingFollow(userId, false);
    }

    /**
     * Sends a follow or unfollow request for the given user and returns its request id for
     * matching the result broadcast.
     */
    private long processingFollow(long userId, boolean toFollow) {
        return DribbbleServiceHelper.getInstance().processingFollow(userId, toFollow);
    }

    private void fetchUser(long userId) {
        mRequestUserId = DribbbleServiceHelper.getInstance().getUser(userId);
    }

    private void fetchUserShots() {
        // Restarts paging at page 1; the result is handled in onUserShotsReceived, which keeps
        // requesting pages.
        mCurrentShotsPage = 1;
        mRequestShotsId = DribbbleServiceHelper.getInstance().getUserShots(userId, mCurrentShotsPage);
    }


    private void onUserShotsReceived(Bundle extras) {
        // Each page result reports how many shots it held. A non-zero count requests another page
        // using the current page number and then advances it. A zero count is taken as the end of
        // the list and triggers the backend sync. Nothing is requested unless the user is
        // authorised with Dribbble.
        int shotsCount = (Integer) extras.get(ServiceConstants.SHOTS_COUNT);
        if (UserService.getInstance().isUserAuthorizedDribbble()) {
            if (shotsCount != 0) {
                mRequestShotsId = DribbbleServiceHelper
                        .getInstance().getUserShots(userId, mCurrentShotsPage++);
            } else {
                syncUserShots();
            }
        }
    }

    private void onUserReceived(Bundle extras) {
        // Only the links are taken from the fetched user; the other fields are shown from the
        // cached row by the loader. A null user keeps the previous links.
        User user = (User) extras.getSerializable(ServiceConstants.RECEIVED_USER);
        if (user != null) {
            mLinks = user.getLinks();
        }
    }


    /**
     * On success the cached flag is written as following and the button switches to unfollow. On
     * failure the button shows follow again, matching the state before the tap.
     */
    private void onFollowReceived(int resultCode) {
        if (resultCode == RequestOutcome.SUCCESS.ordinal()) {
            updateFollowingUser(true);
            enableMenuFollowAction(true);
        } else {
            enableMenuFollowAction(false);
        }
    }


    /**
     * Mirrors onFollowReceived: success clears the cached flag and shows follow, and failure keeps
     * the unfollow button.
     */
    private void onUnfollowReceived(int resultCode) {
        if (resultCode == RequestOutcome.SUCCESS.ordinal()) {
            updateFollowingUser(false);
            enableMenuFollowAction(false);
        } else {
            enableMenuFollowAction(true);
        }
    }

    /**
     * Reads the current user's shots from the local database, which the paging above filled, and
     * sends them to the backend. A null or empty list sends nothing.
     */
    private void syncUserShots() {
        ArrayList<Shot> userShots = CursorHelper.getShotsFromDb(UserService.getInstance().getCurrentUserId());
        if (userShots != null && userShots.size() > 0) {
            VelbetoBackendServiceHelper.syncShots(userShots, null);
        }
    }

    protected void showConnectionLostAlert() {
        // Wrapped in runOnUiThread so the dialog is always built on the main thread, whatever
        // thread delivers the event.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(UserProfileActivity.this);
                builder.setMessage(getString(R.string.internet_connection_was_lost));
                builder.setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isConnectionLostAlertWasShown = false;
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Returns the cached follow flag when a row exists. With no row and an auth token, it returns
     * false for now, hides the button and starts a network check. With no token, it simply returns
     * false. The cursor is closed on every path.
     */
    private boolean checkIsUserFollowee(long userId) {
        boolean result = false;
        Cursor userFollowingCursor = getContentResolver().query(ContentUris.withAppendedId(FollowContract.CONTENT_URI, userId),
                null, null, null, null);
        if (userFollowingCursor != null && userFollowingCursor.moveToFirst()) {
            result = userFollowingCursor.getInt(userFollowingCursor.getColumnIndex(FollowContract.IS_FOLLOWING)) > 0;
        } else if (UserService.getInstance().getAuthToken() != null) {
            waitUntilChecking(true);
            mRequestCheckFollowed = DribbbleServiceHelper.getInstance().checkUserIsFollowed(userId);
        }
        if (userFollowingCursor != null) {
            userFollowingCursor.close();
        }
        return result;
    }

    /**
     * Writes the follow flag into the follow row for this profile's userId, so later checks in
     * checkIsUserFollowee read the new state.
     */
    private void updateFollowingUser(boolean isFollowing) {
        ContentValues values = new ContentValues();
        values.put(FollowContract.IS_FOLLOWING, isFollowing ? 1 : 0);
        getContentResolver().update(ContentUris.withAppendedId(FollowContract.CONTENT_URI, userId),
                values, null, null);
    }

    /**
     * The argument is whether the viewer now follows the user: true shows the unfollow text and
     * background, false shows follow. The button is re-enabled in both cases.
     */
    private void enableMenuFollowAction(boolean isFollowing) {
        mMenuFollow.setEnabled(true);
        if (isFollowing) {
            mMenuFollow.setText(R.string.profile_menu_unfollow_title);
            mMenuFollow.setBackgroundResource(R.drawable.selector_profile_unfollow_bg);
        } else {
            mMenuFollow.setText(R.string.profile_menu_follow_title);
            mMenuFollow.setBackgroundResource(R.drawable.selector_profile_follow_bg);
        }
    }

    private void doLogout() {
        // The local logout runs on a new thread. Only when it succeeds is the backend logout sent,
        // and failures on either step show the failure toast.
        new Thread() {
            @Override
            public void run() {
                super.run();
                boolean success = AuthService.logout(UserProfileActivity.this);
                if (success) {
                    // The backend client is built with the token read after the local logout, then
                    // the logout call is queued asynchronously.
                    VelbetoBackendProcessor.getVelbetoServiceAuthorized(UserService.getInstance().getAuthToken())
                            .logout().enqueue(new Callback<BaseVelbetoResponseModel>() {
                        @Override
                        public void onResponse(Call<BaseVelbetoResponseModel> call, Response<BaseVelbetoResponseModel> response) {
                            // A success value of 0 is treated as a completed logout. Only then are
                            // analytics sent, the database and user state cleared, the job queue
                            // emptied and the screen closed. An error status has no body and fails.
                            if (response.body() != null && response.body().getSuccess() == 0) {
                                // Clears local data in order: analytics event, database contents,
                                // stored user state, pending jobs, then the screen is closed.
                                Analytics.getInstance().trackEvent(UserProfileActivity.this, "user_logged_out", null);
                                ProviderDbHelper dbHelper = new ProviderDbHelper(UserProfileActivity.this);
                                dbHelper.clearDb();
                                UserService.getInstance().clear();
                                JobsHelper.getInstance().clearQueue();
                                finish();
                            } else {
                                logoutFailedToast();
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseVelbetoResponseModel> call, Throwable t) {
                            logoutFailedToast();
                        }
                    });
                } else {
                    logoutFailedToast();
                }

            }
        }.start();
    }


    /**
     * Only the positive button starts the logout; cancelling just closes the dialog.
     */
    private void showLogoutConfirmationAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.profile_confirmation_logout));
        builder.setPositiveButton((getString(R.string.yes)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                doLogout();
            }
        });
        builder.setNegativeButton((getString(R.string.cancel)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void logoutFailedToast() {
        // Posts to the main looper because this can be called from the logout thread, where a
        // Toast cannot be shown directly.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UserProfileActivity.this, getString(R.string.profile_logout_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }


    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // One listener serves the counter containers, the link icons and the follow button,
            // dispatching on the clicked view's id.
            switch (view.getId()) {
                case R.id.profile_followees_container:
                    // A zero count shows a toast instead of opening an empty list, with
                    // own-profile or other-user wording. Analytics events for the follower and
                    // followee lists are sent only on the own profile.
                    if (followeesCount == 0) {
                        Toast.makeText(UserProfileActivity.this,
                                isCurrentUser ? R.string.warning_my_following_list_is_empty : R.string.warning_following_list_is_empty, Toast.LENGTH_SHORT).show();
                    } else {
                        if (isCurrentUser) {
                            Analytics.getInstance().trackEvent(UserProfileActivity.this, "view_my_followees", null);
                        }
                        navigateToFollowersActivity(DribbbleService.RESOURCE_TYPE_LIST_FOLLOWEES_BY_PAGE);
                    }
                    break;
                case R.id.profile_followers_container:
                    if (followersCount == 0) {
                        Toast.makeText(UserProfileActivity.this,
                                (isCurrentUser) ? R.string.warning_my_followers_list_is_empty : R.string.warning_followers_list_is_empty, Toast.LENGTH_SHORT).show();
                    } else {
                        if (isCurrentUser) {
                            Analytics.getInstance().trackEvent(UserProfileActivity.this, "view_my_followers", null);
                        }
                        navigateToFollowersActivity(DribbbleService.RESOURCE_TYPE_LIST_FOLLOWERS_BY_PAGE);
                    }
                    break;
                case R.id.profile_likes_container:
                    if (likesCount == 0) {
                        Toast.makeText(UserProfileActivity.this,
                                (isCurrentUser) ? R.string.warning_my_likes_list_is_empty : R.string.warning_likes_list_is_empty, Toast.LENGTH_SHORT).show();
                    } else {
                        navigateToUserShotsActivity(ShotCategory.LIKED);
                    }
                    break;
                case R.id.profile_shots_container:
                    if (shotsCount == 0) {
                        Toast.makeText(UserProfileActivity.this,
                                (isCurrentUser) ? R.string.warning_my_shots_list_is_empty : R.string.warning_shots_list_is_empty, Toast.LENGTH_SHORT).show();
                    } else {
                        navigateToUserShotsActivity(ShotCategory.USER_SHOTS);
                    }
                    break;
                case R.id.activity_user_profile_image_view_web_logo:
                    // The URL comes from the tag stored under TAG_LINK when the icon was built in
                    // onLoadFinished, and it is opened with an ACTION_VIEW intent.
                    Uri webLink = Uri.parse((String) view.getTag(TAG_LINK));
                    if (webLink != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, webLink);
                        startActivity(intent);
                    }
                    break;
                case R.id.profile_menu_follow:
                    // The cached follow state is read again at tap time to decide between
                    // unfollowing and following.
                    if (checkIsUserFollowee(userId)) {
                        Analytics.getInstance().trackEvent(UserProfileActivity.this, "unfollow", null);
                        unfollow(userId);
                    } else {
                        Analytics.getInstance().trackEvent(UserProfileActivity.this, "follow", null);
                        follow(userId);
                    }
                    break;
            }
        }
    };


    /**
     * True hides the follow button while a follow-status check is pending; false shows it again.
     */
    private void waitUntilChecking(boolean isWaiting) {
        int visibility = isWaiting ? View.GONE : View.VISIBLE;
        mMenuFollow.setVisibility(visibility);
    }

    /**
     * Geocodes the user's location text off the main thread and hands the position to the map. It
     * is an inner class so it can reach the activity's map fields.
     */
    class DisplayLocationAsyncTask extends AsyncTask<String, LatLng, LatLng> {

        @Override
        protected LatLng doInBackground(String... strings) {
            // Only the first argument is used; if the task was cancelled before starting, no
            // lookup is made.
            String location = strings[0];
            if (!isCancelled()) {
                return geocode(location);
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(LatLng latLng) {
            super.onPostExecute(latLng);
            //check if we are ready to show up the user on the map
            mLatLng = latLng;
            if (latLng != null && mGoogleMap != null && !isCancelled()) {
                drawUserOnMap(mGoogleMap, latLng);
            }
        }

        private LatLng geocode(String location) {

            // Returns the first match of a one-result name lookup. It returns null when no
            // Geocoder is present, when the lookup finds nothing or when it throws IOException.
            if (Geocoder.isPresent()) {
                Geocoder coder = new Geocoder(UserProfileActivity.this);
                try {
                    List<Address> addressList = coder.getFromLocationName(location, 1);
                    if (addressList != null && addressList.size() > 0) {
                        Address address = addressList.get(0);
                        return new LatLng(address.getLatitude(), address.getLongitude());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return null;
        }
    }
}
