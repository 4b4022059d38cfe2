/*
 * Receives decoder callbacks for one DisplayWindow and works directly on that window's
 * package-private fields. onFrameDecoded turns each decoded picture into a native render frame and
 * appends its integer handle to the window's frameQueue. It holds the Vector's own lock while
 * doing so, the same lock FrameQueueDrainer and closeConnection take, so a size check and the
 * remove that follows it cannot interleave with them. onQueueDrained pairs with
 * DisplayWindow.onFrame, which sets recordLimitReached and stops playback when the decoder's queue
 * grows too long.
 */
package com.lorbemex.suv.window;

import android.util.Log;

import com.lorbemex.render.NativeGLRenderer;

import java.util.Calendar;

final class DecodeCallback
        implements com.lorbemex.decoder.DecoderCallback
{
    final DisplayWindow window;

    DecodeCallback(DisplayWindow window)
    {
        this.window = window;
    }

    /**
     * Called by the decoder when its queue has drained. If the queue limit stopped playback,
     * playback resumes from the playback clock's date and time.
     */
    @Override
    public final int onQueueDrained()
    {
        if (this.window.recordLimitReached)
        {
            // Clearing the flag first lets onFrame stop playback again the next time the queue
            // passes recordFrameLimit.
            this.window.recordLimitReached = false;

            System.out.println(window.device.getName() + "  " + window.channel + "低于30，开始传输录像"
                    + window.recordClock.get(Calendar.MINUTE) + "  "
                    + window.recordClock.get(Calendar.SECOND));

            // Calendar.MONTH is zero-based, so adding 1 gives back the 1–12 month that
            // setRecordTime took. onFrame has advanced recordClock frame by frame, so playback
            // resumes near the last queued frame.
            this.window.connection.startPlayback(this.window.recordClock.get(Calendar.YEAR),
                    this.window.recordClock.get(Calendar.MONTH) + 1,
                    this.window.recordClock.get(Calendar.DAY_OF_MONTH),
                    this.window.recordClock.get(Calendar.HOUR_OF_DAY),
                    this.window.recordClock.get(Calendar.MINUTE),
                    this.window.recordClock.get(Calendar.SECOND));
        }
        return 0;
    }

    @Override
    public final int onFrameDecoded(int picture)
    {
        synchronized (this.window.frameQueue)
        {
            // when the queue is full the oldest frame is dropped instead of queueing the new one
            if (this.window.frameQueue.size() > 30)
            {
                NativeGLRenderer.FreeYUVRenderFrame(((Integer) this.window.frameQueue.get(0))
                        .intValue());
                Log.e("DisplayWindow",
                        new StringBuilder(String.valueOf(this.window.channel)).append(" mFrameQueue overflow ").append(this.window.frameQueue.size())
                                .toString());

                this.window.frameQueue.remove(0);
            }
            else
            {
                // The queue owns each handle from here on; whoever removes it without drawing it
                // must free it, as closeConnection and the drainer's exit loop do.
                int i = NativeGLRenderer.CreateYUVRenderFrame(picture);
                this.window.frameQueue.add(Integer.valueOf(i));
            }
            return 0;
        }
    }
}
