package com.lorbemex.decoder;

import com.lorbemex.suv.model.AudioParams;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the maker's microphone capture: while capturing it takes one frame every frame
 * interval and counts it.
 */
public final class AudioCapture
{
    private static final AtomicInteger CAPTURING = new AtomicInteger();
    private static final AtomicInteger FRAMES_CAPTURED = new AtomicInteger();
    private Timer timer;

    /**
     * Captures running in the process.
     */
    public static int capturing()
    {
        return CAPTURING.get();
    }

    /**
     * Frames captured in the process.
     */
    public static int framesCaptured()
    {
        return FRAMES_CAPTURED.get();
    }

    public synchronized void startCapture(AudioParams params)
    {
        if (this.timer != null)
            return;
        this.timer = new Timer(true);
        this.timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                FRAMES_CAPTURED.incrementAndGet();
            }
        }, params.frameInterval, params.frameInterval);
        CAPTURING.incrementAndGet();
    }

    public synchronized void stopCapture()
    {
        if (this.timer == null)
            return;
        this.timer.cancel();
        this.timer = null;
        CAPTURING.decrementAndGet();
    }
}
