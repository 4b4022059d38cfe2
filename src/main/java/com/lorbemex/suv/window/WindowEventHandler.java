/*
 * Turns touch events from the page views into changes on the owning MorePlayBackView. A tap
 * selects a window, and a move swaps two windows on the page. A mode gesture starts the flip, and
 * a drag pans the zoomed frame. A double tap expands one window to single mode or restores the
 * previous mode. In-page window ids become list indexes by adding currentPage times
 * windowsPerPage.
 */
package com.lorbemex.suv.window;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

final class WindowEventHandler implements WindowEventListener {

	final MorePlayBackView owner;
	boolean relayoutPending;

	@Override
	public final void onPinch(float newWidth, float newHeight, float oldWidth) {
	}

	WindowEventHandler(MorePlayBackView morePlayBackView) {
		this.owner = morePlayBackView;
		this.relayoutPending = false;
	}

	@Override
	public final void onWindowClick(int windowId) {
		// For example, page 1 in mode 3 with id 1 gives index 4, which is a placeholder, so the
		// click is ignored.
		if (this.owner.currentPage * this.owner.windowsPerPage + windowId < 4) {
			this.owner.selectWindow(this.owner.currentPage
					* this.owner.windowsPerPage + windowId);
		}
	}

	@Override
	public final void onWindowMove(int sourceIndex, int destinationIndex) {
		System.out.println("onWindowMove  2");
		// 1、4、9宫格 禁止 交换窗口//
		if (this.owner.windowsPerPage == 1 || this.owner.windowsPerPage == 4
				|| this.owner.windowsPerPage == 9) {
			return;
		}
		// Both indexes must be set for anything to happen; -1 on either side does nothing.
		if (sourceIndex == -1 || destinationIndex != -1) {
			if (sourceIndex != -1 && destinationIndex != -1) {
				if (sourceIndex != destinationIndex
						&& destinationIndex < this.owner.windowsPerPage) {
					DisplayWindow sourceWindow = (DisplayWindow) this.owner.windows
							.get(sourceIndex);
					this.owner.windows.set(sourceIndex,
							(DisplayWindow) this.owner.windows
									.get(destinationIndex));
					this.owner.windows.set(destinationIndex, sourceWindow);
					// The list swap is repeated in the page's children. A blank View holds the
					// source slot so positions do not shift. The dragged view, already detached,
					// goes into the destination slot, then the displaced window's view replaces
					// the blank.
					this.owner.pageView.removeViewAt(sourceIndex);
					View spacer = new View(owner.context);
					this.owner.pageView.addView(spacer, sourceIndex);
					this.owner.pageView.removeViewAt(destinationIndex);
					this.owner.pageView
							.addView(((DisplayWindow) this.owner.windows
									.get(destinationIndex)).getView(),
									destinationIndex);
					this.owner.pageView.removeViewAt(sourceIndex);
					this.owner.pageView
							.addView(((DisplayWindow) this.owner.windows
									.get(sourceIndex)).getView(), sourceIndex);
					this.owner.pageView.setWindowMode(this.owner.windowsPerPage);
					this.owner.selectWindow(destinationIndex);
				} else {
					// With the same index, or a destination off the page, the list stays unchanged
					// and only setWindowMode is called again.
					this.owner.pageView.setWindowMode(this.owner.windowsPerPage);
				}
			}
		}

	}

	/**
	 * Flips around the parent's center at scale 1. switchModeFlag makes the second half switch to
	 * alternateMode, which toggles between 1 and 4; from any other mode the previous alternateMode
	 * is kept. The flag argument only chooses +90 or -90 degrees.
	 */
	@Override
	public void onModeChange(boolean changeToMultiplePlane) {

		this.owner.pivotX = (owner.parentView.getWidth()) / 2.0F;
		this.owner.pivotY = (owner.parentView.getHeight()) / 2.0F;
		this.owner.pivotScale = 1;

		owner.switchModeFlag = 1;

		System.out.println("onWindowChangeMode  5");

		if (changeToMultiplePlane) {
			if (owner.windowsPerPage == 1) {
				this.owner.alternateMode = 4;
			} else if (owner.windowsPerPage == 4) {
				owner.alternateMode = 1;
			}
			this.owner.startFlip((float) MorePlayBackView.flipAngle);
		} else {
			if (owner.windowsPerPage == 1) {
				this.owner.alternateMode = 4;
			} else if (owner.windowsPerPage == 4) {
				owner.alternateMode = 1;
			}
			this.owner.startFlip((float) -MorePlayBackView.flipAngle);
		}
		if (owner.windowsPerPage != this.owner.alternateMode) {
			owner.pendingModeSwitch = true;
		}

	}

