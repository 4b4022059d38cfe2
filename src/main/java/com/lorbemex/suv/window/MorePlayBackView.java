/*
 * Manages four DisplayWindow playback views shown windowsPerPage at a time across the pages of a
 * ViewPager, along with the selected window, the zoom matrices and a two-part flip animation for
 * changing modes. setWindowsPerPage drives each layout change: it creates the four windows on
 * first use, sizes them in layoutWindows, and then rebuildPages uses fillPage to build one
 * WindowPageView per page and re-sets the adapter. The helper classes for page changes, touch
 * events, the flip's second half and the tap lock share the package-private fields and read and
 * write this state directly.
 */
package com.lorbemex.suv.window;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.TMT.ujet.suv.R;
import com.lorbemex.suv.device.ChannelInfo;
import com.lorbemex.suv.util.FlipAnimation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public final class MorePlayBackView {

	PagerAdapter pagerAdapter;
	ViewPager viewPager;
	Context context;
	ViewGroup parentView;
	
	private int recordYear;
	private int recordMonth;
	private int recordDay;
	private int recordHour;
	private int recordMinute;
	private int recordSecond;
	/**
	 * Starts at 0 so that the constructor's setWindowsPerPage(1) is not skipped as an unchanged
	 * mode.
	 */
	int windowsPerPage = 0; // 窗口模式.
	/**
	 * The mode FlipStartRunnable switches to when switchModeFlag is 1; onModeChange toggles it
	 * between 1 and 4.
	 */
	int alternateMode = 4;
	int selectedIndex = -1; // 当前选择的窗口.
	ArrayList windows = new ArrayList();
	private PlaybackCallback callback;
	public DisplayWindow selectedWindow;
	int currentPage = 0;
	WindowPageView pageView;
	private boolean useContainerSize = true;
	int layoutWidth;
	int savedWidth;
	int layoutHeight;
	int savedHeight;
	/**
	 * The cached parent size is read from parentView only while it is still 0, so a parent with no
	 * size yet is asked again on the next layout.
	 */
	int containerWidth;
	int containerHeight;
	public boolean pendingModeSwitch = false;
	/**
	 * The mode to go back to after a double tap expanded one window; -1 means no mode is saved.
	 */
	int savedMode = -1;
	/**
	 * At the flip's midpoint, 0 keeps the current mode and 1 switches to alternateMode.
	 */
	int switchModeFlag = 0;
	@SuppressWarnings("unused")
	private float zoomScale = (float) 0;// 时时视频放大缩小
	FlipAnimation flipAnimation;
	static int flipAngle = 90;
	float startAngle;
	float endAngle;
	int flipDirection;
	float pivotX = (float) 0;
	float pivotY = (float) 0;
	float pivotScale = (float) 0;
	ArrayList pages = new ArrayList();

	/** 确定当前选择的pager */
	boolean pendingPageSelect = false;
	int animationDuration = 300;
	int pageIndex = 0;
	Matrix currentMatrix;
	Matrix savedMatrix;
	boolean animationLocked = false;
	public static boolean modeChanging = false;
	Handler handler;
	Runnable resetRunnable;
	private WindowEventListener windowListener;

	/**
	 * The adapter is attached before setWindowsPerPage(1) builds the windows and pages.
	 * selectWindow(0) has to come after that, because selectWindow ignores indexes outside the
	 * window list.
	 */
	public MorePlayBackView(Context context, ViewGroup parent,
			PlaybackCallback callback) {
		currentMatrix = new Matrix();
		savedMatrix = new Matrix();
		handler = new Handler();
		resetRunnable = new ResetLockRunnable(this);
		windowListener = new WindowEventHandler(this);
		this.context = context;
		pageView = new WindowPageView(this.context);
		pageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		pageView.setWindowEventListener(windowListener);
		parentView = parent;
		this.callback = callback;
		viewPager = new ViewPager(this.context);
		viewPager.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		parentView.addView(viewPager);
		pagerAdapter = new WindowPagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		setWindowsPerPage(1);
		selectWindow(0);
		viewPager.setOnPageChangeListener(new PageChangeHandler(this));
	}

	/**
	 * Adds the views of windows pageNumber*n through (pageNumber+1)*n-1, where n is
	 * windowsPerPage. Each slot past the fourth window gets a new DisplayWindow with no frame
	 * drawables, sized 2x2 in mode 9. For example, n=3 on page 1 gives window 3 and two
	 * placeholders.
	 */
	private void fillPage(int pageNumber, WindowPageView pageView) {
		int max = pageNumber + 1;
		int min = pageNumber;
		for (int iter = windowsPerPage * min; iter < max * windowsPerPage; iter++) {
			if (iter >= 4) {
				DisplayWindow placeholder = new DisplayWindow(context, 0, 0,
						null);
				placeholder.setViewSize(9, 2, 2);
				pageView.addView(placeholder.getView());
			} else {
				pageView.addView(((DisplayWindow) windows.get(iter)).getView());
			}
		}

	}

	/**
	 * Unhighlights the old selection, then highlights the new window and sends its last frame and
	 * record clock to the callback. An out-of-range index leaves selectedIndex at -1. Passing the
	 * current index re-highlights that window and sends its data again.
	 */
	final void selectWindow(int newSelectionId) {
		if ((selectedIndex >= 0) && (selectedIndex < windows.size())) {
			((DisplayWindow) windows.get(selectedIndex)).unhighlight();
			selectedIndex = -1;
		}
		if ((newSelectionId >= 0) && (newSelectionId < windows.size())) {
			selectedIndex = newSelectionId;
			selectedWindow = ((DisplayWindow) windows.get(selectedIndex));
			((DisplayWindow) windows.get(selectedIndex)).highlight();
			byte[] buff = ((DisplayWindow) windows.get(selectedIndex))
					.getLastVideoData();
			Calendar videoClock = ((DisplayWindow) windows.get(selectedIndex))
					.getRecordClock();
			callback.onVideoData(buff, videoClock);
		}
	}

	/**
	 * New identity matrices drop any drag offset, and the selected window returns to FIT_CENTER,
	 * unpaused. selectedIndex must point at a window.
	 */
	final void resetZoom() {
		this.currentMatrix = new Matrix();
		this.savedMatrix = new Matrix();
		((DisplayWindow) windows.get(selectedIndex)).setPaused(false);
		((DisplayWindow) windows.get(selectedIndex)).snapshotView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		this.zoomScale = (float) 0;
		modeChanging = false;
	}

	/**
	 * Builds a new page list and re-sets the adapter, which makes the pager load the new pages
	 * even though getItemPosition reports them as unchanged.
	 */
	private void rebuildPages() {
		// nPages is the index of the last page, since four windows need ceil(4/n) pages. n=1 gives
		// 3 (pages 0 to 3), n=3 gives 1 (two pages), and n=4, 6 or 8 give 0 (one page).
		int nPages = (4 / windowsPerPage);
		if (4 % windowsPerPage == 0)
			nPages -= 1;
		this.pages.clear();
		this.pages = new ArrayList();
		int iter = 0;
		for (; iter <= nPages; iter++) {
			WindowPageView pageView = new WindowPageView(
					this.context);
			pageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			pageView.setWindowEventListener(this.windowListener);
			fillPage(iter, pageView);
			pageView.setWindowMode(windowsPerPage);
			this.pages.add(pageView);
		}
		viewPager.setAdapter(this.pagerAdapter);
		this.pendingPageSelect = false;
	}

	/**
	 * 初始化窗口及布局.
	 */
	private void layoutWindows() {
		if (useContainerSize != true) {
			layoutWidth = savedWidth;
			layoutHeight = savedHeight;
		} else {
			if (containerWidth == 0) {
				System.out.println("获取宽高");
				containerWidth = parentView.getWidth();
				containerHeight = parentView.getHeight();
			}
			layoutWidth = containerWidth;
			layoutHeight = containerHeight;
		}
		// 禁止夹断布局（layoutWidth、layoutHeight为0）.
		if (layoutWidth == 0 || layoutHeight == 0) {
			return;
		}
		// Only the four real windows are sized. Modes without their own branch divide each axis by
		// sqrt(n), so n=4 halves both axes and n=1 keeps the full size.
		for (int iter = 0; iter < 4; iter++) {
			// In mode 3, windows 0 and 3 get the full width and two thirds of the height, and the
			// others get half the width and one third of the height. For example, 900x600 gives
			// 900x400 and 450x200.
			if (windowsPerPage == 3) {
				if (iter % 3 == 0)
					((DisplayWindow) windows.get(iter)).setViewSize(
							windowsPerPage, layoutWidth,
							(int) ((layoutHeight / 3) * 2));
				else
					((DisplayWindow) windows.get(iter)).setViewSize(
							windowsPerPage, (int) (layoutWidth / 2),
							(int) (layoutHeight / 3));
			} else if (windowsPerPage == 6) {
				// Of the four windows, only window 0 matches iter % 6 (and iter % 8 in mode 8). It
				// gets two thirds of each axis here and three quarters in mode 8. Integer math
				// makes 1000/3*2 equal 666.
				if (iter % 6 == 0) {
					((DisplayWindow) windows.get(iter)).setViewSize(
							windowsPerPage, (int) (layoutWidth / 3 * 2),
							(int) (layoutHeight / 3 * 2));
				} else {
					((DisplayWindow) windows.get(iter)).setViewSize(
							windowsPerPage, (int) (layoutWidth / 3),
							(int) (layoutHeight / 3));
				}
			} else if (windowsPerPage == 8) {
				if (iter % 8 == 0) {
					((DisplayWindow) windows.get(iter)).setViewSize(
							windowsPerPage, (int) (layoutWidth / 4 * 3),
							(int) (layoutHeight / 4 * 3));
				} else {
					((DisplayWindow) windows.get(iter)).setViewSize(
							windowsPerPage, (int) (layoutWidth / 4),
							(int) (layoutHeight / 4));
				}

			} else {
				((DisplayWindow) windows.get(iter)).setViewSize(windowsPerPage,
						(int) (layoutWidth / Math.sqrt(windowsPerPage)),
						(int) (layoutHeight / Math.sqrt(windowsPerPage)));
			}
		}
	}

	/**
	 * Rotates the visible page from 0 to angle. FlipAnimationListener then posts
	 * FlipStartRunnable, which changes the mode and turns the page back in from -angle.
	 */
	protected final void startFlip(float angle) {
		startAngle = 0;
		endAngle = angle;
		flipDirection = 1;
		flipAnimation = new FlipAnimation(startAngle, endAngle, this.pivotX,
				this.pivotY, this.pivotScale, true, flipDirection);
		flipAnimation.setDuration(animationDuration);
		flipAnimation.setAnimationListener(new FlipAnimationListener(this));
		pageView.startAnimation(flipAnimation);
	}

	public final void setWindowsPerPage(int windowsPerPage) {
		if (windowsPerPage == this.windowsPerPage) {
			return;
		}
		// The old pages release the window views first, because a view can have only one parent
		// and fillPage adds these views again.
		for (int index = 0; index < this.pages.size(); index++) {
			if (((WindowPageView) this.pages.get(index)).getChildCount() != 0)
				((WindowPageView) this.pages.get(index)).removeAllViewsInLayout();
		}
		while (windows.size() < 4) {
			System.out.println("@生成播放窗口" + windows.size());
			DisplayWindow window = new DisplayWindow(context,
					R.drawable.windowframe_b, R.drawable.windowframe_g, null);
			window.deviceId = (windows.size() + 1) + "";
			window.overlay.setCenterText((windows.size() + 1) + "");
			window.overlay.setCenterTextSize(windowsPerPage);
			windows.add(window);
		}
		// If a window is selected, the pager opens on that window's page: selectedIndex 3 gives
		// page 3 in mode 1 and page 0 in mode 4. pendingPageSelect keeps the page handlers from
		// overwriting currentPage until rebuildPages clears it.
		if (selectedIndex != -1) {
			this.pendingPageSelect = true;
			this.currentPage = selectedIndex / windowsPerPage;
		} else {
			this.currentPage = viewPager.getCurrentItem();
		}
		this.windowsPerPage = windowsPerPage;
		layoutWindows();
		Log.e("MorePlayBackView", "windows   " + selectedIndex + "   "+ this.currentPage);
		rebuildPages();
		viewPager.setCurrentItem(this.currentPage);
	}

	public final void setCropRect(int year, int month, int day, int hour, int minute, int second) {
		recordYear = year;
		recordMonth = month;
		recordDay = day;
		recordHour = hour;
		recordMinute = minute;
		recordSecond = second;
	}
	
	/**
	 * Requires a selected window. Passes the stored time to setRecordTime and reconnects the same
	 * device and channel with request code 13.
	 */
	public final boolean applyCrop() {
		DisplayWindow windowPointer = (DisplayWindow) windows.get(selectedIndex);
		windowPointer.setRecordTime(recordYear, recordMonth, recordDay, recordHour, recordMinute, recordSecond);
		windowPointer.connect(windowPointer.device,windowPointer.channel,  13);
		return true;
	}

	/**
	 * Takes the lowest-indexed window whose recordingRequested is false, turns the pager to page
	 * index / windowsPerPage and connects that window with the recorder. Window 2 lands on page 2
	 * in mode 1 and on page 0 in mode 4. Returns false when all four windows are taken.
	 */
	public final boolean connectFirstFreeWindow(ChannelInfo deviceInfo, int channel, PlaybackCallback callback) {
		int tag = -1;
		System.out.println("没找到窗口");
		for (int i = 0; i < 4; i++) {
			System.out.println("尝试窗口" + i);
			if (!((DisplayWindow) windows.get(i)).recordingRequested) {
				tag = i;
				System.out.println("窗口可用" + i);
				break;
			}
		}
		if (tag != -1) {
			int pageTag = tag / windowsPerPage;
			viewPager.setCurrentItem(pageTag);
		}
		if (tag != -1) {
			DisplayWindow windowPointer = (DisplayWindow) windows.get(tag);
			Log.d("MorePlayBackView", "autoChooseConnect:" + tag
					+ "mWindows:" + windows.size() + "   channel=" + channel);
			windowPointer.connectWithRecorder(deviceInfo, channel, callback);
			return true;
		}
		return false;
	}

	/**
	 * For each channel, the first window already showing that channel of the same device id gets
	 * the start time with seconds set to 0, then a connect call with request code 11. Channels
	 * with no matching window are skipped.
	 */
	public final boolean playRecordings(ChannelInfo deviceInfo,
			ArrayList channels, int year, int month, int day, int hr,
			int min) {
		for (int i = 0; i < channels.size(); i++) {
			Iterator iter = windows.iterator();
			while (iter.hasNext()) {
				DisplayWindow window = (DisplayWindow) iter.next();
				if ((window.channel == ((Integer) channels.get(i))
						.intValue())
						&& (window.device.id == deviceInfo.id)) {
					System.out.println("搜索录像------" + channels.get(i));
					window.setRecordTime(year, month, day, hr, min, 0);
					// 发出搜索录像请求
					window.connect(deviceInfo, ((Integer) channels
							.get(i)).intValue(),
							11);
					break;
				}
			}
		}
		return true;
	}

	/**
	 * disconnectChannel is in the loop's update clause, so it runs on each window right after
	 * next() assigns it.
	 */
	public final void stopAllWindows() {
		Object pointer;
		DisplayWindow windowPointer;
		for (pointer = windows.iterator(); ((Iterator) pointer).hasNext(); windowPointer
				.disconnectChannel()) {
			windowPointer = (DisplayWindow) ((Iterator) pointer).next();
		}
	}

	public final DisplayWindow getSelectedWindow() {
		return (DisplayWindow) windows.get(selectedIndex);
	}

}
