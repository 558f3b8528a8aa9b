/*
 * Shows shots as a swipeable card stack fed by a CursorLoader over the local content provider, and
 * pages in more shots from the network whenever the stack runs low. requestNextShots sends a fetch
 * through DribbbleServiceHelper and keeps its request id. The broadcast receiver matches the reply
 * by that id, and onShotsResponseReceived then advances or rewinds the per-category page map, or
 * moves featured paging on once the featured feed comes back empty. Like and follow are triggered
 * by tapping the icons or by releasing a drag past the threshold tracked by two
 * ViewDistanceAnimator instances; both go through JobsHelper, and their outcomes return as
 * EventBus events. An action that needs sign-in sets a pending flag and starts sign-in, and
 * onEvent(AuthVelbetoEvent) replays it; the receiver and EventBus subscriptions exist only between
 * onStart and onStop.
 */
package velbeto.dribbbleapp.activities;

import velbeto.dribbbleapp.R;
import velbeto.dribbbleapp.adapter.ShotsCategoryAdapter;
import velbeto.dribbbleapp.adapter.ShotsCursorAdapter;
import velbeto.dribbbleapp.analytics.Analytics;
import velbeto.dribbbleapp.db.DbHelper;
import velbeto.dribbbleapp.db.ProviderDbHelper;
import velbeto.dribbbleapp.enums.AuthType;
import velbeto.dribbbleapp.enums.EventType;
import velbeto.dribbbleapp.enums.NavigationType;
import velbeto.dribbbleapp.activities.demo.ShotsDemoActivity;
import velbeto.dribbbleapp.enums.ShotCategory;
import velbeto.dribbbleapp.rest.ServiceConstants;
import velbeto.dribbbleapp.event.AuthVelbetoEvent;
import velbeto.dribbbleapp.event.AuthTokenEvent;
import velbeto.dribbbleapp.event.NetworkConnectionChangedEvent;
import velbeto.dribbbleapp.helper.SharingHelper;
import velbeto.dribbbleapp.helper.ShotsActivityHelper;
import velbeto.dribbbleapp.imagesqueue.ImageLoadingHelper;
import velbeto.dribbbleapp.imagesqueue.Task;
import velbeto.dribbbleapp.notifications.local.ScheduledTasksService;
import velbeto.dribbbleapp.other.SimpleAnimatorListener;
import velbeto.dribbbleapp.queue.JobsHelper;
import velbeto.dribbbleapp.queue.Priority;
import velbeto.dribbbleapp.queue.events.CheckShotIsLikedEvent;
import velbeto.dribbbleapp.queue.events.CheckUserIsFollowedEvent;
import velbeto.dribbbleapp.queue.events.FollowUserEvent;
import velbeto.dribbbleapp.queue.events.LikeShotEvent;
import velbeto.dribbbleapp.rest.RequestOutcome;
import velbeto.dribbbleapp.rest.velbeto.backend.VelbetoBackendConstants;
import velbeto.dribbbleapp.rest.velbeto.backend.VelbetoBackendProcessor;
import velbeto.dribbbleapp.rest.velbeto.backend.VelbetoBackendServiceHelper;
import velbeto.dribbbleapp.rest.velbeto.backend.ResponseBroadcastReceiver;
import velbeto.dribbbleapp.rest.velbeto.backend.models.BaseVelbetoResponseModel;
import velbeto.dribbbleapp.rest.contracts.FollowContract;
import velbeto.dribbbleapp.rest.contracts.LikeContract;
import velbeto.dribbbleapp.rest.contracts.ShotCategoryContract;
import velbeto.dribbbleapp.rest.contracts.ShotContract;
import velbeto.dribbbleapp.rest.contracts.UserContract;
import velbeto.dribbbleapp.rest.processor.ShotsProcessor;
import velbeto.dribbbleapp.rest.service.DribbbleServiceHelper;
import velbeto.dribbbleapp.rest.service.UserService;
import velbeto.dribbbleapp.rest.service.auth.AuthService;
import velbeto.dribbbleapp.rx.SchedulerProvider;
import velbeto.dribbbleapp.view.RippleView;
import velbeto.dribbblesdk.domain.Shot;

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
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lorentzos.flingswipe.FlingCardListener;
import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.pinterest.android.pdk.PDKClient;

import de.greenrobot.event.EventBus;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

import rx.functions.Action1;

/**
 * Default type screen (Featured images).
 * There is a list of shots with possibility to like and follow.
 */
public class ShotsActivity extends BaseActivity {
    /**
     * Low-water mark for the card stack: onAdapterAboutToEmpty asks for the next page once 8 or
     * fewer cards remain, but not at 0 and not while a request is already outstanding.
     */
    public static final int SHOTS_COUNT_TO_LOAD_MORE = 8;
    /**
     * Fraction of the drag at which the filled icon reaches full opacity: alpha is distanceDelta /
     * 0.35 clamped to [0, 1], so a drag of 0.175 gives alpha 0.5 and anything from 0.35 up gives
     * 1.
     */
    protected static final float DISTANCE_PERCENT_TO_TRIGGER_ACTION = 0.35f;
    private static final String TAG = ShotsActivity.class.getSimpleName();
    /**
     * Only loader id handled by loaderCallbacks; onCreateLoader returns null for any other id.
     */
    private static final int LOADER_ID_SHOTS = 1;
    /**
     * Extra read by onCreate only when EXTRA_USER_ID is present too; if either is missing, both
     * are ignored and the screen keeps the FEATURED default.
     */
    public static final String EXTRA_CATEGORY_TYPE = ShotsActivity.class.getSimpleName() + "_EXTRA_CATEGORY_TYPE";
    public static final String EXTRA_USER_ID = ShotsActivity.class.getSimpleName() + "_EXTRA_USER_ID";

    protected SwipeFlingAdapterView mFlingContainer;

    protected ImageView mImageViewRefresh;
    protected TextView mTextViewCategory;
    protected TextView mTextViewSignIn;
    protected ImageView mImageViewProfile;

    protected ImageButton mImageViewLike;
    protected ImageView mImageViewLikeFilled;
    protected ImageButton mImageViewFollow;
    protected ImageView mImageViewFollowFilled;
    protected RecyclerView mRecyclerViewCategories;
    protected FrameLayout mFrameLayoutRoot;
    protected RippleView mRippleViewAction;
    protected ProgressBar progressBar;

