package com.lorbemex.render;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the maker's native GL renderer: a render frame is a handle to a decoded picture,
 * live until freed.
 */
public final class NativeGLRenderer
{
    private static final Map<Integer, Integer> FRAMES = new ConcurrentHashMap<Integer, Integer>();
    private static final AtomicInteger NEXT = new AtomicInteger();

    public static int CreateYUVRenderFrame(int picture)
    {
        int handle = NEXT.incrementAndGet();
        FRAMES.put(handle, picture);
        return handle;
    }

    public static void FreeYUVRenderFrame(int handle)
    {
        FRAMES.remove(handle);
    }

    /**
     * Render frames created and not yet freed.
     */
    public static int liveFrames()
    {
        return FRAMES.size();
    }

    /**
     * The picture a live render frame shows, or 0.
     */
    static int pictureOf(int handle)
    {
        Integer picture = FRAMES.get(handle);
        return picture == null ? 0 : picture;
    }
}
