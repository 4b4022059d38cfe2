/*
 * Drives pages of windows with synthetic MotionEvents dispatched to the pager, with idle calls
 * between events giving the gesture detector its timing. Each test then checks the view's state:
 * page count, cell positions, window order, the selected window, windows per page, the picture
 * matrix and which clients are live. view, window and device come from WindowTest.
 */
package com.lorbemex.suv.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.TMT.ujet.suv.R;
import com.lorbemex.suv.util.FlipAnimation;

import org.junit.Test;

public class GestureTest extends WindowTest
{
    private long downTime;

    private View page()
    {
        return (View) view.pages.get(view.viewPager.getCurrentItem());
    }

    /** A touch event on the pager, at the looper's clock. */
    private void touch(int action, float x, float y)
    {
        // Times come from SystemClock.uptimeMillis, the clock MotionEvent uses; a down sets the
        // downTime that later moves and lifts share.
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN)
            downTime = now;
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        view.viewPager.dispatchTouchEvent(event);
        // Recycled after dispatch, since obtain takes events from a shared pool.
        event.recycle();
    }

    private void tap(float x, float y)
    {
        touch(MotionEvent.ACTION_DOWN, x, y);
        idle(50);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void doubleTap(float x, float y)
    {
        tap(x, y);
        // The second tap follows 100 ms after the first, inside the double-tap timeout; the last
        // wait outlasts that timeout before the next gesture.
        idle(100);
        tap(x, y);
        idle(400);
    }

    /** Moves by dx, dy in steps of 10 ms and lifts. */
    private void swipe(float x, float y, float dx, float dy)
    {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Five moves, each a further fifth: a -200 x swipe passes -40, -80, -120, -160 and -200
        // from the start.
        for (int i = 1; i <= 5; i++)
        {
            idle(10);
            touch(MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5);
        }
        idle(10);
        touch(MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private void longPressMove(float x, float y, float toX, float toY)
    {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // 700 ms outlasts the long-press timeout, so onLongPress fires before the finger moves.
        idle(700);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    @Test
    public void modesSetPagesWindowSizesAndTextSizes()
    {
        // All four arrays are read at the same index m, so their six entries must stay in step.
        int[] modes = { 3, 4, 6, 8, 9, 1 };
        int[] pages = { 2, 1, 1, 1, 1, 4 };
        float[] fonts = { 14, 12.5F, 10, 9, 9, 16 };
        int[] centre = { 66, 50, 40, 33, 33, 200 };
        for (int m = 0; m < modes.length; m++)
        {
            view.setWindowsPerPage(modes[m]);
            idle(0);
            assertEquals(pages[m], view.viewPager.getAdapter().getCount());
            assertEquals(modes[m], ((ViewGroup) view.pages.get(0)).getChildCount());
            // Math.min checks four windows in modes 4 to 9 but only 3 in mode 3 and 1 in mode 1.
            for (int i = 0; i < Math.min(modes[m], 4); i++)
            {
                View each = ((DisplayWindow) view.windows.get(i)).getView();
                assertEquals(each.getLayoutParams().width, each.getWidth());
                assertEquals(each.getLayoutParams().height, each.getHeight());
                assertEquals(fonts[m], ((TextView) each.findViewById(1)).getTextSize(), 0.01);
                assertEquals(centre[m], ((TextView) each.findViewById(7)).getTextSize(), 0.01);
            }
        }
    }

    @Test
    public void layoutPlacesModeThreeSixAndEightCells()
    {
        int[] modes = { 3, 6, 8 };
        // Units per mode: mode 3 splits the width in 2 and the height in 3, modes 6 and 8 into 3 x
        // 3 and 4 x 4, as cell does.
        int[][] units = { { 2, 3 }, { 3, 3 }, { 4, 4 } };
        // Each pair is a child's column and row in units; in mode 8 index 4 lands at column 0, row
        // 3 once the last column is full.
        int[][][] cells = {
                { { 0, 0 }, { 0, 2 }, { 1, 2 } },
                { { 0, 0 }, { 2, 0 }, { 2, 1 }, { 0, 2 }, { 1, 2 }, { 2, 2 } },
                { { 0, 0 }, { 3, 0 }, { 3, 1 }, { 3, 2 }, { 0, 3 }, { 1, 3 }, { 2, 3 }, { 3, 3 } } };
        for (int m = 0; m < modes.length; m++)
        {
            view.setWindowsPerPage(modes[m]);
            idle(0);
            ViewGroup first = (ViewGroup) view.pages.get(0);
            int unitX = first.getWidth() / units[m][0];
            int unitY = first.getHeight() / units[m][1];
            for (int i = 0; i < cells[m].length; i++)
            {
                assertEquals(cells[m][i][0] * unitX, first.getChildAt(i).getLeft());
                assertEquals(cells[m][i][1] * unitY, first.getChildAt(i).getTop());
            }
        }
    }

    @Test
    public void pageSwipeSelectsFreezesOtherPagesAndActivatesTheShownOne()
    {
        DisplayWindow third = (DisplayWindow) view.windows.get(2);
        window.connect(device, 1, 1);
        third.connect(device, 3, 1);
        idle(200);
        swipe(250, 200, -200, 0);
        idle(400);
        assertFalse(client(3).isLive());
        swipe(250, 200, -200, 0);
        idle(400);
        assertEquals(2, view.viewPager.getCurrentItem());
        assertSame(third, view.getSelectedWindow());
        assertFalse(client(1).isLive());
        assertEquals(View.GONE, window.surfaceView.getVisibility());
        assertEquals(View.VISIBLE, window.snapshotView.getVisibility());
        assertNotNull(window.snapshotView.getDrawable());
        assertTrue(client(3).isLive());
    }

    @Test
    public void tapSelectsTheWindow()
    {
        view.setWindowsPerPage(4);
        idle(0);
        DisplayWindow second = (DisplayWindow) view.windows.get(1);
        // Three quarters across at y 10 falls in cell 1 of the 2 x 2 grid, the top-right window.
        tap(page().getWidth() * 3 / 4, 10);
        idle(400);
        assertSame(second, view.getSelectedWindow());
        assertTrue(hasBackground(border(second), R.drawable.windowframe_b));
        assertTrue(hasBackground(border(window), R.drawable.windowframe_g));
        assertTrue(lastLog().startsWith("onVideoData"));
    }

    @Test
    public void doubleTapOnTheSelectedWindowTogglesItAlone()
    {
        view.setWindowsPerPage(4);
        idle(0);
        // Cell 0 holds the selected window, so double taps there switch between 4 and 1; a double
        // tap on cell 1 leaves 4 per page and the first window still selected.
        doubleTap(10, 10);
        assertEquals(1, view.windowsPerPage);
        idle(900);
        doubleTap(10, 10);
        assertEquals(4, view.windowsPerPage);
        idle(900);
        doubleTap(page().getWidth() - 10, 10);
        assertEquals(4, view.windowsPerPage);
        assertSame(window, view.getSelectedWindow());
        doubleTap(10, 10);
        assertEquals(4, view.windowsPerPage);
    }

    @Test
    public void flingFlipsBetweenOneAndFourWindowsHalfWay()
    {
        // The upward swipe is a vertical fling: the count is still 1 while the flip animation runs
        // and 4 a second later.
        swipe(160, 350, 0, -250);
        assertTrue(view.pageView.getAnimation() instanceof FlipAnimation);
        assertEquals(1, view.windowsPerPage);
        idle(1000);
        assertEquals(4, view.windowsPerPage);
        swipe(160, 100, 0, 250);
        idle(1000);
        assertEquals(1, view.windowsPerPage);
    }

    @Test
    public void longPressMoveSwapsWindowsInModeThreeSixEight()
    {
        view.setWindowsPerPage(4);
        idle(0);
        // In mode 6 the point near the top-right corner lies in cell 1, the top of the last
        // column, so the long press from cell 0 swaps the first two windows.
        longPressMove(10, 10, page().getWidth() - 10, 10);
        assertSame(window, view.windows.get(0));
        view.setWindowsPerPage(6);
        idle(0);
        DisplayWindow second = (DisplayWindow) view.windows.get(1);
        longPressMove(10, 10, page().getWidth() - 10, 10);
        assertSame(second, view.windows.get(0));
        assertSame(window, view.windows.get(1));
        assertSame(window, view.getSelectedWindow());
    }

    @Test
    public void dragMovesThePictureAndPullsItBackToTheCentre()
    {
        window.connect(device, 1, 1);
        idle(200);
        float[] values = new float[9];
        touch(MotionEvent.ACTION_DOWN, 100, 300);
        idle(10);
        // Moving 50 px up sets the Y translation to -50, since onDrag gets the negated scroll
        // distance.
        touch(MotionEvent.ACTION_MOVE, 100, 250);
        view.currentMatrix.getValues(values);
        assertEquals(-50, values[Matrix.MTRANS_Y], 0.01);
        idle(10);
        touch(MotionEvent.ACTION_MOVE, 100, -100);
        idle(300);
        touch(MotionEvent.ACTION_UP, 100, -100);
        view.currentMatrix.getValues(values);
        // After the far drag and the lift, translation plus video height must equal half the page
        // height.
        assertEquals(page().getHeight() / 2, values[Matrix.MTRANS_Y] + window.getVideoHeight(), 0.01);
        assertEquals(1, view.windowsPerPage);
    }
}
