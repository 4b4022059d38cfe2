/*
 * Runs one capture of the window's current decoder frame on the executor thread, so captureFrame
 * can wait for it.
 */
package com.lorbemex.suv.window;

final class CaptureTask implements Runnable
{
    final DisplayWindow window;
    private final int mode;

    CaptureTask(DisplayWindow window, int mode)
    {
        this.window = window;
        this.mode = mode;
    }

    @Override
    public final void run()
    {
        this.window.snapshotRenderer.capture(this.window.player.getDecoder(), this.mode);
    }
}
