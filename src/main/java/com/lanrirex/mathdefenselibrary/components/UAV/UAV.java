/*
 * UAV is the base for enemies that rise up the screen until they reach the city. The constructor
 * sizes the sprite, explosion and overlay rectangles from the subclass's bitmaps. The game loop
 * then calls update with the current time in milliseconds. update runs two independent timers: one
 * steps the animation and explosion frames every framePeriod, and one moves the UAV up by
 * MathHandler.SPEED every 50 ms while it is RUNNING and the game is not paused. On reaching the
 * city, the UAV damages it, starts exploding and advances the math problem. Its status then ends
 * at NULL.
 */
package com.lanrirex.mathdefenselibrary.components.UAV;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.lanrirex.mathdefenselibrary.GameActivity;
import com.lanrirex.mathdefenselibrary.components.GamePanel;
import com.lanrirex.mathdefenselibrary.components.GameThread;
import com.lanrirex.mathdefenselibrary.components.MathHandler;

public abstract class UAV {
    public enum STATUS {
        INQUEUE,
        RUNNING,
        EXPLODING,
        DESTROYED,
        NULL
    }

    public boolean playSound = false;
    public int currentFrame;
    public Rect sourceRect;
    public Rect destRect;

    /**
     * This is assigned first in the constructor because the subclasses' getBitmap indexes their
     * arrays with it before anything else is set.
     */
    protected int rand;
    private int spriteWidth;
    private int spriteHeight;
    /**
     * These are the milliseconds between frame steps, derived from getFps.
     */
    private int framePeriod;
    private int movePeriod;
    private long frameTicker;
    private long moveTicker;
    private DIRECTION direction;
    public STATUS status;
    /**
     * The constructor reuses these two offsets, first to center the explosion and then to center
     * the overlay.
     */
    private int horizOffset;
    private int vertOffset;
    public Rect explosionDestRect;
    public Rect animateSrcRect;
    public Rect animateDestRect;
    public int explodeFrame;
    public DIRECTION explodeDirection;

    public UAV(int rand, int x, int y) {
        this.rand = rand;
        currentFrame = 0;
        spriteWidth = getBitmap().getWidth();
        spriteHeight = getBitmap().getHeight();
        sourceRect = new Rect(0, 0, spriteWidth, spriteHeight);
        destRect = new Rect(x, y, spriteWidth + x, spriteHeight + y);
        // Integer division gives 100 ms for 10 fps and 50 ms for 20 fps. A getFps of 0 would throw
        // ArithmeticException.
        framePeriod = 1000 / getFps();
        movePeriod = 50;
        frameTicker = 0;
        moveTicker = 0;
        direction = DIRECTION.ASCENDING;
        status = STATUS.INQUEUE;
        explodeFrame = -1;
        explodeDirection = DIRECTION.ASCENDING;

        // This centers the explosion inside the sprite, treating right and bottom of explosionSrc
        // as its width and height. For example, a 120-wide sprite with an 80-wide explosion gives
        // an offset of 20, so the destination spans left+20 to right-20.
        horizOffset = (getBitmap().getWidth() - explosionSrc().right)/2;
        vertOffset = (getBitmap().getHeight() - explosionSrc().bottom)/2;
        explosionDestRect = new Rect(destRect.left+horizOffset, destRect.top+vertOffset,
                destRect.right-horizOffset, destRect.bottom-vertOffset);

        if (getAnimate() != null) {
            // Width is read from frame 0 and height from frame 1, so getAnimate must return at
            // least two bitmaps here.
            animateSrcRect = new Rect(0, 0, getAnimate()[0].getWidth(), getAnimate()[1].getHeight());
            horizOffset = (getBitmap().getWidth() - getAnimate()[0].getWidth())/2;
            vertOffset = (getBitmap().getHeight() - getAnimate()[0].getHeight())/2;
            vertOffset += getAnimateHeightAdjustment();
            animateDestRect = new Rect(destRect.left+horizOffset, destRect.top+vertOffset,
                    destRect.left+getAnimate()[0].getWidth()+horizOffset, destRect.top+getAnimate()[0].getHeight()+vertOffset);
        }
    }

