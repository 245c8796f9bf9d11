package com.paypal.here.util;

import android.view.animation.Animation;

/**
 * Animation helpers.
 */
public final class PPHAnimationUtils {

    private PPHAnimationUtils() {
    }

    /**
     * An animation listener that does nothing, so callers override only the events they need.
     */
    public static class AnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
