/*
 * Plays the second half of the page flip that startFlip began: it applies the mode chosen by
 * switchModeFlag, then rotates the page view from -endAngle back to startAngle.
 */
package com.lorbemex.suv.window;

import com.lorbemex.suv.util.FlipAnimation;

final class FlipStartRunnable implements Runnable {
    final FlipAnimationListener listener;

    FlipStartRunnable(FlipAnimationListener flipanimationlistener) {
        listener = flipanimationlistener;
    }

    @Override
    public void run() {
        // Flag 0 passes the current windowsPerPage, which setWindowsPerPage ignores as unchanged;
        // flag 1, set by onModeChange, switches to alternateMode, for example from 1 to 4.
        if (listener.owner.switchModeFlag == 0) {
            listener.owner.setWindowsPerPage(listener.owner.windowsPerPage);
        } else if (listener.owner.switchModeFlag == 1) {
            System.out.println("转变mode");
            listener.owner.setWindowsPerPage(listener.owner.alternateMode);
        }
        FlipAnimation flipanimation = new FlipAnimation(
                -listener.owner.endAngle, listener.owner.startAngle,
                listener.owner.pivotX, listener.owner.pivotY,
                listener.owner.pivotScale, false, listener.owner.flipDirection);
        flipanimation.setDuration(listener.owner.animationDuration);
        listener.owner.pageView.startAnimation(flipanimation);
    }
}