    public void update(long gameTime, GameThread gameThread) {

        // frameTicker resets to the current time instead of adding framePeriod, so any lateness is
        // not caught up.
        if (gameTime > frameTicker + framePeriod){

            frameTicker = gameTime;

            if (getFrameCount() > 1) {

                if (isReversable()) {
                    //Step the frame back and forth
                    if (direction == DIRECTION.ASCENDING) {
                        currentFrame++ ;
                        // With 4 frames, the frame goes 0, 1, 2, 3, flips at 3, then goes 2, 1, 0
                        // and flips again.
                        if (currentFrame >= getFrameCount() - 1) {
                            direction = DIRECTION.DESCENDING;
                        }
                    } else {
                        currentFrame -- ;
                        if (currentFrame <= 0) {
                            direction = DIRECTION.ASCENDING;
                        }
                    }
                } else {
                    //Increment the frame
                    currentFrame++ ;
                    if (currentFrame >= getFrameCount()) {
                        currentFrame = 0;
                    }
                }
            }

            // The explosion frame goes from 0 at impact up to 3, where status becomes DESTROYED,
            // then back down. At -1 the status becomes NULL. DESTROYED keeps stepping so the
            // reverse half plays.
            if (status == STATUS.EXPLODING || status == STATUS.DESTROYED) {

                //Play the explosion forward, then backward
                if (explodeDirection == DIRECTION.ASCENDING) {
                    explodeFrame++;
                    if (explodeFrame == 3) {
                        explodeDirection = DIRECTION.DESCENDING;
                        status = STATUS.DESTROYED;
                    }
                } else {
                    explodeFrame--;
                    if (explodeFrame == -1) {
                        status = STATUS.NULL;
                    }
                }
            }
        }

        // moveTicker is reset only when the UAV actually moves. So after a pause, or while
        // INQUEUE, the first running tick moves it immediately.
        if (gameTime > moveTicker + movePeriod){

            if (!GameActivity.GAME_PAUSED) {

                if (status == STATUS.RUNNING) {

                    moveTicker = gameTime;

                    //update ascent of UAVs
                    destRect.top = destRect.top - MathHandler.SPEED;
                    // Bottom is recomputed from top so the rectangle keeps its height while it
                    // rises.
                    destRect.bottom = destRect.top + getBitmap().getHeight();

                    explosionDestRect.top = explosionDestRect.top - MathHandler.SPEED;
                    explosionDestRect.bottom = explosionDestRect.top + explosionSrc().bottom;

                    if (getAnimate() != null) {
                        animateDestRect.top = animateDestRect.top - MathHandler.SPEED;
                        animateDestRect.bottom = animateDestRect.top + animateSrcRect.bottom;
                    }

                    //UAV reached the city
                    if (destRect.top <= GamePanel.CITY_HEIGHT - 10) {
                        GamePanel.CITY_DAMAGE++;
                        status = STATUS.EXPLODING;
                        playSound = true;
                        // This sets the explosion frame from -1 to 0, so the explosion sequence
                        // starts on the next frame tick.
                        explodeFrame = 0;
                        MathHandler.incrementCurrentProblem();
                    }
                }
            }
        }
    }

    /**
     * The default keeps the overlay exactly centered; Copter and Fighter override it.
     */
    protected int getAnimateHeightAdjustment() {
        return 0;
    }

    public abstract Bitmap getBitmap();

    public abstract Bitmap[] getAnimate();

    protected abstract Rect explosionSrc();

    protected abstract int getFrameCount();

    protected abstract int getFps();

    protected abstract boolean isReversable();

    public abstract boolean isAnimateFirst();

    /**
     * This is shared by the frame ping-pong and the explosion playback to track which way the
     * frame index is moving.
     */
    public enum DIRECTION {
        ASCENDING,
        DESCENDING
    }
}
