/*
 * Clears the owner's animationLocked flag; onWindowDoubleTap posts it 800 ms after each accepted
 * tap.
 */
package com.lorbemex.suv.window;

final class ResetLockRunnable implements Runnable {
    final MorePlayBackView owner;

    ResetLockRunnable(MorePlayBackView morePlayBackView) {
        owner = morePlayBackView;
    }

    @Override
    public final void run() {
        this.owner.animationLocked = false;
    }
}
