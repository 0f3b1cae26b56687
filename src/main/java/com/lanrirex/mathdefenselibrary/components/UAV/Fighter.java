/*
 * Fighter is a UAV whose body comes from mUavFighter by rand, with a fire overlay from
 * mUavFighterFire. Its four frames ping-pong 0, 1, 2, 3, 2, 1, 0 at 10 fps, or once every 100 ms.
 * fighterScale moves the overlay vertically from its centered spot, and isAnimateFirst reports
 * true.
 */
package com.lanrirex.mathdefenselibrary.components.UAV;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.lanrirex.mathdefenselibrary.components.ScaledResources;

public class Fighter extends UAV {

    public Fighter(int rand, int x, int y) {
        super(rand, x, y);
    }

    @Override
    public Bitmap getBitmap() {
        return ScaledResources.STATIC_RESOURCES.mUavFighter[rand];
    }

    @Override
    public Bitmap[] getAnimate() {
        return ScaledResources.STATIC_RESOURCES.mUavFighterFire;
    }

    @Override
    protected int getFrameCount() {
        return 4;
    }

    @Override
    protected int getFps() {
        return 10;
    }

    @Override
    protected boolean isReversable() {
        // True makes update step the frames back and forth instead of wrapping to 0.
        return true;
    }

    @Override
    public boolean isAnimateFirst() {
        return true;
    }

    @Override
    protected Rect explosionSrc() {
        return ScaledResources.STATIC_RESOURCES.explosionSrcRect;
    }

    @Override
    protected int getAnimateHeightAdjustment() {
        return ScaledResources.STATIC_RESOURCES.fighterScale;
    }
}
