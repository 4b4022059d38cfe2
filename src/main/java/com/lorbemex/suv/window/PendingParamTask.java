/*
 * Applies a window's pending channel parameter after a 900 ms pause, reading the window's device
 * and player fields when it runs, not when it is built.
 */
package com.lorbemex.suv.window;

final class PendingParamTask implements Runnable
{
    final DisplayWindow window;

    PendingParamTask(DisplayWindow window)
    {
        this.window = window;
    }

    @Override
    public final void run()
    {
        // Cleared before the wait, so further frames do not queue another task for the same
        // parameter.
        this.window.device.setPending(false);
        try
        {
            // An interrupt only prints the trace and cuts the pause short; the task still goes on.
            Thread.sleep(900L);
        }
        catch (InterruptedException localInterruptedException)
        {
            localInterruptedException.printStackTrace();
        }

        if (this.window.player == null)
        {
            // If the decoder thread is gone after 900 ms, the parameter is marked pending again so
            // a later size change retries it.
            if (this.window.device != null)
                this.window.device.setPending(true);
        }
        else
        {
            String str = this.window.device.getPendingParam();
            if ((str != null) && (!str.equals("")))
            {
                // Runs only for a non-empty parameter, and the view size is refreshed before the
                // player gets it.
                this.window.updateViewSize();
                this.window.player.applyParam(str);
            }
        }
    }
}
