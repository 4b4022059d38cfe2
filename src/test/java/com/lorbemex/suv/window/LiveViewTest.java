/*
 * Drives one display window of the playback activity through live viewing of channel 2 on the sub
 * stream, then checks what the window shows, plays, saves and sends. Each test binds the selected
 * window with connect and then advances the main looper with idle or await, so that P2PClient's
 * posted frames, which come 40 ms of looper clock apart, reach the window. The asserts then read
 * overlay texts, decoder state, counters and the P2PClient session that client(channel) finds.
 * Real sleeps are used only where work runs on other threads, such as audio capture and decoding,
 * because the looper clock doesn't drive their progress.
 */
package com.lorbemex.suv.window;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.TMT.ujet.suv.R;
import com.ankoclient.p2pclient.FramePacket;
import com.ankoclient.p2pclient.P2PClient;
import com.lorbemex.decoder.AudioCapture;
import com.lorbemex.decoder.VideoDecoder;
import com.lorbemex.render.NativeGLRenderer;
import com.lorbemex.suv.device.ChannelInfo;
import com.lorbemex.suv.settings.DisplaySettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;

public class LiveViewTest extends WindowTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Binds channel 2 on stream type 1, the 352 by 288 sub stream, and runs 200 ms of looper
     * clock, which is enough for about five live frames at one every 40 ms.
     */
    private void startLive() throws InterruptedException
    {
        window.connect(device, 2, 1);
        idle(200);
    }

    @Test
    public void liveViewDrawsTheRecordersFrames() throws InterruptedException
    {
        window.connect(device, 2, 1);
        // The status text shows connecting at once. After the first frames it is cleared, the
        // device and channel labels are filled, and the window number label (id 7) is emptied
        // while the window is bound.
        assertEquals("connecting....", text(window, 1));
        idle(200);
        assertEquals("", text(window, 1));
        assertEquals("DEV:dvr", text(window, 3));
        assertEquals("CH:2-Sub", text(window, 2));
        assertEquals("", text(window, 7));
        // Frames drawn must keep rising and not only reach one, so the second await checks that
        // drawing goes on.
        await(() -> window.surfaceView.getFramesDrawn() > 0);
        int drawn = window.surfaceView.getFramesDrawn();
        await(() -> window.surfaceView.getFramesDrawn() > drawn);
    }

    @Test
    public void streamSwitchChangesPictureSizeAndLabel() throws InterruptedException
    {
        startLive();
        // Stream type 0 is the main stream, so the decoder must follow to 704 by 576 and the label
        // to Main; type 1 goes back to 352 by 288 and Sub.
        window.setStreamType(0);
        idle(200);
        assertEquals(P2PClient.width(0), window.player.getDecoder().getWidth());
        assertEquals(P2PClient.height(0), window.player.getDecoder().getHeight());
        assertEquals("CH:2-Main", text(window, 2));
        window.setStreamType(1);
        idle(200);
        assertEquals(P2PClient.width(1), window.player.getDecoder().getWidth());
        assertEquals("CH:2-Sub", text(window, 2));
    }

    @Test
    public void listenPlaysTheRecordersAudio() throws InterruptedException
    {
        startLive();
        // View id 4 is the microphone button, whose background follows the listen and talk state.
        View mic = window.getView().findViewById(4);
        window.toggleAudio();
        // 400 ms of looper clock is ten frame ticks, and each tick sends one audio frame while
        // audio is on, so requiring at least five played leaves room for startup.
        idle(400);
        assertTrue(client(2).audio);
        assertTrue(window.audioThread.getFramesPlayed() >= 5);
        assertTrue(hasBackground(mic, R.drawable.talking));
        // Turning audio off must take effect in the same call, without idling: the session flag
        // and the button background change at once.
        window.toggleAudio();
        assertFalse(window.isAudioOn());
        assertFalse(client(2).audio);
        assertTrue(hasBackground(mic, R.color.transparent));
    }

    @Test
    public void talkStartsAndStopsTalkCaptureAndListening() throws InterruptedException
    {
        startLive();
        // capturing is a shared count of active captures, so the test compares it with the value
        // before talking rather than with zero.
        int capturing = AudioCapture.capturing();
        window.toggleTalk();
        // Talking must also turn on listening, so the session has both flags set, and stopping
        // talk must clear both.
        assertTrue(client(2).talk);
        assertTrue(client(2).audio);
        assertEquals(capturing + 1, AudioCapture.capturing());
        assertTrue(hasBackground(window.getView().findViewById(4), R.drawable.toolbar_microphone_sel));
        int captured = AudioCapture.framesCaptured();
        // A real sleep with no looper idling shows that capture keeps producing frames on its own
        // thread.
        Thread.sleep(200);
        assertTrue(AudioCapture.framesCaptured() > captured);
        idle(400);
        assertTrue(window.audioThread.getFramesPlayed() >= 5);
        window.toggleTalk();
        assertFalse(client(2).talk);
        assertFalse(client(2).audio);
        assertEquals(capturing, AudioCapture.capturing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void snapshotShowsTheCurrentPicture() throws InterruptedException
    {
        startLive();
        // Waits for a decoded picture, then gives other threads 300 ms of real time before taking
        // the snapshot.
        await(() -> window.player.getDecoder().getPicture() != null);
        Thread.sleep(300);
        assertTrue(window.snapshot());
        assertEquals(View.VISIBLE, window.snapshotView.getVisibility());
        assertNotNull(window.snapshotView.getDrawable());
        Bitmap shown = window.snapshotRenderer.getBitmap();
        byte[] picture = window.player.getDecoder().getPicture();
        assertEquals(P2PClient.width(1), shown.getWidth());
        // The picture is an 8-bit luminance plane, so pixel (7, 5) of a 352-wide picture is byte 5
        // * 352 + 7 = 1767, read unsigned. The snapshot must show it as gray, with that value in
        // all three channels.
        int luma = picture[5 * shown.getWidth() + 7] & 0xff;
        assertEquals(Color.rgb(luma, luma, luma), shown.getPixel(7, 5));

        // Display mode 1 must make the snapshot take the surface view's size rather than the
        // picture's. clear() runs first so that the size checked comes from the second snapshot.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putInt(DisplaySettings.KEY_DISPLAY_MODE, 1).commit();
        window.snapshotRenderer.clear();
        assertTrue(window.snapshot());
        assertEquals(window.surfaceView.getWidth(), window.snapshotRenderer.getBitmap().getWidth());
        assertEquals(window.surfaceView.getHeight(), window.snapshotRenderer.getBitmap().getHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void snapshotToFileWritesThePictureAndReports() throws Exception
    {
        File file = new File(folder.getRoot(), "snap.png");
        window.connect(device, 2, 1);
        // A snapshot sent before any frame has arrived must fail, report SNAP FAILED in the
        // message label (id 6) and write no file.
        window.sendText(file.getPath());
        assertEquals("SNAP FAILED", text(window, 6));
        assertFalse(file.exists());
        idle(200);
        window.sendText(file.getPath());
        assertEquals("SNAP OK", text(window, 6));
        // The saved PNG is decoded back: it must have the sub stream's width, and pixel (3, 0)
        // must be the gray of byte 3 of the current picture.
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(file));
        assertEquals(P2PClient.width(1), saved.getWidth());
        int luma = window.player.getDecoder().getPicture()[3] & 0xff;
        assertEquals(Color.rgb(luma, luma, luma), saved.getPixel(3, 0));
        // The message must clear after 500 ms of looper clock.
        idle(500);
        assertEquals("", text(window, 6));
    }

    @Test
    public void recordAppendsEachLiveFrameUntilStopped() throws InterruptedException
    {
        File file = new File(folder.getRoot(), "rec");
        window.connect(device, 2, 1);
        // Recording can't start before the first frame. 40 ms of looper clock delivers one frame,
        // after which recording starts and view id 0 is shown.
        assertFalse(window.saveSnapshot(file.getPath()));
        idle(40);
        assertTrue(window.saveSnapshot(file.getPath()));
        assertEquals(View.VISIBLE, window.getView().findViewById(0).getVisibility());
        int first = window.frameCount;
        idle(400);
        // The expected size is 12 bytes, plus 12 bytes and one 352 by 288 plane (101376 bytes) for
        // each frame counted since recording began. For example, 10 frames give 12 + 10 * 101388 =
        // 1013892 bytes.
        long length = 12 + (window.frameCount - first) * (12L + P2PClient.width(1) * P2PClient.height(1));
        // Once resetOverlay stops recording, the frames that follow must not grow the file.
        window.resetOverlay();
        assertFalse(window.isRecordingEnabled());
        assertEquals(length, file.length());
        idle(200);
        assertEquals(length, file.length());
    }

    @Test
    public void controlReachesTheRecorderOnlyWhenBound() throws InterruptedException
    {
        startLive();
        assertTrue(window.sendControl(3, 5));
        assertArrayEquals(new int[] { 3, 5 }, client(2).controls.get(0));
        // windows.get(1) was never bound, so it must refuse the same control.
        assertFalse(((DisplayWindow) view.windows.get(1)).sendControl(3, 5));
    }

    @Test
    public void pauseShowsFramesInTheSnapshotImage() throws InterruptedException
    {
        startLive();
        // While paused, the surface view is hidden and frames go to the snapshot image instead;
        // unpausing swaps them back.
        window.setPaused(true);
        assertEquals(View.GONE, window.surfaceView.getVisibility());
        await(() -> window.snapshotView.getDrawable() != null);
        assertEquals(View.VISIBLE, window.snapshotView.getVisibility());
        window.setPaused(false);
        await(() -> window.surfaceView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, window.snapshotView.getVisibility());
    }

    @Test
    public void pendingParameterIsAppliedOnceAfterTheFirstFrame() throws InterruptedException
    {
        // This window gets a channel whose third field is fisheye=1, while a second window binds
        // channel 3 with an empty one. The parameter must reach this decoder exactly once, still
        // once after a further second, and never reach the other decoder.
        window.connect(new ChannelInfo(DEVICE, "dvr", "fisheye=1"), 2, 1);
        DisplayWindow other = (DisplayWindow) view.windows.get(1);
        other.connect(device, 3, 1);
        await(() -> window.player != null && window.player.getDecoder().getParamsApplied() > 0);
        Thread.sleep(1000);
        VideoDecoder decoder = window.player.getDecoder();
        assertEquals(1, decoder.getParamsApplied());
        assertEquals("fisheye=1", decoder.getParam());
        assertEquals(0, other.player.getDecoder().getParamsApplied());
    }

    @Test
    public void framesPerSecondAreReportedEveryFiveSeconds() throws Exception
    {
        startLive();
        idle(800);
        // fpsLabel is private to StatsOverlay, so the test reads it by reflection.
        Field label = StatsOverlay.class.getDeclaredField("fpsLabel");
        label.setAccessible(true);
        // The looper clock isn't fed during the real 5.2 s sleep, so no posted frame runs and the
        // count stays at counted; idle() then runs only work that is already due. The label must
        // show counted / 5 in integer division (26 frames give 5FPS), and the count must restart
        // at 0.
        int counted = window.frameCount;
        Thread.sleep(5200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(counted / 5 + "FPS", ((TextView) label.get(window.overlay)).getText().toString());
        assertEquals(0, window.frameCount);
    }

    @Test
    public void closeEndsThreadsFreesFramesAndFaultsUnbind() throws InterruptedException
    {
        startLive();
        await(() -> window.surfaceView.getFramesDrawn() > 0);
        // After closing, the decode thread must end within 1 s and every native frame must be
        // freed. The device label must clear, the window number must show again and the session
        // must be released, and no frame may be drawn in the next 200 ms.
        DecodeThread decoder = window.player;
        window.closeConnection();
        decoder.join(1000);
        assertFalse(decoder.isAlive());
        Thread.sleep(400);
        int drawn = window.surfaceView.getFramesDrawn();
        assertEquals(0, NativeGLRenderer.liveFrames());
        assertEquals("", text(window, 3));
        assertEquals("1", text(window, 7));
        assertNull(client(2));
        idle(200);
        assertEquals(drawn, window.surfaceView.getFramesDrawn());

        // Device 99 was never added, so P2PClient reports it disconnected. Channel 9 is beyond
        // device 21's four channels, so P2PClient sends event 7 for it. In both cases the window
        // must show UNCONNECT and stay unbound.
        window.connect(new ChannelInfo(99, "gone", ""), 1, 1);
        idle(40);
        assertEquals("UNCONNECT", text(window, 1));
        assertFalse(window.isConnected());
        window.connect(device, 9, 1);
        idle(40);
        assertEquals("UNCONNECT", text(window, 1));
        assertFalse(window.isConnected());
    }

    @Test
    public void deltaFrameAfterGapIsDroppedUntilKeyFrame()
    {
        window.connect(device, 2, 1);
        // Frame 3 never arrives. Delta frame 4 after the gap and delta frame 5 after it are
        // dropped, so lastFrameNo stays at 2 until key frame 6 (type 0) is taken.
        int[][] frames = { { 1, 0 }, { 2, 1 }, { 4, 1 }, { 5, 1 }, { 6, 0 } };
        long[] last = { 1, 2, 2, 2, 6 };
        for (int i = 0; i < frames.length; i++)
        {
            FramePacket packet = new FramePacket();
            packet.frame_no = frames[i][0];
            packet.frame_type = frames[i][1];
            packet.width = 4;
            packet.height = 2;
            packet.data = new byte[8];
            window.onFrame(packet);
            assertEquals(last[i], window.lastFrameNo);
        }
    }

    @Test
    public void fullFrameQueueDropsItsOldestFrame()
    {
        // Thirty-two decoded frames are pushed into a queue that holds 30. The last push must
        // evict the oldest entry and free one native frame, so the live count ends one below its
        // value just before that push.
        DecodeCallback callback = new DecodeCallback(window);
        for (int i = 0; i < 31; i++)
            callback.onFrameDecoded(i + 1);
        Object oldest = window.frameQueue.get(0);
        int live = NativeGLRenderer.liveFrames();
        callback.onFrameDecoded(99);
        assertEquals(30, window.frameQueue.size());
        assertFalse(window.frameQueue.contains(oldest));
        assertEquals(live - 1, NativeGLRenderer.liveFrames());
    }
}
