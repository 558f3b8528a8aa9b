/*
 * Animates tap feedback. animateRipple stores the centre and runs a 0-to-1 animator whose updates
 * set the radius and the paint alpha, and onDraw paints the circle from those fields. When the
 * animator ends, the radius goes back to 0, so nothing more is drawn, and the listener is called.
 * Call it after layout, because the reach is worked out from the view's current width and height.
 */
package velbeto.dribbbleapp.view;

import velbeto.dribbbleapp.R;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a circle that grows from a point until it covers the view and fades out meanwhile, then
 * tells its listener.
 */
public class RippleView extends View {

    private static final long DURATION = 400;

    /**
     * Its colour is set once in the constructor; its alpha changes on every frame.
     */
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mCenterX;
    private float mCenterY;
    private float mRadius;
    private OnRippleAnimationListener mOnRippleAnimationListener;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(ContextCompat.getColor(context, R.color.pink));
    }

    /**
     * Starts the ripple at (x, y) in this view's coordinates.
     */
    public void animateRipple(float x, float y) {
        // The radius reaches the farther edge on each axis: in a 400x300 view tapped at (100, 50),
        // it is hypot(300, 250), about 390.5 px.
        mCenterX = x;
        mCenterY = y;
        // Far enough to reach the farthest corner.
        float maxRadius = (float) Math.hypot(Math.max(x, getWidth() - x), Math.max(y, getHeight() - y));
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                mRadius = maxRadius * fraction;
                // Alpha falls from 255 to 0 as fraction rises: at 0.5 it is 127 after the int
                // cast.
                mPaint.setAlpha((int) (255 * (1 - fraction)));
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Reset so that onDraw's radius check skips the circle once the run is over.
                mRadius = 0;
                invalidate();
                if (mOnRippleAnimationListener != null) {
                    mOnRippleAnimationListener.onStopAnimation();
                }
            }
        });
        animator.start();
    }

    /**
     * Only one listener is kept. null removes it, and the end handler checks for null.
     */
    public void setOnRippleAnimationListener(OnRippleAnimationListener onRippleAnimationListener) {
        mOnRippleAnimationListener = onRippleAnimationListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRadius > 0) {
            canvas.drawCircle(mCenterX, mCenterY, mRadius, mPaint);
        }
    }

    public interface OnRippleAnimationListener {
        void onStopAnimation();
    }
}
