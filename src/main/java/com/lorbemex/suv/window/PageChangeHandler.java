/*
 * Refreshes MorePlayBackView each time the pager selects a page: clears the zoom, points pageView
 * at the visible page and, in single-window mode, selects that page's window. It then freezes all
 * four windows and reactivates only those on the visible page.
 */
package com.lorbemex.suv.window;

import android.support.v4.view.ViewPager;

final class PageChangeHandler implements ViewPager.OnPageChangeListener {
	final MorePlayBackView owner;

	PageChangeHandler(MorePlayBackView view) {
		owner = view;

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {

	}

	@Override
	public void onPageSelected(int page) {
		System.out.println("PageSelected    " + page);
		owner.resetZoom();
		owner.pageView = (WindowPageView) owner.pages
				.get(owner.viewPager.getCurrentItem());
		owner.modeChanging = false;

		// While a page chosen from the selection is pending, currentPage is left as
		// setWindowsPerPage set it.
		if (owner.pendingPageSelect) {
		} else {
			owner.currentPage = owner.viewPager.getCurrentItem();

		}
		if (owner.windowsPerPage == 1) {
			owner.selectWindow(owner.currentPage);
		}

		for (int i = 0; i < 4; i++) {
			((DisplayWindow) owner.windows.get(i)).freezeWindow();
		}
		// Page p covers windows p*n to p*n+n-1. For n=3 on page 1 that is windows 3 to 5, and only
		// window 3 exists.
		for (int i = owner.viewPager.getCurrentItem() * owner.windowsPerPage; i < owner.viewPager.getCurrentItem()
				* owner.windowsPerPage + owner.windowsPerPage; i++) {

			if (i < 4) {
				((DisplayWindow) owner.windows.get(i)).activeWindow();
			}

		}
	}

}
