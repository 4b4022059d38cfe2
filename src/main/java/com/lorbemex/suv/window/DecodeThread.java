/*
 * Owns one VideoDecoder, swapped in by setVideoParams, and a frame queue shared between producers
 * and the run loop. decodeFrame decodes on whatever thread calls it, while queueFrame wakes run,
 * which sleeps for each frame's timestamp gap before decoding it and reports onQueueDrained while
 * few frames remain. shutdown ends both paths: it clears running so no more callbacks fire,
 * empties the queue and interrupts any wait or sleep.
 */
package com.lorbemex.suv.window;

import android.graphics.Bitmap;

import com.lorbemex.decoder.DecoderCallback;
import com.lorbemex.decoder.VideoDecoder;
import com.lorbemex.suv.model.VideoFrame;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;

/**
 * A window's decoder. Live frames are decoded at once on the caller's thread; playback frames are
 * queued and decoded on this thread, spaced by their timestamps. Each decoded picture goes to the
 * callback.
 */
final class DecodeThread extends Thread
{
    /**
     * Below this many queued frames the callback is told the queue has drained.
     */
    static final int DRAINED_FRAMES = 30;
    private final DecoderCallback callback;
    private final LinkedList<VideoFrame> queue = new LinkedList<VideoFrame>();
    /**
     * Volatile so a decoder published by setVideoParams on one thread is seen by run and by
     * decodeFrame callers on others.
     */
    private volatile VideoDecoder decoder;
    private SnapshotRenderer snapshotRenderer;
    private volatile boolean running = true;

    DecodeThread(DecoderCallback callback)
    {
        super("DecodeThread");
        setDaemon(true);
        this.callback = callback;
    }

    final void setSnapshotRenderer(SnapshotRenderer renderer)
    {
        this.snapshotRenderer = renderer;
    }

    /**
     * Null until setVideoParams.
     */
    final VideoDecoder getDecoder()
    {
        return this.decoder;
    }

    final void setVideoParams(int width, int height, int codec)
    {
        VideoDecoder videoDecoder = new VideoDecoder(codec);
        videoDecoder.setWidth(width);
        videoDecoder.setHeight(height);
        // The decoder gets its size before it is published, so readers of the field never see it
        // without one.
        this.decoder = videoDecoder;
    }

    final void decodeFrame(VideoFrame frame)
    {
        // Read once into a local so a concurrent setVideoParams cannot swap the decoder mid-call.
        VideoDecoder videoDecoder = this.decoder;
        if (videoDecoder == null)
            return;
        int picture = videoDecoder.decode(frame.getData());
        // Zero means no picture came out; after shutdown nothing is reported.
        if (picture != 0 && this.running)
            this.callback.onFrameDecoded(picture);
    }

    /**
     * Returns the number of frames queued.
     */
    final int queueFrame(VideoFrame frame)
    {
        synchronized (this.queue)
        {
            this.queue.add(frame);
            this.queue.notify();
            return this.queue.size();
        }
    }

    @Override
    public final void run()
    {
        long lastTimestamp = 0;
        try
        {
            while (this.running)
            {
                VideoFrame frame;
                synchronized (this.queue)
                {
                    // The loop guards against spurious wake-ups; after shutdown the cleared queue
                    // makes poll return null and the loop ends.
                    while (this.running && this.queue.isEmpty())
                        this.queue.wait();
                    frame = this.queue.poll();
                }
                if (frame == null)
                    break;
                // With lastTimestamp starting at 0, a first frame at 400 sleeps 400 ms; 1000 then
                // 1040 sleeps 40 ms, while 1000 then 5000, or 1000 then 900, decodes at once.
                long gap = frame.getTimestamp() - lastTimestamp;
                lastTimestamp = frame.getTimestamp();
                // A gap of a second or more, or backwards, starts a new run of frames.
                if (gap > 0 && gap < 1000)
                    Thread.sleep(gap);
                decodeFrame(frame);
                int remaining;
                synchronized (this.queue)
                {
                    remaining = this.queue.size();
                }
                // Fires after every decoded frame while the queue stays short, not once per drain.
                if (remaining < DRAINED_FRAMES && this.running)
                    this.callback.onQueueDrained();
            }
        }
        catch (InterruptedException e)
        {
            // shutdown
        }
    }

    /**
     * Writes the current picture to path as a PNG image.
     */
    final void takeSnapshot(String path)
    {
        // With a null decoder capture keeps the renderer's earlier bitmap, so the file may hold an
        // older picture.
        this.snapshotRenderer.capture(this.decoder, 1);
        Bitmap bitmap = this.snapshotRenderer.getBitmap();
        if (bitmap == null)
            return;
        try (OutputStream out = new FileOutputStream(path))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    final void applyParam(String param)
    {
        VideoDecoder videoDecoder = this.decoder;
        if (videoDecoder != null)
            videoDecoder.applyParam(param);
    }

    /**
     * Stops the thread and drops queued frames.
     */
    final void shutdown()
    {
        this.running = false;
        synchronized (this.queue)
        {
            this.queue.clear();
        }
        // The interrupt breaks a wait or sleep in run, which then leaves through the
        // InterruptedException catch.
        interrupt();
    }
}
