/*
 * Runs the game screen as a SurfaceView that owns a static GameThread, starting it when the
 * surface appears and stopping and joining it when the surface goes away. The first call to draw
 * builds one enemy per problem into MathHandler.mRobots, so the MathHandler problem list must
 * already exist. Each later frame paints the background, the city and its damaged wall, and a
 * short wireless animation. It then releases the next enemy, draws and updates every released
 * enemy with explosion sounds, and ends the game through onEndGame. Robot i and problem i share an
 * index, and MathHandler resets mWirelessCtr to 0 on a correct answer.
 */
package com.lanrirex.mathdefenselibrary.components;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lanrirex.mathdefenselibrary.CongratsActivity;
import com.lanrirex.mathdefenselibrary.GameActivity;
import com.lanrirex.mathdefenselibrary.HighScoreActivity;
import com.lanrirex.mathdefenselibrary.MathDefense;
import com.lanrirex.mathdefenselibrary.components.UAV.Bomber;
import com.lanrirex.mathdefenselibrary.components.UAV.Copter;
import com.lanrirex.mathdefenselibrary.components.UAV.Fighter;
import com.lanrirex.mathdefenselibrary.components.UAV.UAV;
import com.lanrirex.mathdefenselibrary.components.UAV.Ufo;

import java.io.IOException;
import java.util.Random;

