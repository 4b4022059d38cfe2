/*
 * Serves the owner's pages list to the ViewPager, one WindowPageView per page, and uses each view
 * as its own key. Creating any page also refreshes the owner's state for the current item, with
 * the same steps PageChangeHandler runs on a page change.
 */
package com.lorbemex.suv.window;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

final class WindowPagerAdapter extends PagerAdapter {
	final MorePlayBackView owner;

	WindowPagerAdapter(MorePlayBackView view) {
		owner = view;
	}

	@Override
	public void destroyItem(View collection, int position, Object arg2) {
		// Pages next to the current item stay attached. Other pages are removed only if their
		// position is still inside the list, which rebuildPages may have replaced with fewer
		// pages.
		if (position == owner.viewPager.getCurrentItem() - 1
				|| position == owner.viewPager.getCurrentItem() + 1) {

		} else if (owner.pages.size() - 1 >= position) {
			((ViewPager) collection).removeView((View) owner.pages.get(position));
		}

	}

	@Override
	public int getCount() {
		return owner.pages.size();
	}

	/**
	 * Pages keep their positions; a new page list is set with setAdapter.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_UNCHANGED;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return null;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView((View) owner.pages.get(position));
		owner.resetZoom();
		// pageView follows the pager's current item rather than position, so creating a neighbour
		// page does not move drag and move handling off the visible page.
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
			((DisplayWindow) owner.windows.get(i)).freezeWindow();
		}
		for (int i = owner.viewPager.getCurrentItem() * owner.windowsPerPage; i < owner.viewPager.getCurrentItem()
				* owner.windowsPerPage + owner.windowsPerPage; i++) {
			if (i < 4) {
				((DisplayWindow) owner.windows.get(i)).activeWindow();
			}
		}

		return owner.pages.get(position);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

}
