/*
 * Checks the activity's starting layout: four pager pages of one window each, numbered 1 to 4,
 * with the first page current. The first window is shown and framed with windowframe_b, while the
 * other windows use windowframe_g.
 */
package com.lorbemex.suv.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.TMT.ujet.suv.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class PlaybackActivityTest extends WindowTest
{
    @Test
    public void startShowsFourPagesOfOneNumberedWindowWithWindowOneSelected()
    {
        assertEquals(4, view.viewPager.getAdapter().getCount());
        assertEquals(0, view.viewPager.getCurrentItem());
        for (int i = 0; i < 4; i++)
        {
            DisplayWindow each = (DisplayWindow) view.windows.get(i);
            assertEquals(1, ((ViewGroup) view.pages.get(i)).getChildCount());
            assertEquals(String.valueOf(i + 1), text(each, 7));
            assertTrue(hasBackground(border(each), i == 0 ? R.drawable.windowframe_b : R.drawable.windowframe_g));
        }
        assertTrue(((DisplayWindow) view.windows.get(0)).getView().isShown());
        // The test fails on any log entry that carries a throwable, and it reports that entry's
        // message.
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            assertNull(item.msg, item.throwable);
    }
}
