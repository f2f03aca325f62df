package com.elnoren.mobile.widget;

import android.view.animation.Animation;

/**
 * An AnimationListener whose callbacks do nothing, so callers override only the ones they need.
 */
public class AnimationEndListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Empty; subclasses override this one to act when the animation ends.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
