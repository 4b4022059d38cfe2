/*
 * Exercises playback through MorePlayBackView: binding channels to free windows, searching a day's
 * record map and playing recordings from a set time. play() binds channel 1 to the first free
 * window, which is the selected window held in window. It then sets a crop time and applies it,
 * which must start playback at that time on the P2PClient session. P2PClient sends playback frames
 * every 10 ms of looper clock, each 40 ms of recording later than the last. The tests then read
 * the window's record clock, its queue flag and the session's playbackFrom.
 */
package com.lorbemex.suv.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ankoclient.p2pclient.FramePacket;
import com.ankoclient.p2pclient.P2PClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class PlaybackTest extends WindowTest
{
    /** Two days ago 23:59:59, where the stand-in recorder holds recordings; playback runs past midnight. */
    private final Calendar start = Calendar.getInstance();

    /**
     * Moves start back two days and sets it to 23:59:59 with no milliseconds. The month is passed
     * plus 1 because Calendar counts months from 0. JUnit makes a new instance for each test, so
     * start is shifted only once per test.
     */
    private void play()
    {
        start.add(Calendar.DAY_OF_MONTH, -2);
        start.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        start.set(Calendar.MILLISECOND, 0);
        view.connectFirstFreeWindow(device, 1, activity);
        view.setCropRect(start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        view.applyCrop();
    }

    /**
     * Asks for the record map of channel 1 on the day that many days from today. idle(0) then runs
     * the callbacks already posted to the main looper.
     */
    private void search(int days)
    {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        view.playRecordings(device, new ArrayList<Object>(Collections.singletonList(1)), day.get(Calendar.YEAR),
                day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH), 10, 0);
        idle(0);
    }

    @Test
    public void bindTakesTheFirstFreeWindowAndShowsItsPage()
    {
        for (int i = 0; i < 4; i++)
        {
            // Each bind must take the next free window, turn the pager to that window's page and
            // label it. A fifth bind finds no free window and fails.
            assertTrue(view.connectFirstFreeWindow(device, i + 1, activity));
            assertEquals(i, view.viewPager.getCurrentItem());
            DisplayWindow bound = (DisplayWindow) view.windows.get(i);
            assertEquals("DEV:dvr", text(bound, 3));
            assertEquals("CH:" + (i + 1), text(bound, 2));
        }
        assertFalse(view.connectFirstFreeWindow(device, 1, activity));
    }

    @Test
    public void searchKeepsTheDaysRecordMapAndReportsIt()
    {
        view.connectFirstFreeWindow(device, 1, activity);
        search(-1);
        // Yesterday lies wholly before now, so all 1440 minutes are flagged 1. For tomorrow every
        // minute is still ahead, so the map is all zeros and the toast reads 1 -1 instead of 1 0.
        byte[] flags = window.getLastVideoData();
        assertEquals(1440, flags.length);
        for (byte flag : flags)
            assertEquals(1, flag);
        assertEquals("1 0", ShadowToast.getTextOfLatestToast());
        // Selecting window 0 must report the map it kept, logged with its 1440-byte length.
        view.selectWindow(0);
        assertTrue(lastLog().startsWith("onVideoData 1440 "));
        search(1);
        assertEquals("1 -1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playbackDecodesAtTheFramesPaceFromTheAskedTime() throws InterruptedException
    {
        long began = System.currentTimeMillis();
        play();
        idle(1000);
        await(() -> window.surfaceView.getFramesDrawn() >= 10);
        // Drawing ten frames must take at least 9 * 40 = 360 ms of real time. This shows drawing
        // is paced at 40 ms a frame, although frames arrive every 10 ms of looper clock.
        assertTrue(System.currentTimeMillis() - began >= 9 * 40);
        assertEquals(start.getTimeInMillis(), client(1).playbackFrom);
        // played is how far the record clock has moved from the asked time. It must exceed the
        // 1000 ms idled and stay under that plus 40 ms for each counted frame.
        long played = window.getRecordClock().getTimeInMillis() - start.getTimeInMillis();
        assertTrue(played > 1000 && played < 1000 + window.frameCount * 40);
    }

    @Test
    public void queueOver150StopsTransferAndUnder30AsksAgainFromTheClock() throws InterruptedException
    {
        play();
        // Frames arrive faster than they are drawn, so the queue grows past 150 and transfer
        // stops. Once the queue falls below 30, playback must be asked again from the record
        // clock, cut to whole seconds because startPlayback takes seconds.
        await(() -> window.recordLimitReached);
        assertFalse(client(1).isPlaying());
        long clock = window.getRecordClock().getTimeInMillis() / 1000 * 1000;
        await(() -> !window.recordLimitReached);
        Thread.sleep(100);
        assertTrue(client(1).isPlaying());
        assertEquals(clock, client(1).playbackFrom);
    }

    @Test
    public void stopAllEndsPlaybackAndFreesEveryWindow() throws InterruptedException
    {
        play();
        view.connectFirstFreeWindow(device, 2, activity);
        await(() -> window.player != null);
        DecodeThread decoder = window.player;
        // Stopping all windows must end the decode thread, release channel 1's session and clear
        // every window's binding and recording request. Afterwards the first free window, window 0
        // again, must take channel 3.
        view.stopAllWindows();
        decoder.join(1000);
        assertFalse(decoder.isAlive());
        assertNull(client(1));
        for (Object each : view.windows)
            assertFalse(((DisplayWindow) each).isConnected() || ((DisplayWindow) each).recordingRequested);
        assertTrue(view.connectFirstFreeWindow(device, 3, activity));
        assertEquals(3, window.getChannel());
    }

    @Test
    public void deviceLostWhilePlayingStopsTheCallbackAndClosesTheChannel()
    {
        play();
        idle(100);
        // removeDevice stops the session and posts event 7. idle(0) delivers it, after which the
        // activity's last log must be onStop and the window must be unbound.
        P2PClient.removeDevice(DEVICE);
        idle(0);
        assertEquals("onStop", lastLog());
        assertFalse(window.isConnected());
        assertNull(client(1));
    }

    @Test
    public void sixtySecondsOfPlayedTimeAskAgainFromTheClock()
    {
        play();
        // Packets are fed by hand, and play() hasn't idled, so no session frames have come in. The
        // first packet is a key frame at 100 s. At 130 and 159 s playbackFrom is unchanged, while
        // at 160 s, sixty seconds on, playback is asked again 60000 ms after start.
        int[] seconds = { 100, 130, 159, 160 };
        for (int i = 0; i < seconds.length; i++)
        {
            FramePacket packet = new FramePacket();
            packet.frame_no = i + 1;
            packet.frame_type = i == 0 ? 0 : 1;
            packet.ts_sec = seconds[i];
            packet.width = 4;
            packet.height = 2;
            packet.data = new byte[8];
            window.onFrame(packet);
            assertEquals(start.getTimeInMillis() + (i < 3 ? 0 : 60000), client(1).playbackFrom);
        }
        // The last log must end with the record clock as a Date string.
        assertTrue(lastLog().endsWith(" " + window.getRecordClock().getTime()));
    }
}