    protected ShotsCategoryAdapter mCategoryAdapter;
    protected ShotsCursorAdapter mCursorAdapter;
    protected BroadcastReceiver mReceiver;
    /**
     * Bound to mImageViewLikeFilled in initDistanceAnimators; its triggered flag holds the filled
     * heart at full opacity during drags, and its distanceReached flag decides in onUp whether a
     * release likes the shot.
     */
    protected ViewDistanceAnimator mViewDistanceAnimatorLike;
    protected ViewDistanceAnimator mViewDistanceAnimatorFollow;
    /**
     * Next page to request, per category. A missing entry counts as page 1, and requestNextShots
     * increments it after each send, so the stored value is always one past the last requested
     * page.
     */
    protected HashMap<ShotCategory, Integer> mCurrentShotsPageMap;
    protected boolean mIsCategoriesViewShown;

    /**
     * Set by requestNextShots and cleared on a successful response; while it is true,
     * onAdapterAboutToEmpty sends no further page request.
     */
    protected boolean mIsShotsRequestSent;
    /**
     * Id returned by the last fetchShots call; the receiver acts only on a broadcast carrying this
     * id, so a reply to an earlier request that was replaced by a later one is ignored.
     */
    protected long mRequestShots;

    /**
     * Also selects the screen mode: LIKED and USER_SHOTS make isMainScreenMode false, which
     * changes the toolbar and which fetchShots overload is used.
     */
    protected ShotCategory mCurrentCategory = ShotCategory.FEATURED;
    protected boolean mIsShotLikedByCurrentUser;
    /**
     * Pending flags: each is set when like, follow or share needs sign-in first, and
     * onEvent(AuthVelbetoEvent) clears it and replays the action after a successful sign-in.
     */
    protected boolean mShouldLikeShotAfterSignIn;
    protected boolean mIsFollowedByCurrentUser;
    protected boolean mShouldFollowShotAfterSignIn;
    protected boolean mShouldOpenShareDialog;
    /**
     * When true, it suppresses the retry alerts and makes refreshActionBar do nothing.
     */
    protected boolean mDemoMode;
    /**
     * Set after a failed shots response and cleared after a successful one; while set, a reconnect
     * reloads the category and onResume offers a retry.
     */
    private boolean mReloadShotsOnReconnect;
    /**
     * Passed to fetchShots in main-screen mode. It becomes true once the featured feed returns an
     * empty page, and refreshCategoryShots resets it to false.
     */
    private boolean mFeaturedShotsOut;
    private ShotsActivityHelper mActivityHelper;
    /**
     * Shot shown on the top card, taken from that card view's tag in onShotPlaced; it stays null
     * until the first card is placed.
     */
    private Shot mCurrentShot;
    /**
     * Owner id from EXTRA_USER_ID. It is used only by the non-main-screen fetchShots overload and
     * by the clearShotsSeen call in onCreate.
     */
    protected long mUserId;

    /**
     * Click listener for avatar in shot card.
     */
    private View.OnClickListener mUserAvatarOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Profile navigation needs an auth token; without one only a toast is shown. The id
            // comes from mCurrentShot, so a card must have been placed already.
            if (UserService.getInstance().getAuthToken() != null) {
                navigateToUserProfile(mCurrentShot.getUser().getId());
            } else {
                Toast.makeText(ShotsActivity.this, R.string.you_are_not_signed_in, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Click listener for ActionBar buttons.
     */
    protected View.OnClickListener mActionBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves all four toolbar views and dispatches by view id; ids it does
            // not handle fall through silently.
            switch (v.getId()) {
                case R.id.action_bar_category:
                    toggleCategoriesView();
                    break;
                case R.id.menu_item_imageview_profile:
                    navigateToUserProfile();
                    break;
                case R.id.action_bar_refresh:
                    Analytics.getInstance().trackEvent(ShotsActivity.this, "refresh_button", null);
                    refreshCategoryShots(mCurrentCategory);
                    break;
                case R.id.action_bar_sign_in:
                    Analytics.getInstance().trackEvent(ShotsActivity.this, "sign_in_button", null);
                    AuthService.getInstance().signIn(ShotsActivity.this);
                    break;
            }
        }
    };

