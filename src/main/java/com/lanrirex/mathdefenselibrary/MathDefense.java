/*
 * Runs the title menu where the player picks a game speed and a difficulty for each of four
 * arithmetic operations, then starts the game. Each setting is a small index: speed 1–5, add 1–4,
 * sub 1–4, mul 1–15 and div 1–5. The arrow buttons cycle these indices with wraparound. The
 * updatePrefs* methods turn an index into a stored from/to pair in the "OPTIONS" preferences and
 * mirror it into a static MathHandler field. On launch, the getPrefs* methods turn the stored pair
 * back into the index. setLabels redraws the menu text from the preferences after every change.
 * Dialogs are opened by id through showDialog and built in onCreateDialog.
 */
package com.lanrirex.mathdefenselibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrirex.mathdefenselibrary.components.MathHandler;
import com.lanrirex.mathdefenselibrary.components.ScaledResources;
import com.lanrirex.mathdefenselibrary.components.URI;

import java.util.ArrayList;
import java.util.List;

public class MathDefense extends Activity {

	public static String FONT_NAME = "USAAF_Stencil.ttf";
	/**
	 * Read from the "soundOn" preference in onCreate and flipped by the sound button in step with
	 * that preference.
	 */
	public static boolean SO;

	/**
	 * Set in onCreate from the package name. It is true only when the lowercased name contains
	 * "mathdefense" and not "addition". When false, the sub/mul/div arrows are hidden and their
	 * labels grayed. When true, the pay button is hidden.
	 */
	public static boolean FV;
	/**
	 * Ids passed to showDialog and matched in onCreateDialog. They must stay distinct from each
	 * other.
	 */
	private final int DIALOG_ABOUT = 100;
	private final int DIALOG_NONE = 101;
	private final int DIALOG_UPGRADE = 102;
	private final int DIALOG_RATE = 103;

	/**
	 * Assigned first thing in onCreate. Every helper below reads or writes through it, so none of
	 * them may run before that assignment.
	 */
	SharedPreferences mPrefs;
	Typeface mFont;
	public static String PREFS_OPTIONS = "OPTIONS";
	/**
	 * Overwritten by each onCreateDialog call, so it holds only the most recently built dialog.
	 */
	Dialog dialog;
	private OnClickListener mStartListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restore preferences
		mPrefs = getSharedPreferences(PREFS_OPTIONS, MODE_PRIVATE);

		// reset prefs first
		if (!mPrefs.getBoolean("initialized", false))
			resetPrefs();

		Resources resources = getResources();
		URI uri = new URI(resources);
		if (uri.useMarket() || uri.useWeb()) {
			// The launch counter only advances when a rating link is available. The value read is
			// compared before the stored increment takes effect, so the rate dialog appears on the
			// launch that reads 12 (the 13th counted launch). Later launches read 13 or more and
			// never match again.
			int timesRun = mPrefs.getInt("timesRun", 0);
			SharedPreferences.Editor prefEdit = mPrefs.edit();
			prefEdit.putInt("timesRun", timesRun + 1);
			prefEdit.commit();
			if (timesRun == 12)
				showDialog(DIALOG_RATE);
		}

		// set preferences
		MathHandler.SPEED = mPrefs.getInt("speed", 0);
		// Each index comes from the stored from/to pair. For example, addTo 5 after resetPrefs
		// gives ADD 2.
		MathHandler.ADD = getPrefsAdd();
		MathHandler.SUB = getPrefsSub();
		MathHandler.MUL = getPrefsMul();
		MathHandler.DIV = getPrefsDiv();

		// Example: a lowercased package name containing "mathdefense" but not "addition" gives
		// true. Any name containing "addition" gives false, whatever else it contains.
		FV = !getPackageName().toLowerCase().contains("addition");
		if (FV)
			FV = getPackageName().toLowerCase().contains("mathdefense");

		// Window features must be requested before setContentView adds content, so this and the
		// fullscreen flags come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Kicks off the background build of ScaledResources before the layout is inflated, so the
		// work overlaps with menu setup.
		init();

