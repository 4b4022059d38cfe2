/*
 * Starts with a new VideoFormat, which callers may fill or replace.
 */
package com.lorbemex.suv.model;

public final class VideoFormatHolder
{
    public VideoFormat format = new VideoFormat();
}
