/*
 * Pairs one audio buffer with its timestamp; the byte array is stored and returned as given,
 * without copying.
 */
package com.lorbemex.suv.model;

public final class AudioFrame
{
    private long timestamp;
    private byte[] data;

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
