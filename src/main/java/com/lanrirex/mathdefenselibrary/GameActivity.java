package com.lanrirex.mathdefenselibrary;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.SQLException;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.lanrirex.mathdefenselibrary.components.GamePanel;
import com.lanrirex.mathdefenselibrary.components.MathDefenseDB;
import com.lanrirex.mathdefenselibrary.components.MathHandler;
import com.lanrirex.mathdefenselibrary.components.ScaledResources;

import java.util.Random;

/**
 * Main game activity. On creation it blocks until ScaledResources has
 * finished creating the scaled images, showing a progress dialog meanwhile.
 */

public class GameActivity extends Activity {
	
	// Dialog Box that pauses the game
	public Dialog dialog;
	static final int DIALOG_PAUSED = 0;
	static final int DIALOG_PROGRESS = 1;
	
	// Background
    public static int background;
    public static int music;
    public static MediaPlayer mpMusic, mpExplosion1, mpExplosion2, mpExplosion3;
    /**
     * Static pause flag. onBackPressed and onPause set it true; resume, quit and onCreate set it
     * back to false.
     */
    public static boolean GAME_PAUSED = false;
    
    // Game Components
	private GamePanel gamePanel;
	private MathHandler mathHandler;
	public static MathDefenseDB mdDB;
	
	// Controls
	private OnClickListener buttProblemListener, buttCancelListener, buttFireListener;
	private Button problemButt;
	SharedPreferences mPrefs;
	