		// Every findViewById below, including those inside setLabels, needs this layout to be set
		// first.
		setContentView(R.layout.title);

		// set sound button
		SO = mPrefs.getBoolean("soundOn", false);
		// Declared final so the anonymous listener can capture it and swap its icon.
		final ImageView soundImage = (ImageView) findViewById(R.id.menuSoundButton);
		OnClickListener soundImageListener = new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SharedPreferences.Editor prefEdit = mPrefs.edit();
				// The icon and preference are set to the opposite of the current SO. SO is then
				// flipped after the commit, so all three agree after each tap.
				if (SO) {
					soundImage.setImageResource(R.drawable.icon_sound_off);
					prefEdit.putBoolean("soundOn", false);
				} else {
					soundImage.setImageResource(R.drawable.icon_sound_on);
					prefEdit.putBoolean("soundOn", true);
				}
				prefEdit.commit();
				SO = !SO;
			}
		};
		soundImage.setOnClickListener(soundImageListener);
		if (SO)
			soundImage.setImageResource(R.drawable.icon_sound_on);
		else
			soundImage.setImageResource(R.drawable.icon_sound_off);

		// Must load before setCustomFont and the start button's setTypeface, which both apply
		// mFont.
		mFont = Typeface.createFromAsset(getAssets(), FONT_NAME);
		setLabels();
		List<Integer> textViews = new ArrayList<Integer>();
		textViews.add(R.id.menuSpeedLabel);
		textViews.add(R.id.menuAddLabel);
		textViews.add(R.id.menuSubLabel);
		textViews.add(R.id.menuMulLabel);
		textViews.add(R.id.menuDivLabel);
		textViews.add(R.id.menuSpeed);
		textViews.add(R.id.menuAdd);
		textViews.add(R.id.menuSub);
		textViews.add(R.id.menuMul);
		textViews.add(R.id.menuDiv);
		setCustomFont(textViews);

		ImageView speedLess = (ImageView) findViewById(R.id.speedLess);
		OnClickListener speedLessListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Speed wraps within 1–5. Less at 1 jumps to 5, and more at 5 jumps back to 1. For
				// example, 3 becomes 2 on less and 4 on more.
				if (MathHandler.SPEED == 1)
					updatePrefsSpeed(5);
				else
					updatePrefsSpeed(MathHandler.SPEED - 1);
			}
		};
		speedLess.setOnClickListener(speedLessListener);

		ImageView speedMore = (ImageView) findViewById(R.id.speedMore);
		OnClickListener speedMoreListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MathHandler.SPEED == 5)
					updatePrefsSpeed(1);
				else
					updatePrefsSpeed(MathHandler.SPEED + 1);
			}
		};
		speedMore.setOnClickListener(speedMoreListener);

		ImageView addLess = (ImageView) findViewById(R.id.addLess);
		OnClickListener addLessListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The add index wraps within 1–4, matching the four cases in updatePrefsAdd.
				if (MathHandler.ADD == 1)
					updatePrefsAdd(4);
				else
					updatePrefsAdd(MathHandler.ADD - 1);
			}
		};
		addLess.setOnClickListener(addLessListener);

		ImageView addMore = (ImageView) findViewById(R.id.addMore);
		OnClickListener addMoreListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MathHandler.ADD == 4)
					updatePrefsAdd(1);
				else
					updatePrefsAdd(MathHandler.ADD + 1);
			}
		};
		addMore.setOnClickListener(addMoreListener);

		ImageView subLess = (ImageView) findViewById(R.id.subLess);
		OnClickListener subLessListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MathHandler.SUB == 1)
					updatePrefsSub(4);
				else
					updatePrefsSub(MathHandler.SUB - 1);
			}
		};
		subLess.setOnClickListener(subLessListener);
		// INVISIBLE rather than GONE keeps the arrow's space, so the layout does not shift between
		// package variants.
		if (!FV)
			subLess.setVisibility(View.INVISIBLE);

		ImageView subMore = (ImageView) findViewById(R.id.subMore);
		OnClickListener subMoreListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MathHandler.SUB == 4)
					updatePrefsSub(1);
				else
					updatePrefsSub(MathHandler.SUB + 1);
			}
		};
		subMore.setOnClickListener(subMoreListener);
		if (!FV)
			subMore.setVisibility(View.INVISIBLE);

		ImageView mulLess = (ImageView) findViewById(R.id.mulLess);
		OnClickListener mulLessListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mul index wraps within 1–15. Values 2 and 13–15 are ranges starting at 0, 1
				// is off, and the rest are single tables.
				if (MathHandler.MUL == 1)
					updatePrefsMul(15);
				else
					updatePrefsMul(MathHandler.MUL - 1);
			}
		};
		mulLess.setOnClickListener(mulLessListener);
		if (!FV)
			mulLess.setVisibility(View.INVISIBLE);

		ImageView mulMore = (ImageView) findViewById(R.id.mulMore);
		OnClickListener mulMoreListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MathHandler.MUL == 15)
					updatePrefsMul(1);
				else
					updatePrefsMul(MathHandler.MUL + 1);
			}
		};
		mulMore.setOnClickListener(mulMoreListener);
		if (!FV)
			mulMore.setVisibility(View.INVISIBLE);

		ImageView divLess = (ImageView) findViewById(R.id.divLess);
		OnClickListener divLessListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The div index wraps within 1–5, matching the five cases in updatePrefsDiv.
				if (MathHandler.DIV == 1)
					updatePrefsDiv(5);
				else
					updatePrefsDiv(MathHandler.DIV - 1);
			}
		};
		divLess.setOnClickListener(divLessListener);
		if (!FV)
			divLess.setVisibility(View.INVISIBLE);

		ImageView divMore = (ImageView) findViewById(R.id.divMore);
		OnClickListener divMoreListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MathHandler.DIV == 5)
					updatePrefsDiv(1);
				else
					updatePrefsDiv(MathHandler.DIV + 1);
			}
		};
		divMore.setOnClickListener(divMoreListener);
		if (!FV)
			divMore.setVisibility(View.INVISIBLE);

		ImageView hsButton = (ImageView) findViewById(R.id.menuHsButton);
		OnClickListener hsListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent hsIntent = new Intent(MathDefense.this,
						HighScoreViewActivity.class);
				startActivity(hsIntent);
			}
		};
		hsButton.setOnClickListener(hsListener);

		ImageView aboutButton = (ImageView) findViewById(R.id.menuAboutButton);
		OnClickListener aboutListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_ABOUT);
			}
		};
		aboutButton.setOnClickListener(aboutListener);

		ImageView payButton = (ImageView) findViewById(R.id.menuPayButton);
		OnClickListener payListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_UPGRADE);
			}
		};
		payButton.setOnClickListener(payListener);
		// The upgrade button is shown only when FV is false.
		if (FV)
			payButton.setVisibility(View.INVISIBLE);

		Button start = (Button) findViewById(R.id.startButton);
		mStartListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A "To" value of 0 means that operation is off, since index 1 of every update
				// method stores 0/0. With all four off, the game is not started and the player
				// sees DIALOG_NONE instead. After resetPrefs, addTo is 5, so a fresh install can
				// start immediately.
				if (mPrefs.getInt("addTo", 0) == 0
						&& mPrefs.getInt("subTo", 0) == 0
						&& mPrefs.getInt("mulTo", 0) == 0
						&& mPrefs.getInt("divTo", 0) == 0)
					showDialog(DIALOG_NONE);
				else {
					Intent startIntent = new Intent(getApplicationContext(),
							GameActivity.class);
					startActivity(startIntent);
				}
			}
		};
		start.setOnClickListener(mStartListener);
		start.setTypeface(mFont);

	}

	/**
	 * Builds the shared ScaledResources once, on a worker thread, sized to half the screen width
	 * and the full height. For example, a 1280×800 display gives 640 and 800. The method returns
	 * before the object exists, so STATIC_RESOURCES stays null until the thread finishes.
	 */
	private void init() {
		if (ScaledResources.STATIC_RESOURCES == null) {
			Thread background = new Thread() {
				public void run() {
					DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics);
					ScaledResources.STATIC_RESOURCES = new ScaledResources(
							getApplicationContext().getResources(),
							metrics.widthPixels / 2, metrics.heightPixels);
				}
			};
			background.start();
		}
	}

	/**
	 * Ids missing from the current layout are skipped by the null check. Each found view must be a
	 * TextView, or the cast throws.
	 */
	private void setCustomFont(List<Integer> viewIds) {
		TextView view;
		for (int viewId : viewIds) {
			view = (TextView) findViewById(viewId);
			if (view != null)
				view.setTypeface(mFont);
		}
	}

	/** Saves speed adjustments */
	private void updatePrefsSpeed(int speed) {
		// Commits before setLabels because setLabels reads the value back from mPrefs, not from
		// MathHandler.
		SharedPreferences.Editor prefEdit = mPrefs.edit();
		prefEdit.putInt("speed", speed);
		MathHandler.SPEED = speed;
		prefEdit.commit();
		setLabels();
	}

	/**
	 * Inverse of updatePrefsAdd: addTo 0, 5, 10 and 100 give indices 1 to 4. For example, addTo 10
	 * gives 3. Any other stored value falls back to 1.
	 */
	private int getPrefsAdd() {
		int add = 1;
		switch (mPrefs.getInt("addTo", 0)) {
		case 0:
			add = 1;
			break;
		case 5:
			add = 2;
			break;
		case 10:
			add = 3;
			break;
		case 100:
			add = 4;
			break;
		}
		return add;
	}

	private int getPrefsSub() {
		int sub = 1;
		switch (mPrefs.getInt("subTo", 0)) {
		case 0:
			sub = 1;
			break;
		case 5:
			sub = 2;
			break;
		case 10:
			sub = 3;
			break;
		case 100:
			sub = 4;
			break;
		}
		return sub;
	}

	/**
	 * Inverse of updatePrefsMul. mulTo alone cannot tell a single table from a range ending at the
	 * same number, so for 6 and 12 mulFrom decides. mulFrom 0 with mulTo 6 gives 13 (range 0–6),
	 * while mulFrom 6 gives 6. mulTo 30 gives 15, and unknown values give 1.
	 */
	private int getPrefsMul() {
		int mul = 1;
		switch (mPrefs.getInt("mulTo", 0)) {
		case 0:
			mul = 1;
			break;
		case 2:
			mul = 2;
			break;
		case 3:
			mul = 3;
			break;
		case 4:
			mul = 4;
			break;
		case 5:
			mul = 5;
			break;
		case 6:
			if (mPrefs.getInt("mulFrom", 0) == 0)
				mul = 13;
			else
				mul = 6;
			break;
		case 7:
			mul = 7;
			break;
		case 8:
			mul = 8;
			break;
		case 9:
			mul = 9;
			break;
		case 10:
			mul = 10;
			break;
		case 11:
			mul = 11;
			break;
		case 12:
			if (mPrefs.getInt("mulFrom", 0) == 0)
				mul = 14;
			else
				mul = 12;
			break;
		case 30:
			mul = 15;
			break;
		}
		return mul;
	}

	/**
	 * divTo 12 is shared by index 3 (6–12) and index 4 (1–12), so divFrom picks between them. For
	 * example, divFrom 1 with divTo 12 gives 4. Unknown values give 1.
	 */
	private int getPrefsDiv() {
		int div = 1;
		switch (mPrefs.getInt("divTo", 0)) {
		case 0:
			div = 1;
			break;
		case 6:
			div = 2;
			break;
		case 12:
			if (mPrefs.getInt("divFrom", 0) == 6)
				div = 3;
			else
				div = 4;
			break;
		case 30:
			div = 5;
			break;
		}
		return div;
	}

	/** Saves difficulty adjustments for add problems */
	private void updatePrefsAdd(int add) {
		// The static field takes the index even when it is outside 1–4. In that case no case
		// matches and the stored pair is left as it was. The listeners only pass 1–4.
		MathHandler.ADD = add;
		SharedPreferences.Editor prefEdit = mPrefs.edit();
		switch (add) {
		case 1:
			prefEdit.putInt("addFrom", 0);
			prefEdit.putInt("addTo", 0);
			break;
		case 2:
			prefEdit.putInt("addFrom", 0);
			prefEdit.putInt("addTo", 5);
			break;
		case 3:
			prefEdit.putInt("addFrom", 0);
			prefEdit.putInt("addTo", 10);
			break;
		case 4:
			prefEdit.putInt("addFrom", 0);
			prefEdit.putInt("addTo", 100);
			break;
		}
		prefEdit.commit();
		setLabels();
	}

	/** Saves difficulty adjustments for subtract problems */
	private void updatePrefsSub(int sub) {
		// Same scheme as add: index 1 stores 0/0 (off), and 2–4 store an upper bound of 5, 10 or
		// 100 with a lower bound of 0.
		MathHandler.SUB = sub;
		SharedPreferences.Editor prefEdit = mPrefs.edit();
		switch (sub) {
		case 1:
			prefEdit.putInt("subFrom", 0);
			prefEdit.putInt("subTo", 0);
			break;
		case 2:
			prefEdit.putInt("subFrom", 0);
			prefEdit.putInt("subTo", 5);
			break;
		case 3:
			prefEdit.putInt("subFrom", 0);
			prefEdit.putInt("subTo", 10);
			break;
		case 4:
			prefEdit.putInt("subFrom", 0);
			prefEdit.putInt("subTo", 100);
			break;
		}
		prefEdit.commit();
		setLabels();
	}

	/** Saves difficulty adjustments for multiplication problems */
	private void updatePrefsMul(int mul) {
		// Indices 3–12 store a single table with from equal to to, so getLabel shows just the
		// number. Indices 2, 13, 14 and 15 store ranges 0–2, 0–6, 0–12 and 0–30. For example,
		// index 13 labels as "0 - 6".
		MathHandler.MUL = mul;
		SharedPreferences.Editor prefEdit = mPrefs.edit();
		switch (mul) {
		case 1:
			prefEdit.putInt("mulFrom", 0);
			prefEdit.putInt("mulTo", 0);
			break;
		case 2:
			prefEdit.putInt("mulFrom", 0);
			prefEdit.putInt("mulTo", 2);
			break;
		case 3:
			prefEdit.putInt("mulFrom", 3);
			prefEdit.putInt("mulTo", 3);
			break;
		case 4:
			prefEdit.putInt("mulFrom", 4);
			prefEdit.putInt("mulTo", 4);
			break;
		case 5:
			prefEdit.putInt("mulFrom", 5);
			prefEdit.putInt("mulTo", 5);
			break;
		case 6:
			prefEdit.putInt("mulFrom", 6);
			prefEdit.putInt("mulTo", 6);
			break;
		case 7:
			prefEdit.putInt("mulFrom", 7);
			prefEdit.putInt("mulTo", 7);
			break;
		case 8:
			prefEdit.putInt("mulFrom", 8);
			prefEdit.putInt("mulTo", 8);
			break;
		case 9:
			prefEdit.putInt("mulFrom", 9);
			prefEdit.putInt("mulTo", 9);
			break;
		case 10:
			prefEdit.putInt("mulFrom", 10);
			prefEdit.putInt("mulTo", 10);
			break;
		case 11:
			prefEdit.putInt("mulFrom", 11);
			prefEdit.putInt("mulTo", 11);
			break;
		case 12:
			prefEdit.putInt("mulFrom", 12);
			prefEdit.putInt("mulTo", 12);
			break;
		case 13:
			prefEdit.putInt("mulFrom", 0);
			prefEdit.putInt("mulTo", 6);
			break;
		case 14:
			prefEdit.putInt("mulFrom", 0);
			prefEdit.putInt("mulTo", 12);
			break;
		case 15:
			prefEdit.putInt("mulFrom", 0);
			prefEdit.putInt("mulTo", 30);
			break;
		}
		prefEdit.commit();
		setLabels();
	}

	/** Saves difficulty adjustments for division problems */
	private void updatePrefsDiv(int div) {
		// Index 3 stores 6–12 and index 4 stores 1–12. getPrefsDiv tells them apart by divFrom.
		// For example, index 3 labels as "6 - 12".
		MathHandler.DIV = div;
		SharedPreferences.Editor prefEdit = mPrefs.edit();
		switch (div) {
		case 1:
			prefEdit.putInt("divFrom", 0);
			prefEdit.putInt("divTo", 0);
			break;
		case 2:
			prefEdit.putInt("divFrom", 1);
			prefEdit.putInt("divTo", 6);
			break;
		case 3:
			prefEdit.putInt("divFrom", 6);
			prefEdit.putInt("divTo", 12);
			break;
		case 4:
			prefEdit.putInt("divFrom", 1);
			prefEdit.putInt("divTo", 12);
			break;
		case 5:
			prefEdit.putInt("divFrom", 1);
			prefEdit.putInt("divTo", 30);
			break;
		}
		prefEdit.commit();
		setLabels();
	}

	/** Resets difficulty adjustments to default */
	private void resetPrefs() {
		// Defaults are speed 1, addition 0–5 (index 2), and subtraction, multiplication and
		// division off. Setting "initialized" makes onCreate skip this on every later launch with
		// the same preferences file.
		SharedPreferences.Editor prefEdit = mPrefs.edit();
		prefEdit.putInt("speed", 1);
		prefEdit.putInt("addFrom", 0);
		prefEdit.putInt("addTo", 5);
		prefEdit.putInt("subFrom", 0);
		prefEdit.putInt("subTo", 0);
		prefEdit.putInt("mulFrom", 0);
		prefEdit.putInt("mulTo", 0);
		prefEdit.putInt("divFrom", 0);
		prefEdit.putInt("divTo", 0);
		prefEdit.putBoolean("initialized", true);
		prefEdit.commit();
	}

	/**
	 * For example, addFrom 0 and addTo 5 give "0 - 5", mulFrom 7 and mulTo 7 give "7", and 0 and 0
	 * give the menu_off string.
	 */
	private String getLabel(int from, int to) {
		if (from == to) {
			if (from == 0)
				return getString(R.string.menu_off);
			else
				return String.valueOf(from);
		} else {
			return String.valueOf(from) + " - " + String.valueOf(to);
		}
	}

	/** set the options text */
	private void setLabels() {
		((TextView) findViewById(R.id.menuSpeed)).setText(String
				.valueOf(mPrefs.getInt("speed", 1)));
		((TextView) findViewById(R.id.menuAdd)).setText(getLabel(
				mPrefs.getInt("addFrom", 0), mPrefs.getInt("addTo", 0)));
		// All labels are read from mPrefs rather than the MathHandler statics, so each caller must
		// commit its edit before calling this method.
		TextView sub = ((TextView) findViewById(R.id.menuSub));
		sub.setText(getLabel(mPrefs.getInt("subFrom", 0),
				mPrefs.getInt("subTo", 0)));
		TextView mul = ((TextView) findViewById(R.id.menuMul));
		mul.setText(getLabel(mPrefs.getInt("mulFrom", 0),
				mPrefs.getInt("mulTo", 0)));
		TextView div = ((TextView) findViewById(R.id.menuDiv));

		div.setText(getLabel(mPrefs.getInt("divFrom", 0),
				mPrefs.getInt("divTo", 0)));

		// The gray text is only ever set here and is not reverted in this class. The three locked
		// operations stay gray for the whole activity.
		if (!FV) {
			TextView sublab = (TextView) findViewById(R.id.menuSubLabel);
			sub.setTextColor(Color.GRAY);
			sublab.setTextColor(Color.GRAY);

			TextView mullab = (TextView) findViewById(R.id.menuMulLabel);
			mul.setTextColor(Color.GRAY);
			mullab.setTextColor(Color.GRAY);

			TextView divlab = (TextView) findViewById(R.id.menuDivLabel);
			div.setTextColor(Color.GRAY);
			divlab.setTextColor(Color.GRAY);
		}
	}

	@Override
	public void onBackPressed() {
		// Sends the task to the background and ends this activity, instead of only finishing it.
		moveTaskToBack(true);
		finish();
	}

	/**
	 * Each id is built only on its first showDialog call, and the framework reuses it afterwards.
	 * The button listeners dismiss their own dialog by id, not whatever the shared field holds.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_ABOUT:
			dialog = new Dialog(this);
			dialog.setContentView(R.layout.about);
			dialog.setTitle(R.string.menu_about);

			Resources resources = getResources();
			URI uri = new URI(resources);
			Button rateButton = (Button) dialog
					.findViewById(R.id.aboutRateButton);
			// The rate button stays in the layout but is invisible when neither link kind is
			// available.
			if (!uri.useMarket() && !uri.useWeb()) {
				rateButton.setVisibility(View.INVISIBLE);
			}
			rateButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					rateMe(intent);
					// The rate request starts before the dialog is dismissed.
					dismissDialog(DIALOG_ABOUT);
				}
			});

			Button resume = (Button) dialog.findViewById(R.id.aboutOkayButton);
			resume.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismissDialog(DIALOG_ABOUT);
				}
			});
			break;
		case DIALOG_NONE:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.none_selected)
					.setCancelable(true)
					.setPositiveButton(R.string.okay,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									// This dialog is the callback parameter, which shadows the
									// field, so it dismisses the alert that was clicked.
									dialog.dismiss();

								}
							});
			dialog = builder.create();
			break;
		case DIALOG_UPGRADE:
			dialog = new Dialog(this);
			dialog.setContentView(R.layout.fullversion);
			dialog.setTitle(R.string.fullVersionHeader);

			Button okay = (Button) dialog
					.findViewById(R.id.fullVersionOkayButton);
			okay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismissDialog(DIALOG_UPGRADE);
				}
			});

			Button upgrade = (Button) dialog
					.findViewById(R.id.fullVersionBuyButton);
			upgrade.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Resources resources = getResources();
					URI uri = new URI(resources);
					boolean success = false;
					// The market link is tried first. ActivityNotFoundException is swallowed so
					// that success stays false and the same intent is retried with the web link,
					// where setData replaces the earlier data. This listener starts the link
					// without dismissing the upgrade dialog.
					if (uri.useMarket()) {
						try {
							intent.setData(Uri.parse(uri.getUpgradeMarketURI()));
							startActivity(intent);
							success = true;
						} catch (ActivityNotFoundException anf) {
						}
					}
					if (!success) {
						intent.setData(Uri.parse(uri.getUpgradeWebURI()));
						startActivity(intent);
					}
				}
			});

			break;
		case DIALOG_RATE:
			dialog = new Dialog(this);
			dialog.setContentView(R.layout.rate);
			dialog.setTitle(R.string.rate);

			Button nothanks = (Button) dialog.findViewById(R.id.nothanksButton);
			nothanks.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismissDialog(DIALOG_RATE);
				}
			});

			Button rate = (Button) dialog.findViewById(R.id.rateitButton);
			rate.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					rateMe(intent);
					dismissDialog(DIALOG_RATE);
				}
			});

			break;
		default:
			// Activity's default onCreateDialog returns null, so an unknown id leaves null in the
			// field and the return value.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Gives the caller's intent the market rating link when market use is enabled and a handler
	 * exists. Otherwise it falls back to the web rating link on the same intent. Both dialog
	 * callers pass an ACTION_VIEW intent.
	 */
	public void rateMe(Intent intent) {
		Resources resources = getResources();
		URI uri = new URI(resources);
		boolean success = false;
		if (uri.useMarket()) {
			try {
				intent.setData(Uri.parse(uri.getMarketURI()));
				startActivity(intent);
				success = true;
			} catch (ActivityNotFoundException anf) {
			}
		}
		if (!success) {
			intent.setData(Uri.parse(uri.getWebURI()));
			startActivity(intent);
		}
	}
}
