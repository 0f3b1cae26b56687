/*
 * Ufo is a UAV whose body comes from mUavUfo by rand, with a lights overlay from mUavUfoLights.
 * The three light frames cycle 0, 1, 2, 0 at 10 fps, or every 100 ms. The overlay stays centered
 * with no height adjustment, and isAnimateFirst reports true.
 */
package com.lanrirex.mathdefenselibrary.components.UAV;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.lanrirex.mathdefenselibrary.components.ScaledResources;

public class Ufo extends UAV {

    public Ufo(int rand, int x, int y) {
        super(rand, x, y);
    }

    @Override
    public Bitmap getBitmap() {
        return ScaledResources.STATIC_RESOURCES.mUavUfo[rand];
    }

    @Override
    public Bitmap[] getAnimate() {
        return ScaledResources.STATIC_RESOURCES.mUavUfoLights;
    }

    @Override
    protected int getFrameCount() {
        return 3;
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
        return true;
    }

    @Override
    protected Rect explosionSrc() {
        return ScaledResources.STATIC_RESOURCES.explosionSrcRect;
    }
}
