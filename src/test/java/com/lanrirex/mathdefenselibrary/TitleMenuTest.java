/*
 * Tests the title menu, which is the launcher activity, and holds helpers the other test classes
 * share: launching it, the options preferences, reading a TextView and clicking a view. Each menu
 * test launches the activity and checks on-screen text, stored preferences, or static fields in
 * MathHandler and MathDefense that the menu loads from those preferences. Covered are the
 * defaults, the arrows cycling and saving, mapping stored ranges back to levels, the sound toggle,
 * the start check, the about and upgrade dialogs, the rate prompt and back.
 */
package com.lanrirex.mathdefenselibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrirex.mathdefenselibrary.components.MathHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class TitleMenuTest {

	/** Starts the activity the manifest names as MAIN/LAUNCHER, as a launcher does. */
	static Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup runs the activity through create, start, resume and visible, so it is laid out and
		// clickable when returned.
		return Robolectric.buildActivity(main, intent).setup().get();
	}

	static SharedPreferences prefs() {
		// Same file and mode as MathDefense.PREFS_OPTIONS names, so values written here are what
		// the activities load.
		return RuntimeEnvironment.getApplication().getSharedPreferences(MathDefense.PREFS_OPTIONS, Context.MODE_PRIVATE);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void click(Activity activity, int id) {
		// performClick runs the click listener synchronously, so its effects can be checked as
		// soon as it returns.
		activity.findViewById(id).performClick();
	}

	static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	@Test
	public void firstStartShowsDefaultOptions() throws Exception {
		Activity title = launch();
		assertTrue(title instanceof MathDefense);
		// A first start is expected with FV false, speed 1, addition 0 to 5, and the other
		// operations Off and greyed out with their labels.
		assertFalse(MathDefense.FV);
		assertEquals("1", text(title, R.id.menuSpeed));
		assertEquals("0 - 5", text(title, R.id.menuAdd));
		for (int id : new int[] { R.id.menuSub, R.id.menuMul, R.id.menuDiv }) {
			assertEquals("Off", text(title, id));
			assertEquals(Color.GRAY, ((TextView) title.findViewById(id)).getCurrentTextColor());
		}
		assertEquals(Color.GRAY, ((TextView) title.findViewById(R.id.menuSubLabel)).getCurrentTextColor());
		assertEquals(View.VISIBLE, title.findViewById(R.id.startButton).getVisibility());
	}

	@Test
	public void arrowsCycleSaveAndComeBack() throws Exception {
		Activity title = launch();
		// The arrows wrap: speed 1 minus one gives 5, and 5 plus one gives 1.
		click(title, R.id.speedLess);
		assertEquals("5", text(title, R.id.menuSpeed));
		click(title, R.id.speedMore);
		assertEquals("1", text(title, R.id.menuSpeed));
		click(title, R.id.speedMore);
		// 0 - 5 is level 2, so two presses reach 0 - 100, level 4. One more wraps to Off, and
		// addLess returns to 0 - 100, stored as addTo 100.
		click(title, R.id.addMore);
		click(title, R.id.addMore);
		assertEquals("0 - 100", text(title, R.id.menuAdd));
		click(title, R.id.addMore);
		assertEquals("Off", text(title, R.id.menuAdd));
		click(title, R.id.addLess);
		assertEquals("0 - 100", text(title, R.id.menuAdd));
		assertEquals(100, prefs().getInt("addTo", -1));
		for (int id : new int[] { R.id.subLess, R.id.subMore, R.id.mulLess, R.id.mulMore, R.id.divLess, R.id.divMore })
			assertEquals(View.INVISIBLE, title.findViewById(id).getVisibility());

		// Clearing the statics before relaunching shows that the levels come back from the stored
		// preferences.
		MathHandler.SPEED = 0;
		MathHandler.ADD = 0;
		Activity again = launch();
		assertEquals("2", text(again, R.id.menuSpeed));
		assertEquals("0 - 100", text(again, R.id.menuAdd));
		assertEquals(2, MathHandler.SPEED);
		assertEquals(4, MathHandler.ADD);
	}

	/** The stored From/To pairs map back to menu levels, including the pairs that two levels share. */
	@Test
	public void storedRangesReadBackAsLevels() throws Exception {
		// Ranged multiplication levels read back above 12 (0 - 6 as 13, 0 - 12 as 14, 0 - 30 as
		// 15), while a single factor is its own level (6 as 6, 12 as 12). Division pairs 0-0, 1-6,
		// 6-12, 1-12 and 1-30 read as levels 1 to 5.
		int[][] cases = {
				// mulFrom, mulTo, divFrom, divTo, MUL, DIV
				{ 0, 6, 6, 12, 13, 3 },
				{ 6, 6, 1, 12, 6, 4 },
				{ 0, 12, 1, 30, 14, 5 },
				{ 12, 12, 1, 6, 12, 2 },
				{ 0, 30, 0, 0, 15, 1 } };
		for (int[] c : cases) {
			prefs().edit().putBoolean("initialized", true).putInt("speed", 3).putInt("addTo", 10)
					.putInt("subTo", 100).putInt("mulFrom", c[0]).putInt("mulTo", c[1])
					.putInt("divFrom", c[2]).putInt("divTo", c[3]).commit();
			launch();
			// addTo 10 and subTo 100 are expected to read as addition level 3 and subtraction
			// level 4 in every case.
			assertEquals(3, MathHandler.ADD);
			assertEquals(4, MathHandler.SUB);
			assertEquals(c[4], MathHandler.MUL);
			assertEquals(c[5], MathHandler.DIV);
		}
	}

	/** The hidden arrows' listeners still store each level's pair, shown in getLabel's three forms. */
	@Test
	public void levelsStoreTheirRanges() throws Exception {
		Activity title = launch();
		// From the default, one mulLess gives 0 - 30, and two more give 0 - 6, stored with mulFrom
		// 0. The next press shows the single factor 12.
		click(title, R.id.mulLess);
		assertEquals("0 - 30", text(title, R.id.menuMul));
		click(title, R.id.mulLess);
		click(title, R.id.mulLess);
		assertEquals("0 - 6", text(title, R.id.menuMul));
		assertEquals(0, prefs().getInt("mulFrom", -1));
		click(title, R.id.mulLess);
		assertEquals("12", text(title, R.id.menuMul));
		// Division steps down through 1 - 30, 1 - 12 and 6 - 12.
		click(title, R.id.divLess);
		assertEquals("1 - 30", text(title, R.id.menuDiv));
		click(title, R.id.divLess);
		assertEquals("1 - 12", text(title, R.id.menuDiv));
		click(title, R.id.divLess);
		assertEquals("6 - 12", text(title, R.id.menuDiv));
		// Subtraction goes up from Off to 0 - 5, and back.
		click(title, R.id.subMore);
		assertEquals("0 - 5", text(title, R.id.menuSub));
		click(title, R.id.subLess);
		assertEquals("Off", text(title, R.id.menuSub));
	}

	@Test
	public void soundIconFlipsAndIsKept() throws Exception {
		Activity title = launch();
		ImageView sound = title.findViewById(R.id.menuSoundButton);
		assertFalse(MathDefense.SO);
		// The icon is checked by the resource its drawable was created from. SO is expected to
		// follow the soundOn preference both ways.
		assertEquals(R.drawable.icon_sound_off, shadowOf(sound.getDrawable()).getCreatedFromResId());
		sound.performClick();
		assertTrue(MathDefense.SO);
		assertTrue(prefs().getBoolean("soundOn", false));
		assertEquals(R.drawable.icon_sound_on, shadowOf(sound.getDrawable()).getCreatedFromResId());

		// With the field reset to false, the relaunch must take sound-on from the stored
		// preference.
		MathDefense.SO = false;
		Activity again = launch();
		assertTrue(MathDefense.SO);
		ImageView soundAgain = again.findViewById(R.id.menuSoundButton);
		assertEquals(R.drawable.icon_sound_on, shadowOf(soundAgain.getDrawable()).getCreatedFromResId());
		soundAgain.performClick();
		assertFalse(MathDefense.SO);
		assertFalse(prefs().getBoolean("soundOn", true));
	}

	@Test
	public void startNeedsAnOperation() throws Exception {
		Activity title = launch();
		// One addLess from the default turns addition off, so no operation is left. Start then
		// shows the none_selected alert and starts nothing.
		click(title, R.id.addLess);
		click(title, R.id.startButton);
		AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertEquals(title.getString(R.string.none_selected), shadowOf(notice).getMessage().toString());
		assertNull(shadowOf(title).getNextStartedActivity());
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button's dismissal arrives as a message on the main looper, so the looper
		// is idled before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(notice.isShowing());

		click(title, R.id.addMore);
		click(title, R.id.startButton);
		assertEquals(GameActivity.class.getName(),
				shadowOf(title).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutDialogRatesThroughTheMarketLink() throws Exception {
		Activity title = launch();
		// Rate opens an ACTION_VIEW link and closes the dialog. Pressing about again reuses the
		// same dialog, which still closes after the upgrade dialog has been opened and dismissed.
		click(title, R.id.menuAboutButton);
		Dialog about = ShadowDialog.getLatestDialog();
		assertEquals(title.getString(R.string.menu_about), shadowOf(about).getTitle().toString());
		assertEquals(View.VISIBLE, about.findViewById(R.id.aboutRateButton).getVisibility());
		click(about, R.id.aboutRateButton);
		Intent rate = shadowOf(title).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.lanrirex.mathdefenseaddition", rate.getDataString());
		assertFalse(about.isShowing());

		click(title, R.id.menuAboutButton);
		assertTrue(about.isShowing());
		click(about, R.id.aboutOkayButton);
		assertFalse(about.isShowing());

		click(title, R.id.menuPayButton);
		click(ShadowDialog.getLatestDialog(), R.id.fullVersionOkayButton);
		click(title, R.id.menuAboutButton);
		click(about, R.id.aboutOkayButton);
		assertFalse(about.isShowing());
	}

	@Test
	public void upgradeDialogOffersTheFullEdition() throws Exception {
		Activity title = launch();
		assertEquals(View.VISIBLE, title.findViewById(R.id.menuPayButton).getVisibility());
		click(title, R.id.menuPayButton);
		Dialog upgrade = ShadowDialog.getLatestDialog();
		assertEquals(title.getString(R.string.fullVersionHeader), shadowOf(upgrade).getTitle().toString());
		// Buy is expected to open the store page of a different package than the rate link.
		click(upgrade, R.id.fullVersionBuyButton);
		assertEquals("market://details?id=com.lanrirex.mathdefense",
				shadowOf(title).getNextStartedActivity().getDataString());
		click(upgrade, R.id.fullVersionOkayButton);
		assertFalse(upgrade.isShowing());
	}

	@Test
	public void ratePromptOnThirteenthLaunchOnly() throws Exception {
		// Each launch increments timesRun. The first twelve show no dialog, and the thirteenth
		// shows the rate prompt.
		for (int run = 1; run <= 12; run++) {
			launch();
			assertNull("launch " + run, ShadowDialog.getLatestDialog());
		}
		Activity thirteenth = launch();
		Dialog rate = ShadowDialog.getLatestDialog();
		assertTrue(rate.isShowing());
		assertEquals(thirteenth.getString(R.string.rate), shadowOf(rate).getTitle().toString());
		assertEquals(13, prefs().getInt("timesRun", 0));
		click(rate, R.id.nothanksButton);
		assertFalse(rate.isShowing());

		// reset clears the latest dialog, so null after launch 14 means no new prompt.
		ShadowDialog.reset();
		launch();
		assertNull(ShadowDialog.getLatestDialog());

		// Setting timesRun back to 12 makes the next launch the thirteenth again. Rate it is
		// expected to open the same link as the about dialog.
		prefs().edit().putInt("timesRun", 12).commit();
		Activity again = launch();
		click(ShadowDialog.getLatestDialog(), R.id.rateitButton);
		assertEquals("market://details?id=com.lanrirex.mathdefenseaddition",
				shadowOf(again).getNextStartedActivity().getDataString());
	}

	@Test
	public void backSendsTheTaskBackAndFinishes() throws Exception {
		Activity title = launch();
		// Back is expected to finish the title activity.
		title.onBackPressed();
		assertTrue(title.isFinishing());
	}
}
