package com.lorbemex.render;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the maker's GL surface: drawing a render frame records its picture, counts it and
 * frees the frame.
 */
public class BasicGLSurfaceView extends View
{
    private volatile boolean rendererReady;
    private volatile int framesDrawn;
    private volatile int shownPicture;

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
        {
            this.shownPicture = NativeGLRenderer.pictureOf(handle);
            this.framesDrawn++;
        }
        NativeGLRenderer.FreeYUVRenderFrame(handle);
    }

    public void clearFrame()
    {
        this.shownPicture = 0;
    }

    public int getFramesDrawn()
    {
        return this.framesDrawn;
    }

    /**
     * The picture handle last drawn, 0 after clearFrame.
     */
    public int getShownPicture()
    {
        return this.shownPicture;
    }
}
