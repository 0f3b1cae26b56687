package com.lanrirex.mathdefenselibrary.components;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * The game loop: while running, each frame locks the surface's canvas, has the panel draw on it
 * and posts it. A frame with no canvas is skipped.
 */
public class GameThread extends Thread {

    private final SurfaceHolder mSurfaceHolder;
    private final GamePanel mGamePanel;
    private volatile boolean mRunning = false;

    public GameThread(SurfaceHolder surfaceHolder, GamePanel gamePanel) {
        mSurfaceHolder = surfaceHolder;
        mGamePanel = gamePanel;
    }

    public void setRunning(boolean running) {
        mRunning = running;
    }

    @Override
    public void run() {
        while(mRunning) {
            Canvas canvas = mSurfaceHolder.lockCanvas();
            if(canvas == null)
                continue;
            try {
                synchronized(mSurfaceHolder) {
                    mGamePanel.draw(canvas);
                }
            } finally {
                mSurfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