    /**
     * Click listener for category items.
     */
    private ShotsCategoryAdapter.OnItemClickListener mOnCategoryClickListener = new ShotsCategoryAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // The clicked position indexes ShotCategory.values(), so the adapter's rows must
            // follow enum declaration order. Clicking the category already shown sends no event
            // and reloads nothing; it only closes the panel.
            ShotCategory clickedCategory = ShotCategory.values()[position];
            if (!clickedCategory.equals(mCurrentCategory)) {
                mCurrentCategory = clickedCategory;
                VelbetoBackendServiceHelper.clientEvent(
                        EventType.CATEGORY_WAS_CHOSEN.getParameterTitle(),
                        NavigationType.GALLERY.getParameterTitle(),
                        UserService.getInstance().isUserAuthorizedVelbeto() ? AuthType.ON.getParameterTitle() : AuthType.OFF.getParameterTitle(),
                        mCurrentCategory.getStringRepresentation(),
                        null,
                        null,
                        null
                );

                handleCategoryChanged();
            }
            // Runs in both cases: the panel is open whenever an item can be clicked, so this
            // toggle closes it.
            toggleCategoriesView();
        }
    };

    /**
     * Card listener for swipings.
     */
    private SwipeFlingAdapterView.OnFlingListener mOnFlingListener = new SwipeFlingAdapterView.OnFlingListener() {
        @Override
        public void removeFirstObjectInAdapter(FlingCardListener.ExitDirection direction) {
            // LEFT and RIGHT only differ in the analytics event; every exit direction, including
            // any other, goes on to onShotRemoved.
            switch (direction) {
                case LEFT:
                    Analytics.getInstance().trackEvent(ShotsActivity.this, "swipe_shot_left", null);
                    break;
                case RIGHT:
                    Analytics.getInstance().trackEvent(ShotsActivity.this, "swipe_shot_right", null);
                    break;
            }

            onShotRemoved();
        }

        @Override
        public void onSetTopCard(View view, View object) {
            onShotPlaced(view);
        }

        @Override
        public void onAdapterAboutToEmpty(int itemsInAdapter) {
            // Requests more only when no request is in flight and the remaining count is between 1
            // and 8. For example, 9 cards left does nothing, 8 sends the next page, and 0 sends
            // nothing because the first page of a category is requested by handleCategoryChanged.
            if (!mIsShotsRequestSent) {
                if (itemsInAdapter <= SHOTS_COUNT_TO_LOAD_MORE) {
                    if (itemsInAdapter != 0) {
                        requestNextShots();
                    }
                }
            }
        }

        @Override
        public void onUp() {
            // On finger release, each animator's latest distanceReached value decides the action.
            // The checks are independent, so a drag that crossed both thresholds both likes and
            // follows.
            if (mViewDistanceAnimatorLike.isDistanceReached()) {
                likeShot(mCursorAdapter.getCursor());
            }
            if (mViewDistanceAnimatorFollow.isDistanceReached()) {
                followUser(mCursorAdapter.getCursor());
            }
        }
    };

    /**
     * Cursor loader callback (for shot list Adapter).
     */
    LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader cursorLoader = null;
            switch (id) {
                case LOADER_ID_SHOTS:
                    // The current category's ordinal is passed as the only selection argument
                    // while the selection clause is null, so whatever the join URI does with it is
                    // left to the provider; changing the category takes a new loader (see
                    // handleCategoryChanged).
                    String selectionArgs[] = {String.valueOf(mCurrentCategory.ordinal())};
                    cursorLoader = new CursorLoader(ShotsActivity.this, ShotContract.CONTENT_URI_JOIN_USER, null, null, selectionArgs, null);
                    break;
                default:
                    // An invalid id was passed in
                    return null;
            }

            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            switch (loader.getId()) {
                case LOADER_ID_SHOTS:
                    // changeCursor hands the adapter the new cursor and closes the previous one.
                    mCursorAdapter.changeCursor(data);
                    if (data.moveToFirst()) {
                        do {
                            long cursorShotId = data.getLong(data.getColumnIndex(ShotContract.SHOT_ID));
                            // Before any card is placed mCurrentShot is null, so the first row
                            // matches and its like and follow state set the filled icons; after
                            // that, the row of the shown shot is looked for.
                            long currentShotId = (mCurrentShot == null) ? cursorShotId : mCurrentShot.getId();
                            if (currentShotId == cursorShotId) {
                                boolean isShotLiked = data.getInt(data.getColumnIndex(LikeContract.IS_LIKED)) > 0;
                                boolean isFollowingUser = data.getLong(data.getColumnIndex(FollowContract.IS_FOLLOWING)) > 0;

                                mImageViewLikeFilled.animate().alpha(isShotLiked ? 1 : 0);
                                mViewDistanceAnimatorLike.setTriggered(isShotLiked);
                                mImageViewFollowFilled.animate().alpha(isFollowingUser ? 1 : 0);
                                mViewDistanceAnimatorFollow.setTriggered(isFollowingUser);
                                break;
                            }
                        } while (data.moveToNext());
                    }
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // On reset the adapter gets a null cursor through swapCursor, which does not close the
            // old one.
            switch (loader.getId()) {
                case LOADER_ID_SHOTS:
                    mCursorAdapter.swapCursor(null);
                    break;
            }
        }
    };

    /**
     * Tap path for the heart and plus icons; it takes the same likeShot and followUser routes as a
     * swipe release, using the adapter's current cursor.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Cursor data = mCursorAdapter.getCursor();
            switch (v.getId()) {
                case R.id.shots_like_heart:
                    likeShot(data);
                    break;
                case R.id.shots_follow_plus:
                    followUser(data);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first launch, with no visit recorded yet, runs the guided tour, which ends here.
        if (getClass() == ShotsActivity.class && UserService.getInstance().getLastVisitedTime() == 0) {
            startActivity(new Intent(this, ShotsDemoActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_shots);

        // Both extras must be present; opening with just one of them keeps the FEATURED category
        // and a zero user id.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(EXTRA_CATEGORY_TYPE) && bundle.containsKey(EXTRA_USER_ID)) {
            mCurrentCategory = (ShotCategory) getIntent().getSerializableExtra(EXTRA_CATEGORY_TYPE);
            mUserId = getIntent().getLongExtra(EXTRA_USER_ID, 0);
            // Called with the category and user id just read from the extras, before any loader or
            // request for them is created.
            ShotsProcessor.clearShotsSeen(this, mUserId, mCurrentCategory);
        }

        // setupActionBar looks up the toolbar views and progressBar, so it must run before the
        // listener is attached and before handleCategoryChanged sets the category text and shows
        // the progress bar.
        setupActionBar();
        setShotsActionBarClickListener(mActionBarClickListener);

        // Started again after sign-in in onEvent(AuthVelbetoEvent).
        Intent i = new Intent(getApplicationContext(), ScheduledTasksService.class);
        getApplicationContext().startService(i);

        // The helper must exist before addEmptyCard, which asks it for the empty card view and the
        // icon layout params.
        mActivityHelper = new ShotsActivityHelper(this);
        mFrameLayoutRoot = findViewById(R.id.root_frame);
        mRippleViewAction = findViewById(R.id.like_ripple_view);

        mImageViewLike = findViewById(R.id.shots_like_heart);
        mImageViewLikeFilled = findViewById(R.id.shots_like_heart_filled);
        mImageViewFollow = findViewById(R.id.shots_follow_plus);
        mImageViewFollowFilled = findViewById(R.id.shots_follow_plus_filled);
        mImageViewLike.setOnClickListener(mOnClickListener);
        mImageViewFollow.setOnClickListener(mOnClickListener);
        mRippleViewAction.setVisibility(View.INVISIBLE);

        mCategoryAdapter = new ShotsCategoryAdapter();
        mCategoryAdapter.setOnItemClickListener(mOnCategoryClickListener);
        mRecyclerViewCategories = findViewById(R.id.shots_recyclerview_categories);
        mRecyclerViewCategories.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewCategories.setAdapter(mCategoryAdapter);

        // Created with a null cursor; the cursor arrives in onLoadFinished once
        // handleCategoryChanged starts the loader.
        mCursorAdapter = new ShotsCursorAdapter(this, null, true, Glide.with(this));
        mCursorAdapter.setOnUserInfoClickListener(mUserAvatarOnClickListener);
        mCursorAdapter.setAddShotCallback(new SharingHelper.AddShotCallback() {
            @Override
            public void onAuthRequired() {
                mShouldOpenShareDialog = true;
                AuthService.getInstance().signIn(ShotsActivity.this);
            }
        });
        mFlingContainer = findViewById(R.id.frame);
        mFlingContainer.setAdapter(mCursorAdapter);
        mFlingContainer.setFlingListener(mOnFlingListener);

        // The animators wrap the filled icon views found just above, and they must exist before
        // being added as distance listeners.
        initDistanceAnimators();
        mFlingContainer.addDistanceListener(mViewDistanceAnimatorLike);
        mFlingContainer.addDistanceListener(mViewDistanceAnimatorFollow);

        // Created here but only registered in onStart, so shots responses are received only while
        // the activity is started.
        mReceiver = new ResponseBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent, Long requestId) {
                final Bundle bundle = intent.getExtras();
                if (requestId != null && requestId == mRequestShots) {
                    onShotsResponseReceived(intent, bundle);
                }
            }
        };

        // Positions the like and follow icons once the empty card has been measured.
        addEmptyCard();

        // The user profile is fetched only in main-screen mode and only when Dribbble
        // authorization is present.
        if (UserService.getInstance().isUserAuthorizedDribbble() && isMainScreenMode()) {
            DribbbleServiceHelper.getInstance().getUser();
        }

        // The page map must exist before handleCategoryChanged, whose requestNextShots reads and
        // increments it.
        mCurrentShotsPageMap = new HashMap<>();
        handleCategoryChanged();

        initializePinterest();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recording the visit time here makes onCreate's first-launch check (time 0) false on
        // every later launch, so the guided tour runs only before the first resume.
        UserService.getInstance().setLastVisitedTime(System.currentTimeMillis());
        checkGooglePlayServicesAvailable();
        // Offers a retry on return to the screen when the last shots request failed, except in
        // demo mode.
        if (mReloadShotsOnReconnect && !mDemoMode) {
            showRetryFetchShotsAlert();
        }
        refreshActionBar();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered here and released in onStop; the two must stay paired, since
        // unregisterReceiver throws for a receiver that is not registered.
        registerReceiver(mReceiver, new IntentFilter(DribbbleServiceHelper.ACTION_REQUEST_RESULT));
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop stops broadcasts and bus events from reaching the
        // activity once it is no longer visible.
        unregisterReceiver(mReceiver);
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Toolbar state is resynced whenever the options menu is created, in addition to onResume
        // and auth token events.
        refreshActionBar();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open categories panel first; only a second press leaves the screen.
        if (mIsCategoriesViewShown) {
            toggleCategoriesView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the Pinterest client so it can complete its OAuth
        // flow.
        PDKClient.getInstance().onOauthResponse(requestCode, resultCode, data);
    }

    /**
     * Setup ActionBar.
     */
    private void setupActionBar() {
        // The custom toolbar replaces the title, logo, home and up affordances; all four toolbar
        // controls are looked up here for later visibility changes.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        progressBar = findViewById(R.id.progressBar);
        // The indeterminate spinner is tinted pink with SRC_IN, which keeps the drawable's shape
        // and replaces its color.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.pink), PorterDuff.Mode.SRC_IN);

        mTextViewCategory = toolbar.findViewById(R.id.action_bar_category);
        mTextViewSignIn = toolbar.findViewById(R.id.action_bar_sign_in);
        mImageViewProfile = toolbar.findViewById(R.id.menu_item_imageview_profile);
        mImageViewRefresh = toolbar.findViewById(R.id.action_bar_refresh);

        mTextViewCategory.setVisibility(View.VISIBLE);
        mImageViewRefresh.setVisibility(View.VISIBLE);

        // Main-screen mode shows either the profile image or the sign-in text, depending on
        // Dribbble authorization.
        if (isMainScreenMode()) {
            if (UserService.getInstance().isUserAuthorizedDribbble()) {
                mImageViewProfile.setVisibility(View.VISIBLE);
                mTextViewSignIn.setVisibility(View.GONE);
            } else {
                mImageViewProfile.setVisibility(View.GONE);
                mTextViewSignIn.setVisibility(View.VISIBLE);
            }
        } else {
            // LIKED and USER_SHOTS views show only the category label: no refresh, profile or
            // sign-in controls.
            mTextViewCategory.setVisibility(View.VISIBLE);
            mImageViewRefresh.setVisibility(View.GONE);
            mImageViewProfile.setVisibility(View.GONE);
            mTextViewSignIn.setVisibility(View.GONE);
        }
    }

    /**
     * Attaches a single listener to all four toolbar controls; the listener tells them apart by
     * view id.
     */
    protected void setShotsActionBarClickListener(View.OnClickListener listener) {
        mTextViewCategory.setOnClickListener(listener);
        mTextViewSignIn.setOnClickListener(listener);
        mImageViewProfile.setOnClickListener(listener);
        mImageViewRefresh.setOnClickListener(listener);
    }

    /**
     * Does nothing in demo mode or outside main-screen mode. When signed out, it also clears the
     * liked and followed flags and fades both filled icons out.
     */
    private void refreshActionBar() {
        if (!mDemoMode && isMainScreenMode()) {
            if (UserService.getInstance().isUserAuthorizedDribbble()) {
                mImageViewProfile.setVisibility(View.VISIBLE);
                mTextViewSignIn.setVisibility(View.GONE);
            } else {
                mIsShotLikedByCurrentUser = false;
                mIsFollowedByCurrentUser = false;
                mImageViewFollowFilled.animate().alpha(0);
                mImageViewLikeFilled.animate().alpha(0);
                mImageViewProfile.setVisibility(View.GONE);
                mTextViewSignIn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * EventBus delivers onEventMainThread handlers on the main thread, so the view changes in
     * refreshActionBar may run here directly.
     */
    public void onEventMainThread(AuthTokenEvent event) {
        refreshActionBar();
    }

    /**
     * After sign-in, run the like/follow/share action that requested it
     * and refresh likes and follows for the current category.
     */
    public void onEvent(AuthVelbetoEvent event) {
        // Failure shows the alert through runOnUiThread, as plain onEvent handlers run on the
        // posting thread. The replay order is like, then follow, then share, each flag being
        // cleared before its action runs.
        if (event.isAuthorized()) {
            Analytics.getInstance().trackEvent(this, "user_signed_in", null);

            if (mShouldLikeShotAfterSignIn) {
                mShouldLikeShotAfterSignIn = false;
                likeShot(mCursorAdapter.getCursor());
            }
            if (mShouldFollowShotAfterSignIn) {
                mShouldFollowShotAfterSignIn = false;
                followUser(mCursorAdapter.getCursor());
            }
            if (mShouldOpenShareDialog) {
                mShouldOpenShareDialog = false;
                SharingHelper.getInstance().addShotToOwnBucket(this, mCurrentShot);
            }

            // Restarts the scheduled tasks service that onCreate already started, now that the
            // user is signed in.
            Intent i = new Intent(getApplicationContext(), ScheduledTasksService.class);
            getApplicationContext().startService(i);

            // Refreshes the like and follow state for the whole current category; the results come
            // back as events.
            JobsHelper.getInstance().checkLikesAndFollowing(mCurrentCategory);
        } else {
            showAuthorizationFailedAlert();
        }
    }

    /**
     * Show authorization fail warning.
     */
    protected void showAuthorizationFailedAlert() {
        // The dialog is built on the UI thread because this method is called from onEvent, which
        // may run on another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(ShotsActivity.this);
                builder.setMessage(getString(R.string.authorization_failed));
                builder.setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Signs out locally, tells the backend, wipes the cached shots and users
                        // tables, clears the stored user, resets the toolbar and starts sign-in
                        // again, in that order.
                        AuthService.logout(ShotsActivity.this);

                        // notify remote server
                        Call<BaseVelbetoResponseModel> requestLogout = VelbetoBackendProcessor.getVelbetoServiceAuthorized(UserService.getInstance().getAuthToken()).logout();
                        // Both callbacks are empty, so the logout request's outcome, success or
                        // failure, has no effect here.
                        requestLogout.enqueue(new retrofit2.Callback<BaseVelbetoResponseModel>() {
                            @Override
                            public void onResponse(Call<BaseVelbetoResponseModel> call, Response<BaseVelbetoResponseModel> response) {
                            }

                            @Override
                            public void onFailure(Call<BaseVelbetoResponseModel> call, Throwable t) {
                            }
                        });

                        ProviderDbHelper providerDbHelper = new ProviderDbHelper(ShotsActivity.this);
                        providerDbHelper.deleteAllRecordsFromTable("shots");
                        providerDbHelper.deleteAllRecordsFromTable("users");

                        UserService.getInstance().clear();
                        refreshActionBar();
                        AuthService.getInstance().signIn(ShotsActivity.this);

                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    /**
     * Lazily seeds a missing category with page 1 and stores it, so later reads and increments
     * find an entry.
     */
    private int getCurrentShotsPage() {
        Integer shotsPage = mCurrentShotsPageMap.get(mCurrentCategory);
        if (shotsPage == null) {
            shotsPage = 1;
            mCurrentShotsPageMap.put(mCurrentCategory, shotsPage);
        }
        return shotsPage;
    }

    /**
     * A missing entry counts as 1 and is stored as 2; otherwise the stored page goes up by one,
     * e.g. 3 becomes 4.
     */
    private void incrementCurrentShotsPage() {
        Integer shotsPage = mCurrentShotsPageMap.get(mCurrentCategory);
        if (shotsPage == null) {
            shotsPage = 1;
        }
        mCurrentShotsPageMap.put(mCurrentCategory, ++shotsPage);
    }

    /**
     * Requests the page stored for the current category and then advances it. For example, a fresh
     * category fetches page 1 and leaves 2 in the map, and the next call fetches page 2 and leaves
     * 3.
     */
    private void requestNextShots() {
        // Every page request, the first and each load-more, records a category-selection analytics
        // event and saves the category title.
        Analytics.getInstance().trackCategorySelectionEvent(mCurrentCategory, this, null);
        UserService.getInstance().setSelectedCategoryTitle(mCurrentCategory.getStringRepresentation());

        if (isMainScreenMode()) {
            // Main-screen categories pass the featured-exhausted flag; LIKED and USER_SHOTS pass
            // the profile's user id instead.
            mRequestShots = DribbbleServiceHelper.getInstance().fetchShots(mCurrentCategory, getCurrentShotsPage(), mFeaturedShotsOut);
        } else {
            mRequestShots = DribbbleServiceHelper.getInstance().fetchShots(mCurrentCategory, getCurrentShotsPage(), mUserId);
        }
        // The in-flight flag is raised after the request id is stored; only a successful response
        // lowers it.
        mIsShotsRequestSent = true;
        progressBar.setVisibility(View.VISIBLE);
        incrementCurrentShotsPage();
    }

    /**
     * Handle Dribbble API response for the shots request.
     */
    private void onShotsResponseReceived(Intent intent, Bundle bundle) {
        progressBar.setVisibility(View.GONE);
        // The result code is compared with RequestOutcome ordinals, so the sender must encode it
        // as an ordinal.
        int resultCode = (Integer) bundle.get(DribbbleServiceHelper.EXTRA_RESULT_CODE);
        if (resultCode == RequestOutcome.SUCCESS.ordinal()) {
            mReloadShotsOnReconnect = false;
            if (UserService.getInstance().isUserAuthorizedDribbble()) {
                JobsHelper.getInstance().checkLikesAndFollowing(mCurrentCategory);
            }
            // Lowered before the featured check, because requestNextShots below raises it again
            // for the follow-up request.
            mIsShotsRequestSent = false;
            // An empty featured page means the backend has no more: recent shots follow from page 1.
            if (mCurrentCategory == ShotCategory.FEATURED && !mFeaturedShotsOut
                    && bundle.containsKey(ServiceConstants.FEATURED_SHOTS_COUNT)
                    && bundle.getInt(ServiceConstants.FEATURED_SHOTS_COUNT) == 0) {
                // Set before requestNextShots so the follow-up fetch already carries true; the map
                // is reset to 1 so it asks for page 1 and leaves 2 behind.
                mFeaturedShotsOut = true;
                mCurrentShotsPageMap.put(mCurrentCategory, 1);
                requestNextShots();
            }
        } else {
            mReloadShotsOnReconnect = true;
            // The page was counted when requested: step back so the reload asks for it again.
            mCurrentShotsPageMap.put(mCurrentCategory, getCurrentShotsPage() - 1);
            // Stays -1 when the bundle has no error kind, which never equals the network error
            // constant, so no alert is shown in that case.
            int errorKind = -1;
            if (bundle.containsKey(ServiceConstants.ERROR_KIND)) {
                errorKind = (Integer) bundle.get(ServiceConstants.ERROR_KIND);
            }
            // Only network errors bring up the retry dialog at once; other failures just leave the
            // reload-on-reconnect flag set.
            if (errorKind == VelbetoBackendConstants.ERROR_NETWORK && !mDemoMode) {
                showRetryFetchShotsAlert();
            }
        }
    }

    /**
     * Show unsuccessful shot loading warning.
     */
    private void showRetryFetchShotsAlert() {
        // Try again reruns handleCategoryChanged, which requests the page the failure handler
        // stepped back to; Cancel only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.failed_to_receive_shots));
        builder.setPositiveButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handleCategoryChanged();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Switch button to "liked"/"followed" if this shot was already liked/followed by current user.
     */
    private void onShotPlaced(View shotCardView) {
        // The card view's tag must hold a Shot; everything after this reads the newly placed card
        // through mCurrentShot.
        mCurrentShot = (Shot) shotCardView.getTag();
        mRippleViewAction.clearAnimation();
        // Each new card starts untriggered, so the filled icons follow the drag until the stored
        // state below or a later check event sets them again.
        mViewDistanceAnimatorLike.setTriggered(false);
        mViewDistanceAnimatorFollow.setTriggered(false);
        // Without backend authorization, the icons are left as they were and no lookups or jobs
        // run.
        if (UserService.getInstance().isUserAuthorizedVelbeto()) {
            // Icons are hidden for the signed-in user's own shots, so they cannot like the shot or
            // follow themselves.
            if (mCurrentShot.getUser().getId() == UserService.getInstance().getCurrentUserId()) {
                mImageViewLike.animate().alpha(0);
                mImageViewLikeFilled.setVisibility(View.GONE);
                mImageViewFollow.animate().alpha(0);
                mImageViewFollowFilled.setVisibility(View.GONE);
            } else {
                mImageViewLike.animate().alpha(1);
                mImageViewLikeFilled.setVisibility(View.VISIBLE);
                mImageViewFollow.animate().alpha(1);
                mImageViewFollowFilled.setVisibility(View.VISIBLE);
                //check if Shot is already liked by current user
                long shotId = mCurrentShot.getId();
                String selectionWhere = " " + LikeContract.USER_ID + " = ?";
                final String selectionArgs[] = {String.valueOf(UserService.getInstance().getCurrentUserId())};
                // Looks up the cached like row for this shot, appended as the URI id, filtered to
                // the current user.
                Cursor likeCursor = getContentResolver().query(ContentUris.withAppendedId(LikeContract.CONTENT_URI, shotId), null, selectionWhere, selectionArgs, null);
                if (likeCursor.moveToFirst()) {
                    boolean shotIsLiked = likeCursor.getInt(likeCursor.getColumnIndex(LikeContract.IS_LIKED)) > 0;
                    mImageViewLikeFilled.animate().alpha(shotIsLiked ? 1 : 0);
                    mViewDistanceAnimatorLike.setTriggered(shotIsLiked);
                } else {
                    // No cached row means the state is unknown: any pending check or delay job for
                    // this shot is cancelled before a high-priority check is queued, so only one
                    // check runs. Its answer arrives as CheckShotIsLikedEvent.
                    mImageViewLikeFilled.animate().alpha(0);
                    JobsHelper.getInstance().cancelCheckLikeJob(shotId);
                    JobsHelper.getInstance().cancelDelayJob(shotId);
                    JobsHelper.getInstance().checkShotIsLikedSync(shotId, Priority.HIGH);
                }
                likeCursor.close();
                //check if current User is already followed current Shot owner
                long userId = mCurrentShot.getUser().getId();
                // The follow lookup keys only on the author id in the URI; when no row exists, the
                // same cancel-then-requeue steps run and the answer arrives as
                // CheckUserIsFollowedEvent.
                Cursor followCursor = getContentResolver().query(ContentUris.withAppendedId(FollowContract.CONTENT_URI, userId), null, null, null, null);
                if (followCursor.moveToFirst()) {
                    boolean userIsFollowed = followCursor.getInt(followCursor.getColumnIndex(FollowContract.IS_FOLLOWING)) > 0;
                    mImageViewFollowFilled.animate().alpha(userIsFollowed ? 1 : 0);
                    mViewDistanceAnimatorFollow.setTriggered(userIsFollowed);
                } else {
                    mImageViewFollowFilled.animate().alpha(0);
                    JobsHelper.getInstance().cancelCheckUserFollowJob(userId);
                    JobsHelper.getInstance().cancelDelayJob(userId);
                    JobsHelper.getInstance().checkUserIsFollowedSync(userId, Priority.HIGH);
                }
                followCursor.close();
            }
        }
    }

    /**
     * Mark the swiped-away shot as seen and cancel its pending image loading and jobs.
     */
    private void onShotRemoved() {
        // Reads the cursor's first row as the card being removed; an empty cursor skips
        // everything.
        final Cursor cursor = mCursorAdapter.getCursor();
        if (cursor.moveToFirst()) {
            long userId = cursor.getLong(cursor.getColumnIndex(UserContract.ID_AS));
            long shotId = cursor.getLong(cursor.getColumnIndex(ShotContract.SHOT_ID));
            ContentValues values = new ContentValues();
            values.put(ShotCategoryContract.SEEN, 1);
            // Sets SEEN to 1 on the shot-category row, addressed by its own id rather than the
            // shot id.
            getContentResolver().update(ContentUris.withAppendedId(ShotCategoryContract.CONTENT_URI, cursor.getLong(cursor.getColumnIndex(ShotCategoryContract.ID_AS))), values, null, null);

            // Uses the first non-empty URL among hidpi, normal and teaser to name the image task
            // that gets removed.
            String imageUrl = cursor.getString(cursor.getColumnIndex(ShotContract.IMAGE_HIDPI));
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = cursor.getString(cursor.getColumnIndex(ShotContract.IMAGE_NORMAL));
            }
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = cursor.getString(cursor.getColumnIndex(ShotContract.IMAGE_TEASER));
            }
            ImageLoadingHelper.getInstance().removeTask(new Task(imageUrl, null), this);

            // Cancels the pending like-check and follow-check jobs, plus the delay jobs, for both
            // the shot and its author.
            JobsHelper.getInstance().cancelCheckLikeJob(shotId);
            JobsHelper.getInstance().cancelDelayJob(shotId);
            JobsHelper.getInstance().cancelCheckUserFollowJob(userId);
            JobsHelper.getInstance().cancelDelayJob(userId);
        }
    }

    /**
     * Show or hide categories view (category list).
     */
    protected void toggleCategoriesView() {
        // The list is made visible before the reveal so that opening is seen; closing hides it
        // again only when the animation ends.
        mRecyclerViewCategories.setVisibility(View.VISIBLE);
        // The radius exceeds the list height by 200 px so the circle from (150, 0) covers the
        // whole list; for example, a 600 px list gives a radius of 800, opening animates 0 to 800
        // and closing 800 to 0.
        int radius = mRecyclerViewCategories.getHeight() + 200;

        mRecyclerViewCategories.setBackgroundResource(R.color.pink);
        int startRadius = mIsCategoriesViewShown ? radius : 0;
        int endRadius = mIsCategoriesViewShown ? 0 : radius;
        SupportAnimator anim = ViewAnimationUtils.createCircularReveal(mRecyclerViewCategories, 150, 0, startRadius, endRadius);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(300);

        anim.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd() {
                if (mIsCategoriesViewShown) {
                    mRecyclerViewCategories.setVisibility(View.INVISIBLE);
                }
                // The flag flips only when the animation ends, so a toggle made mid-animation
                // still sees the old state and runs the same direction again.
                mIsCategoriesViewShown = !mIsCategoriesViewShown;
            }
        });
        anim.start();
    }

    /**
     * Update data when shown shots category was changed. Get response from API.
     */
    private void handleCategoryChanged() {
        // Drops queued jobs and pending image loads for the previous category before the new one
        // loads.
        JobsHelper.getInstance().clearQueue();
        ImageLoadingHelper.getInstance().cancelAll(this);
        // Destroying first is needed because initLoader reuses an existing loader with its old
        // arguments; recreating it makes onCreateLoader read the new category's ordinal.
        getLoaderManager().destroyLoader(LOADER_ID_SHOTS);
        getLoaderManager().initLoader(LOADER_ID_SHOTS, null, loaderCallbacks);
        mTextViewCategory.setText(mCurrentCategory.getStringRepresentation());
        // The page comes from the map, so returning to a category resumes at its stored page
        // unless refreshCategoryShots reset it to 1.
        requestNextShots();
    }

    /**
     * Delete shot records in DB and reload shots for chosen category.
     */
    private void refreshCategoryShots(final ShotCategory category) {
        // Resets paging to 1 and the featured-exhausted flag before clearing the cached shots of
        // the category.
        mCurrentShotsPageMap.put(category, 1);
        mFeaturedShotsOut = false;
        // Reloading waits for the clear to finish; the Boolean result is ignored, and the reload
        // runs whatever it says.
        DbHelper.clearShots(this, category)
                .compose(SchedulerProvider.ANDROID_BG.<Boolean>applySchedulers())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean cleared) {
                        handleCategoryChanged();
                    }
                });
    }

    /**
     * Like chosen shot.
     */
    private void likeShot(Cursor cursor) {
        // Signed out: sets the pending flag and starts sign-in. Signed in: scans the cursor for
        // the row of mCurrentShot, so a card must be placed.
        if (!UserService.getInstance().isUserAuthorizedDribbble()) {
            Analytics.getInstance().trackEvent(this, "like_not_authenticated", null);
            mShouldLikeShotAfterSignIn = true;
            AuthService.getInstance().signIn(this);
        } else {
            if (cursor.moveToFirst()) {
                long currentShotId = mCurrentShot.getId();
                do {
                    long shotId = cursor.getLong(cursor.getColumnIndex(ShotContract.SHOT_ID));
                    if (currentShotId == shotId) {
                        boolean isShotLiked = cursor.getInt(cursor.getColumnIndex(LikeContract.IS_LIKED)) > 0;
                        // An already-liked shot and the user's own shot send no job and play no
                        // animation.
                        if (!isShotLiked) {
                            Analytics.getInstance().trackEvent(this, "like", null);

                            long userId = cursor.getLong(cursor.getColumnIndex(UserContract.ID_AS));
                            // Queues the like job, holds the heart filled even after the drag
                            // ends, and plays the ripple from the heart's center.
                            if (userId != UserService.getInstance().getCurrentUserId()) {
                                JobsHelper.getInstance().likeShot(currentShotId);
                                mViewDistanceAnimatorLike.setTriggered(true);
                                mImageViewLikeFilled.animate().alpha(1);
                                animateRipple(mImageViewLike);
                            }
                        }
                        break;
                    }
                } while (cursor.moveToNext());
            }
        }
    }

    /**
     * Report a successful like to the backend.
     */
    public void onEvent(LikeShotEvent event) {
        // Only a like of the card still on screen is reported as a client event and sets the liked
        // flag; the flag is written on the UI thread.
        if (event.getShotId() == mCurrentShot.getId() && event.isLiked()) {
            VelbetoBackendServiceHelper.clientEvent(
                    EventType.LIKE.getParameterTitle(),
                    NavigationType.GALLERY.getParameterTitle(),
                    AuthType.ON.getParameterTitle(),
                    mCurrentCategory.getStringRepresentation(),
                    String.valueOf(event.getShotId()),
                    null,
                    null);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mIsShotLikedByCurrentUser = true;
                }
            });
        }

        // The server is told about every successful like, including those for cards already swiped
        // away.
        if(event.isLiked()) {
            VelbetoBackendServiceHelper.notifyServerShotIsLiked(event.getShotId(), null);
        }
    }

    /**
     * Only a positive answer for the shot still on screen changes anything; answers for earlier
     * cards and negative answers are dropped.
     */
    public void onEvent(CheckShotIsLikedEvent event) {
        if (event.getShotId() == mCurrentShot.getId() && event.isLiked()) {
            // Posting to the view runs the flag and alpha updates on the main thread, as this
            // handler may run on the posting thread.
            mImageViewLikeFilled.post(new Runnable() {
                @Override
                public void run() {
                    mIsShotLikedByCurrentUser = true;
                    mViewDistanceAnimatorLike.setTriggered(true);
                    mImageViewLikeFilled.animate().alpha(1);
                }
            });
        }
    }

    /**
     * Follow chosen user.
     */
    private void followUser(Cursor cursor) {
        // Mirrors likeShot but acts on the card's author: signed out, it defers via the pending
        // flag; signed in, it finds the row for mCurrentShot and follows its author.
        if (!UserService.getInstance().isUserAuthorizedDribbble()) {
            Analytics.getInstance().trackEvent(this, "follow_not_authenticated", null);
            mShouldFollowShotAfterSignIn = true;
            AuthService.getInstance().signIn(this);
        } else {
            if (cursor.moveToFirst()) {
                long currentShotId = mCurrentShot.getId();
                do {
                    long shotId = cursor.getLong(cursor.getColumnIndex(ShotContract.SHOT_ID));
                    if (currentShotId == shotId) {
                        boolean userIsFollowed = cursor.getInt(cursor.getColumnIndex(FollowContract.IS_FOLLOWING)) > 0;
                        if (!userIsFollowed) {
                            Analytics.getInstance().trackEvent(this, "follow", null);

                            long userId = cursor.getLong(cursor.getColumnIndex(UserContract.ID_AS));
                            // The user's own shots are skipped; otherwise the follow job is queued
                            // with the author id taken from the cursor row.
                            if (userId != UserService.getInstance().getCurrentUserId()) {
                                JobsHelper.getInstance().followUser(userId);
                                //Set triggered to be sure it will stay filled after swipe end
                                mViewDistanceAnimatorFollow.setTriggered(true);
                                mImageViewFollowFilled.animate().alpha(1);
                                animateRipple(mImageViewFollow);
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
        }
    }

    /**
     * Report a successful follow to the backend.
     */
    public void onEvent(FollowUserEvent event) {
        // Only a follow of the author on screen is reported as a client event and sets the flag;
        // every successful follow is still sent to the server below.
        if (event.getUserId() == mCurrentShot.getUser().getId() && event.isFollowed()) {
            VelbetoBackendServiceHelper.clientEvent(
                    EventType.FOLLOW.getParameterTitle(),
                    NavigationType.GALLERY.getParameterTitle(),
                    AuthType.ON.getParameterTitle(),
                    mCurrentCategory.getStringRepresentation(),
                    null,
                    String.valueOf(event.getUserId()),
                    null);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mIsFollowedByCurrentUser = true;
                }
            });
        }

        if(event.isFollowed()) {
            VelbetoBackendServiceHelper.notifyUserIsFollowed(event.getUserId(), null);
        }
    }

    /**
     * Like the liked check: only a positive answer for the author on screen fills the plus icon,
     * through a post to the main thread.
     */
    public void onEvent(CheckUserIsFollowedEvent event) {
        if (event.getUserId() == mCurrentShot.getUser().getId() && event.isFollowed()) {
            mImageViewFollowFilled.post(new Runnable() {
                @Override
                public void run() {
                    mIsFollowedByCurrentUser = true;
                    mViewDistanceAnimatorFollow.setTriggered(true);
                    mImageViewFollowFilled.animate().alpha(1);
                }
            });
        }
    }

    /**
     * Set Distance Change Animator.
     */
    private void initDistanceAnimators() {
        // Must run after the filled icon views are found in onCreate; each animator drives the
        // alpha of the view passed in.
        mViewDistanceAnimatorLike = new ViewDistanceAnimator(mImageViewLikeFilled);
        mViewDistanceAnimatorFollow = new ViewDistanceAnimator(mImageViewFollowFilled);
    }

    /**
     * Play the ripple animation from the center of the given view.
     */
    private void animateRipple(View viewForAnimation) {
        mRippleViewAction.setVisibility(View.VISIBLE);
        // Center of the tapped view within its parent: a view at x 100 and 60 px wide gives x 130.
        // getWidth() / 2 is integer division, so an odd width such as 61 gives an offset of 30.
        float x = viewForAnimation.getX() + (viewForAnimation.getWidth() / 2);
        float y = viewForAnimation.getY() + viewForAnimation.getHeight() / 2;
        mRippleViewAction.animateRipple(x, y);
        // The listener hides the ripple view again when its animation stops.
        mRippleViewAction.setOnRippleAnimationListener(new RippleView.OnRippleAnimationListener() {
            @Override
            public void onStopAnimation() {
                mRippleViewAction.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * The empty card is added to the root frame, and its height is read once layout has been done.
     */
    private void addEmptyCard() {
        final View emptyCardView = mActivityHelper.addEmptyCardView(mFrameLayoutRoot);
        ViewTreeObserver vto = emptyCardView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // Removing the listener first makes the positioning run only once, on the first
                // layout pass.
                emptyCardView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int height = emptyCardView.getMeasuredHeight();

                FrameLayout.LayoutParams layoutParamsLike = mActivityHelper.getLikeLayoutParams(height, mFrameLayoutRoot, mImageViewLike);
                mImageViewLike.setLayoutParams(layoutParamsLike);
                // Each outline icon and its filled twin get the same params, so they sit exactly
                // on top of each other and the alpha fades swap them.
                mImageViewLikeFilled.setLayoutParams(layoutParamsLike);

                FrameLayout.LayoutParams layoutParamsFollow = mActivityHelper.getFollowLayoutParams(height, mFrameLayoutRoot, mImageViewFollow);
                mImageViewFollow.setLayoutParams(layoutParamsFollow);
                mImageViewFollowFilled.setLayoutParams(layoutParamsFollow);
            }
        });
    }

    /**
     * Network connection state changed callback
     */
    public void onEvent(NetworkConnectionChangedEvent networkConnectionChangedEvent) {
        if (networkConnectionChangedEvent.isConnected()) {
            // A reconnect reloads the category only when the last shots request failed.
            if (mReloadShotsOnReconnect) {
                handleCategoryChanged();
            }
        } else {
            // The field lives in the base activity; it stays true from here until the alert's OK,
            // so repeated losses show one alert at a time.
            if (!isConnectionLostAlertWasShown()) {
                isConnectionLostAlertWasShown = true;
                showConnectionLostAlert();
            }
        }
    }

    /**
     * Show warning about connection lost
     */
    protected void showConnectionLostAlert() {
        // Built through runOnUiThread because this runs from onEvent; OK clears the shown flag so
        // the next loss can alert again.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(ShotsActivity.this);
                builder.setMessage(getString(R.string.internet_connection_was_lost));
                builder.setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isConnectionLostAlertWasShown = false;
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    private void navigateToUserProfile() {
        // A current user id of -1 opens the day-limit screen instead of the profile.
        if (UserService.getInstance().getCurrentUserId() == -1L) {
            openScreenForDayLimitExceed();
        } else {
            navigateToUserProfile(UserService.getInstance().getCurrentUserId());
        }
    }

    private void navigateToUserProfile(long userId) {
        Intent intent = new Intent(this, UserProfileActivity.class);
        // The id travels under the literal key "argUserId", so UserProfileActivity must read that
        // same key.
        intent.putExtra("argUserId", userId);
        startActivity(intent);
    }

    /**
     * Configures the shared Pinterest client with this activity, connects it, and turns its debug
     * mode off.
     */
    private void initializePinterest() {
        PDKClient.configureInstance(this, "YOUR_PINTEREST_APP_ID");
        PDKClient.getInstance().onConnect(this);
        PDKClient.setDebugMode(false);
    }

    /**
     * False only for LIKED and USER_SHOTS; every other category counts as the main screen.
     */
    private boolean isMainScreenMode() {
        return !(mCurrentCategory == ShotCategory.LIKED || mCurrentCategory == ShotCategory.USER_SHOTS);
    }

    /**
     * Distance Listener for Swipings.
     */
    private class ViewDistanceAnimator extends SwipeFlingAdapterView.FlingCardDistanceListener {
        /**
         * When triggered is true, the icon stays fully opaque whatever the drag distance;
         * distanceReached holds the result of the latest distance change and is read in onUp.
         */
        private boolean triggered;
        private boolean distanceReached;

        protected ViewDistanceAnimator(View view) {
            super(view);
        }

        @Override
        public void onDistanceChanged(float distanceDelta) {
            // Clamped alpha, for example: a delta of 0.1 gives about 0.29, 0.5 gives 1, and a
            // negative delta gives 0.
            float alpha = Math.max(Math.min(distanceDelta / DISTANCE_PERCENT_TO_TRIGGER_ACTION, 1.0f), 0f);
            if (triggered) {
                mView.setAlpha(1f);
            } else if (distanceDelta == 0) {
                mView.animate().alpha(alpha);
            } else {
                mView.setAlpha(alpha);
            }
            distanceReached = (distanceDelta / DISTANCE_PERCENT_TO_TRIGGER_ACTION) > DISTANCE_PERCENT_TO_TRIGGER_ACTION;
        }

        /**
         * onShotPlaced resets this to false for each new card; likes, follows, check events and
         * onLoadFinished set it from the known state.
         */
        public void setTriggered(boolean triggered) {
            this.triggered = triggered;
        }

        public boolean isTriggered() {
            return triggered;
        }

        public boolean isDistanceReached() {
            return distanceReached;
        }
    }
}
