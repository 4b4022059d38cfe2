/*
 * Runs every 5 s from DisplayWindow's timer; it shows frameCount / 5 as fps, so 62 frames gives
 * 12, then resets the count.
 */
package com.lorbemex.suv.window;

final class StatsReporter implements Runnable
{
    final DisplayWindow window;

    StatsReporter(DisplayWindow window)
    {
        this.window = window;
    }

    @Override
    public final void run()
    {
        if (this.window.overlay != null)
        {
            this.window.overlay.setFps(this.window.frameCount / 5);
            this.window.frameCount = 0;
        }
    }
}
