package com.lorbemex.decoder;

/**
 * Stand-in for the maker's native decoder callback.
 */
public interface DecoderCallback
{
    /**
     * Called when fewer than 30 queued frames are left to decode.
     */
    int onQueueDrained();

    /**
     * Called with the handle of each decoded picture.
     */
    int onFrameDecoded(int picture);
}
