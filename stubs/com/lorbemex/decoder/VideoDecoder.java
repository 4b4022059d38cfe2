package com.lorbemex.decoder;

/**
 * Stand-in for the maker's native video decoder. Its one codec is the raw 8-bit luminance plane
 * of width x height that the stand-in recorder sends; it keeps the last picture decoded.
 */
public final class VideoDecoder
{
    public static final int DEFAULT_CODEC = 0;
    private final int codec;
    private int width;
    private int height;
    private byte[] picture;
    private int pictures;
    private String param;
    private int paramsApplied;

    public VideoDecoder(int codec)
    {
        this.codec = codec;
    }

    public synchronized int getWidth()
    {
        return this.width;
    }

    public synchronized void setWidth(int width)
    {
        this.width = width;
    }

    public synchronized int getHeight()
    {
        return this.height;
    }

    public synchronized void setHeight(int height)
    {
        this.height = height;
    }

    /**
     * Returns the handle of the decoded picture, or 0 when the data is not a picture of the set
     * size.
     */
    public synchronized int decode(byte[] data)
    {
        if (this.codec != DEFAULT_CODEC || data == null || data.length != this.width * this.height)
            return 0;
        this.picture = data;
        return ++this.pictures;
    }

    /**
     * The last picture decoded, width x height bytes, or null.
     */
    public synchronized byte[] getPicture()
    {
        return this.picture;
    }

    public synchronized void applyParam(String param)
    {
        this.param = param;
        this.paramsApplied++;
    }

    public synchronized String getParam()
    {
        return this.param;
    }

    public synchronized int getParamsApplied()
    {
        return this.paramsApplied;
    }
}
