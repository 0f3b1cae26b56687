package com.lanrirex.mathdefenselibrary;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrirex.mathdefenselibrary.components.MathDefenseDB;
import com.lanrirex.mathdefenselibrary.components.MathHandler;
import com.lanrirex.mathdefenselibrary.components.Score;

public class CongratsActivity extends Activity {
	
	private Score mScore;
	private Typeface mFont;
	SharedPreferences mPrefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPrefs = getSharedPreferences(MathDefense.PREFS_OPTIONS, MODE_PRIVATE);
     	
     	// Fullscreen
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
     	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
     			WindowManager.LayoutParams.FLAG_FULLSCREEN);
     	
     	// Set main view
 		setContentView(R.layout.congrats);
 		
 		mFont = Typeface.createFromAsset(getAssets(), MathDefense.FONT_NAME);
        
        // Change font of TextView
		TextView congratsText = (TextView) findViewById(R.id.congratsText);
		congratsText.setTypeface(mFont);
        
        // Add listener to player name 
        final EditText playerName = (EditText) findViewById(R.id.playerName);
        playerName.setOnKeyListener(new OnKeyListener(){
           public boolean onKey(View v, int keyCode, KeyEvent event){
              // Only the key-down of Enter submits. Returning true consumes the key, so the
              // EditText does not also handle it.
              if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)){
                 insertScore(playerName.getText().toString());
                 return true;
              }
              return false;
           }
        });
        
        // Change font of TextView
        playerName.setTypeface(this.mFont);
					        
        // Add listeners to submit button
        Button nameSubmit = (Button) findViewById(R.id.nameSubmit);
		nameSubmit.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	insertScore(playerName.getText().toString());
            }
        });
		
		// Change font and size
        nameSubmit.setTypeface(this.mFont);
	}
	
	/**
	 * Saves the score from the "score" extra under the given name and the current speed setting,
	 * then opens HighScoreActivity and finishes. Both the Enter key and the submit button call
	 * this, so a call after the first is ignored.
	 */
	private void insertScore(String name){
		if(isFinishing())
			return;
		mScore = getIntent().getParcelableExtra("score");
		
    	// Open database
    	MathDefenseDB mdDB = new MathDefenseDB(CongratsActivity.this);
    	
    	String playerName = name;
    	// An empty name is stored as "NO NAME". A name of only spaces is kept as typed.
    	if(name.equals("")) {
    		playerName = "NO NAME";
    	}
    			
		try{
	    	mdDB.open();
	    	mdDB.insert(playerName, mPrefs.getInt("speed", 1), mScore.score);
		}
		catch(SQLException e) {
			System.out.println("SQL ERROR " + e);
		}
		finally {
	    	// The database is closed whether or not the insert succeeded. An SQLException is only
	    	// printed, and the high-score screen opens either way.
	    	mdDB.close();
		}
		
		Intent startIntent = new Intent(CongratsActivity.this, HighScoreActivity.class);
		// The next screen gets MathHandler's current score, not the mScore read from the extra
		// above.
		startIntent.putExtra("score", MathHandler.getScore());
		startActivity(startIntent);
		finish();
	}
	
	// Prevent user from going back
	@Override
	public void onBackPressed() {
		// Back is swallowed, so the player has to submit a name to leave.
		return;
	}
	
	@Override
	public boolean onSearchRequested() {
		return false;
	}
}
