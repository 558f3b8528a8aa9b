/*
 * Pages are fetched through DribbbleServiceHelper. requestNextPage starts a request and remembers
 * its id, and the receiver passes only the result carrying that id to onPageReceived, which
 * appends the users to mUsers and tells the adapter. mIsLoading allows one page request at a time,
 * and mIsLastPage stops paging after an empty page. The receiver is registered only between
 * onStart and onStop, so a result broadcast while stopped is lost; onStart then clears mIsLoading
 * so that the page can be asked for again.
 */
package velbeto.dribbbleapp.activities;

import velbeto.dribbbleapp.R;
import velbeto.dribbbleapp.rest.RequestOutcome;
import velbeto.dribbbleapp.rest.ServiceConstants;
import velbeto.dribbbleapp.rest.service.DribbbleService;
import velbeto.dribbbleapp.rest.service.DribbbleServiceHelper;
import velbeto.dribbblesdk.domain.IFollower;
import velbeto.dribbblesdk.domain.User;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Lists a user's followers (extra_followers_type 12) or followees (13), 20 a page. The next page is
 * asked for when the list is scrolled to its end, until a page comes back empty. A tapped user
 * opens that profile.
 */
public class FollowersActivity extends BaseActivity {

    private static final String EXTRA_USER_ID = "extra_user_id";
    private static final String EXTRA_FOLLOWERS_TYPE = "extra_followers_type";
    /**
     * Page size sent with every request.
     */
    private static final int PER_PAGE = 20;

    private long mUserId;
    private int mFollowersType;
    /**
     * The first request asks for page 1. The number rises only after a non-empty successful page,
     * so a failed page is asked for again under the same number.
     */
    private int mNextPage = 1;
    /**
     * Id of the page request in flight, matched against EXTRA_REQUEST_ID in the receiver.
     */
    private long mRequestId;
    /**
     * True from requestNextPage until the matching result arrives, or until onStart finds the
     * request no longer pending. While it is true, scrolling asks for nothing.
     */
    private boolean mIsLoading;
    /**
     * Set once a page comes back empty and never cleared, so paging stops for the life of this
     * screen.
     */
    private boolean mIsLastPage;
    /**
     * Backs the adapter and only grows by appending, so the positions already shown never shift.
     */
    private List<User> mUsers = new ArrayList<>();
    private FollowersAdapter mAdapter;
    private BroadcastReceiver mFollowersReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_followers);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Without the extra the user id is 0.
        mUserId = getIntent().getLongExtra(EXTRA_USER_ID, 0);
        // Falls back to the followers list when no type is given.
        mFollowersType = getIntent().getIntExtra(EXTRA_FOLLOWERS_TYPE,
                DribbbleService.RESOURCE_TYPE_LIST_FOLLOWERS_BY_PAGE);

        RecyclerView recyclerView = findViewById(R.id.followers_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new FollowersAdapter();
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Also called after a layout, so a page that does not fill the screen asks for the
                // next one.
                if (layoutManager.findLastVisibleItemPosition() >= mUsers.size() - 1) {
                    // With 20 users loaded, reaching position 19 asks for page 2. With an empty
                    // list findLastVisibleItemPosition gives -1, which also meets -1, so it asks
                    // too. The guards in requestNextPage keep repeated scroll callbacks from
                    // starting a second request.
                    requestNextPage();
                }
            }
        });

        mFollowersReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                // Results of other requests arrive under the same action; only the one whose id
                // equals mRequestId is used, so a result from an earlier request is ignored.
                if (extras != null && extras.containsKey(DribbbleServiceHelper.EXTRA_REQUEST_ID)
                        && extras.getLong(DribbbleServiceHelper.EXTRA_REQUEST_ID) == mRequestId) {
                    onPageReceived(extras);
                }
            }
        };
        // Asked for before onStart registers the receiver. If the result is broadcast first,
        // onStart sees the request is no longer pending and clears mIsLoading, so a later scroll
        // asks again.
        requestNextPage();
    }

    @Override
    public void onStart() {
        super.onStart();
        registerReceiver(mFollowersReceiver, new IntentFilter(DribbbleServiceHelper.ACTION_REQUEST_RESULT));
        // A result sent while stopped was missed: the page may be asked for again.
        if (mIsLoading && !DribbbleServiceHelper.getInstance().isRequestPending(mRequestId)) {
            mIsLoading = false;
        }
    }

    @Override
    public void onStop() {
        unregisterReceiver(mFollowersReceiver);
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void requestNextPage() {
        if (mIsLoading || mIsLastPage) {
            return;
        }
        mIsLoading = true;
        // The new id replaces the old one before any result can be matched, so the receiver waits
        // for this request only.
        mRequestId = DribbbleServiceHelper.getInstance()
                .getFollowersListByPage(mNextPage, PER_PAGE, mFollowersType, mUserId);
    }

    @SuppressWarnings("unchecked")
    private void onPageReceived(Bundle extras) {
        // Cleared before the checks, so a failed or empty result still lets the next request
        // start.
        mIsLoading = false;
        // A result with no code counts as a failure.
        int resultCode = extras.getInt(DribbbleServiceHelper.EXTRA_RESULT_CODE, RequestOutcome.FAILURE.ordinal());
        // Followers and followees both come as IFollower under "followers_list".
        List<IFollower> followers = (List<IFollower>) extras.getSerializable(ServiceConstants.FOLLOWERS_LIST);
        // A failed page (no list) is asked for again on the next scroll to the end.
        if (resultCode != RequestOutcome.SUCCESS.ordinal() || followers == null) {
            return;
        }
        if (followers.isEmpty()) {
            // An empty page means no more users, so requestNextPage does nothing from now on.
            mIsLastPage = true;
            return;
        }
        // The old size is where the new rows begin: with 20 users and a page of 20, positions 20
        // to 39 are announced as inserted.
        int start = mUsers.size();
        for (IFollower follower : followers) {
            mUsers.add(follower.getUser());
        }
        mNextPage++;
        mAdapter.notifyItemRangeInserted(start, followers.size());
    }

    private void navigateToUserProfile(long userId) {
        Intent intent = new Intent(this, UserProfileActivity.class);
        intent.putExtra("argUserId", userId);
        startActivity(intent);
    }

    private class FollowersAdapter extends RecyclerView.Adapter<FollowerViewHolder> {

        @Override
        public FollowerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_follower, parent, false);
            return new FollowerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FollowerViewHolder holder, int position) {
            // Holders are reused, so the name, avatar and click listener are all set again on
            // every bind to match this position's user.
            final User user = mUsers.get(position);
            holder.mTextViewName.setText(user.getName());
            // The avatar shows as a circle and falls back to the empty-avatar drawable while
            // loading or when the load fails.
            Glide.with(FollowersActivity.this)
                    .load(user.getAvatarUrl())
                    .placeholder(R.drawable.avatar_empty)
                    .error(R.drawable.avatar_empty)
                    .bitmapTransform(new CropCircleTransformation(FollowersActivity.this))
                    .into(holder.mImageViewAvatar);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateToUserProfile(user.getId());
                }
            });
        }

        @Override
        public int getItemCount() {
            return mUsers.size();
        }
    }

    private static class FollowerViewHolder extends RecyclerView.ViewHolder {

        private final ImageView mImageViewAvatar;
        private final TextView mTextViewName;

        FollowerViewHolder(View view) {
            super(view);
            mImageViewAvatar = view.findViewById(R.id.follower_avatar);
            mTextViewName = view.findViewById(R.id.follower_name);
        }
    }
}