	// Font data
	private Typeface mFont;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }
   
    
    @Override
    protected void onDestroy() {
        killMusic();
        super.onDestroy();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GAME_PAUSED = false;
    	mPrefs = getSharedPreferences(MathDefense.PREFS_OPTIONS, MODE_PRIVATE);
    			
    	// Fullscreen
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
    			WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	
    	// Set main view
		setContentView(R.layout.main);

        	
        // Create the progress dialog if necessary
		if((ScaledResources.STATIC_RESOURCES == null) || (!ScaledResources.STATIC_RESOURCES.initialized)) {
			// onCreateDialog is called directly rather than through showDialog, so the progress
			// dialog is only held in the dialog field. The empty loop below then spins on this
			// thread until another thread creates STATIC_RESOURCES and sets initialized.
			onCreateDialog(DIALOG_PROGRESS);
			// Wait until ScaledResource is initialized
			while((ScaledResources.STATIC_RESOURCES == null) || (!ScaledResources.STATIC_RESOURCES.initialized)){
			}
			// Here dialog is the progress dialog created just above.
			dialog.cancel();
		}
				
        // Create / retrieve font for text
 		mFont = Typeface.createFromAsset(getAssets(), MathDefense.FONT_NAME);
 		
        
        // Add listeners to problemText control
        problemButt = (Button) findViewById(R.id.problem);
        problemButt.setTypeface(mFont);
        buttProblemListener = new OnClickListener() {
            public void onClick(View v) {
               onBackPressed();
            }
        }; 
		problemButt.setOnClickListener(buttProblemListener);
		
		
        // Initialize MathHandler
		mathHandler = new MathHandler() {
    		protected SharedPreferences getPreferences() {
    			return getSharedPreferences(MathDefense.PREFS_OPTIONS, MODE_PRIVATE);
    		}
    	};
		
        // Add listeners to cancel button
   		Button cancelButt = (Button) findViewById(R.id.button_cancel);
   	    cancelButt.setTypeface(mFont);
   	    buttCancelListener = new OnClickListener() {
            public void onClick(View v) {
            	mathHandler.cancelAnswer();
           		setProblemText();
            }
        };
        cancelButt.setOnClickListener(buttCancelListener);
   		
   		
        // Add listeners to fire button
        Button fireButt = (Button) findViewById(R.id.button_fire);
   		fireButt.setTypeface(mFont);
   		buttFireListener = new OnClickListener() {
            public void onClick(View v) {
                mathHandler.submitAnswer();
                // The end of the game is checked after every submitted answer. At the end,
                // onEndGame picks the Congrats or HighScore screen; otherwise the problem text is
                // refreshed.
                if(mathHandler.isEndGame()){
         			Intent startIntent = onEndGame(getApplicationContext());         			
         			startActivity(startIntent);
         		} else 
        			setProblemText();
            }
        };
        fireButt.setOnClickListener(buttFireListener);
   		
        
        // Add listeners to number buttons
        setListener(R.id.button1, 1);
        setListener(R.id.button2, 2);
        setListener(R.id.button3, 3);
        setListener(R.id.button4, 4);
        setListener(R.id.button5, 5);
        setListener(R.id.button6, 6);
        setListener(R.id.button7, 7);
        setListener(R.id.button8, 8);
        setListener(R.id.button9, 9);
        setListener(R.id.button0, 0);

        
        // Initialize game panel      
   		gamePanel = (GamePanel) findViewById(R.id.gamePanel);
   		// City damage and score are static, so they are reset here to keep a new game from
   		// inheriting the previous game's values.
   		GamePanel.CITY_DAMAGE = 0;
   		
   		// Set the scoring values
   		MathHandler.mScore.reset();
        
   		// Set up initial problem
   		setProblemText();
   		
        // Set the background
        Random random = new Random();
        int rand = 0;
        // Without MathDefense.FV, rand stays 0 and the first background and track are always used.
        // With it, nextInt(5) gives 0 to 4, and 4 falls to the default case.
        if(MathDefense.FV) {
        	rand = random.nextInt(5);
        }
        switch(rand) {
        case 0:
        	background = R.drawable.background1;
        	music = R.raw.music_hiphop2; 
        	break;
        case 1: 
        	background = R.drawable.background2;
        	music = R.raw.music_hardelectro; 
        	break;
        case 2:
        	background = R.drawable.background3;
        	music = R.raw.music_afrique;
        	break;
        case 3:
        	background = R.drawable.background4;
        	music = R.raw.music_ernys;
        	break;
        default: 
        	background = R.drawable.background5;
        	music = R.raw.music_roland;
        	break;
        }
        // startMusic reads music, so music has to be chosen first.
        startMusic();
	}

	// Pause the game and show the pause dialog
	@Override
	public void onBackPressed() {
    	// The problem text is cleared while the game is paused.
    	setProblemText("");  
		GAME_PAUSED = true;
		showDialog(DIALOG_PAUSED);
		killMusic();
	}
	
	/**
	 * The search key is disabled during the game.
	 */
	@Override
	public boolean onSearchRequested() {
		return false;
	}

	//Most importantly, create the pause dialog box
    @Override
    protected Dialog onCreateDialog(int id) {
      // Pressing back inside the pause dialog resumes the game, the same way the resume button
      // does.
      dialog = new Dialog(this) {
         @Override
         public void onBackPressed() {
            setProblemText();
            startMusic();
            GAME_PAUSED = false;
            dialog.dismiss();
         }   
      };
      switch(id) {
		// Modal dialog that pauses the game
		case DIALOG_PAUSED:  
			try{
				dialog.setContentView(R.layout.pause);
			} catch(Resources.NotFoundException nfe) {
				// If the pause layout is not found, no dialog is returned.
				return null;
			}
			
			dialog.setTitle(R.string.pause);
			Button quit = (Button) dialog.findViewById(R.id.quitButton);
			
			// Create the controls and give them descriptions'
			quit.setOnClickListener(new OnClickListener(){
				public void onClick(View v){
					Intent startIntent = new Intent(GameActivity.this, MathDefense.class);
			    	// CLEAR_TOP returns to an existing MathDefense instance and finishes the
			    	// activities above it.
			    	startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(startIntent);
					// Stops the game loop. GAME_PAUSED is cleared so the flag is not still true
					// for the next game.
					GamePanel.mGameThread.setRunning(false);
					GAME_PAUSED = false;
				}
			});
			
			Button resume = (Button) dialog.findViewById(R.id.resumeButton);
			resume.setOnClickListener(new OnClickListener() {
	            public void onClick(View v) {
	            	setProblemText();
	               startMusic();
	               GAME_PAUSED = false;
	               dialog.dismiss();
	            }
	         });
			break;
		
		// Modal dialog for loading screen
		case DIALOG_PROGRESS:
			// ProgressDialog.show replaces the Dialog built above with an indeterminate loading
			// dialog.
			dialog = ProgressDialog.show(this, getString(R.string.loading),
	                getString(R.string.loading2), true);
			break;
		
		// Default case
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
      return dialog;
    }
    
    @Override
    protected void onPause() {
       killMusic();
       
       // Pause gameloop and threads
       GamePanel.mGameThread.setRunning(false);
       boolean retry = true;
       while (retry) {
          try {
        	  GamePanel.mGameThread.join();
             retry = false;
          } catch (InterruptedException e) {
             // we will try it again and again...
          }
       }
       GamePanel.mGameThread = null;
       
       GAME_PAUSED = true;
       super.onPause();
    }
    
    @Override
    protected void onResume() {
    	// A Java thread cannot be started twice, so a fresh one is created when none is held.
    	if(!gamePanel.hasThread()){
    		gamePanel.createThread();
    	}

    	GamePanel.mGameThread.setRunning(true);
    	// The thread starts only once the panel has a canvas. start on a thread that is already
    	// running throws IllegalThreadStateException, which is ignored.
    	if(gamePanel.canvas != null)
    		try {
    			GamePanel.mGameThread.start();
    		} catch (IllegalThreadStateException e) {
    			// thread has already been started
    		}

    	super.onResume();
    }
    
    @Override
    protected void onStop(){
        killMusic();
        super.onStop();
    }

    @Override
    protected void onStart(){
    	super.onStart();
    }

    private void startMusic(){
    	// Sound players are created only when MathDefense.SO is set. MediaPlayer.create can return
    	// null, hence the check before looping.
    	if(MathDefense.SO){
            mpExplosion1 = MediaPlayer.create(getApplicationContext(), R.raw.explosion1);
            mpExplosion2 = MediaPlayer.create(getApplicationContext(), R.raw.explosion2);
            mpExplosion3 = MediaPlayer.create(getApplicationContext(), R.raw.explosion3);
	    	if (music > 0){
	    		mpMusic = MediaPlayer.create(getApplicationContext(), music);
	    	}
	    	if(mpMusic != null) {
	    		mpMusic.setLooping(true);
	 			mpMusic.start();
	        }
    	}
    }
    
    /**
     * Each player is released and nulled, so calling this repeatedly from back, onPause, onStop
     * and onDestroy does nothing extra.
     */
    private void killMusic(){
        if(mpExplosion1 != null) { 
            mpExplosion1.release();
            mpExplosion1 = null;
         }  
        if(mpExplosion2 != null) { 
            mpExplosion2.release();
            mpExplosion2 = null;
         }  
        if(mpExplosion3 != null) { 
            mpExplosion3.release();
            mpExplosion3 = null;
         }  
        if(mpMusic != null) {
        	mpMusic.stop();
        	mpMusic.release();
        	mpMusic = null;
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
       super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
       super.onRestoreInstanceState(inState);
    }
    
    
    
    // Helper methods
    
    // Set the onclick listeners for the buttons
    private void setListener(int buttonId, final int number) {
    	final Button button = (Button) findViewById(buttonId);
        button.setTypeface(mFont);
        OnClickListener buttListener = new OnClickListener() {
            public void onClick(View v) {
                mathHandler.addToAnswer(number);
                setProblemText();
            }
        }; 
        button.setOnClickListener(buttListener);
    }
    
    // Set the problem text
    private void setProblemText() {
    	setProblemText(MathHandler.getCurrentString());
    }
    
    // Set the problem text with a String
    private void setProblemText(String s){
    	problemButt.setText(s);
    }
    
    /**
     * Populates a score intent for the end game, also ends the game in MathHandler.
     * The returned intent can be passed to start the next Activity.
     * 	context: ApplicationContext of the Activity
     * 
     * If Congrats
     * 	1. start Congrats Activity
     * Else
     * 	1. start HighScore Activity 
     * 
     */
    public Intent onEndGame(Context context) {
    	
        // ========== Scoring stuff =========
 		Intent startIntent;
 		// End the game in MathHandler
    	MathHandler.endGame();
    	// Try to Congratulate the player or give notice of highscore
    	if (mdDB == null) mdDB = new MathDefenseDB(context);
    	// mdDB is static: it is created when null, and closed and cleared in finally, so each call
    	// opens its own connection. On an SQLException the high-score screen is chosen instead.
    	SharedPreferences prefs = context.getSharedPreferences(MathDefense.PREFS_OPTIONS, Context.MODE_PRIVATE);
    	try{
        	// Open database
    		mdDB.open();
    		
    		if(mdDB.isHighScore(prefs.getInt("speed", 1), MathHandler.getScore().score)) {
    			//start new Activity
    			startIntent = new Intent(context, CongratsActivity.class);
    		} else {
    			//start new Activity
    			startIntent = new Intent(context, HighScoreActivity.class);
    		}
    	}
    	catch(SQLException e) {
    		System.out.println("SQL ERROR " + e);
    		//start new Activity
    		startIntent = new Intent(context, HighScoreActivity.class);
    	}
    	finally {
    		if(mdDB != null) mdDB.close();
    		//release global reference
    		mdDB = null;
    	}
    	
    	//Populate the Intent
    	startIntent.putExtra("score", MathHandler.getScore());
    	// NO_HISTORY keeps the next screen out of the back stack once the user leaves it.
    	startIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    	return startIntent;
    }
    
}
