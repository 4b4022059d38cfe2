package com.lorbemex.decoder;

import com.lorbemex.suv.model.AudioParams;

/**
 * Stand-in for the maker's audio player: it counts the frames it plays between open and close.
 */
public final class AudioThread
{
    public AudioParams params;
    private volatile boolean opened;
    private volatile boolean closed;
    private volatile int framesPlayed;

    public void open(AudioParams params)
    {
        this.params = params;
        this.opened = true;
    }

    public void play(byte[] data)
    {
        if (this.opened && !this.closed && this.params != null && data != null)
            this.framesPlayed++;
    }

    public void close()
    {
        this.closed = true;
    }

    public int getFramesPlayed()
    {
        return this.framesPlayed;
    }
}
