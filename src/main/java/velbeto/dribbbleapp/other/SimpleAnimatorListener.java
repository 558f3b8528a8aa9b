package velbeto.dribbbleapp.other;

import io.codetail.animation.SupportAnimator;

/**
 * SupportAnimator listener with empty bodies: override only the callbacks you need.
 */
public class SimpleAnimatorListener implements SupportAnimator.AnimatorListener {

    @Override
    public void onAnimationStart() {
    }

    @Override
    public void onAnimationEnd() {
    }

    @Override
    public void onAnimationCancel() {
    }

    @Override
    public void onAnimationRepeat() {
    }
}