	/**
	 * Applies savedMatrix plus the drag offset to the selected window's frame. Bounds are checked
	 * and the result stored only when finished is false. When finished is true, the next call
	 * starts again from the old savedMatrix.
	 */
	@Override
	public void onDrag(boolean finished, float distanceX, float distanceY) {

		if (this.owner.currentMatrix != null) {
			this.owner.currentMatrix.set(this.owner.savedMatrix);
			this.owner.currentMatrix.postTranslate(distanceX, distanceY);
			((DisplayWindow) owner.windows.get(this.owner.selectedIndex)).snapshotView.setImageMatrix(this.owner.currentMatrix);

			if (!finished) {
				Matrix drawMatrix = new Matrix();
				drawMatrix.set(owner.currentMatrix);
				RectF videoRect = new RectF(0f, 0f,
						((DisplayWindow) owner.windows.get(this.owner.selectedIndex)).getVideoWidth(),
						((DisplayWindow) owner.windows.get(this.owner.selectedIndex)).getVideoHeight());
				RectF bounds = new RectF();
				drawMatrix.mapRect(bounds, videoRect);
				float boundHeight = bounds.height();
				float boundWidth = bounds.width();
				float boundTop = bounds.top;
				float boundLeft = bounds.left;

				// A frame smaller than the page on both axes loses its zoom. resetZoom replaces
				// both matrices with identities, so an identity is what gets stored.
				if (boundWidth < this.owner.pageView.getWidth()
						&& boundHeight < this.owner.pageView.getHeight()) {
					owner.resetZoom();
				} else {
					// A frame pushed fully off one side is pulled back until its nearest edge sits
					// at the page center. On an 800 px tall page, top -1500 and height 1200 leave
					// the bottom at -300, so the frame moves down 700 and the bottom ends at 400.
					if (boundTop < -boundHeight) {

						owner.currentMatrix.postTranslate(
								0,
								owner.pageView.getHeight() / 2
										- (boundTop + boundHeight));
					} else if (boundTop > owner.pageView.getHeight()) {

						owner.currentMatrix.postTranslate(0,
								owner.pageView.getHeight() / 2
										- boundTop);
					}
					if (boundLeft < -boundWidth) {

						owner.currentMatrix.postTranslate(
								owner.pageView.getWidth() / 2
										- (boundLeft + boundWidth),
								0);
					} else if (boundLeft > owner.pageView.getWidth()) {

						owner.currentMatrix.postTranslate(
								owner.pageView.getWidth() / 2 - boundLeft,
								0);

					}
					((DisplayWindow) owner.windows.get(this.owner.selectedIndex)).snapshotView.setImageMatrix(owner.currentMatrix);
				}
				owner.savedMatrix.set(owner.currentMatrix);
			}
		}
	}

	@Override
	public void onWindowDoubleTap(int windowId) {
		 // Taps that arrive within 800 ms of an accepted tap are dropped until resetRunnable
		 // clears the lock.
		 if (owner.animationLocked == true) {
		 return;
		 } else {
		 owner.animationLocked = true;
		 owner.handler.postDelayed(owner.resetRunnable, 800);
		 System.out.println("which =" + windowId);
		
		 int currentWindowPosition = windowId + owner.currentPage
		 * owner.windowsPerPage;
		
		 // On the selected window in single mode, the mode returns to savedMode if one is stored.
		 // On the selected window in a multi-window mode, nothing happens. On any other window,
		 // the mode is saved and switched to 1.
		 if (currentWindowPosition == owner.selectedIndex) {
		
		 if (owner.windowsPerPage == 1) {
		
		 owner.selectWindow(owner.selectedIndex);
		
		 if (owner.savedMode != -1) {
		
		 // The pager lands on selectedIndex / savedMode, so index 3 back in mode 4 gives page 0.
		 // The following steps repeat onPageSelected for the new current item, then savedMode is
		 // cleared.
		 owner.setWindowsPerPage(owner.savedMode);
		 owner.resetZoom();
		 owner.pageView = (WindowPageView) owner.pages
		 .get(owner.viewPager.getCurrentItem());
		 owner.modeChanging = false;
		
		 if (owner.pendingPageSelect) {
		
		 } else {
		 owner.currentPage = owner.viewPager.getCurrentItem();
		
		 }
		 if (owner.windowsPerPage == 1) {
		
		 owner.selectWindow(owner.currentPage);
		
		 }
		 for (int i = 0; i < 4; i++) {
		
		 ((DisplayWindow) owner.windows.get(i))
		 .freezeWindow();
		 }
		 for (int i = owner.viewPager.getCurrentItem()
		 * owner.windowsPerPage; i < owner.viewPager
		 .getCurrentItem()
		 * owner.windowsPerPage
		 + owner.windowsPerPage; i++) {
		
		 if (i < 4) {
		 ((DisplayWindow) owner.windows.get(i))
		 .activeWindow();
		
		 }
		
		 }
		 owner.savedMode = -1;
		 }
		
		 } else {
		
		 owner.savedMode = owner.windowsPerPage;
		
		 // Opens the page of the currently selected window, or stays on the current item if no
		 // window is selected.
		 owner.setWindowsPerPage(1);
		 owner.resetZoom();
		 owner.pageView = (WindowPageView) owner.pages
		 .get(owner.viewPager.getCurrentItem());
		 owner.modeChanging = false;
		
		 if (owner.pendingPageSelect) {
		
		 } else {
		 owner.currentPage = owner.viewPager.getCurrentItem();
		
		 }
		 if (owner.windowsPerPage == 1) {
		
		 owner.selectWindow(owner.currentPage);
		
		 }
		 for (int i = 0; i < 4; i++) {
		
		 ((DisplayWindow) owner.windows.get(i))
		 .freezeWindow();
		 }
		 for (int i = owner.viewPager.getCurrentItem()
		 * owner.windowsPerPage; i < owner.viewPager
		 .getCurrentItem()
		 * owner.windowsPerPage
		 + owner.windowsPerPage; i++) {
		
		 if (i < 4) {
		 ((DisplayWindow) owner.windows.get(i))
		 .activeWindow();
		
		 }
		
		 }
		 System.out.println("放大哪一个？  " + owner.currentPage + "   "
		 + owner.savedMode + "   " + windowId);
		 }
		
		 }
		 }
	}

}
