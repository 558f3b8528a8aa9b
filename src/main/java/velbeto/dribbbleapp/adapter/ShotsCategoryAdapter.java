/*
 * Supplies the categories RecyclerView with one text row per ShotCategory. It shows the constants
 * in declaration order and leaves out OWN_SHOTS_CATEGORY_COUNT of them at the end. Each row's
 * holder turns a click into a call to the optional OnItemClickListener with the row's position.
 */
package velbeto.dribbbleapp.adapter;

import velbeto.dribbbleapp.R;
import velbeto.dribbbleapp.enums.ShotCategory;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ShotsCategoryAdapter extends RecyclerView.Adapter<ShotsCategoryAdapter.ViewHolder> {

    private int mItemCount;
    OnItemClickListener onItemClickListener;

    public ShotsCategoryAdapter() {
        // For example, with 10 constants and a count of 2, positions 0 to 7 are shown and the last
        // two declared constants are never bound.
        this.mItemCount = ShotCategory.values().length - ShotCategory.OWN_SHOTS_CATEGORY_COUNT;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_shots_category, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Position is used directly as the ordinal, so the categories to be listed must be
        // declared before the excluded ones.
        ShotCategory category = ShotCategory.values()[position];
        // The label is the category's string form in upper case.
        holder.getTextViewCategory().setText(category.getStringRepresentation().toUpperCase());
    }

    public interface OnItemClickListener {
        /**
         * Callback invoked when a category item has been clicked.
         *
         * @param view     The clicked item view
         * @param position The position of the item in the adapter.
         */
        void onItemClick(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mTextViewCategory;

        public ViewHolder(View itemView) {
            super(itemView);
            // The root view of cell_shots_category must be a TextView, or this cast fails.
            mTextViewCategory = (TextView) itemView;
            itemView.setOnClickListener(this);
        }

        public TextView getTextViewCategory() {
            return mTextViewCategory;
        }

        @Override
        public void onClick(View v) {
            // With no listener set, clicks on a row are ignored.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, getPosition());
            }
        }
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    @Override
    public int getItemCount() {
        return mItemCount;
    }
}
