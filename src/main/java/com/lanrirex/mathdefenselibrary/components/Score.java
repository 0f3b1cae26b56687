/*
 * Tallies one game's results: per-operation counts, the points earned for each, and their total.
 * reset clears every field, and sum recomputes score from the seven point fields. The Parcelable
 * code writes and reads all fifteen ints so a Score can be passed between Android components.
 */
package com.lanrirex.mathdefenselibrary.components;

import android.os.Parcel;
import android.os.Parcelable;

public class Score implements Parcelable{
    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other swaps values when unparcelling.
     */
    private Score(Parcel in) {
    	add = in.readInt();
    	sub = in.readInt();
    	mul = in.readInt();
    	div = in.readInt();
    	time = in.readInt();
    	miss = in.readInt();
    	hard = in.readInt();
    	addScore = in.readInt();
    	subScore = in.readInt();
    	mulScore = in.readInt();
    	divScore = in.readInt();
    	timeScore = in.readInt();
    	missScore = in.readInt();
    	hardScore = in.readInt();
    	score = in.readInt();
    }
    
	/**
	 * These are public, static and not final, so any code can reassign them; nothing in this class
	 * reads them.
	 */
	static public int ADD_SCORE = 550;
	static public int SUB_SCORE = 600;
	static public int MUL_SCORE = 650;
	static public int DIV_SCORE = 700;
	static public int MISS_SCORE = -100;
	static public int TIME_BONUS = 50;
	static public int HARD_BONUS = 200;
	
	public int add;
	public int sub;
	public int mul;
	public int div;
	public int time;
	public int miss;
	public int hard;
	
	public int addScore;
	public int subScore;
	public int mulScore;
	public int divScore;
	public int timeScore;
	public int missScore;
	public int hardScore;
	
	public int score;
    
    public Score() {
    }
    
    /**
     * score is updated only when this runs. It adds the seven point fields, e.g. 550 + 600 - 100 =
     * 1050 when the others are zero.
     */
    public void sum() {score = addScore + subScore + mulScore + divScore + timeScore + missScore + hardScore;}
    
    public void reset() {
    	add = 0;
    	sub = 0;
    	mul = 0;
    	div = 0;
    	time = 0;
    	miss = 0;
    	hard = 0;
    	
    	addScore = 0;
    	subScore = 0;
    	mulScore = 0;
    	divScore = 0;
    	timeScore = 0;
    	missScore = 0;
    	hardScore = 0;
    	
    	score = 0;
    }
    
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(add);
		dest.writeInt(sub);
		dest.writeInt(mul);
		dest.writeInt(div);
		dest.writeInt(time);
		dest.writeInt(miss);
		dest.writeInt(hard);
		dest.writeInt(addScore);
		dest.writeInt(subScore);
		dest.writeInt(mulScore);
		dest.writeInt(divScore);
		dest.writeInt(timeScore);
		dest.writeInt(missScore);
		dest.writeInt(hardScore);
		dest.writeInt(score);	
	}
	
	/**
	 * Android finds this static CREATOR field by name to rebuild Score objects from a Parcel.
	 */
	public static final Parcelable.Creator<Score> CREATOR
	    = new Parcelable.Creator<Score>() {
		public Score createFromParcel(Parcel in) {
		    return new Score(in);
		}

		public Score[] newArray(int size) {
		    return new Score[size];
		}
	};
}
