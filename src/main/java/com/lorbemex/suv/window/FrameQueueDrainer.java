package com.lorbemex.suv.window;

import com.lorbemex.render.NativeGLRenderer;
import com.lorbemex.suv.model.VideoFormat;

final class FrameQueueDrainer implements Runnable
{
    final DisplayWindow window;

    FrameQueueDrainer(DisplayWindow window)
    {
        this.window = window;
    }

    @Override
    public final void run()
    {
        // Frames are taken from the head of the queue. An empty queue passes 0 to drawFrame.
        this.window.frameLoopRunning = true;
        do
        {
            int i;
            synchronized (this.window.frameQueue)
            {
                if (this.window.frameQueue.size() > 0)
                {
                    i = ((Integer) this.window.frameQueue.get(0)).intValue();
                    this.window.frameQueue.remove(0);
                }
                else
                {
                    i = 0;
                }
            }

            this.window.surfaceView.drawFrame(i);

            // the fuller the queue, the shorter the pause between frames
            try
            {
                // Sleep is (frame rate − queued) × 10 ms. For example, 30 with 5 queued sleeps 250
                // ms, and 30 or more queued do not sleep. A format cleared by closeConnection
                // counts as 0.
                VideoFormat format = this.window.videoFormat;
                int j = (format == null ? 0 : format.frameRate) - this.window.frameQueue.size();
                if (j > 0)
                    Thread.sleep(j * 10);
            }
            catch (InterruptedException localInterruptedException)
            {
                localInterruptedException.printStackTrace();
            }
        }
        while (this.window.frameLoopRunning);

        // Frames left after the loop ends are freed here so no native frame outlives the
        // connection.
        synchronized (this.window.frameQueue)
        {
            while (this.window.frameQueue.size() > 0)
            {
                NativeGLRenderer.FreeYUVRenderFrame(((Integer) this.window.frameQueue.get(0)).intValue());
                this.window.frameQueue.remove(0);
            }
        }
    }
}
