// Stand-in for the circular reveal library (io.codetail.animation): wraps a platform Animator.
package io.codetail.animation;

import android.animation.Animator;
import android.view.animation.Interpolator;

public class SupportAnimator {
    private final Animator mAnimator;

    /**
     * This always wraps a platform Animator, so it needs Android 5.0 or later, whereas the library
     * also has a pre-Lollipop animator that draws the reveal inside its own reveal layouts.
     */
    SupportAnimator(Animator animator) {
        mAnimator = animator;
    }

    public void setInterpolator(Interpolator interpolator) {
        mAnimator.setInterpolator(interpolator);
    }

    public void setDuration(int duration) {
        mAnimator.setDuration(duration);
    }

    public void addListener(final AnimatorListener listener) {
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onAnimationCancel();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.onAnimationRepeat();
            }
        });
    }

    public void start() {
        mAnimator.start();
    }

    public interface AnimatorListener {
        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationCancel();

        void onAnimationRepeat();
    }
}
