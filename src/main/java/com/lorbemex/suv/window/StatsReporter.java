package com.lorbemex.suv.window;

/**
 * Reports frames per second as the frame count divided by 5, e.g. 125 gives 25, then restarts the
 * count.
 */
final class StatsReporter implements Runnable
{
    final DisplayWindow window;

    StatsReporter(DisplayWindow paramDisplayWindow)
    {
        this.window = paramDisplayWindow;
    }

    @Override
    public final void run()
    {
        if (this.window.overlay != null)
        {
            StatsOverlay localStatsOverlay = this.window.overlay;
            int i = this.window.frameCount / 5;
            localStatsOverlay.setFps(i);
            this.window.frameCount = 0;
        }
    }
}
