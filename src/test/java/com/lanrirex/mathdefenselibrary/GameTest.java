/*
 * Runs the game screen end to end under Robolectric in landscape with native graphics. Most tests
 * launch the title menu, press start and build GameActivity from the intent it sent. The surface
 * is never created, so frames come from calling the panel's draw on an off-screen bitmap. Checks
 * read that bitmap's pixels, the problem TextView, or the static state in MathHandler, GamePanel
 * and GameActivity. The tests cover waiting for sprite resources, the keypad, drawing, robot
 * release and city damage, the game loop's lifecycle, pausing, sound, and the three ways a game
 * ends.
 */
package com.lanrirex.mathdefenselibrary;

import static com.lanrirex.mathdefenselibrary.TitleMenuTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.widget.TextView;

import com.lanrirex.mathdefenselibrary.components.GamePanel;
import com.lanrirex.mathdefenselibrary.components.GameThread;
import com.lanrirex.mathdefenselibrary.components.MathHandler;
import com.lanrirex.mathdefenselibrary.components.Problem;
import com.lanrirex.mathdefenselibrary.components.ScaledResources;
import com.lanrirex.mathdefenselibrary.components.Score;
import com.lanrirex.mathdefenselibrary.components.UAV.Bomber;
import com.lanrirex.mathdefenselibrary.components.UAV.Copter;
import com.lanrirex.mathdefenselibrary.components.UAV.Fighter;
import com.lanrirex.mathdefenselibrary.components.UAV.UAV;
import com.lanrirex.mathdefenselibrary.components.UAV.Ufo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {

	/**
	 * Indexed by digit value, so type maps each character of a number to its button with c - '0'.
	 */
	static final int[] DIGITS = { R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
			R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9 };

	private ActivityController<GameActivity> controller;
	private GameActivity game;
	private GamePanel panel;
	private Bitmap frame;

	/** Presses start on the title menu and opens the screen it asks for. */
	private void startGame(Activity title) {
		click(title, R.id.startButton);
		Intent intent = shadowOf(title).getNextStartedActivity();
		controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
		game = controller.get();
		panel = game.findViewById(R.id.gamePanel);
		// The bitmap matches the panel's laid-out size, so pixel coordinates in the tests are
		// panel coordinates.
		frame = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
	}

	/** The host never creates the surface: draw a frame as GameThread does. */
	private void drawFrame() {
		panel.draw(new Canvas(frame));
	}

	private String problemText() {
		return ((TextView) game.findViewById(R.id.problem)).getText().toString();
	}

	private void type(int value) {
		for (char c : String.valueOf(value).toCharArray())
			click(game, DIGITS[c - '0']);
	}

	/**
	 * Looks for an exact ARGB match, alpha included, so blended or anti-aliased pixels of a color
	 * do not count.
	 */
	private boolean shows(String color) {
		int wanted = Color.parseColor(color);
		for (int y = 0; y < frame.getHeight(); y++)
			for (int x = 0; x < frame.getWidth(); x++)
				if (frame.getPixel(x, y) == wanted)
					return true;
		return false;
	}

	/**
	 * Polls every 20 ms until the title menu's shared resources exist and report initialized, and
	 * fails after 60 seconds.
	 */
	private static void awaitResources() throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (ScaledResources.STATIC_RESOURCES == null || !ScaledResources.STATIC_RESOURCES.initialized) {
			assertTrue("the title menu's resources were never built", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	@Test
	public void startWaitsForResourcesThenDealsTheProblems() throws Exception {
		Activity title = TitleMenuTest.launch();
		awaitResources();
		final ScaledResources resources = ScaledResources.STATIC_RESOURCES;
		// Marking the resources unready and setting them ready again from another thread 300 ms
		// later makes the game wait. startGame is expected to return only after that, with its
		// progress dialog already dismissed.
		resources.initialized = false;
		Thread ready = new Thread() {
			public void run() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
				}
				resources.initialized = true;
			}
		};
		ready.start();
		startGame(title);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		assertFalse(progress.isShowing());
		assertTrue(resources.initialized);

		// Default options deal 25 addition problems from 0 to 5. The view shows the first one with
		// no answer entered yet.
		assertEquals(25, MathHandler.mProblems.size());
		for (Problem p : MathHandler.mProblems) {
			assertEquals(Problem.Operator.ADD, p.operator);
			assertTrue(p.problem1 >= 0 && p.problem1 <= 5 && p.problem2 >= 0 && p.problem2 <= 5);
		}
		assertEquals(MathHandler.mProblems.get(0).toString(), problemText());
		assertTrue(problemText().endsWith(" = "));
	}

	@Test
	public void keypadBuildsClearsAndFiresTheAnswer() throws Exception {
		startGame(TitleMenuTest.launch());
		drawFrame();
		Problem first = MathHandler.mProblems.get(0);
		// answer + 1 is always wrong. It appears after the equals sign, and cancel clears only the
		// entry.
		type(first.answer + 1);
		assertEquals(first.toString(), problemText());
		assertTrue(problemText().endsWith("= " + (first.answer + 1)));
		click(game, R.id.button_cancel);
		assertTrue(problemText().endsWith(" = "));

		type(first.answer + 1);
		// A wrong answer counts a miss and clears the entry but keeps problem 0 current. The right
		// answer starts robot 0's explosion and shows problem 1.
		click(game, R.id.button_fire);
		assertEquals(1, first.misses);
		assertEquals(0, MathHandler.mCurrentProblem);
		assertTrue(problemText().endsWith(" = "));

		type(first.answer);
		click(game, R.id.button_fire);
		assertEquals(UAV.STATUS.EXPLODING, MathHandler.mRobots.get(0).status);
		assertEquals(1, MathHandler.mCurrentProblem);
		assertEquals(MathHandler.mProblems.get(1).toString(), problemText());
	}

	@Test
	public void frameDrawsTheSceneAndEveryKindOfRobot() throws Exception {
		startGame(TitleMenuTest.launch());
		// With the wireless counter at 4 and no robots placed, neither checked color is expected
		// anywhere in the frame.
		GamePanel.mWirelessCtr = 4;
		drawFrame();
		// Column 5 samples three horizontal bands: the top, just above CITY_HEIGHT, and 60 pixels
		// below it.
		assertEquals(Color.parseColor("#757575"), frame.getPixel(5, 5));
		assertEquals(Color.parseColor("#8d6e63"), frame.getPixel(5, GamePanel.CITY_HEIGHT - 2));
		assertEquals(Color.parseColor("#0b1d3a"), frame.getPixel(5, GamePanel.CITY_HEIGHT + 60));
		assertFalse(shows("#b71c1c") || shows("#00e5ff"));

		// One robot of each kind plus a second bomber go into static slots 0 to 4 so the panel
		// draws them. The last is switched to exploding, and the counter is set to 0 so the flash
		// is drawn.
		UAV[] robots = { new Bomber(0, 5, 100), new Fighter(0, 120, 100), new Copter(0, 5, 200),
				new Ufo(0, 120, 200), new Bomber(0, 60, 250) };
		for (int i = 0; i < robots.length; i++) {
			robots[i].status = UAV.STATUS.RUNNING;
			MathHandler.mRobots.set(i, robots[i]);
		}
		robots[4].status = UAV.STATUS.EXPLODING;
		GamePanel.mWirelessCtr = 0;
		drawFrame();
		// bodies, then fire, blades and lights, the wireless flash and an explosion
		for (String color : new String[] { "#b71c1c", "#0d47a1", "#1b5e20", "#4a148c", "#ff6f00", "#e0e0e0",
				"#ffeb3b", "#00e5ff", "#ff3d00" })
			assertTrue(color, shows(color));
	}

	@Test
	public void robotsAreReleasedAndDamageTheCity() throws Exception {
		Activity title = TitleMenuTest.launch();
		// One press of speedLess wraps the speed from 1 to 5 before the game starts.
		click(title, R.id.speedLess);
		startGame(title);
		drawFrame();
		// The first frame releases robot 0 only. A frame drawn about a second later releases robot
		// 1, whose problem gets no time bonus.
		assertEquals(UAV.STATUS.RUNNING, MathHandler.mRobots.get(0).status);
		assertEquals(UAV.STATUS.INQUEUE, MathHandler.mRobots.get(1).status);
		Thread.sleep(1100);
		drawFrame();
		assertEquals(UAV.STATUS.RUNNING, MathHandler.mRobots.get(1).status);
		assertFalse(MathHandler.mProblems.get(1).timeBonus);

		// Destroying robot 1 early is expected to release robot 2 on the very next frame and give
		// its problem the time bonus.
		MathHandler.mRobots.get(1).status = UAV.STATUS.DESTROYED;
		drawFrame();
		assertEquals(UAV.STATUS.RUNNING, MathHandler.mRobots.get(2).status);
		assertTrue(MathHandler.mProblems.get(2).timeBonus);

		String current = MathHandler.getCurrentString();
		UAV robot = MathHandler.mRobots.get(0);
		// Robot 0 is placed one SPEED step from the hit position, and 60 ms pass so the next frame
		// moves it. The hit adds one damage and an explosion and advances the counter. The missed
		// problem is swapped forward, so the shown problem stays the same.
		robot.destRect.top = GamePanel.CITY_HEIGHT - 10 + MathHandler.SPEED;
		Thread.sleep(60);
		drawFrame();
		assertEquals(1, GamePanel.CITY_DAMAGE);
		assertEquals(UAV.STATUS.EXPLODING, robot.status);
		assertEquals(1, MathHandler.mCurrentProblem);
		assertEquals(current, MathHandler.getCurrentString());
		drawFrame();
		// After one hit, the band just above the city is expected in another color.
		assertEquals(Color.parseColor("#795548"), frame.getPixel(5, GamePanel.CITY_HEIGHT - 2));
	}

	@Test
	public void loopRunsWhileResumedOnceThePanelHasDrawn() throws Exception {
		startGame(TitleMenuTest.launch());
		// The loop is expected to start only once the panel has drawn and the activity resumes.
		// Pausing is expected to stop it, clear the static reference and set GAME_PAUSED.
		assertFalse(GamePanel.mGameThread.isAlive());
		drawFrame();
		controller.pause().resume();
		GameThread loop = GamePanel.mGameThread;
		assertTrue(loop.isAlive());
		controller.pause();
		assertFalse(loop.isAlive());
		assertNull(GamePanel.mGameThread);
		assertTrue(GameActivity.GAME_PAUSED);
	}

	@Test
	public void backOrProblemTapPausesUntilResumeOrQuit() throws Exception {
		startGame(TitleMenuTest.launch());
		String problem = problemText();
		// Back opens the pause dialog and blanks the problem text, and resume restores both. A tap
		// on the problem also pauses, and quit is expected to return to the title menu with
		// FLAG_ACTIVITY_CLEAR_TOP and clear the pause flag.
		game.onBackPressed();
		Dialog pause = ShadowDialog.getLatestDialog();
		assertTrue(pause.isShowing());
		assertEquals(game.getString(R.string.pause), shadowOf(pause).getTitle().toString());
		assertTrue(GameActivity.GAME_PAUSED);
		assertEquals("", problemText());
		click(pause, R.id.resumeButton);
		assertFalse(pause.isShowing());
		assertFalse(GameActivity.GAME_PAUSED);
		assertEquals(problem, problemText());

		click(game, R.id.problem);
		assertTrue(GameActivity.GAME_PAUSED);
		click(ShadowDialog.getLatestDialog(), R.id.quitButton);
		Intent menu = shadowOf(game).getNextStartedActivity();
		assertEquals(MathDefense.class.getName(), menu.getComponent().getClassName());
		assertTrue((menu.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertFalse(GameActivity.GAME_PAUSED);
	}

	@Test
	public void soundPlaysOnlyWhenSwitchedOn() throws Exception {
		// Robolectric's media player needs info for each raw resource URI before it can prepare
		// it. The values are a 500 ms duration and no preparation delay.
		String base = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/";
		for (int id : new int[] { R.raw.explosion1, R.raw.explosion2, R.raw.explosion3, R.raw.music_afrique,
				R.raw.music_ernys, R.raw.music_hardelectro, R.raw.music_hiphop2, R.raw.music_roland })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + id), new ShadowMediaPlayer.MediaInfo(500, 0));

		// With sound off no players exist. After the sound button is pressed, a new game plays its
		// music looping.
		startGame(TitleMenuTest.launch());
		assertNull(GameActivity.mpMusic);
		assertNull(GameActivity.mpExplosion1);
		game.finish();

		Activity title = TitleMenuTest.launch();
		click(title, R.id.menuSoundButton);
		startGame(title);
		assertTrue(GameActivity.mpMusic.isPlaying());
		assertTrue(GameActivity.mpMusic.isLooping());
		drawFrame();
		MediaPlayer[] explosions = { GameActivity.mpExplosion1, GameActivity.mpExplosion2, GameActivity.mpExplosion3 };
		// Each robot flagged playSound is expected to start the next of the three explosion
		// players in turn, while the following one stays prepared.
		for (int i = 0; i < 3; i++) {
			MathHandler.mRobots.get(i).playSound = true;
			drawFrame();
			assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(explosions[i]).getState());
			if (i < 2)
				assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(explosions[i + 1]).getState());
		}
		// Back is expected to release every player and drop the music reference.
		game.onBackPressed();
		assertNull(GameActivity.mpMusic);
		for (MediaPlayer player : explosions)
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void gameEndsOnTheLastAnswerRobotOrWallHit() throws Exception {
		startGame(TitleMenuTest.launch());
		// Answering all 25 problems correctly goes straight to the congratulations screen,
		// carrying 25 additions in the score.
		for (Problem p : MathHandler.mProblems) {
			type(p.answer);
			click(game, R.id.button_fire);
		}
		Intent congrats = shadowOf(game).getNextStartedActivity();
		assertEquals(CongratsActivity.class.getName(), congrats.getComponent().getClassName());
		Score score = congrats.getParcelableExtra("score");
		assertEquals(25, score.add);
		assertEquals(25 * Score.ADD_SCORE, score.score);

		startGame(TitleMenuTest.launch());
		drawFrame();
		assertNull(shadowOf(game).getNextStartedActivity());
		// Destroying robot 24, the last one, ends the game on the next frame, and so does
		// CITY_DAMAGE set to 6. Both open the high-score screen with a score.
		MathHandler.mRobots.get(24).status = UAV.STATUS.DESTROYED;
		drawFrame();
		Intent end = shadowOf(game).getNextStartedActivity();
		assertEquals(HighScoreActivity.class.getName(), end.getComponent().getClassName());
		assertNotNull(end.getParcelableExtra("score"));

		startGame(TitleMenuTest.launch());
		drawFrame();
		GamePanel.CITY_DAMAGE = 6;
		drawFrame();
		assertEquals(HighScoreActivity.class.getName(),
				shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}
}
