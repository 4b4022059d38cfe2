/*
 * Two separate jobs share this class. capture takes the decoder's width, height and picture under
 * the decoder's monitor, turns each byte into a grey pixel and keeps the Bitmap, scaled to the
 * view in display mode 1, for getBitmap. Recording writes a big-endian DataOutputStream through
 * synchronized startRecord, writeRecordFrame and stopRecord, and a new start first closes any open
 * file.
 */
package com.lorbemex.suv.window;

import android.content.Context;
import android.graphics.Bitmap;

import com.lorbemex.decoder.VideoDecoder;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Turns the decoder's current picture into a Bitmap for a window, and records the window's coded
 * frames to a file: width, height and frame rate, then per frame its timestamp in ms, its length
 * and its data.
 */
final class SnapshotRenderer
{
    private int displayMode;
    private int viewWidth;
    private int viewHeight;
    /**
     * Volatile so a bitmap set by capture is seen by readers on other threads.
     */
    private volatile Bitmap bitmap;
    private DataOutputStream record;

    /**
     * The context is the window's; the renderer needs nothing from it.
     */
    SnapshotRenderer(Context context)
    {
    }

    /**
     * Display mode 1 scales captures to the window size.
     */
    final void setDisplaySize(int mode, int width, int height)
    {
        this.displayMode = mode;
        this.viewWidth = width;
        this.viewHeight = height;
    }

    /**
     * Keeps nothing new while the decoder has no picture. The mode is the window's capture mode.
     */
    final void capture(VideoDecoder decoder, int mode)
    {
        if (decoder == null)
            return;
        int width;
        int height;
        byte[] picture;
        // Read together under the decoder's monitor so the size and the picture are taken as one
        // set.
        synchronized (decoder)
        {
            width = decoder.getWidth();
            height = decoder.getHeight();
            picture = decoder.getPicture();
        }
        // One byte per pixel is required: a 320 x 240 picture needs exactly 76800 bytes, and any
        // other length leaves the previous bitmap in place.
        if (picture == null || picture.length != width * height)
            return;
        int[] colors = new int[picture.length];
        for (int i = 0; i < colors.length; i++)
        {
            int luma = picture[i] & 0xff;
            // The byte is masked to 0-255 and copied into red, green and blue at full alpha, so
            // 0x80 becomes 0xFF808080.
            colors[i] = 0xff000000 | luma << 16 | luma << 8 | luma;
        }
        Bitmap image = Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
        // Without a positive view size the picture keeps its own size even in mode 1.
        if (this.displayMode == 1 && this.viewWidth > 0 && this.viewHeight > 0)
            image = Bitmap.createScaledBitmap(image, this.viewWidth, this.viewHeight, true);
        this.bitmap = image;
    }

    final boolean hasImage()
    {
        return this.bitmap != null;
    }

    final Bitmap getBitmap()
    {
        return this.bitmap;
    }

    final void clear()
    {
        this.bitmap = null;
    }

    /**
     * Returns 0 once the file is open, -1 when it can't be opened.
     */
    final synchronized int startRecord(String path, int width, int height, int frameRate)
    {
        // Closes any file still open, so a second start never leaves a stream behind.
        stopRecord();
        try
        {
            this.record = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)));
            this.record.writeInt(width);
            this.record.writeInt(height);
            this.record.writeInt(frameRate);
            return 0;
        }
        catch (IOException e)
        {
            // record stays null on failure, so later writeRecordFrame calls are ignored.
            this.record = null;
            return -1;
        }
    }

    final synchronized void writeRecordFrame(byte[] data, long timestamp)
    {
        if (this.record == null)
            return;
        try
        {
            this.record.writeLong(timestamp);
            // Each frame takes 8 + 4 + n bytes: a 1000-byte frame adds 1012.
            this.record.writeInt(data.length);
            this.record.write(data);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    final synchronized void stopRecord()
    {
        if (this.record == null)
            return;
        try
        {
            this.record.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // Cleared even when close fails, so the next start opens a new file.
        this.record = null;
    }
}
