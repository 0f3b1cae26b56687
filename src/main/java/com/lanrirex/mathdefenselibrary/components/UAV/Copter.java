/*
 * Copter is a UAV whose body sprite comes from mUavCopter by rand, with a blade overlay from
 * mUavCopterBlade drawn over it. The blade frames cycle forward 0, 1, 2, 0 at 20 fps, which gives
 * a 50 ms frame period. copterScale shifts the overlay vertically against the centered position
 * that the UAV constructor computes.
 */
package com.lanrirex.mathdefenselibrary.components.UAV;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.lanrirex.mathdefenselibrary.components.ScaledResources;

public class Copter extends UAV {

    public Copter(int rand, int x, int y) {
        super(rand, x, y);
    }

    @Override
    public Bitmap getBitmap() {
        return ScaledResources.STATIC_RESOURCES.mUavCopter[rand];
    }

    @Override
    public Bitmap[] getAnimate() {
        return ScaledResources.STATIC_RESOURCES.mUavCopterBlade;
    }

    @Override
    protected int getFrameCount() {
        return 3;
    }

    @Override
    protected int getFps() {
        return 20;
    }

    @Override
    protected boolean isReversable() {
        return false;
    }

    @Override
    public boolean isAnimateFirst() {
        return false;
    }

    @Override
    protected Rect explosionSrc() {
        return ScaledResources.STATIC_RESOURCES.explosionSrcRect;
    }

    @Override
    protected int getAnimateHeightAdjustment() {
        // The UAV constructor adds this to the overlay's vertical offset after centering.
        return ScaledResources.STATIC_RESOURCES.copterScale;
    }
}
