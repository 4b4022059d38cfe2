/*
 * A ViewGroup that sizes and places each child with the static cell function for the current mode,
 * using the same geometry in onMeasure, onLayout and hit tests so a touch maps to the cell drawn
 * there. Every event goes to a scale detector and a gesture detector whose listeners turn taps,
 * long presses, scrolls, vertical flings and pinches into listener calls, while pressedCell and
 * dragging carry state from a long press or scroll to the lift ending it. Touch is ignored until a
 * listener is set.
 */
package com.lorbemex.suv.window;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

/**
 * One page of windows. Children are laid out as window cells of the page's mode, with the sizes
 * MorePlayBackView.layoutWindows gives, and touch on the page becomes WindowEventListener calls
 * with the position of the cell under the finger.
 */
final class WindowPageView extends ViewGroup {

	private WindowEventListener listener;
	/**
	 * setWindowMode requests a new layout, so children are resized to the new cells.
	 */
	private int windowMode = 1;
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	/** The cell a long press started on, -1 without a long press. */
	private int pressedCell = -1;
	private boolean dragging = false;

	WindowPageView(Context context) {
		super(context);
		gestureDetector = new GestureDetector(context, new GestureListener());
		scaleDetector = new ScaleGestureDetector(context, new PinchListener());
	}

	final void setWindowEventListener(WindowEventListener listener) {
		this.listener = listener;
	}

	final void setWindowMode(int mode) {
		windowMode = mode;
		requestLayout();
	}

	/**
	 * Modes 1, 4 and 9 are an n x n grid. Mode 3 puts cell 0 over the full width and 2/3 of the
	 * height above two half-width cells. Modes 6 and 8 are a 3 x 3 and a 4 x 4 grid whose cell 0
	 * takes all but the last row and column; the next cells run down the last column, then along
	 * the last row.
	 */
	static Rect cell(int mode, int index, int width, int height) {
		if (mode == 3) {
			// For a 300 x 300 page cell 0 is 0,0 to 300,200, and cells 1 and 2 are 0,200 to
			// 150,300 and 150,200 to 300,300.
			int top = height / 3 * 2;
			if (index == 0)
				return new Rect(0, 0, width, top);
			int left = (index - 1) * (width / 2);
			return new Rect(left, top, left + width / 2, top + height / 3);
		}
		if (mode == 6 || mode == 8) {
			int n = mode == 6 ? 3 : 4;
			int w = width / n;
			int h = height / n;
			int last = n - 1;
			if (index == 0)
				return new Rect(0, 0, w * last, h * last);
			// Mode 6 (n 3, last 2): indexes 1 and 2 go down column 2 at rows 0 and 1, then indexes
			// 3, 4 and 5 run along row 2 at columns 0, 1 and 2.
			int column = index <= last ? last : index - last - 1;
			int row = index <= last ? index - 1 : last;
			return new Rect(column * w, row * h, column * w + w, row * h + h);
		}
		// Any other mode is a square grid of floor(sqrt(mode)) cells a side; mode 4 gives n 2, so
		// index 3 sits at column 1, row 1, and a width of 1001 in mode 9 leaves the last 2 pixels
		// uncovered.
		int n = (int) Math.sqrt(mode);
		int w = width / n;
		int h = height / n;
		return new Rect(index % n * w, index / n * h, index % n * w + w, index / n * h + h);
	}

	/** The child whose cell holds the point, or -1. */
	private int cellAt(float x, float y) {
		// The first child whose cell contains the point wins; a point outside every child's cell
		// gives -1.
		for (int i = 0; i < getChildCount(); i++) {
			if (cell(windowMode, i, getWidth(), getHeight()).contains((int) x, (int) y))
				return i;
		}
		return -1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		// The page takes the size its parent offers and measures every child to exactly its cell.
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			Rect rect = cell(windowMode, i, width, height);
			getChildAt(i).measure(
					MeasureSpec.makeMeasureSpec(rect.width(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(rect.height(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			Rect rect = cell(windowMode, i, r - l, b - t);
			getChildAt(i).layout(rect.left, rect.top, rect.right, rect.bottom);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (listener == null)
			return false;
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// A lift after a long press reports a move to the cell under the finger, or -1 off every
		// cell, and then sends no drag end even if scrolling happened.
		if (action == MotionEvent.ACTION_UP && pressedCell != -1) {
			listener.onWindowMove(pressedCell, cellAt(event.getX(), event.getY()));
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& dragging) {
			listener.onDrag(true, 0, 0);
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			pressedCell = -1;
			dragging = false;
		}
		return true;
	}

	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true on down keeps the detector fed with the rest of the gesture, which
			// scroll, fling and double tap need.
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Fires only after the detector rules out a second tap, so a double tap does not also
			// report a click.
			int cell = cellAt(e.getX(), e.getY());
			if (cell != -1)
				listener.onWindowClick(cell);
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			int cell = cellAt(e.getX(), e.getY());
			if (cell != -1)
				listener.onWindowDoubleTap(cell);
			return true;
		}

		/** The pager keeps off the rest of the gesture, so the finger can lift on any cell. */
		@Override
		public void onLongPress(MotionEvent e) {
			pressedCell = cellAt(e.getX(), e.getY());
			getParent().requestDisallowInterceptTouchEvent(true);
		}

		/** Distances are the previous point less the new one, so the step's movement is their negation. */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Movement with more than one finger is left to the pinch listener.
			if (e2.getPointerCount() != 1)
				return false;
			dragging = true;
			listener.onDrag(false, -distanceX, -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Only mostly vertical flings count; a negative velocityY is upward on screen.
			if (Math.abs(velocityY) <= Math.abs(velocityX))
				return false;
			listener.onModeChange(velocityY < 0);
			return true;
		}
	}

	private final class PinchListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			listener.onPinch(detector.getCurrentSpanX(), detector.getCurrentSpanY(),
					detector.getPreviousSpanX());
			return true;
		}
	}
}
