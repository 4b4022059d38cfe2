/*
 * Called by WindowPageView from touch handling on the UI thread; click, double tap and move carry
 * positions from its cell lookup.
 */
package com.lorbemex.suv.window;

/**
 * Touch on a page of windows, as WindowPageView reports it. Window ids are positions on the page.
 */
interface WindowEventListener {
	void onWindowClick(int windowId);

	void onWindowDoubleTap(int windowId);

	/**
	 * A long press on one window lifted over another; -1 where no window is.
	 */
	void onWindowMove(int sourceIndex, int destinationIndex);

	/**
	 * A vertical fling, true when upward.
	 */
	void onModeChange(boolean changeToMultiplePlane);

	/**
	 * One step of a one-finger drag, then finished with 0, 0 on lift.
	 */
	void onDrag(boolean finished, float distanceX, float distanceY);

	/**
	 * Pixel spans from the scale detector: current x and y, then the previous x.
	 */
	void onPinch(float newWidth, float newHeight, float oldWidth);
}
