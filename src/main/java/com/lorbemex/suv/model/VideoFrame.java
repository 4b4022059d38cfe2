/*
 * Holds one coded frame's number, type, timestamp and bytes, filled through setters; the data
 * array is kept by reference, not copied.
 */
package com.lorbemex.suv.model;

/**
 * One coded video frame. Type 0 is a key frame and type 1 a delta frame, which needs the frame
 * before it.
 */
public final class VideoFrame
{
    private long frameNo;
    private int frameType;
    private long timestamp;
    private byte[] data;

    public long getFrameNo()
    {
        return this.frameNo;
    }

    public void setFrameNo(long frameNo)
    {
        this.frameNo = frameNo;
    }

    public void setFrameType(int frameType)
    {
        this.frameType = frameType;
    }

    /**
     * Only type 1 counts as delta, so type 0 and any other value give false.
     */
    public boolean isDeltaFrame()
    {
        return this.frameType == 1;
    }

    /**
     * Milliseconds.
     */
    public long getTimestamp()
    {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public byte[] getData()
    {
        return this.data;
    }

    public void setData(byte[] data)
    {
        this.data = data;
    }
}
