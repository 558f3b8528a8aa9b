// Stand-in for the swipe-card library (com.lorentzos.flingswipe): a stack of adapter cards whose top card is dragged and flung.
package com.lorentzos.flingswipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the adapter's first item as the top card and the second one beneath it. The top card
 * follows the finger; released more than a quarter of the width to a side, it leaves by that side,
 * otherwise it returns.
 */
public class SwipeFlingAdapterView extends AdapterView<Adapter> {
    /**
     * Two cards, the 15-degree tilt and the 200 ms animations are fixed here, and the AttributeSet
     * passed to the constructor is never read. The library reads the number of visible cards, the
     * rotation and the low-stack size from XML attributes.
     */
    private static final int MAX_VISIBLE = 2;
    private static final float MAX_ROTATION_DEGREES = 15f;
    private static final long ANIMATION_DURATION = 200;

    private Adapter mAdapter;
    private OnFlingListener mFlingListener;
    private final List<FlingCardDistanceListener> mDistanceListeners = new ArrayList<FlingCardDistanceListener>();
    private final int mTouchSlop;
    private boolean mDataChanged;
    private View mTopCard;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;
    private boolean mAnimating;

    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            mDataChanged = true;
            requestLayout();
        }
    };

    public SwipeFlingAdapterView(Context context) {
        this(context, null);
    }

    public SwipeFlingAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        mDataChanged = true;
        requestLayout();
    }

    public void setFlingListener(OnFlingListener flingListener) {
        mFlingListener = flingListener;
    }

    public void addDistanceListener(FlingCardDistanceListener listener) {
        mDistanceListeners.add(listener);
    }

    @Override
    public View getSelectedView() {
        return mTopCard;
    }

    @Override
    public void setSelection(int position) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mDataChanged) {
            mDataChanged = false;
            mAnimating = false;
            mDragging = false;
            View oldTop = mTopCard;
            removeAllViewsInLayout();
            mTopCard = null;
            int count = mAdapter == null ? 0 : mAdapter.getCount();
            // The card beneath is added first, so the top card is drawn over it.
            for (int position = Math.min(count, MAX_VISIBLE) - 1; position >= 0; position--) {
                View card = mAdapter.getView(position, null, this);
                if (card.getParent() == null) {
                    card.setTranslationX(0);
                    card.setTranslationY(0);
                    card.setRotation(0);
                    LayoutParams params = card.getLayoutParams();
                    addViewInLayout(card, -1, params != null ? params : generateDefaultLayoutParams(), true);
                    mTopCard = card;
                }
            }
            if (mFlingListener != null) {
                if (mTopCard != null && mTopCard != oldTop) {
                    mFlingListener.onSetTopCard(mTopCard, getChildCount() > 1 ? getChildAt(0) : null);
                }
                // Called after every data change, whatever the count. The library calls it only
                // once the count has fallen to its minimum stack size.
                mFlingListener.onAdapterAboutToEmpty(count);
            }
        }
        int width = right - left - getPaddingLeft() - getPaddingRight();
        int height = bottom - top - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View card = getChildAt(i);
            LayoutParams params = card.getLayoutParams();
            card.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0, params.width),
                    getChildMeasureSpec(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), 0, params.height));
            int cardLeft = getPaddingLeft() + (width - card.getMeasuredWidth()) / 2;
            int cardTop = getPaddingTop() + (height - card.getMeasuredHeight()) / 2;
            card.layout(cardLeft, cardTop, cardLeft + card.getMeasuredWidth(), cardTop + card.getMeasuredHeight());
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    // Lets taps reach the card's buttons, and takes over once the finger moves past the slop.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mDragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return canDrag() && Math.hypot(event.getRawX() - mDownX, event.getRawY() - mDownY) > mTouchSlop;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canDrag()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                mDragging = true;
                float dx = event.getRawX() - mDownX;
                float dy = event.getRawY() - mDownY;
                mTopCard.setTranslationX(dx);
                mTopCard.setTranslationY(dy);
                mTopCard.setRotation(MAX_ROTATION_DEGREES * dx / getWidth());
                notifyDistance(dx, dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    release();
                }
                return true;
            default:
                return true;
        }
    }

    private boolean canDrag() {
        return isEnabled() && mTopCard != null && !mAnimating && getWidth() > 0;
    }

    // Tells each listener the share (0..1) of the way from the card's resting centre to the
    // centre of the listener's view that the drag covered.
    private void notifyDistance(float dx, float dy) {
        int[] own = new int[2];
        mTopCard.getLocationOnScreen(own);
        // getLocationOnScreen includes the current translation, which is taken off again.
        float cardX = own[0] - mTopCard.getTranslationX() + mTopCard.getWidth() / 2f;
        float cardY = own[1] - mTopCard.getTranslationY() + mTopCard.getHeight() / 2f;
        int[] target = new int[2];
        for (FlingCardDistanceListener listener : mDistanceListeners) {
            listener.mView.getLocationOnScreen(target);
            float towardX = target[0] + listener.mView.getWidth() / 2f - cardX;
            float towardY = target[1] + listener.mView.getHeight() / 2f - cardY;
            float length = (float) Math.hypot(towardX, towardY);
            float share = length == 0 ? 0 : (dx * towardX + dy * towardY) / (length * length);
            listener.onDistanceChanged(Math.max(0f, Math.min(1f, share)));
        }
    }

    private void release() {
        if (mFlingListener != null) {
            mFlingListener.onUp();
        }
        final View card = mTopCard;
        float dx = card.getTranslationX();
        float threshold = getWidth() / 4f;
        for (FlingCardDistanceListener listener : mDistanceListeners) {
            listener.onDistanceChanged(0);
        }
        if (Math.abs(dx) <= threshold) {
            card.animate().translationX(0).translationY(0).rotation(0).setDuration(ANIMATION_DURATION).setListener(null);
            return;
        }
        final FlingCardListener.ExitDirection direction = dx < 0
                ? FlingCardListener.ExitDirection.LEFT : FlingCardListener.ExitDirection.RIGHT;
        mAnimating = true;
        float exitX = (dx < 0 ? -1 : 1) * (getWidth() + card.getWidth());
        card.animate().translationX(exitX).setDuration(ANIMATION_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                card.animate().setListener(null);
                // The card stays outside, and touches are ignored, until the adapter drops its
                // item and the stack is laid out again.
                if (mFlingListener != null) {
                    mFlingListener.removeFirstObjectInAdapter(direction);
                }
            }
        });
    }

    public interface OnFlingListener {
        void removeFirstObjectInAdapter(FlingCardListener.ExitDirection direction);

        void onSetTopCard(View card, View object);

        void onAdapterAboutToEmpty(int itemsInAdapter);

        void onUp();
    }

    /** Hears how far a drag took the top card towards mView. */
    public abstract static class FlingCardDistanceListener {
        protected View mView;

        public FlingCardDistanceListener(View view) {
            mView = view;
        }

        public abstract void onDistanceChanged(float distanceDelta);
    }
}
