/*
 * Tests the screens and database behind high scores: naming a new high score, the end-of-game
 * score screen, the table viewer, MathDefenseDB's ranking and reset, and a Score passing through a
 * parceled Intent. The tests use the real database and query it after each step. The table helper
 * flattens one speed's rows into text so whole tables can be compared. Screens are built from an
 * Intent that carries a Score under the key score, as the game sends it.
 */
package com.lanrirex.mathdefenselibrary;

import static com.lanrirex.mathdefenselibrary.TitleMenuTest.click;
import static com.lanrirex.mathdefenselibrary.TitleMenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.lanrirex.mathdefenselibrary.components.MathDefenseDB;
import com.lanrirex.mathdefenselibrary.components.Score;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ScoreScreensTest {

	/**
	 * JUnit builds a new instance per test, so each test opens its own connection, which is closed
	 * after it.
	 */
	private final MathDefenseDB db = new MathDefenseDB(RuntimeEnvironment.getApplication()).open();

	@After
	public void closeDb() {
		db.close();
	}

	private String table(int speed) {
		StringBuilder sb = new StringBuilder();
		Cursor cursor = db.listHighscores(speed);
		while (cursor.moveToNext())
			sb.append(cursor.getInt(0)).append(':').append(cursor.getString(1)).append(':').append(cursor.getInt(2)).append(' ');
		cursor.close();
		return sb.toString().trim();
	}

	/**
	 * Builds a Score as the game totals one: each count times its per-item points, then sum for
	 * the total.
	 */
	private static Score score(int add, int time, int miss) {
		Score s = new Score();
		s.add = add;
		s.addScore = add * Score.ADD_SCORE;
		s.time = time;
		s.timeScore = time * Score.TIME_BONUS;
		s.miss = miss;
		s.missScore = miss * Score.MISS_SCORE;
		s.sum();
		return s;
	}

	private static <T extends Activity> T open(Class<T> screen, Score score) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("score", score);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void assertStartsTitle(Activity from) {
		Intent title = shadowOf(from).getNextStartedActivity();
		assertEquals(MathDefense.class.getName(), title.getComponent().getClassName());
	}

	/**
	 * On a restart Activity.performRestart requeries each managed cursor and throws when one cannot
	 * be; Robolectric's shadow keeps the cursors but skips that step, so it is done here.
	 */
	private static void assertRestartable(Activity screen) {
		for (Cursor cursor : shadowOf(screen).getManagedCursors())
			assertTrue(cursor.requery());
	}

	@Test
	public void congratsStoresTheNameAtItsRank() {
		// 16 additions at 550 and 2 misses at -100 give 8600, which ranks third at speed 2.
		TitleMenuTest.prefs().edit().putInt("speed", 2).commit();
		CongratsActivity congrats = open(CongratsActivity.class, score(16, 0, 2));
		// Back is expected to be ignored while a name is pending. A double submit is expected to
		// store the name once and start the score screen once.
		congrats.onBackPressed();
		assertFalse(congrats.isFinishing());
		((EditText) congrats.findViewById(R.id.playerName)).setText("Ann");
		click(congrats, R.id.nameSubmit);
		click(congrats, R.id.nameSubmit);
		assertTrue(congrats.isFinishing());
		assertTrue(table(2).startsWith("1:Larry:10000 2:Gary:9000 3:Ann:8600 4:Mary:8000"));
		assertTrue(table(2).endsWith("10:Terry:2000"));
		assertTrue(table(1).endsWith("10:Cherry:1000"));
		assertEquals(HighScoreActivity.class.getName(),
				shadowOf(congrats).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(congrats).getNextStartedActivity());

		// Enter in the name field is expected to submit as well, storing the empty name as NO
		// NAME. Four additions make 2200, which ranks tenth.
		CongratsActivity again = open(CongratsActivity.class, score(4, 0, 0));
		EditText name = again.findViewById(R.id.playerName);
		assertTrue(name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
		assertTrue(table(2).endsWith("9:Perry:3000 10:NO NAME:2200"));
	}

	@Test
	public void scoreScreenShowsTheGameAndTheSpeedsTable() {
		TitleMenuTest.prefs().edit().putInt("speed", 3).commit();
		db.insert("Zed", 3, 9500);
		// 20 additions at 550 give 11000, 3 time bonuses add 150 and 2 misses subtract 200, for
		// 10950. Speed 3 shows the Medium table, with the inserted 9500 second.
		HighScoreActivity screen = open(HighScoreActivity.class, score(20, 3, 2));
		assertRestartable(screen);
		assertEquals("20", text(screen, R.id.scoreNumAdd));
		assertEquals("550", text(screen, R.id.scorePointsAdd));
		assertEquals("11000", text(screen, R.id.scoreScoreAdd));
		assertEquals("0", text(screen, R.id.scoreScoreDiv));
		assertEquals("150", text(screen, R.id.scoreScoreTime));
		assertEquals("200", text(screen, R.id.scorePointsHard));
		assertEquals("-200", text(screen, R.id.scoreScoreMiss));
		assertEquals("Total 10950", text(screen, R.id.scoreScoreTotal));
		assertEquals("High Scores - Medium", text(screen, R.id.highScoreHeader));
		assertEquals("Zed", text(screen, R.id.hsNameButton2));
		assertEquals("9000", text(screen, R.id.hsScoreButton3));
		assertEquals("Terry", text(screen, R.id.hsNameButton10));

		long now = SystemClock.uptimeMillis();
		// A touch anywhere, like back, is expected to start the title menu.
		screen.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertStartsTitle(screen);
		screen.onBackPressed();
		assertStartsTitle(screen);
	}

	@Test
	public void viewerStepsThroughTheSpeeds() throws Exception {
		// A score stored at speed 5 is expected only in the fifth table, above the defaults.
		db.insert("Fast", 5, 20000);
		Activity title = TitleMenuTest.launch();
		click(title, R.id.menuHsButton);
		Intent intent = shadowOf(title).getNextStartedActivity();
		Activity viewer = Robolectric.buildActivity(HighScoreViewActivity.class, intent).setup().get();
		assertEquals("High Scores - Beginner", text(viewer, R.id.highScoreHeader));
		assertEquals("Larry", text(viewer, R.id.hsNameButton1));
		assertEquals(View.INVISIBLE, viewer.findViewById(R.id.leftButton).getVisibility());
		// Five presses from Beginner go one past the last table yet are expected to stop on Fast
		// with the right arrow hidden. Left then steps back to Hard and shows both arrows.
		for (int i = 0; i < 5; i++)
			click(viewer, R.id.rightButton);
		assertEquals("High Scores - Fast", text(viewer, R.id.highScoreHeader));
		assertEquals("Fast", text(viewer, R.id.hsNameButton1));
		assertEquals("Larry", text(viewer, R.id.hsNameButton2));
		assertEquals(View.INVISIBLE, viewer.findViewById(R.id.rightButton).getVisibility());
		click(viewer, R.id.leftButton);
		assertEquals("High Scores - Hard", text(viewer, R.id.highScoreHeader));
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.leftButton).getVisibility());
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.rightButton).getVisibility());
		assertRestartable(viewer);
		click(viewer, R.id.backButton);
		assertStartsTitle(viewer);
	}

	@Test
	public void highScoreNeedsAStoredScoreBelowIt() {
		// A score must beat the lowest stored one, so a tie is not enough, and speed 7 rejects
		// even 50000.
		assertFalse(db.isHighScore(1, 1000));
		assertTrue(db.isHighScore(1, 1001));
		assertFalse(db.isHighScore(7, 50000));
	}

	@Test
	public void insertShiftsTheRanksBelow() {
		// Each insert pushes lower ranks down and keeps ten rows. 1000 only ties the lowest and is
		// not expected to enter. Speed 4 is untouched, and reset restores the default table.
		db.insert("Top", 1, 10001);
		db.insert("Mid", 1, 8500);
		db.insert("Low", 1, 3500);
		db.insert("Out", 1, 1000);
		assertEquals("1:Top:10001 2:Larry:10000 3:Gary:9000 4:Mid:8500 5:Mary:8000 6:Harry:7000 "
				+ "7:Barry:6000 8:Jerry:5000 9:Cary:4000 10:Low:3500", table(1));
		assertTrue(table(4).startsWith("1:Larry:10000"));
		db.resetHighScores();
		assertTrue(table(1).startsWith("1:Larry:10000 2:Gary:9000 3:Mary:8000"));
		assertTrue(table(1).endsWith("10:Cherry:1000"));
	}

	@Test
	public void scoreTravelsInTheIntentExtra() {
		Score sent = score(7, 2, 3);
		sent.hard = 1;
		sent.hardScore = Score.HARD_BONUS;
		sent.sum();
		Intent intent = new Intent().putExtra("score", sent);
		Parcel parcel = Parcel.obtain();
		// Writing the whole Intent to a Parcel and reading it back runs Score's Parcelable code.
		// The extras class loader must be set before the Score can be unparceled.
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent received = Intent.CREATOR.createFromParcel(parcel);
		received.setExtrasClassLoader(Score.class.getClassLoader());
		Score got = received.getParcelableExtra("score");
		assertEquals(7, got.add);
		assertEquals(3, got.miss);
		assertEquals(1, got.hard);
		assertEquals(Score.HARD_BONUS, got.hardScore);
		assertEquals(sent.score, got.score);
		parcel.recycle();
	}
}
