/*
 * Shows a profile's shots in a RecyclerView, one cell per cursor row, built from the
 * cell_shot_my_profile layout. onCreateViewHolder inflates a cell and caches its four views in a
 * ViewHolder. onBindViewHolder, which is given a Cursor rather than a position, reads the row's
 * image URL and three counters and writes them into that holder. Images load through the Glide
 * RequestManager passed to the constructor, with the same stub drawable shown while loading and on
 * failure.
 */
package velbeto.dribbbleapp.profile;

import velbeto.dribbbleapp.R;
import velbeto.dribbbleapp.adapter.CursorRecyclerViewAdapter;
import velbeto.dribbbleapp.rest.contracts.ShotContract;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;

public class ProfileShotsAdapter extends CursorRecyclerViewAdapter<ProfileShotsAdapter.ViewHolder> {

    private static final String TAG = ProfileShotsAdapter.class.getSimpleName();
    /**
     * Supplied by the caller, so image requests follow the lifecycle of whatever the manager was
     * created for rather than being owned here.
     */
    private RequestManager glideRequestManager;

    public ProfileShotsAdapter(Context context, Cursor cursor, RequestManager glideRequestManager) {
        super(context, cursor);
        this.glideRequestManager = glideRequestManager;
    }

    // Define a ViewHolder class
    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views are looked up once per inflated cell, so rebinding a recycled cell does no further
         * findViewById calls.
         */
        private final ImageView imageView;
        private final TextView textViewLikesCount;
        private final TextView textViewCommentsCount;
        private final TextView textViewViewsCount;

        public ViewHolder(View v) {
            super(v);
            imageView = v.findViewById(R.id.cell_shot_profile_image);
            textViewLikesCount = v.findViewById(R.id.cell_shot_profile_likes_count);
            textViewCommentsCount = v.findViewById(R.id.cell_shot_profile_comments_count);
            textViewViewsCount = v.findViewById(R.id.cell_shot_profile_views_count);
        }

        public ImageView getImageView() {
            return this.imageView;
        }

        public TextView getTextViewLikes() {
            return this.textViewLikesCount;
        }

        public TextView getTextViewComments() {
            return this.textViewCommentsCount;
        }

        public TextView getTextViewViews() {
            return this.textViewViewsCount;
        }
    }

    /**
     * viewType is ignored because getItemViewType only delegates, so every cell uses the same
     * layout and holder type.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Inflate the custom layout
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_shot_my_profile,
                viewGroup, false);

        // Return a new holder instance
        ViewHolder viewHolder = new ViewHolder(v);
        // Inflating with the parent but attachToRoot false lets the layout params resolve against
        // the RecyclerView, which attaches the view itself.
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position){
        return super.getItemViewType(position);
    }

    // Passing the binded cursor into ViewHolder
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Cursor cursor) {
        // Column indexes are looked up by name on each bind, so the query only needs to include
        // these columns, in any order.
        String url = cursor.getString(cursor.getColumnIndex(ShotContract.IMAGE_NORMAL));
        int likesCount = cursor.getInt(cursor.getColumnIndex(ShotContract.LIKES_COUNT));
        int commentsCount = cursor.getInt(cursor.getColumnIndex(ShotContract.COMMENTS_COUNT));
        int viewsCount = cursor.getInt(cursor.getColumnIndex(ShotContract.VIEWS_COUNT));

        // Counters are shown as plain decimal text, e.g. a likes count of 1500 becomes "1500" with
        // no grouping or abbreviation.
        viewHolder.getTextViewLikes().setText(String.valueOf(likesCount));
        viewHolder.getTextViewComments().setText(String.valueOf(commentsCount));
        viewHolder.getTextViewViews().setText(String.valueOf(viewsCount));

        // Requests go into the recycled ImageView, so Glide replaces any load still pending from
        // the row the cell showed before.
        glideRequestManager
                .load(url)
                .placeholder(R.drawable.shot_stub)
                .error(R.drawable.shot_stub)
                .into(viewHolder.getImageView());
    }
}
