/*
 * Bomber is a UAV with a single static sprite picked from mUavBomber by rand and no overlay
 * animation. With one frame, update never changes currentFrame. The 10 fps rate still sets a 100
 * ms tick that paces the explosion frames.
 */
package com.lanrirex.mathdefenselibrary.components.UAV;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.lanrirex.mathdefenselibrary.components.ScaledResources;

public class Bomber extends UAV {

    public Bomber(int rand, int x, int y) {
        super(rand, x, y);
    }

    @Override
    public Bitmap getBitmap() {
        return ScaledResources.STATIC_RESOURCES.mUavBomber[rand];
    }

    @Override
    public Bitmap[] getAnimate() {
        // A null return makes the UAV constructor skip animateSrcRect and animateDestRect, and
        // makes update skip moving them.
        return null;
    }

    @Override
    protected int getFrameCount() {
        return 1;
    }

    @Override
    protected int getFps() {
        return 10;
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
}
