package com.lorbemex.render;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the maker's GL surface: drawing a render frame counts it and frees the frame.
 */
public class BasicGLSurfaceView extends View
{
    private volatile boolean rendererReady;
    private volatile int framesDrawn;

    public BasicGLSurfaceView(Context context)
    {
        super(context);
    }

    public void initRenderer()
    {
        this.rendererReady = true;
    }

    /**
     * Handle 0 draws nothing.
     */
    public void drawFrame(int handle)
    {
        if (handle == 0)
            return;
        if (this.rendererReady)
            this.framesDrawn++;
        NativeGLRenderer.FreeYUVRenderFrame(handle);
    }

    /**
     * The stand-in keeps no picture between frames, so there is nothing to clear.
     */
    public void clearFrame()
    {
    }

    public int getFramesDrawn()
    {
        return this.framesDrawn;
    }
}
