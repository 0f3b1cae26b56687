/*
 * Shows the end-of-game results screen for the speed level chosen in the options. A score
 * breakdown comes from the "score" Parcelable extra, set by GameActivity or CongratsActivity, and
 * each category shows its count, its points per item and its subtotal, followed by the total. The
 * top-ten list for the current speed is read from MathDefenseDB into ten fixed rows of name and
 * score buttons. Touching the screen or pressing back opens the MathDefense title screen with
 * FLAG_ACTIVITY_CLEAR_TOP instead of simply returning to the previous activity.
 */
package com.lanrirex.mathdefenselibrary;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lanrirex.mathdefenselibrary.components.MathDefenseDB;
import com.lanrirex.mathdefenselibrary.components.Score;

public class HighScoreActivity extends Activity {
	/**
	 * Options preferences; only the "speed" entry is read here, and it picks both the header label
	 * and the high-score table that is queried.
	 */
	SharedPreferences mPrefs;
	DisplayMetrics mDisplayMetrics;
	private Typeface mFont;
	int mFontSize;
	int mPadding;
	TableLayout mTable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPrefs = getSharedPreferences(MathDefense.PREFS_OPTIONS, MODE_PRIVATE);

    	// Fullscreen
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
     	// The no-title feature and the fullscreen flags are set before setContentView, because
     	// Android refuses requestWindowFeature once content has been added.
     	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
     			WindowManager.LayoutParams.FLAG_FULLSCREEN);
     	
     	// Set main view
 		setContentView(R.layout.highscore);
		
		// One Typeface is loaded from assets and shared by every label and button below.
		mFont = Typeface.createFromAsset(getAssets(), MathDefense.FONT_NAME);
		
		// Change font of TextView
		TextView scoreNumAdd = (TextView) findViewById(R.id.scoreNumAdd);
		// Each category has three views: how many were counted, the fixed points per item, and the
		// subtotal for this game.
		TextView scorePointsAdd = (TextView) findViewById(R.id.scorePointsAdd);
		TextView scoreScoreAdd = (TextView) findViewById(R.id.scoreScoreAdd);
		scoreNumAdd.setTypeface(mFont);
		scorePointsAdd.setTypeface(mFont);
		scoreScoreAdd.setTypeface(mFont);
		
		// Change font of TextView
		TextView scoreNumSub = (TextView) findViewById(R.id.scoreNumSub);
		TextView scorePointsSub = (TextView) findViewById(R.id.scorePointsSub);
		TextView scoreScoreSub = (TextView) findViewById(R.id.scoreScoreSub);
		scoreNumSub.setTypeface(mFont);
		scorePointsSub.setTypeface(mFont);
		scoreScoreSub.setTypeface(mFont);
		
		// Change font of TextView
		TextView scoreNumMul = (TextView) findViewById(R.id.scoreNumMul);
		TextView scorePointsMul = (TextView) findViewById(R.id.scorePointsMul);
		TextView scoreScoreMul = (TextView) findViewById(R.id.scoreScoreMul);
		scoreNumMul.setTypeface(mFont);
		scorePointsMul.setTypeface(mFont);
		scoreScoreMul.setTypeface(mFont);
		
		// Change font of TextView
		TextView scoreNumDiv = (TextView) findViewById(R.id.scoreNumDiv);
		TextView scorePointsDiv = (TextView) findViewById(R.id.scorePointsDiv);
		TextView scoreScoreDiv = (TextView) findViewById(R.id.scoreScoreDiv);
		scoreNumDiv.setTypeface(mFont);
		scorePointsDiv.setTypeface(mFont);
		scoreScoreDiv.setTypeface(mFont);
		
		// Change font of TextView
		TextView scoreNumTime = (TextView) findViewById(R.id.scoreNumTime);
		TextView scorePointsTime = (TextView) findViewById(R.id.scorePointsTime);
		TextView scoreScoreTime = (TextView) findViewById(R.id.scoreScoreTime);
		scoreNumTime.setTypeface(mFont);
		scorePointsTime.setTypeface(mFont);
		scoreScoreTime.setTypeface(mFont);
		
		// Change font of TextView
		TextView scoreNumHard = (TextView) findViewById(R.id.scoreNumHard);
		TextView scorePointsHard = (TextView) findViewById(R.id.scorePointsHard);
		TextView scoreScoreHard = (TextView) findViewById(R.id.scoreScoreHard);
		scoreNumHard.setTypeface(mFont);
		scorePointsHard.setTypeface(mFont);
		scoreScoreHard.setTypeface(mFont);
		
		// Change font of TextView
		TextView scoreNumMiss = (TextView) findViewById(R.id.scoreNumMiss);
		TextView scorePointsMiss = (TextView) findViewById(R.id.scorePointsMiss);
		TextView scoreScoreMiss = (TextView) findViewById(R.id.scoreScoreMiss);
		scoreNumMiss.setTypeface(mFont);
		scorePointsMiss.setTypeface(mFont);
		scoreScoreMiss.setTypeface(mFont);
		
		// Change font of TextView
		TextView scoreScoreTotal = (TextView) findViewById(R.id.scoreScoreTotal);
		scoreScoreTotal.setTypeface(mFont);

    	// Set score TextViews
    	Score score = getIntent().getParcelableExtra("score");
  		// Without a "score" extra the breakdown keeps its layout defaults, but the header and the
  		// high-score list are still filled in.
  		if(score != null){
 			scoreNumAdd.setText("" + score.add);
 			// The "" + prefix turns the int into text; setText(int) would treat the number as a
 			// string resource id. The points column shows a static Score constant, so it is the
 			// same in every game.
 			scorePointsAdd.setText("" + Score.ADD_SCORE);
 			scoreScoreAdd.setText("" + score.addScore);
 			
     		scoreNumSub.setText("" + score.sub);
     		scorePointsSub.setText("" + Score.SUB_SCORE);
     		scoreScoreSub.setText("" + score.subScore);
     		
     		scoreNumMul.setText("" + score.mul);
     		scorePointsMul.setText("" + Score.MUL_SCORE);
     		scoreScoreMul.setText("" + score.mulScore);
     		
     		scoreNumDiv.setText("" + score.div);
     		scorePointsDiv.setText("" + Score.DIV_SCORE);
     		scoreScoreDiv.setText("" + score.divScore);
     		
     		scoreNumTime.setText("" + score.time);
     		scorePointsTime.setText("" + Score.TIME_BONUS);
     		scoreScoreTime.setText("" + score.timeScore);
     		
     		scoreNumHard.setText("" + score.hard);
     		scorePointsHard.setText("" + Score.HARD_BONUS);
     		scoreScoreHard.setText("" + score.hardScore);
     		
     		scoreNumMiss.setText("" + score.miss);
     		scorePointsMiss.setText("" + Score.MISS_SCORE);
     		scoreScoreMiss.setText("" + score.missScore);
     		
     		// The total comes from score.score, the same value CongratsActivity stores in the
     		// database.
     		scoreScoreTotal.setText("Total " + score.score);
  		}
    	
 		//Modify button text and style
  		Button scoreHead = (Button) findViewById(R.id.highScoreHeader);
	      // Key "speed" with default 1 matches what CongratsActivity and GameActivity use, so this
	      // screen lists the same table the score was checked against and saved to. For example,
	      // speed 3 gives the highscore string, then " - ", then menu_speed_med; a value outside 1
	      // to 5 leaves the header ending in " - ".
	      int speed = mPrefs.getInt("speed", 1);
	      String headerText = getString(R.string.highscore) + " - ";
	      switch(speed) {
	      case 1: headerText += getString(R.string.menu_speed_beg); break;
	      case 2: headerText += getString(R.string.menu_speed_easy); break;
	      case 3: headerText += getString(R.string.menu_speed_med); break;
	      case 4: headerText += getString(R.string.menu_speed_hard); break;
	      case 5: headerText += getString(R.string.menu_speed_fast); break;
	      default: break;
	      }
	      scoreHead.setText(headerText);
	      
    	// Highscore list gets retrieved from the database
    	MathDefenseDB db = new MathDefenseDB(this);
    	Cursor cursor;
    	try {
	        db.open();
	        // Each row holds a rank in column 0, a name in column 1 and a score in column 2; the
	        // score is read as a string because it is only displayed.
	        cursor = db.listHighscores(speed);
	        // If there are saved highscores
	        while(cursor != null && cursor.moveToNext()) {
	        	// Move to next row
	        	int row = cursor.getInt(0);
	        	int nameId=0, scoreId=0;
	        	// The rank picks the row of buttons: rank 3 fills hsNameButton3 and
	        	// hsScoreButton3. Ranks not returned by the query keep their layout text.
	        	switch(row) {
	        	case 1: nameId = R.id.hsNameButton1; scoreId = R.id.hsScoreButton1; break;
	        	case 2: nameId = R.id.hsNameButton2; scoreId = R.id.hsScoreButton2; break;
	        	case 3: nameId = R.id.hsNameButton3; scoreId = R.id.hsScoreButton3; break;
	        	case 4: nameId = R.id.hsNameButton4; scoreId = R.id.hsScoreButton4; break;
	        	case 5: nameId = R.id.hsNameButton5; scoreId = R.id.hsScoreButton5; break;
	        	case 6: nameId = R.id.hsNameButton6; scoreId = R.id.hsScoreButton6; break;
	        	case 7: nameId = R.id.hsNameButton7; scoreId = R.id.hsScoreButton7; break;
	        	case 8: nameId = R.id.hsNameButton8; scoreId = R.id.hsScoreButton8; break;
	        	case 9: nameId = R.id.hsNameButton9; scoreId = R.id.hsScoreButton9; break;
	        	case 10: nameId = R.id.hsNameButton10; scoreId = R.id.hsScoreButton10; break;
	        	default:
	        	}
	        	
	        	Button name = (Button) findViewById(nameId);
	        	name.setText(cursor.getString(1));
	        	Button scoreButt = (Button) findViewById(scoreId);
	        	scoreButt.setText(cursor.getString(2));
	        }
	        // The cursor is read in full here, so it is closed before the database.
	        cursor.close();
    	} catch (SQLException e) {
    		// A database error is only printed, and the screen stays as filled so far.
    		System.out.println("SQL ERROR " + e);
    	} finally {
    		// In finally, so the database is closed on success and on failure.
    		db.close();
    	}
    }
	
	/**
	 * If touched, go back to the titlescreen
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch returns to the title screen; if MathDefense is already in the task, CLEAR_TOP
		// brings it to the front and finishes the activities above it, this one included.
		Intent startIntent = new Intent(getApplicationContext(), MathDefense.class);
    	startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(startIntent);
		return super.onTouchEvent(event);		
	}
	
	/**
	 * If back is pressed, go back to the titlescreen
	 */
	@Override
	public void onBackPressed() {
		// Back takes the same route as a touch, rather than just finishing, so the player lands on
		// the title screen and not on a game screen.
		Intent startIntent = new Intent(getApplicationContext(), MathDefense.class);
    	startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(startIntent);
	}
	
	@Override
	public boolean onSearchRequested() {
		// Returning false stops the search key from opening search on this screen.
		return false;
	}
}
