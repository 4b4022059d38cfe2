/*
 * DisplayWindow calls this when its connection drops or onEvent closes it.
 */
package com.lorbemex.suv.window;

public interface WindowCallback
{
    void onWindowClosed(DisplayWindow window);
}
