/*
 * Builds views and layout params for a screen of shot cards. It creates a placeholder card that
 * shows only a stub image and computes params that center the like and follow views in the free
 * bands above and below a centered card. The params methods read view heights, so they need views
 * that have already been laid out.
 */
package velbeto.dribbbleapp.helper;

import velbeto.dribbbleapp.R;
import velbeto.dribbbleapp.activities.BaseActivity;

import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class ShotsActivityHelper {
    private BaseActivity activity;

    public ShotsActivityHelper(BaseActivity activity) {
        this.activity = activity;
    }

    public View addEmptyCardView(ViewGroup root) {
        // Inflated without a parent; the layout params are supplied when the view is added.
        View emptyCardView = activity.getLayoutInflater().inflate(R.layout.cell_shot, null);
        FrameLayout.LayoutParams params = new  FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        int margin = activity.getResources().getDimensionPixelSize(R.dimen.cards_margin);
        params.setMargins(margin, margin, margin, margin);
        // Index 0 makes it the first child drawn, so it sits beneath the other children. On API 21
        // and above the Z value is also set to 0, because views are ordered by Z as well.
        root.addView(emptyCardView, 0, params);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            emptyCardView.setZ(0);
        }

        ImageView imageView = emptyCardView.findViewById(R.id.cell_shot_image);
        ImageView imageViewPreview = emptyCardView.findViewById(R.id.cell_shot_preview);
        ImageView imageViewAvatar = emptyCardView.findViewById(R.id.cell_shot_image_avatar);
        TextView textViewUserName = emptyCardView.findViewById(R.id.cell_shot_textview_username);
        TextView textViewTitle = emptyCardView.findViewById(R.id.cell_shot_textview_title);
        TextView textViewLikes = emptyCardView.findViewById(R.id.cell_shot_textview_likes);
        TextView textViewComments = emptyCardView.findViewById(R.id.cell_shot_textview_comments);
        TextView textViewViews = emptyCardView.findViewById(R.id.cell_shot_textview_views);

        imageView.setImageResource(R.drawable.shot_stub);
        // INVISIBLE rather than GONE, so the hidden views keep their space and the placeholder
        // keeps the size of a real card.
        imageViewPreview.setVisibility(View.INVISIBLE);
        imageViewAvatar.setVisibility(View.INVISIBLE);
        textViewUserName.setVisibility(View.INVISIBLE);
        textViewTitle.setVisibility(View.INVISIBLE);
        textViewLikes.setVisibility(View.INVISIBLE);
        textViewComments.setVisibility(View.INVISIBLE);
        textViewViews.setVisibility(View.INVISIBLE);
        return emptyCardView;
    }

    public FrameLayout.LayoutParams getLikeLayoutParams(int cardHeight, View root, View viewLike) {
        // Half the leftover height is the band above a centered card, and half of what the band
        // leaves around the view is the top margin. For root 1000, card 600 and view 100: (400 / 2
        // - 100) / 2 = 50. Integer division truncates, and a view taller than the band gives a
        // negative margin.
        int margin = ((root.getHeight() - cardHeight) / 2 - viewLike.getHeight()) / 2;
        FrameLayout.LayoutParams paramsLike = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramsLike.topMargin = margin;
        paramsLike.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        return paramsLike;
    }

    public FrameLayout.LayoutParams getFollowLayoutParams(int cardHeight, View root, View viewFollow) {
        // Same arithmetic as getLikeLayoutParams, applied as a bottom margin to center the view in
        // the band below the card.
        int margin = ((root.getHeight() - cardHeight) / 2 - viewFollow.getHeight()) / 2;
        FrameLayout.LayoutParams paramsFollow = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramsFollow.bottomMargin = margin;
        paramsFollow.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        return paramsFollow;
    }
}
