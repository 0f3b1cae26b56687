/*
 * Loads and sizes every game bitmap for one screen in a single constructor call. Full-width art
 * (background, city and six wall bitmaps) goes through BitmapScaler at the screen width. Aircraft
 * sprites come from one of three pre-drawn sets, picked by screen width. Explosion frames are
 * scaled to a quarter of the width, and wireless frames are decoded as stored. The scale factors,
 * per-set offsets and rectangles are derived from bitmaps loaded earlier, so the load order
 * matters, and the volatile initialized flag is written last.
 */
package com.lanrirex.mathdefenselibrary.components;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.lanrirex.mathdefenselibrary.R;

import java.io.IOException;

public class ScaledResources {
	public Bitmap[] mRobotAdd = new Bitmap[4];
	public Bitmap[] mRobotSub = new Bitmap[4];
	public Bitmap[] mRobotMul = new Bitmap[4];
	public Bitmap[] mRobotDiv = new Bitmap[3];
	
	/**
	 * Each aircraft type gets five frames, filled from whichever size set the constructor picks.
	 */
	public Bitmap[] mUavBomber = new Bitmap[5];
	public Bitmap[] mUavFighter = new Bitmap[5];
	public Bitmap[] mUavCopter = new Bitmap[5];
	public Bitmap[] mUavUfo = new Bitmap[5];
	
	/**
	 * Overlay frames (four fire, three blade, three light) are decoded from the same size set as
	 * their aircraft.
	 */
	public Bitmap[] mUavFighterFire = new Bitmap[4];
	public Bitmap[] mUavCopterBlade = new Bitmap[3];
	public Bitmap[] mUavUfoLights = new Bitmap[3];
	
	/**
	 * Four explosion frames scaled to a quarter of the screen width; explosionSrcRect spans the
	 * full size of the last frame.
	 */
	public Bitmap[] mExplode = new Bitmap[4];
	public Rect explosionSrcRect;
	
	/**
	 * Four wireless frames; wirelessSrcRect covers one whole frame and wirelessDestRect positions
	 * it centred below the city bitmap.
	 */
	public Bitmap[] mWireless = new Bitmap[4];
	public Rect wirelessSrcRect;
	public Rect wirelessDestRect;
	
	public Bitmap mCity;
	public Bitmap mBackground;
	public Bitmap[] mCityWall = new Bitmap[6];
	
	/**
	 * Ratios of the screen size to the background bitmap's size, set once in the constructor.
	 */
	public float mScaleX;
	public float mScaleY;
	
	public enum SPRITE_SIZE {SMALL, MEDIUM, LARGE};
	
	/**
	 * Per-size constants assigned with the sprite set: -4 and 17 for SMALL, -12 and 45 for MEDIUM,
	 * -20 and 72 for LARGE. Nothing in this class reads them.
	 */
	public int copterScale;
	public int fighterScale;
	
	/**
	 * Volatile and written last in the constructor, so a thread that reads true also sees every
	 * bitmap and rectangle assigned before it.
	 */
	public volatile boolean initialized = false;
	
	/**
	 * Shared holder for one instance; volatile so a reference published by one thread is visible
	 * to others. Nothing in this class assigns it.
	 */
	public static volatile ScaledResources STATIC_RESOURCES = null;

