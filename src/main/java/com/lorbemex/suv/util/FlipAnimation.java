/*
 * Each frame builds the view's matrix with a Camera: the angle is interpolated linearly, the view
 * is pushed along Z, turned, and then the pivot is moved to the given centre. The Camera is
 * created in initialize, so the animation must be initialized before its first frame, as Android
 * does when the animation starts on a view.
 */
package com.lorbemex.suv.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view in 3D about its centre, from fromDegrees to toDegrees. Direction 1 turns about the
 * Y axis, any other value about the X axis. With reverse the view moves away from 0 to depthZ,
 * otherwise it comes back from depthZ to 0.
 */
public final class FlipAnimation extends Animation
{
    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private final float depthZ;
    private final boolean reverse;
    private final int direction;
    private Camera camera;

    public FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
            float depthZ, boolean reverse, int direction)
    {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depthZ = depthZ;
        this.reverse = reverse;
        this.direction = direction;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight)
    {
        super.initialize(width, height, parentWidth, parentHeight);
        this.camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        // Linear in the interpolated time: from 0 to 90 degrees, time 0.5 gives 45.
        float degrees = this.fromDegrees + (this.toDegrees - this.fromDegrees) * interpolatedTime;
        Matrix matrix = t.getMatrix();
        // save and restore bracket the changes, so each frame starts from an untransformed camera.
        this.camera.save();
        this.camera.translate(0.0F, 0.0F, this.reverse ? this.depthZ * interpolatedTime
                : this.depthZ * (1.0F - interpolatedTime));
        if (this.direction == 1)
            this.camera.rotateY(degrees);
        else
            this.camera.rotateX(degrees);
        this.camera.getMatrix(matrix);
        this.camera.restore();
        // Moving the centre to the origin before the camera matrix and back after it makes the
        // turn pivot on the centre, not the top-left corner.
        matrix.preTranslate(-this.centerX, -this.centerY);
        matrix.postTranslate(this.centerX, this.centerY);
    }
}
