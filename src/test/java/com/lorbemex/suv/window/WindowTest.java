package com.lorbemex.suv.window;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ankoclient.p2pclient.P2PClient;
import com.lorbemex.suv.device.ChannelInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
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
        P2PClient.addDevice(DEVICE, 4);
        activity = Robolectric.setupActivity(PlaybackActivity.class);
        view = activity.getPlayBackView();
        window = view.getSelectedWindow();
    }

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

    /** Lets real time pass for the window's threads, running what they post. */
    static void sleep(long millis) throws InterruptedException
    {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 10 s of real time, feeding the main looper 40 ms of its clock at a time. */
    static void await(BooleanSupplier condition) throws InterruptedException
    {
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
        return view.getBackground() != null && view.getBackground().getConstantState()
                .equals(activity.getDrawable(resource).getConstantState());
    }

    static P2PClient client(int channel)
    {
        return P2PClient.session(DEVICE, channel);
    }
}
