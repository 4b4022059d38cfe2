package com.lorbemex.render;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the maker's native GL renderer: a render frame is a handle, live until freed.
 */
public final class NativeGLRenderer
{
    private static final Set<Integer> FRAMES = ConcurrentHashMap.newKeySet();
    private static final AtomicInteger NEXT = new AtomicInteger();

    /**
     * A new render frame of the decoded picture.
     */
    public static int CreateYUVRenderFrame(int picture)
    {
        int handle = NEXT.incrementAndGet();
        FRAMES.add(handle);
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
}
