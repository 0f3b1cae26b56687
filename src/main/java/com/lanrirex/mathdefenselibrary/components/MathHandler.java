/*
 * Holds the round's shared math state in static fields: the problem list, the enemy list that
 * GamePanel fills using the same indices, the current index, SPEED and the last Score. A subclass
 * supplies the SharedPreferences. The constructor reads the enabled operators and their limits,
 * then generates NUM_PROBLEMS problems. Answers flow through addToAnswer and submitAnswer. A
 * correct answer marks the matching enemy as EXPLODING and advances the index, and endGame turns
 * the answered problems into a Score.
 */
package com.lanrirex.mathdefenselibrary.components;

import android.content.SharedPreferences;

import com.lanrirex.mathdefenselibrary.MathDefense;
import com.lanrirex.mathdefenselibrary.components.UAV.UAV;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class MathHandler {

    // SharedPreferences
    protected abstract SharedPreferences getPreferences();
    /**
     * getPreferences runs during field initialization, before any subclass constructor body, so an
     * override can use only state that is already available at that point.
     */
    private SharedPreferences mPrefs = getPreferences();
    public static int MUL, DIV, ADD, SUB;
    public static int SPEED;

    // Math variables
    public static List<Problem> mProblems;
    public static List<UAV> mRobots;
    public static Score mScore = new Score();
    /**
     * Also the number of enemies GamePanel creates.
     */
    public static int NUM_PROBLEMS = 25;

    private Random mRandom;

    /**
     * Index of the active problem, and of the enemy that answering it destroys.
     */
    public static int mCurrentProblem = 0;

    /**
     * Addition joins the pool when its limit is nonzero; the other operators also need
     * MathDefense.FV. An empty pool makes nextInt(0) throw IllegalArgumentException.
     */
    public MathHandler() {
        mRandom = new Random();
        List<Problem.Operator> operatorPool = new ArrayList<Problem.Operator>();
        if(mPrefs.getInt("addTo", 0) != 0) {
            operatorPool.add(Problem.Operator.ADD);
        }
        if(mPrefs.getInt("subTo", 0) != 0 && MathDefense.FV) {
            operatorPool.add(Problem.Operator.SUB);
        }
        if(mPrefs.getInt("mulTo", 0) != 0 && MathDefense.FV) {
            operatorPool.add(Problem.Operator.MUL);
        }
        if(mPrefs.getInt("divTo", 0) != 0 && MathDefense.FV) {
            operatorPool.add(Problem.Operator.DIV);
        }

        SPEED = mPrefs.getInt("speed", 0);

        mProblems = new ArrayList<Problem>();
        mRobots = new ArrayList<UAV>();

        for(int i = 0; i < NUM_PROBLEMS; i++)
            mProblems.add(getNewProblem(operatorPool.get(mRandom.nextInt(operatorPool.size()))));
        mCurrentProblem = 0;
    }

    public static String getCurrentString() {
        return (mProblems.size() > 0 && mCurrentProblem < mProblems.size()) ? mProblems.get(mCurrentProblem).toString() : "";
    }

    /**
     * Advances the index but keeps the same problem current by swapping it forward. Moving from 2
     * to 3 puts the old problem 2 in slot 3 and moves the old problem 3 back to slot 2.
     */
    public static void incrementCurrentProblem() {
        mCurrentProblem++;
        if(mCurrentProblem < mProblems.size()) {
            Problem tmpProblem = mProblems.get(mCurrentProblem);
            mProblems.set(mCurrentProblem, mProblems.get(mCurrentProblem-1));
            mProblems.set(mCurrentProblem-1, tmpProblem);
        }
    }

    /**
     * A correct answer restarts the wireless animation, sets the same-index enemy exploding with
     * sound, and advances the index. Any other case goes to Problem.cancelAnswer.
     */
    public void submitAnswer() {
        if(mCurrentProblem < mProblems.size() && mProblems.get(mCurrentProblem).isCorrect()) {
            GamePanel.mWirelessCtr = 0;
            if(mRobots.size() > 0) {
                mRobots.get(mCurrentProblem).status = UAV.STATUS.EXPLODING;
                mRobots.get(mCurrentProblem).playSound = true;
            }
            mCurrentProblem++;
            if(isEndGame()) {
                endGame();
            }
        }
        else cancelAnswer();
    }

    public void cancelAnswer() {
        if(mProblems.size() > mCurrentProblem) {
            mProblems.get(mCurrentProblem).cancelAnswer();
        }
    }

    public void addToAnswer(int number) {
        if(mProblems.size() > mCurrentProblem) {
            mProblems.get(mCurrentProblem).addToAnswer(number);
        }
    }

    /**
     * Operands are inclusive of their limit, since nextInt takes limit+1. Subtraction puts the
     * larger operand first. Multiplication fixes the first factor at mulTo when mulFrom equals
     * mulTo and pairs it with 0 to 12. Division builds n1*n2 with n1 in 1..11, so 4 and 7 give 28
     * with second operand 4.
     */
    public Problem getNewProblem(Problem.Operator operator) {
        Problem temp;

        if(operator.equals(Problem.Operator.ADD)) {
            int prob1 = mRandom.nextInt(mPrefs.getInt("addTo", 0) + 1);
            int prob2 = mRandom.nextInt(mPrefs.getInt("addTo", 0) + 1);
            temp = new Problem(prob1, prob2, operator);
        }
        else if(operator.equals(Problem.Operator.SUB)) {
            int prob1 = mRandom.nextInt(mPrefs.getInt("subTo", 0) + 1);
            int prob2 = mRandom.nextInt(mPrefs.getInt("subTo", 0) + 1);
            if(prob1 > prob2) {
                temp = new Problem(prob1, prob2, operator);
            } else {
                temp = new Problem(prob2, prob1, operator);
            }
        }
        else if(operator.equals(Problem.Operator.MUL)) {
            // The defaults 0 and 1 differ, so with neither key stored the factor is random.
            int from = (mPrefs.getInt("mulFrom", 0) == mPrefs.getInt("mulTo", 1)) ? mPrefs.getInt("mulTo", 0) : mRandom.nextInt(mPrefs.getInt("mulTo", 0) + 1);
            temp = new Problem(from, mRandom.nextInt(13), operator);
        }
        else if(operator.equals(Problem.Operator.DIV)) {
            int n1 = mRandom.nextInt(11) + 1;
            int n2 = (mPrefs.getInt("divFrom", 1) == mPrefs.getInt("divTo", 2)) ? mPrefs.getInt("divTo", 1) : mRandom.nextInt(mPrefs.getInt("divTo", 1)) + 1;
            int prob = n1 * n2;
            temp = new Problem(prob, n1, operator);
        }
        else {
            // Any other operator falls back to 1 + 1.
            temp = new Problem(1, 1, Problem.Operator.ADD);
        }

        return temp;
    }

    public boolean isEndGame() {
        return (mCurrentProblem >= NUM_PROBLEMS);
    }

    /**
     * Rebuilds the score from scratch each time. Operator points count only answered problems;
     * time bonuses count whether or not a problem was answered; hard bonuses need an answer;
     * misses are summed from every problem. The result replaces mScore.
     */
    public static void endGame() {
        Score score = new Score();
        for(Problem p : mProblems) {
            if(p.operator == Problem.Operator.ADD && p.answered) {
                score.add++;
                score.addScore += Score.ADD_SCORE;
            }
            if(p.operator == Problem.Operator.SUB && p.answered) {
                score.sub++;
                score.subScore += Score.SUB_SCORE;
            }
            if(p.operator == Problem.Operator.MUL && p.answered) {
                score.mul++;
                score.mulScore += Score.MUL_SCORE;
            }
            if(p.operator == Problem.Operator.DIV && p.answered) {
                score.div++;
                score.divScore += Score.DIV_SCORE;
            }
            if(p.timeBonus) {
                score.time++;
                score.timeScore += Score.TIME_BONUS;
            }
            if(p.hardBonus && p.answered) {
                score.hard++;
                score.hardScore += Score.HARD_BONUS;
            }
            score.miss += p.misses;
            score.missScore += (p.misses * Score.MISS_SCORE);
        }
        score.sum();
        mScore = score;
    }

    public static Score getScore() {
        return mScore;
    }
}
