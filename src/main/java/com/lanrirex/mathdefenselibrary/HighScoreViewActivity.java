/*
 * Shows a ten-place high-score table for one of five speed levels, read from MathDefenseDB, and
 * lets the player step between levels with two arrow buttons. onCreate sets up a full-screen
 * window with no title, loads the font, then shows level 1. The arrow listeners change the shared
 * mSpeed field within 1 to 5 and call populate again, which rebuilds the header and fills the name
 * and score buttons from the database. The back row opens the MathDefense activity.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.lanrirex.mathdefenselibrary.components.MathDefenseDB;

//------------------------------------------------------------
public class HighScoreViewActivity extends Activity {

   
   SharedPreferences mPrefs;
   /**
    * Loaded from assets once in onCreate and applied by populate to each name and score button it
    * fills.
    */
   private Typeface mFont;
   
   /**
    * Current speed level, kept between 1 and 5 by the arrow listeners and passed to populate as
    * the level to query.
    */
   int mSpeed;
   int mFontSize;
   int mPadding;
   TableLayout mTable;
   
   DisplayMetrics mDisplayMetrics;
   //------------------------------------------------------------
   @Override 
   protected void onCreate(Bundle savedInstanceState)
   {
      
      super.onCreate(savedInstanceState);
      mPrefs =   getSharedPreferences(MathDefense.PREFS_OPTIONS, MODE_PRIVATE);
      
      // requestWindowFeature has to run before setContentView, or Android throws; with the
      // fullscreen flags below, the table fills the screen.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      
      getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
      
     
      
      setContentView(R.layout.highscoreview);
      
      mFont = Typeface.createFromAsset(getAssets(), MathDefense.FONT_NAME);
      
      // Starting at level 1 makes populate hide the left arrow on first display.
      mSpeed = 1;
      populate(mSpeed);
      
      // left top navigation button
      View.OnClickListener leftListen =
          new View.OnClickListener() { 
         public void onClick(View v) 
         { 
            
            // The lower bound 1 matches the first header case in populate; from 2, a tap gives 1
            // and the table reloads for level 1.
            if(mSpeed > 1)
            {
               mSpeed--;
               populate(mSpeed);
            }
               
         }
      };
      Button left = (Button) findViewById(R.id.leftButton);
      left.setOnClickListener(leftListen);
      
   // right top navigation button
      View.OnClickListener rightListen =
          new View.OnClickListener() { 
         public void onClick(View v) 
         { 
            
            // The upper bound 5 matches the last header case; from 4, a tap gives 5 and populate
            // then hides this button.
            if(mSpeed < 5)
            {
               mSpeed++;
               populate(mSpeed);
            }
               
         }
      };
      Button right = (Button) findViewById(R.id.rightButton);
      right.setOnClickListener(rightListen);
      
      // button that starts the MathDefense screen
      View.OnClickListener backListen =
          new View.OnClickListener() { 
         public void onClick(View v) 
         { 
            // Opens MathDefense as a new activity; this one is not finished, so it stays on the
            // back stack.
            Intent startIntent = new Intent(HighScoreViewActivity.this, MathDefense.class);
            startActivity(startIntent);
            
         }
      };
      
      LinearLayout back = (LinearLayout) findViewById(R.id.backButton);
      back.setOnClickListener(backListen);
   }
   
   // mechanism for populating the highscores
   private void populate(int speed) {
      // INVISIBLE keeps the arrow's layout space, so the header does not shift when an arrow
      // disappears at either end of the range.
      Button left = (Button) findViewById(R.id.leftButton);
      if(speed == 1)
         left.setVisibility(Button.INVISIBLE);
      else
         left.setVisibility(Button.VISIBLE);
      
      Button right = (Button) findViewById(R.id.rightButton);
      if(speed == 5)
         right.setVisibility(Button.INVISIBLE);
      else
         right.setVisibility(Button.VISIBLE);
      

      Button scoreHead = (Button) findViewById(R.id.highScoreHeader);
      // The header is the highscore string, " - ", then the level name; for speed 3 it ends with
      // the text of menu_speed_med.
      String headerText = this.getString(R.string.highscore) + " - ";
      switch(speed)
      {
         case 1: headerText += this.getString(R.string.menu_speed_beg);
         break;
         
         case 2: headerText += this.getString(R.string.menu_speed_easy);
         break;
         
         case 3: headerText += this.getString(R.string.menu_speed_med);
         break;
         
         case 4: headerText += this.getString(R.string.menu_speed_hard);
         break;
         
         case 5: headerText += this.getString(R.string.menu_speed_fast);
         break;
      }
      scoreHead.setText(headerText);
      
      // A new helper is made on each call; the finally block closes it even when the query throws
      // SQLException.
      MathDefenseDB db = new MathDefenseDB(this);
      try {
         // open the database
         db.open();  
         // access the values in the database
         Cursor cursor = db.listHighscores(speed);
         
         while(cursor != null && cursor.moveToNext())
         { 
            // Column 0 holds the place on the board, column 1 the name and column 2 the score,
            // which is read as text.
            int seq = cursor.getInt(0);
            int nameId = 0;
            int scoreId = 0;
            
            
            // Value (1-10) identifies the place on the leader board
            switch(seq)
            {
               case 1: nameId = R.id.hsNameButton1;
                  scoreId = R.id.hsScoreButton1;
                  break;
               case 2: nameId = R.id.hsNameButton2;
               scoreId = R.id.hsScoreButton2;
                  break;
               case 3: nameId = R.id.hsNameButton3;
               scoreId = R.id.hsScoreButton3;
                  break;
               case 4: nameId = R.id.hsNameButton4;
               scoreId = R.id.hsScoreButton4;
                  break;
               case 5: nameId = R.id.hsNameButton5;
               scoreId = R.id.hsScoreButton5;
                  break;
               case 6: nameId = R.id.hsNameButton6;
               scoreId = R.id.hsScoreButton6;
                  break;
               case 7: nameId = R.id.hsNameButton7;
               scoreId = R.id.hsScoreButton7;
                  break;
               case 8: nameId = R.id.hsNameButton8;
               scoreId = R.id.hsScoreButton8;
                  break;
               case 9: nameId = R.id.hsNameButton9;
               scoreId = R.id.hsScoreButton9;
                  break;
               case 10: nameId = R.id.hsNameButton10;
               scoreId = R.id.hsScoreButton10;
                  break;
               default:
                  break;
            }
            
            // The place picks the matching row of buttons; for example seq 3 writes into
            // hsNameButton3 and hsScoreButton3.
            Button name = (Button) findViewById (nameId);
            name.setText(cursor.getString(1));
            name.setTypeface(mFont); 
            
            Button score = (Button) findViewById (scoreId);
            score.setText(cursor.getString(2));
            score.setTypeface(mFont); 
            
            
           
         } 
         // The cursor is read in full here, so it is closed before the database.
         cursor.close();
       
       }
       catch (SQLException e) {
          
          // SQL errors are only printed, so the table keeps its current text, and the finally
          // block still closes the database.
          System.out.println("SQL ERROR " + e);
          
       }
       finally {
          // close the database connection 
          db.close();  
       } 
      
      
   }
}
