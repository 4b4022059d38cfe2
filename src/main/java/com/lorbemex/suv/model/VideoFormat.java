/*
 * Mutable public fields; width and height are shorts, so at most 32767.
 */
package com.lorbemex.suv.model;

/**
 * Picture size and frame rate of a video stream.
 */
public final class VideoFormat
{
    public short width;
    public short height;
    public int frameRate;
}
