/*
 * Unit tests for the game rules, run under Robolectric without a game screen. They cover problem
 * answers and entry, the ranges MathHandler draws problems from stored preferences, moving past a
 * missed problem, end-of-game totals, a robot's climb, city hit and explosion, and which sprite
 * set ScaledResources picks for a width. The handler helper writes the preferences and returns a
 * MathHandler that reads them. Later tests rely on constructing it to deal a fresh static problem
 * list, and then read and change MathHandler's static list, counter and score directly.
 */
package com.lanrirex.mathdefenselibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.lanrirex.mathdefenselibrary.components.GamePanel;
import com.lanrirex.mathdefenselibrary.components.MathHandler;
import com.lanrirex.mathdefenselibrary.components.Problem;
import com.lanrirex.mathdefenselibrary.components.Problem.Operator;
import com.lanrirex.mathdefenselibrary.components.ScaledResources;
import com.lanrirex.mathdefenselibrary.components.Score;
import com.lanrirex.mathdefenselibrary.components.UAV.Bomber;
import com.lanrirex.mathdefenselibrary.components.UAV.UAV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

	/**
	 * Writes speed 2 and the given values in the order of keys, so handler(0, 5) sets only addFrom
	 * and addTo and leaves later keys as already stored. commit is synchronous, so the values are
	 * in place before the anonymous subclass is built with getPreferences pointing at this store.
	 */
	private static MathHandler handler(int... fromTo) {
		final SharedPreferences prefs = TitleMenuTest.prefs();
		String[] keys = { "addFrom", "addTo", "subFrom", "subTo", "mulFrom", "mulTo", "divFrom", "divTo" };
		SharedPreferences.Editor edit = prefs.edit().putInt("speed", 2);
		for (int i = 0; i < fromTo.length; i++)
			edit.putInt(keys[i], fromTo[i]);
		edit.commit();
		return new MathHandler() {
			protected SharedPreferences getPreferences() {
				return prefs;
			}
		};
	}

	@Test
	public void problemAnswersAndHardBonus() {
		// 13 + 14 is expected to earn the hard bonus, while 13 - 13 and 12 + 14 are not. Division
		// 7 / 2 truncates to 3, and a zero divisor is expected to give 0.
		assertEquals(27, new Problem(13, 14, Operator.ADD).answer);
		assertTrue(new Problem(13, 14, Operator.ADD).hardBonus);
		assertFalse(new Problem(13, 13, Operator.SUB).hardBonus);
		assertFalse(new Problem(12, 14, Operator.ADD).hardBonus);
		assertEquals(3, new Problem(7, 2, Operator.DIV).answer);
		assertEquals(0, new Problem(7, 0, Operator.DIV).answer);
		assertEquals(42, new Problem(6, 7, Operator.MUL).answer);
		assertEquals("6 X 7 = ", new Problem(6, 7, Operator.MUL).toString());
	}

	@Test
	public void entryIsCappedAndMissesCount() {
		Problem p = new Problem(60, 65, Operator.ADD);
		// Checking with nothing entered is expected to return false without counting a miss.
		assertFalse(p.isCorrect());
		assertEquals(0, p.misses);
		for (int digit : new int[] { 1, 2, 5, 9 })
			p.addToAnswer(digit);
		assertEquals(Integer.valueOf(125), p.userAnswer);
		assertEquals("60 + 65 = 125", p.toString());
		assertTrue(p.isCorrect());
		assertTrue(p.answered);
		p.cancelAnswer();
		assertNull(p.userAnswer);
		p.addToAnswer(7);
		// Each wrong check counts, so checking the entry 7 twice leaves misses at 2.
		assertFalse(p.isCorrect());
		assertFalse(p.isCorrect());
		assertEquals(2, p.misses);
	}

	@Test
	public void problemRangesFollowTheStoredLevels() {
		// Arguments fill addFrom through divTo in order: addition 0 to 10, subtraction 0 to 5,
		// multiplication fixed at 7 and division fixed at 6. Subtraction answers are expected
		// never to go negative. Division is built from its answer, so the dividend is always
		// divisor times answer.
		MathHandler fixed = handler(0, 10, 0, 5, 7, 7, 6, 6);
		for (int i = 0; i < 300; i++) {
			Problem add = fixed.getNewProblem(Operator.ADD);
			assertTrue(add.problem1 <= 10 && add.problem2 <= 10 && add.problem1 >= 0 && add.problem2 >= 0);
			Problem sub = fixed.getNewProblem(Operator.SUB);
			assertTrue(sub.problem1 <= 5 && sub.answer >= 0);
			Problem mul = fixed.getNewProblem(Operator.MUL);
			assertEquals(7, mul.problem1);
			assertTrue(mul.problem2 >= 0 && mul.problem2 <= 12);
			Problem div = fixed.getNewProblem(Operator.DIV);
			assertEquals(6, div.answer);
			assertEquals(div.problem1, div.problem2 * div.answer);
			assertTrue(div.problem2 >= 1 && div.problem2 <= 11);
		}
		// With multiplication 0 to 6 and division 1 to 12, the varying side is expected to stay
		// inside those ranges.
		MathHandler ranged = handler(0, 10, 0, 5, 0, 6, 1, 12);
		for (int i = 0; i < 300; i++) {
			assertTrue(ranged.getNewProblem(Operator.MUL).problem1 <= 6);
			Problem div2 = ranged.getNewProblem(Operator.DIV);
			assertTrue(div2.answer >= 1 && div2.answer <= 12 && div2.problem1 == div2.problem2 * div2.answer);
		}
		// only addition is dealt in this edition, whatever else is stored
		for (Problem p : MathHandler.mProblems)
			assertSame(Operator.ADD, p.operator);
		// Constructing a handler is expected to copy the stored speed into the static SPEED.
		assertEquals(2, MathHandler.SPEED);
	}

	@Test
	public void missedProblemMovesOnWithTheNextRobot() {
		handler(0, 5);
		Problem first = MathHandler.mProblems.get(0);
		Problem second = MathHandler.mProblems.get(1);
		// Skipping swaps the current problem with the next one and advances the counter, so the
		// first problem stays current at its new index 1 and goes with the next robot.
		MathHandler.incrementCurrentProblem();
		assertEquals(1, MathHandler.mCurrentProblem);
		assertSame(first, MathHandler.mProblems.get(1));
		assertSame(second, MathHandler.mProblems.get(0));
		// Index 24 is the last of the 25 slots. Incrementing past it is expected to leave no
		// current problem, so the text is empty.
		MathHandler.mCurrentProblem = 24;
		MathHandler.incrementCurrentProblem();
		assertEquals("", MathHandler.getCurrentString());
	}

	@Test
	public void endGameTotalsTheProblems() {
		handler(0, 5);
		// Problem a is answered with both bonuses and 2 misses. b is unanswered but has a time
		// bonus and 1 miss. c is an answered multiplication. The expected totals count the two
		// answered problems but take time bonuses and misses from all three: time 2, miss 3.
		Problem a = MathHandler.mProblems.get(0);
		a.answered = true;
		a.timeBonus = true;
		a.hardBonus = true;
		a.misses = 2;
		Problem b = new Problem(13, 14, Operator.SUB);
		b.timeBonus = true;
		b.misses = 1;
		MathHandler.mProblems.set(1, b);
		Problem c = new Problem(3, 4, Operator.MUL);
		c.answered = true;
		MathHandler.mProblems.set(2, c);
		// endGame runs twice, yet the totals expected are those of a single pass.
		MathHandler.endGame();
		MathHandler.endGame();
		Score s = MathHandler.getScore();
		assertEquals(1, s.add);
		assertEquals(0, s.sub);
		assertEquals(1, s.mul);
		assertEquals(2, s.time);
		assertEquals(1, s.hard);
		assertEquals(3, s.miss);
		assertEquals(Score.ADD_SCORE + Score.MUL_SCORE + 2 * Score.TIME_BONUS + Score.HARD_BONUS
				+ 3 * Score.MISS_SCORE, s.score);
	}

	@Test
	public void robotClimbsHitsTheCityAndExplodes() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// At width 235 the smallest sprite set is used, the one spriteSetFollowsTheWidth checks at
		// 240.
		ScaledResources.STATIC_RESOURCES = new ScaledResources(res, 235, 320);
		handler(0, 5);
		GameActivity.GAME_PAUSED = false;
		GamePanel.CITY_DAMAGE = 0;
		GamePanel.CITY_HEIGHT = 50;
		UAV robot = new Bomber(0, 10, 60);
		robot.status = UAV.STATUS.RUNNING;
		// The expected top of 58 is one SPEED step of 2 up from 60, and the bottom follows the
		// bitmap's height.
		robot.update(1000, null);
		assertEquals(58, robot.destRect.top);
		assertEquals(58 + robot.getBitmap().getHeight(), robot.destRect.bottom);
		// An update only 20 ms later is expected not to move the robot, and a paused update is
		// expected not to move it either.
		robot.update(1020, null);
		assertEquals(58, robot.destRect.top);
		GameActivity.GAME_PAUSED = true;
		robot.update(2000, null);
		assertEquals(58, robot.destRect.top);
		GameActivity.GAME_PAUSED = false;

		// 42 is CITY_HEIGHT 50 - 10 + SPEED 2, the position GameTest also uses. One more step is
		// expected to count one city hit, start the explosion with its sound and advance the
		// current problem.
		robot.destRect.top = 42;
		robot.update(3000, null);
		assertEquals(1, GamePanel.CITY_DAMAGE);
		assertEquals(UAV.STATUS.EXPLODING, robot.status);
		assertTrue(robot.playSound);
		assertEquals(1, MathHandler.mCurrentProblem);

		// Updates 200 ms apart are expected to step the frame up to 3 and back down. The robot
		// turns DESTROYED once frame 3 is reached and NULL when the frame drops below 0.
		int[] frames = { 1, 2, 3, 2, 1, 0, -1 };
		UAV.STATUS[] states = { UAV.STATUS.EXPLODING, UAV.STATUS.EXPLODING, UAV.STATUS.DESTROYED,
				UAV.STATUS.DESTROYED, UAV.STATUS.DESTROYED, UAV.STATUS.DESTROYED, UAV.STATUS.NULL };
		for (int i = 0; i < frames.length; i++) {
			robot.update(3200 + 200 * i, null);
			assertEquals(frames[i], robot.explodeFrame);
			assertEquals(states[i], robot.status);
		}
	}

	@Test
	public void spriteSetFollowsTheWidth() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// Widths 240 and 241 fall on either side of the first sprite-size step, and 573 picks the
		// largest set. The scale fields differ per set and may be negative, and the city bitmap is
		// expected to span the full width.
		ScaledResources small = new ScaledResources(res, 240, 320);
		ScaledResources medium = new ScaledResources(res, 241, 320);
		ScaledResources large = new ScaledResources(res, 573, 320);
		assertEquals(50, small.mUavBomber[0].getWidth());
		assertEquals(120, medium.mUavBomber[0].getWidth());
		assertEquals(200, large.mUavBomber[0].getWidth());
		assertEquals(17, small.fighterScale);
		assertEquals(-12, medium.copterScale);
		assertEquals(72, large.fighterScale);
		assertEquals(60, small.mExplode[0].getWidth());
		assertEquals(573, large.mCity.getWidth());
		assertTrue(large.initialized);
	}
}
