/*
 * Fills cell_shot views from a shots cursor and reuses whole views kept in ImageLoadingHelper,
 * keyed by the shot's best image URL. newView and bindView pick that URL with the same HiDPI,
 * normal, teaser fallback. newView returns a stored view if there is one and otherwise inflates a
 * new cell. bindView fills and stores a view only when none is stored for that URL, and it always
 * tags the view with its Shot. Share buttons pass through ShareOnClickListener to SharingHelper,
 * and adding to a Dribbble bucket needs authorization.
 */
package velbeto.dribbbleapp.adapter;

import velbeto.dribbbleapp.R;
import velbeto.dribbbleapp.ShotBucketApplication;
import velbeto.dribbbleapp.helper.CursorHelper;
import velbeto.dribbbleapp.helper.SharingHelper;
import velbeto.dribbbleapp.imagesqueue.ImageLoadingHelper;
import velbeto.dribbbleapp.imagesqueue.Task;
import velbeto.dribbbleapp.rest.contracts.ShotContract;
import velbeto.dribbbleapp.rest.service.UserService;
import velbeto.dribbblesdk.domain.Shot;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class ShotsCursorAdapter extends CursorAdapter {

    private static final String TAG = "CustomAdapter";

    /**
     * This is called when a bucket add is tried without authorization. If it is null, that tap
     * does nothing.
     */
    private SharingHelper.AddShotCallback addShotCallback;
    /**
     * This is attached to the avatar and username only when a view is first filled. It should be
     * set before binding, because views filled earlier keep the listener they were given.
     */
    private View.OnClickListener mOnUserInfoClickListener;

    private RequestManager glideRequestManager;

    public ShotsCursorAdapter(Context context, Cursor c, boolean autoRequery, RequestManager glideRequestManager) {
        super(context, c, autoRequery);
        this.glideRequestManager = glideRequestManager;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The fallback order matches bindView so both look up the same key. If all three images
        // are empty, the helper is queried with that empty value.
        String url = cursor.getString(cursor.getColumnIndex(ShotContract.IMAGE_HIDPI));
        if (TextUtils.isEmpty(url)) {
            url = cursor.getString(cursor.getColumnIndex(ShotContract.IMAGE_NORMAL));
        }
        if (TextUtils.isEmpty(url)) {
            url = cursor.getString(cursor.getColumnIndex(ShotContract.IMAGE_TEASER));
        }

        // A stored view is returned as is, so one view instance is shared per URL.
        View view = ImageLoadingHelper.getInstance().getView(url);

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.cell_shot, parent, false);
        }
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Every binding reads its data from the Shot built from the current cursor row.
        Shot shot = CursorHelper.getShot(cursor, ShotContract.SHOT_ID);
        // Prefer the HiDPI image, falling back to the smaller versions
        String url = shot.getImages().getHidpi();
        if (TextUtils.isEmpty(url)) {
            url = shot.getImages().getNormal();
        }
        if (TextUtils.isEmpty(url)) {
            url = shot.getImages().getTeaser();
        }

        // When a view is already stored for this URL, filling is skipped and only the tag is
        // refreshed.
        View storedView = ImageLoadingHelper.getInstance().getView(url);
        if (storedView == null) {
            ImageView imageViewPreview = view.findViewById(R.id.cell_shot_preview);
            ImageView imageViewAvatar = view.findViewById(R.id.cell_shot_image_avatar);
            TextView textViewUserName = view.findViewById(R.id.cell_shot_textview_username);
            TextView textViewTitle = view.findViewById(R.id.cell_shot_textview_title);
            TextView textViewLikes = view.findViewById(R.id.cell_shot_textview_likes);
            TextView textViewComments = view.findViewById(R.id.cell_shot_textview_comments);
            TextView textViewViews = view.findViewById(R.id.cell_shot_textview_views);

            FloatingActionButton shareFacebookButton = view.findViewById(R.id.facebook_share_button);
            FloatingActionButton shareTwitterButton = view.findViewById(R.id.twitter_share_button);
            FloatingActionButton sharePinterestButton = view.findViewById(R.id.pinterest_share_button);
            FloatingActionButton shareDribbbleButton = view.findViewById(R.id.dribble_share_button);

            imageViewAvatar.setOnClickListener(mOnUserInfoClickListener);
            textViewUserName.setOnClickListener(mOnUserInfoClickListener);

            // One listener per binding captures this shot and tells the four buttons apart by view
            // id.
            View.OnClickListener shareClickListener = new ShareOnClickListener(shot);
            shareFacebookButton.setOnClickListener(shareClickListener);
            shareTwitterButton.setOnClickListener(shareClickListener);
            sharePinterestButton.setOnClickListener(shareClickListener);
            shareDribbbleButton.setOnClickListener(shareClickListener);

            FloatingActionMenu shareMenu = view.findViewById(R.id.share_button);

            textViewTitle.setText(shot.getTitle());
            textViewLikes.setText(String.valueOf(shot.getLikesCount()));
            textViewComments.setText(String.valueOf(shot.getCommentsCount()));
            textViewViews.setText(String.valueOf(shot.getViewsCount()));
            // The author name is formatted through a string resource template.
            textViewUserName.setText(ShotBucketApplication.getResourceString(R.string.shot_author_template, shot.getUser().getName()));
            customAnimationForShareMenu(shareMenu);

            // The preview always loads the teaser image. The URL chosen above is used only as the
            // key for storing the view and for the task.
            glideRequestManager
                    .load(shot.getImages().getTeaser())
                    .placeholder(R.drawable.shot_stub)
                    .error(R.drawable.shot_stub)
                    .into(imageViewPreview);
            glideRequestManager
                    .load(shot.getUser().getAvatarUrl())
                    .placeholder(R.drawable.avatar_empty)
                    .error(R.drawable.avatar_empty)
                    .bitmapTransform(new CropCircleTransformation(context))
                    .crossFade()
                    .into(imageViewAvatar);
            // The view is stored before the task fires, so later bindings with the same URL take
            // the stored-view path.
            ImageLoadingHelper.getInstance().putView(url, view);
            ImageLoadingHelper.getInstance().fireTask(new Task(url, view), context);
            shareMenu.setVisibility(View.VISIBLE);
        }

        // Attach some data to the view so we can access it easily later with view.getTag()
        view.setTag(shot);
    }

    /**
     * Sets up the menu icon's toggle animation. All four animators go from 1.0 to 1.0, so the
     * sequence mostly times the icon swap. The swap happens when the scale-in starts: it shows
     * share_but_default if the menu reports opened and share_but_selected otherwise.
     */
    private void customAnimationForShareMenu(FloatingActionMenu shareMenu) {
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(shareMenu.getMenuIconView(), "scaleX", 1.0f, 1.0f);
        ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(shareMenu.getMenuIconView(), "scaleY", 1.0f, 1.0f);

        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(shareMenu.getMenuIconView(), "scaleX", 1.0f, 1.0f);
        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(shareMenu.getMenuIconView(), "scaleY", 1.0f, 1.0f);

        scaleOutX.setDuration(50);
        scaleOutY.setDuration(50);

        scaleInX.setDuration(150);
        scaleInY.setDuration(150);

        scaleInX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                shareMenu.getMenuIconView().setImageResource(shareMenu.isOpened()
                        ? R.drawable.share_but_default : R.drawable.share_but_selected);
            }
        });

        // The scale-out pair runs together for 50 ms, then the scale-in pair starts after
        // scaleOutX and runs for 150 ms, about 200 ms in all. The overshoot interpolator applies
        // to the whole set.
        set.play(scaleOutX).with(scaleOutY);
        set.play(scaleInX).with(scaleInY).after(scaleOutX);
        set.setInterpolator(new OvershootInterpolator(2));
        // A touch outside the open share menu closes it.
        shareMenu.setClosedOnTouchOutside(true);
        shareMenu.setIconToggleAnimatorSet(set);
    }

    private class ShareOnClickListener implements View.OnClickListener {

        private Shot mCurrentShot;

        public ShareOnClickListener(Shot shot) {
            mCurrentShot = shot;
        }

        @Override
        public void onClick(View view) {
            // mContext is the context CursorAdapter keeps from the constructor, and every
            // SharingHelper call receives it.
            switch (view.getId()) {
                case R.id.dribble_share_button:
                    // Adding to a bucket is tried only when the user is signed in to Dribbble.
                    // Otherwise the callback, if set, is told that authorization is needed.
                    if (UserService.getInstance().isUserAuthorizedDribbble()) {
                        SharingHelper.getInstance().addShotToOwnBucket(mContext, mCurrentShot);
                    } else {
                        if (addShotCallback != null) {
                            addShotCallback.onAuthRequired();
                        }
                    }
                    break;
                case R.id.pinterest_share_button:
                    SharingHelper.getInstance().sharePin(mContext, mCurrentShot);
                    break;
                case R.id.twitter_share_button:
                    SharingHelper.getInstance().tweetShot(mContext, mCurrentShot);
                    break;
                case R.id.facebook_share_button:
                    SharingHelper.getInstance().shareShotToFacebook(mContext, mCurrentShot);
                    break;
                default:
                    break;
            }
        }
    }

    public SharingHelper.AddShotCallback getAddShotCallback() {
        return addShotCallback;
    }

    public void setAddShotCallback(SharingHelper.AddShotCallback addShotCallback) {
        this.addShotCallback = addShotCallback;
    }

    public void setOnUserInfoClickListener(View.OnClickListener onUserInfoClickListener) {
        mOnUserInfoClickListener = onUserInfoClickListener;
    }
}
