/*
 * Plain public fields with no checks, so any holder of an instance can change them.
 */
package com.lorbemex.suv.model;

/**
 * Audio stream settings shared by playback and capture.
 */
public final class AudioParams
{
    public int frameSize;
    public int frameInterval;
    public int bufferSize;
    public int sampleRate;
    public int bitsPerSample;
    public short codec;
}