public class GamePanel extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Shared by every panel; surfaceDestroyed sets it to null, and surfaceCreated or createThread
     * builds a new one.
     */
    public static GameThread mGameThread;

    /**
     * City definition
     */
    public static int CITY_DAMAGE = 0;

    public Canvas canvas;

    private Context context;

    private boolean mInitialized = false;

    /**
     * Time in milliseconds of the last enemy release, compared with mTimeBetweenReleases to pace
     * releases.
     */
    private long mReleaseTheHounds;
    /**
     * Number of enemies already set RUNNING, which is also the index of the next one to release.
     */
    private int mNumReleased;
    /**
     * Current wireless frame; 4 hides the animation, and 0 restarts it.
     */
    public static int mWirelessCtr = 4;
    private long mWirelessTime;
    public static int CITY_HEIGHT;
    /**
     * Cycles 1, 2, 3 to pick which of the three explosion players sounds next.
     */
    private int explosion = 1;

    private int mTimeBetweenReleases;

    public GamePanel(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        getHolder().addCallback(this);

        this.context = context;

        // Waits longer at lower speeds: SPEED 1 gives (6-1)*1000 = 5000 ms between releases, and
        // SPEED 5 gives 1000 ms.
        mTimeBetweenReleases = (6 - MathHandler.SPEED) * 1000;

        createThread();

        setFocusable(true);
    }

    public boolean hasThread() {
        return (mGameThread != null);
    }

    public void createThread() {
        mGameThread = new GameThread(getHolder(), this);
    }

    public void surfaceChanged(SurfaceHolder holder, int frmt, int w, int h) {}

    public void surfaceCreated(SurfaceHolder holder) {
        if(mGameThread == null)
            createThread();
        // Thread.start throws IllegalThreadStateException on a thread that was already started;
        // that case is ignored and the existing thread is left as it is.
        try {
            mGameThread.setRunning(true);
            mGameThread.start();
        } catch(IllegalThreadStateException ise) {}
    }

    /**
     * Clears the running flag, then joins until the thread has ended, retrying after each
     * interruption, so nothing draws on the surface once it is gone.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        if(mGameThread != null) {
            boolean retry = true;
            mGameThread.setRunning(false);

            while(retry) {
                try {
                    mGameThread.join();
                    retry = false;
                } catch(InterruptedException ie) {
                    // try again
                }
            }
            mGameThread = null;
        }
    }

    private static Rect mCitySrc;
    private static Rect mCityDest;
    private static Rect mCityWallSrc;
    private static Rect mCityWallDest;

    @Override
    public void draw(Canvas canvas) {

        final Paint paint = new Paint();
        final Matrix matrix = new Matrix();

        this.canvas = canvas;
        // Setup waits for the first frame because enemy placement needs the canvas size.
        if(!mInitialized) {
            // Splits the width into three columns and centres robot i in column i%3: with width
            // 900 and a 100-pixel bitmap, robot 4 gets x = 300 + (300-100)/2 = 400.
            int horAxis = canvas.getWidth()/3;
            final int[] hor = {0, horAxis, horAxis*2};
            Random random = new Random();
            // Every enemy starts at the bottom edge of the canvas.
            int y = canvas.getHeight();
            for(int i = 0; i < MathHandler.NUM_PROBLEMS; i++) {
                int rand, thisWidth, x, thisDiv = hor[i%3];
                // Picks one of four enemy types at random; the image variant ranges over 0 to 4
                // only when MathDefense.FV is set, and is otherwise 0.
                switch (random.nextInt(4)) {
                    case 0:
                        rand = (MathDefense.FV) ? random.nextInt(5) : 0;
                        thisWidth = ScaledResources.STATIC_RESOURCES.mUavBomber[rand].getWidth();
                        x = thisDiv + (horAxis - thisWidth)/2;
                        MathHandler.mRobots.add(new Bomber(rand, x, y));
                        break;
                    case 1:
                        rand = (MathDefense.FV) ? random.nextInt(5) : 0;
                        thisWidth = ScaledResources.STATIC_RESOURCES.mUavFighter[rand].getWidth();
                        x = thisDiv + (horAxis - thisWidth)/2;
                        MathHandler.mRobots.add(new Fighter(rand, x, y));
                        break;
                    case 2:
                        rand = (MathDefense.FV) ? random.nextInt(5) : 0;
                        thisWidth = ScaledResources.STATIC_RESOURCES.mUavCopter[rand].getWidth();
                        x = thisDiv + (horAxis - thisWidth)/2;
                        MathHandler.mRobots.add(new Copter(rand, x, y));
                        break;
                    default:
                        rand = (MathDefense.FV) ? random.nextInt(5) : 0;
                        thisWidth = ScaledResources.STATIC_RESOURCES.mUavUfo[rand].getWidth();
                        x = thisDiv + (horAxis - thisWidth)/2;
                        MathHandler.mRobots.add(new Ufo(rand, x, y));
                        break;
                }
            }
            // The first enemy runs at once, which is why mNumReleased starts at 1 and the release
            // timer starts now.
            MathHandler.mRobots.get(0).status = UAV.STATUS.RUNNING;
            mReleaseTheHounds = System.currentTimeMillis();

            mNumReleased = 1;
            CITY_HEIGHT = ScaledResources.STATIC_RESOURCES.mCity.getHeight();
            BitmapScaler bscale = null;
            try {
                // Rescales the background to the city bitmap's width; on IOException the previous
                // mBackground is kept.
                bscale = new BitmapScaler(getResources(), GameActivity.background, ScaledResources.STATIC_RESOURCES.mCity.getWidth());
                ScaledResources.STATIC_RESOURCES.mBackground = bscale.getScaled();
            } catch (IOException ioe) {}
            mInitialized = true;
        }

        matrix.setScale(ScaledResources.STATIC_RESOURCES.mScaleX, ScaledResources.STATIC_RESOURCES.mScaleY);
        canvas.drawBitmap(ScaledResources.STATIC_RESOURCES.mBackground, matrix, paint);

        // Stretches the city to the full canvas width at the top while keeping its own height.
        mCitySrc = new Rect(0, 0, ScaledResources.STATIC_RESOURCES.mCity.getWidth(), CITY_HEIGHT);
        mCityDest = new Rect(0, 0, canvas.getWidth(), CITY_HEIGHT);
        canvas.drawBitmap(ScaledResources.STATIC_RESOURCES.mCity, mCitySrc, mCityDest, paint);

        // Aligns the bottom of the wall with the bottom of the city: a city 200 high and a wall 50
        // high put the wall from y 150 to 200.
        int diff = CITY_HEIGHT - ScaledResources.STATIC_RESOURCES.mCityWall[0].getHeight();
        mCityWallSrc = new Rect(0, 0, ScaledResources.STATIC_RESOURCES.mCityWall[0].getWidth(), ScaledResources.STATIC_RESOURCES.mCityWall[0].getHeight());
        mCityWallDest = new Rect(0, diff, canvas.getWidth(), ScaledResources.STATIC_RESOURCES.mCityWall[0].getHeight() + diff);
        if(CITY_DAMAGE < 6)
            canvas.drawBitmap(ScaledResources.STATIC_RESOURCES.mCityWall[CITY_DAMAGE], mCityWallSrc, mCityWallDest, paint);

        // Draw wireless
        if(mWirelessCtr < 4) {
            canvas.drawBitmap(ScaledResources.STATIC_RESOURCES.mWireless[mWirelessCtr], ScaledResources.STATIC_RESOURCES.wirelessSrcRect, ScaledResources.STATIC_RESOURCES.wirelessDestRect, paint);
            // Frame 0 advances on the next draw, and later frames advance at most once every 25
            // ms; after frame 3 the counter reaches 4 and the animation stops.
            if(mWirelessTime < System.currentTimeMillis() || mWirelessCtr == 0) {
                mWirelessTime = System.currentTimeMillis() + 25;
                mWirelessCtr++;
            }
        }

        // Releases the next UAV
        if( (mNumReleased < MathHandler.NUM_PROBLEMS)
                && !GameActivity.GAME_PAUSED
                && ((System.currentTimeMillis() > (mReleaseTheHounds + mTimeBetweenReleases)) || MathHandler.mRobots.get(mNumReleased-1).status == UAV.STATUS.DESTROYED)) {

            // The next enemy goes out early when the previous one was destroyed before the timer
            // ran out, and its problem earns a time bonus. With mNumReleased 3, robot 2 is checked
            // and robot 3 is released, leaving 4.
            if(MathHandler.mRobots.get(mNumReleased-1).status == UAV.STATUS.DESTROYED)
                MathHandler.mProblems.get(mNumReleased).timeBonus = true;
            MathHandler.mRobots.get(mNumReleased++).status = UAV.STATUS.RUNNING;
            mReleaseTheHounds = System.currentTimeMillis();
        }
        // Draw the UAVs
        for( UAV robot : MathHandler.mRobots) {
            // When sound is on, each robot flagged by submitAnswer plays one of the three
            // explosion players in turn, and the flag is then cleared. IllegalStateException from
            // start is ignored.
            if(MathDefense.SO) {
                if(robot.playSound)
                    try {
                        switch (explosion) {
                            case 1:
                                if(GameActivity.mpExplosion1 != null)
                                    GameActivity.mpExplosion1.start();
                                explosion++;
                                break;
                            case 2:
                                if(GameActivity.mpExplosion2 != null)
                                    GameActivity.mpExplosion2.start();
                                explosion++;
                                break;
                            case 3:
                                if(GameActivity.mpExplosion3 != null)
                                    GameActivity.mpExplosion3.start();
                                explosion = 1;
                                break;
                        }
                    } catch(IllegalStateException m) {
                    }
                robot.playSound = false;
            }
            // Only released robots are handled; destroyed ones are no longer drawn but still
            // updated, and the animation overlay goes under or over the body as isAnimateFirst
            // says.
            if( (robot.status != UAV.STATUS.INQUEUE) && (robot.status != UAV.STATUS.NULL)) {
                if(robot.status != UAV.STATUS.DESTROYED) {
                    if( (robot.getAnimate() != null) && (robot.isAnimateFirst())) {
                        canvas.drawBitmap(robot.getAnimate()[robot.currentFrame], robot.animateSrcRect, robot.animateDestRect, paint);
                    }
                    canvas.drawBitmap(robot.getBitmap(), robot.sourceRect, robot.destRect, paint);
                    if( (robot.getAnimate() != null) && !(robot.isAnimateFirst())) {
                        canvas.drawBitmap(robot.getAnimate()[robot.currentFrame], robot.animateSrcRect, robot.animateDestRect, paint);
                    }
                }
                robot.update(System.currentTimeMillis(), mGameThread);
                if( (robot.status == UAV.STATUS.EXPLODING) || (robot.status == UAV.STATUS.DESTROYED)) {
                    // -1 means the explosion has not started yet, so it is moved to frame 0 before
                    // it indexes mExplode.
                    if(robot.explodeFrame == -1)
                        robot.explodeFrame = 0;
                    canvas.drawBitmap(ScaledResources.STATIC_RESOURCES.mExplode[robot.explodeFrame], ScaledResources.STATIC_RESOURCES.explosionSrcRect, robot.explosionDestRect, paint);
                }
            }
        }
        // check for end game
        if( (GamePanel.CITY_DAMAGE == 6)
                || (MathHandler.mRobots.get(MathHandler.mRobots.size()-1).status == UAV.STATUS.DESTROYED)) {
            mGameThread.setRunning(false);
            Intent intent = onEndGame(this.context.getApplicationContext());
            this.context.startActivity(intent);
        }
    }

    /**
     * Tallies the final score, opens a database (creating one if none is held) and checks it
     * against the saved speed, which defaults to 1. A high score leads to CongratsActivity;
     * otherwise, or on SQLException, it leads to HighScoreActivity. The database is always closed
     * and set to null, and the Score travels as the "score" extra.
     */
    public Intent onEndGame(Context context) {
        MathHandler.endGame();
        if(GameActivity.mdDB == null)
            GameActivity.mdDB = new MathDefenseDB(context);

        SharedPreferences mPrefs = context.getSharedPreferences(MathDefense.PREFS_OPTIONS, Context.MODE_PRIVATE);
        Intent intent;
        try {
            GameActivity.mdDB.open();
            if (GameActivity.mdDB.isHighScore( mPrefs.getInt("speed", 1), MathHandler.getScore().score)) {
                intent = new Intent(context, CongratsActivity.class);
            } else {
                intent = new Intent(context, HighScoreActivity.class);
            }
        } catch (SQLException ex) {
            System.out.println("SQL ERROR " + ex);
            intent = new Intent(context, HighScoreActivity.class);
        } finally {
            if (GameActivity.mdDB != null) {
                GameActivity.mdDB.close();
                GameActivity.mdDB = null;
            }
        }
        intent.putExtra("score", MathHandler.getScore());
        return intent;
    }
}