	/**
	 * All decoding happens here, so the caller pays the full load cost at once. width selects the
	 * sprite set and sizes the full-width art; height is used only for mScaleY.
	 */
	public ScaledResources(Resources resources, int width, int height) {
		//Keeps Android from scaling bitmaps loaded from the drawables directory
		BitmapFactory.Options mBitmapFaster = new BitmapFactory.Options();
		mBitmapFaster.inScaled = false;

		// The background loads first because mScaleX and mScaleY divide by its dimensions, and
		// mCity is needed later to place wirelessDestRect.
		try {
			BitmapScaler scaler;
			// Each resource gets a fresh BitmapScaler given the target width, and each scaler is
			// used for a single getScaled call.
			scaler = new BitmapScaler(resources, R.drawable.background1, width);
			mBackground = scaler.getScaled();

			scaler = new BitmapScaler(resources, R.drawable.background_city, width);
			mCity = scaler.getScaled();
			
			// Wall bitmaps fill indexes 0 to 5 in resource order, all scaled to the full screen
			// width.
			scaler = new BitmapScaler(resources, R.drawable.city_wall1, width);
			mCityWall[0] = scaler.getScaled();
			scaler = new BitmapScaler(resources, R.drawable.city_wall2, width);
			mCityWall[1] = scaler.getScaled();
			scaler = new BitmapScaler(resources, R.drawable.city_wall3, width);
			mCityWall[2] = scaler.getScaled();
			scaler = new BitmapScaler(resources, R.drawable.city_wall4, width);
			mCityWall[3] = scaler.getScaled();
			scaler = new BitmapScaler(resources, R.drawable.city_wall5, width);
			mCityWall[4] = scaler.getScaled();
			scaler = new BitmapScaler(resources, R.drawable.city_wall6, width);
			mCityWall[5] = scaler.getScaled();

		} catch (IOException e) {
			// Any IOException from BitmapScaler is rethrown unchecked, so a failed load aborts
			// construction and no instance is produced.
			throw new RuntimeException(e);
		}

		// Adding 0f forces float division. With plain ints, a 480-pixel screen over an 800-pixel
		// background would give 0 instead of 0.6.
		mScaleX = (width + 0f) / mBackground.getWidth();
		mScaleY = (height + 0f) / mBackground.getHeight();
		
		SPRITE_SIZE resolution;
		
		// The boundaries are inclusive: up to 240 selects SMALL, 241 to 572 MEDIUM, and 573 or
		// more LARGE. For example, a 480-wide screen gets MEDIUM.
		if (width <= 240) {
			resolution = SPRITE_SIZE.SMALL;
		} else if (width <=572) {
			resolution = SPRITE_SIZE.MEDIUM;
		} else {
			resolution = SPRITE_SIZE.LARGE;
		}
		
		// The sprites and effects load after the scale factors are computed, so a failure here
		// still aborts before initialized is set.
		try {
			BitmapScaler scaler;
			
			// The three branches fill the same arrays and the same two offsets and differ only in
			// the resource suffix, so a new frame has to be added to all three.
			if (resolution ==  SPRITE_SIZE.MEDIUM) { 
				copterScale = -12;
				fighterScale = 45;
				// These are decoded at their stored pixel size rather than fitted to the screen,
				// so their size on screen depends only on which set was chosen.
				mUavBomber[0] = BitmapFactory.decodeResource(resources, R.drawable.uav_bomber1_med, mBitmapFaster);
				mUavBomber[1] = BitmapFactory.decodeResource(resources, R.drawable.uav_bomber2_med, mBitmapFaster);
				mUavBomber[2] = BitmapFactory.decodeResource(resources, R.drawable.uav_bomber3_med, mBitmapFaster);
				mUavBomber[3] = BitmapFactory.decodeResource(resources, R.drawable.uav_bomber4_med, mBitmapFaster);
				mUavBomber[4] = BitmapFactory.decodeResource(resources, R.drawable.uav_bomber5_med, mBitmapFaster);
				
				mUavUfo[0] = BitmapFactory.decodeResource(resources, R.drawable.uav_ufo1_med, mBitmapFaster);
				mUavUfo[1] = BitmapFactory.decodeResource(resources, R.drawable.uav_ufo2_med, mBitmapFaster);
				mUavUfo[2] = BitmapFactory.decodeResource(resources, R.drawable.uav_ufo3_med, mBitmapFaster);
				mUavUfo[3] = BitmapFactory.decodeResource(resources, R.drawable.uav_ufo4_med, mBitmapFaster);
				mUavUfo[4] = BitmapFactory.decodeResource(resources, R.drawable.uav_ufo5_med, mBitmapFaster);
				
				mUavUfoLights[0] = BitmapFactory.decodeResource(resources, R.drawable.uav_ufo_lights1_med, mBitmapFaster);
				mUavUfoLights[1] = BitmapFactory.decodeResource(resources, R.drawable.uav_ufo_lights2_med, mBitmapFaster);
				mUavUfoLights[2] = BitmapFactory.decodeResource(resources, R.drawable.uav_ufo_lights3_med, mBitmapFaster);
				
				mUavFighter[0] = BitmapFactory.decodeResource(resources, R.drawable.uav_fighter1_med, mBitmapFaster);
				mUavFighter[1] = BitmapFactory.decodeResource(resources, R.drawable.uav_fighter2_med, mBitmapFaster);
				mUavFighter[2] = BitmapFactory.decodeResource(resources, R.drawable.uav_fighter3_med, mBitmapFaster);
				mUavFighter[3] = BitmapFactory.decodeResource(resources, R.drawable.uav_fighter4_med, mBitmapFaster);
				mUavFighter[4] = BitmapFactory.decodeResource(resources, R.drawable.uav_fighter5_med, mBitmapFaster);

				mUavFighterFire[0] = BitmapFactory.decodeResource(resources, R.drawable.uav_fighter_fire1_med, mBitmapFaster);
				mUavFighterFire[1] = BitmapFactory.decodeResource(resources, R.drawable.uav_fighter_fire2_med, mBitmapFaster);
				mUavFighterFire[2] = BitmapFactory.decodeResource(resources, R.drawable.uav_fighter_fire3_med, mBitmapFaster);
				mUavFighterFire[3] = BitmapFactory.decodeResource(resources, R.drawable.uav_fighter_fire4_med, mBitmapFaster);
				
				mUavCopter[0] = BitmapFactory.decodeResource(resources, R.drawable.uav_copter1_med, mBitmapFaster);
				mUavCopter[1] = BitmapFactory.decodeResource(resources, R.drawable.uav_copter2_med, mBitmapFaster);
				mUavCopter[2] = BitmapFactory.decodeResource(resources, R.drawable.uav_copter3_med, mBitmapFaster);
				mUavCopter[3] = BitmapFactory.decodeResource(resources, R.drawable.uav_copter4_med, mBitmapFaster);
				mUavCopter[4] = BitmapFactory.decodeResource(resources, R.drawable.uav_copter5_med, mBitmapFaster);
				
				mUavCopterBlade[0] = BitmapFactory.decodeResource(resources, R.drawable.uav_copter_blade1_med, mBitmapFaster);
				mUavCopterBlade[1] = BitmapFactory.decodeResource(resources, R.drawable.uav_copter_blade2_med, mBitmapFaster);
				mUavCopterBlade[2] = BitmapFactory.decodeResource(resources, R.drawable.uav_copter_blade3_med, mBitmapFaster);
				
			} else if (resolution ==  SPRITE_SIZE.LARGE) {
				copterScale = -20;
				fighterScale = 72;
				mUavBomber[0] = BitmapFactory.decodeResource(resources, R.drawable.uav_bomber1, mBitmapFaster);
				mUavBomber[1] = BitmapFactory.decodeResource(resources, R.drawable.uav_bomber2, mBitmapFaster);
				mUavBomber[2] = BitmapFactory.decodeResource(resources, R.drawable.uav_bomber3, mBitmapFaster);
				mUavBomber[3] = BitmapFactory.decodeResource(resources, R.drawable.uav_bomber4, mBitmapFaster);
				mUavBomber[4] = BitmapFactory.decodeResource(resources, R.drawable.uav_bomber5, mBitmapFaster);
				
				mUavUfo[0] = BitmapFactory.decodeResource(resources, R.drawable.uav_ufo1, mBitmapFaster);
				mUavUfo[1] = BitmapFactory.decodeResource(resources, R.drawable.uav_ufo2, mBitmapFaster);
				mUavUfo[2] = BitmapFactory.decodeResource(resources, R.drawable.uav_ufo3, mBitmapFaster);
				mUavUfo[3] = BitmapFactory.decodeResource(resources, R.drawable.uav_ufo4, mBitmapFaster);
				mUavUfo[4] = BitmapFactory.decodeResource(resources, R.drawable.uav_ufo5, mBitmapFaster);
				
				mUavUfoLights[0] = BitmapFactory.decodeResource(resources, R.drawable.uav_ufo_lights1, mBitmapFaster);
				mUavUfoLights[1] = BitmapFactory.decodeResource(resources, R.drawable.uav_ufo_lights2, mBitmapFaster);
				mUavUfoLights[2] = BitmapFactory.decodeResource(resources, R.drawable.uav_ufo_lights3, mBitmapFaster);
				
				mUavFighter[0] = BitmapFactory.decodeResource(resources, R.drawable.uav_fighter1, mBitmapFaster);
				mUavFighter[1] = BitmapFactory.decodeResource(resources, R.drawable.uav_fighter2, mBitmapFaster);
				mUavFighter[2] = BitmapFactory.decodeResource(resources, R.drawable.uav_fighter3, mBitmapFaster);
				mUavFighter[3] = BitmapFactory.decodeResource(resources, R.drawable.uav_fighter4, mBitmapFaster);
				mUavFighter[4] = BitmapFactory.decodeResource(resources, R.drawable.uav_fighter5, mBitmapFaster);

				mUavFighterFire[0] = BitmapFactory.decodeResource(resources, R.drawable.uav_fighter_fire1, mBitmapFaster);
				mUavFighterFire[1] = BitmapFactory.decodeResource(resources, R.drawable.uav_fighter_fire2, mBitmapFaster);
				mUavFighterFire[2] = BitmapFactory.decodeResource(resources, R.drawable.uav_fighter_fire3, mBitmapFaster);
				mUavFighterFire[3] = BitmapFactory.decodeResource(resources, R.drawable.uav_fighter_fire4, mBitmapFaster);
				
				mUavCopter[0] = BitmapFactory.decodeResource(resources, R.drawable.uav_copter1, mBitmapFaster);
				mUavCopter[1] = BitmapFactory.decodeResource(resources, R.drawable.uav_copter2, mBitmapFaster);
				mUavCopter[2] = BitmapFactory.decodeResource(resources, R.drawable.uav_copter3, mBitmapFaster);
				mUavCopter[3] = BitmapFactory.decodeResource(resources, R.drawable.uav_copter4, mBitmapFaster);
				mUavCopter[4] = BitmapFactory.decodeResource(resources, R.drawable.uav_copter5, mBitmapFaster);
				
				mUavCopterBlade[0] = BitmapFactory.decodeResource(resources, R.drawable.uav_copter_blade1, mBitmapFaster);
				mUavCopterBlade[1] = BitmapFactory.decodeResource(resources, R.drawable.uav_copter_blade2, mBitmapFaster);
				mUavCopterBlade[2] = BitmapFactory.decodeResource(resources, R.drawable.uav_copter_blade3, mBitmapFaster);
			
			} else {
				//Small
				copterScale = -4;
				fighterScale = 17;
				
				mUavBomber[0] = BitmapFactory.decodeResource(resources, R.drawable.uav_bomber1_small, mBitmapFaster);
				mUavBomber[1] = BitmapFactory.decodeResource(resources, R.drawable.uav_bomber2_small, mBitmapFaster);
				mUavBomber[2] = BitmapFactory.decodeResource(resources, R.drawable.uav_bomber3_small, mBitmapFaster);
				mUavBomber[3] = BitmapFactory.decodeResource(resources, R.drawable.uav_bomber4_small, mBitmapFaster);
				mUavBomber[4] = BitmapFactory.decodeResource(resources, R.drawable.uav_bomber5_small, mBitmapFaster);
				
				mUavUfo[0] = BitmapFactory.decodeResource(resources, R.drawable.uav_ufo1_small, mBitmapFaster);
				mUavUfo[1] = BitmapFactory.decodeResource(resources, R.drawable.uav_ufo2_small, mBitmapFaster);
				mUavUfo[2] = BitmapFactory.decodeResource(resources, R.drawable.uav_ufo3_small, mBitmapFaster);
				mUavUfo[3] = BitmapFactory.decodeResource(resources, R.drawable.uav_ufo4_small, mBitmapFaster);
				mUavUfo[4] = BitmapFactory.decodeResource(resources, R.drawable.uav_ufo5_small, mBitmapFaster);
				
				mUavUfoLights[0] = BitmapFactory.decodeResource(resources, R.drawable.uav_ufo_lights1_small, mBitmapFaster);
				mUavUfoLights[1] = BitmapFactory.decodeResource(resources, R.drawable.uav_ufo_lights2_small, mBitmapFaster);
				mUavUfoLights[2] = BitmapFactory.decodeResource(resources, R.drawable.uav_ufo_lights3_small, mBitmapFaster);
				
				mUavFighter[0] = BitmapFactory.decodeResource(resources, R.drawable.uav_fighter1_small, mBitmapFaster);
				mUavFighter[1] = BitmapFactory.decodeResource(resources, R.drawable.uav_fighter2_small, mBitmapFaster);
				mUavFighter[2] = BitmapFactory.decodeResource(resources, R.drawable.uav_fighter3_small, mBitmapFaster);
				mUavFighter[3] = BitmapFactory.decodeResource(resources, R.drawable.uav_fighter4_small, mBitmapFaster);
				mUavFighter[4] = BitmapFactory.decodeResource(resources, R.drawable.uav_fighter5_small, mBitmapFaster);

				mUavFighterFire[0] = BitmapFactory.decodeResource(resources, R.drawable.uav_fighter_fire1_small, mBitmapFaster);
				mUavFighterFire[1] = BitmapFactory.decodeResource(resources, R.drawable.uav_fighter_fire2_small, mBitmapFaster);
				mUavFighterFire[2] = BitmapFactory.decodeResource(resources, R.drawable.uav_fighter_fire3_small, mBitmapFaster);
				mUavFighterFire[3] = BitmapFactory.decodeResource(resources, R.drawable.uav_fighter_fire4_small, mBitmapFaster);
				
				mUavCopter[0] = BitmapFactory.decodeResource(resources, R.drawable.uav_copter1_small, mBitmapFaster);
				mUavCopter[1] = BitmapFactory.decodeResource(resources, R.drawable.uav_copter2_small, mBitmapFaster);
				mUavCopter[2] = BitmapFactory.decodeResource(resources, R.drawable.uav_copter3_small, mBitmapFaster);
				mUavCopter[3] = BitmapFactory.decodeResource(resources, R.drawable.uav_copter4_small, mBitmapFaster);
				mUavCopter[4] = BitmapFactory.decodeResource(resources, R.drawable.uav_copter5_small, mBitmapFaster);
				
				mUavCopterBlade[0] = BitmapFactory.decodeResource(resources, R.drawable.uav_copter_blade1_small, mBitmapFaster);
				mUavCopterBlade[1] = BitmapFactory.decodeResource(resources, R.drawable.uav_copter_blade2_small, mBitmapFaster);
				mUavCopterBlade[2] = BitmapFactory.decodeResource(resources, R.drawable.uav_copter_blade3_small, mBitmapFaster);
			
			}
			
			// Each explosion frame is scaled to a quarter of the screen width, e.g. 120 pixels on
			// a 480-wide screen; integer division drops any remainder.
			scaler = new BitmapScaler(resources, R.drawable.explode1, width/4);
			mExplode[0] = scaler.getScaled();

			scaler = new BitmapScaler(resources, R.drawable.explode2, width/4);
			mExplode[1] = scaler.getScaled();
			
			scaler = new BitmapScaler(resources, R.drawable.explode3, width/4);
			mExplode[2] = scaler.getScaled();

			scaler = new BitmapScaler(resources, R.drawable.explode4, width/4);
			mExplode[3] = scaler.getScaled();
			
			// Built from the last frame's size, so it fits the other frames only while all four
			// scale to the same dimensions.
			explosionSrcRect = new Rect(0, 0, mExplode[3].getWidth(), mExplode[3].getHeight());
			
			// Decoded without mBitmapFaster, so Android's default density scaling applies to these
			// frames.
			mWireless[0] = BitmapFactory.decodeResource(resources, R.drawable.wireless1);
			mWireless[1] = BitmapFactory.decodeResource(resources, R.drawable.wireless2);
			mWireless[2] = BitmapFactory.decodeResource(resources, R.drawable.wireless3);
			mWireless[3] = BitmapFactory.decodeResource(resources, R.drawable.wireless4);
			
			// Frame 0's size is used as the source rectangle for every wireless frame.
			wirelessSrcRect = new Rect(0, 0, mWireless[0].getWidth(), mWireless[0].getHeight());
			
		} catch (IOException e) {
			// Same as above: any IOException aborts construction.
			throw new RuntimeException(e);
		}
		
		// Centres the frame horizontally, e.g. a width of 480 and a 64-pixel frame give left 208
		// and right 272.
		int wirelessLeft = (width - mWireless[0].getWidth()) / 2;
		// The top edge sits at mCity's height, so the frame lands directly below the city bitmap
		// when the city is drawn from y 0.
		wirelessDestRect = new Rect(wirelessLeft, mCity.getHeight(), wirelessLeft + mWireless[0].getWidth(), mCity.getHeight() + mWireless[0].getHeight());
		
		initialized = true;
	}
}
