/*
 * Common base for the window tests. Before each test it registers device 21 with four channels,
 * launches PlaybackActivity under Robolectric, and keeps its playback view and selected window;
 * after each test it closes every window. The static helpers advance the paused main looper, wait
 * on conditions, and read overlay views, log entries and the P2PClient session of a channel.
 * Anything posted to the main looper runs only when its clock is advanced, so tests must use idle
 * or await for it.
 */
package com.lorbemex.suv.window;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ankoclient.p2pclient.P2PClient;
import com.lorbemex.suv.device.ChannelInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The launcher activity with a recorder device of four channels held by the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WindowTest
{
    static final int DEVICE = 21;
    final ChannelInfo device = new ChannelInfo(DEVICE, "dvr", "");
    PlaybackActivity activity;
    MorePlayBackView view;
    DisplayWindow window;

    @Before
    public void startActivity()
    {
        // The device must be registered before the activity starts. P2PClient's device and session
        // tables are static, so they outlive each test.
        P2PClient.addDevice(DEVICE, 4);
        activity = Robolectric.setupActivity(PlaybackActivity.class);
        view = activity.getPlayBackView();
        window = view.getSelectedWindow();
    }

    /**
     * Closing every window releases its session from P2PClient's static list, so a later test's
     * client(channel) finds no leftover session.
     */
    @After
    public void closeWindows()
    {
        for (Object each : view.windows)
            ((DisplayWindow) each).closeConnection();
    }

    /** Runs the main looper's work for that much of its clock. */
    static void idle(long millis)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits up to 10 s of real time, feeding the main looper 40 ms of its clock at a time. */
    static void await(BooleanSupplier condition) throws InterruptedException
    {
        // Each pass gives 40 ms of looper clock, so a full wait covers 20 s of it. The final
        // assert fails the test if the condition still doesn't hold.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
        {
            idle(40);
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** An overlay text: 1 status, 2 channel, 3 device, 6 message, 7 window number. */
    static String text(DisplayWindow window, int id)
    {
        return ((TextView) window.getView().findViewById(id)).getText().toString();
    }

    boolean hasBackground(View view, int resource)
    {
        // Drawables from the same resource share a ConstantState, so equal states mean the view
        // shows that resource. A view with no background gives false.
        return view.getBackground() != null && view.getBackground().getConstantState()
                .equals(activity.getDrawable(resource).getConstantState());
    }

    static View border(DisplayWindow window)
    {
        // Returns the window frame, which is the first ImageView child that isn't the snapshot
        // image, or null if there is none.
        ViewGroup container = (ViewGroup) window.getView();
        for (int i = 0; i < container.getChildCount(); i++)
        {
            if (container.getChildAt(i) instanceof ImageView && container.getChildAt(i) != window.snapshotView)
                return container.getChildAt(i);
        }
        return null;
    }

    static String lastLog()
    {
        // Fails with an index error if the activity has logged nothing under its tag.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PlaybackActivity");
        return logs.get(logs.size() - 1).msg;
    }

    static P2PClient client(int channel)
    {
        // Returns null when no open session exists for that channel, as after closing.
        return P2PClient.session(DEVICE, channel);
    }
}
