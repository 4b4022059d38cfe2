/*
 * Ends the first half of a page flip by posting a FlipStartRunnable to the owner's parent view,
 * which then changes the mode and plays the second half.
 */
package com.lorbemex.suv.window;

import android.view.animation.Animation;

final class FlipAnimationListener implements Animation.AnimationListener {
    final MorePlayBackView owner;

    FlipAnimationListener(MorePlayBackView view) {
        owner = view;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
		owner.parentView.post(new FlipStartRunnable(this));
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {

    }

    @Override
    public void onAnimationStart(Animation arg0) {

    }
}
