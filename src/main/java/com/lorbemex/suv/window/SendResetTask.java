/*
 * Sets the window overlay's device text to empty; it reads window.overlay when it runs, not when
 * it is built.
 */
package com.lorbemex.suv.window;

/**
 * Clears the snapshot message. sendText posts it 500 ms after showing the message.
 */
final class SendResetTask implements Runnable
{
    final DisplayWindow window;

    SendResetTask(DisplayWindow window)
    {
        this.window = window;
    }

    @Override
    public final void run()
    {
        this.window.overlay.setDeviceText("");
    }
}
