/*
 * Drives MainActivity launches one after another and checks the rating and share prompts. It reads
 * the results from the "apprater" preferences and from the dialogs Robolectric records. Each
 * launch builds a fresh activity, but the preferences persist across launches within a test, so
 * launch counts and postpone times build up from call to call. Tests that seed launch_count with 3
 * reach the prompt on their next launch. Times in this store are in seconds, as the five-hours-ago
 * value shows.
 */
package com.zalvarex.cloud.radarscanview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * The rating prompt that MainActivity counts launches for.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

	/**
	 * Mode 0 is the private mode; the same store is read back after each launch to see what the
	 * rating logic wrote.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences("apprater", 0);

	/**
	 * The sticky battery broadcast and an unbindable ServiceReader let MainActivity start without
	 * a real service binding; idling the main looper runs whatever the launch posted, so any
	 * prompt is already showing when the caller looks.
	 */
	private void launch() {
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
				new ComponentName(RuntimeEnvironment.getApplication(), ServiceReader.class));
		Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void promptsOnTheFourthLaunch() {
		for (int i = 0; i < 3; i++) {
			launch();
		}
		// No alert dialog shows after three launches, yet the first-launch time is already stored.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(prefs.getLong("date_firstlaunch", 0) > 0);
		launch();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(4, prefs.getLong("launch_count", 0));
	}

	@Test
	public void laterPostponesTheRatingForFourHours() {
		// A launch count of 3 makes the next launch the fourth, the one that prompts.
		prefs.edit().putLong("launch_count", 3).commit();
		launch();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button is the "later" choice.
		rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(prefs.getLong("showlaterrating", 0) > 0);

		// Within the four hours the share prompt comes instead, and declining it postpones it too.
		ShadowAlertDialog.reset();
		launch();
		// No AlertDialog shows; the share prompt is a SweetAlertDialog, so it is found through
		// ShadowDialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share instanceof SweetAlertDialog);
		share.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(prefs.getLong("showsharelaterrating", 0) > 0);

		// With both postpone times stored, a third launch shows no dialog of either kind.
		ShadowDialog.reset();
		launch();
		assertNull(ShadowDialog.getLatestDialog());

		// Once the four hours have passed, the rating prompt is due again.
		long fiveHoursAgo = System.currentTimeMillis() / 1000 - 5 * 60 * 60;
		// Five hours is 18,000 s, past the four-hour window: with now at 100,000 s the stored
		// value is 82,000.
		prefs.edit().putLong("showlaterrating", fiveHoursAgo).commit();
		launch();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void rateNowStopsThePrompt() {
		prefs.edit().putLong("launch_count", 3).commit();
		launch();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Rate now stores dontshowagain.
		assertTrue(prefs.getBoolean("dontshowagain", false));

		ShadowAlertDialog.reset();
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The count stays at 4, so a launch after rating is no longer counted, and no postpone
		// time is ever written.
		assertEquals(4, prefs.getLong("launch_count", 0));
		assertFalse(prefs.contains("showlaterrating"));
	}
}
