/*
 * Decides on each app launch whether to ask for a store rating or a share, keeping all state in
 * the "apprater" SharedPreferences file. From the fourth launch on, app_launched shows the rating
 * dialog unless it was postponed within the last four hours, and only in that window does it
 * consider the share dialog. The dialogs' buttons write the flags and postpone times that
 * app_launched reads on the next launch. The other static helpers derive counts and elapsed times
 * from the same keys.
 */
package com.zalvarex.cloud.radarscanview;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zalvarex.speedboster.R;

@SuppressWarnings("deprecation")
public class AppRater {
	private final static String APP_TITLE = "Sample Shield";// App Name
	private final static String APP_PNAME = "com.exa.trackwhois";// Package Name

	private final static int DAYS_UNTIL_PROMPT = 0;// Min number of days
	/**
	 * A stored count of 3 becomes 4 on the next app_launched call, which meets this threshold and
	 * allows a prompt.
	 */
	private final static int LAUNCHES_UNTIL_PROMPT = 4;// Min number of launches

	public static void app_launched(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		// Once the rating was accepted, this return also stops the launch count and first-launch
		// time from being updated.
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;

		// Holds seconds since the epoch, written by the rate-later button; 0 means rating was
		// never postponed.
		long showlaterrating = prefs.getLong("showlaterrating", 0);
		Long tsLong = System.currentTimeMillis() / 1000;
		Long diffmin = 0L;
		Boolean showdiffdialog = false;
		if (showlaterrating != 0) {
			Long diff = tsLong - showlaterrating;
			diffmin = diff / 60;
			// 240 minutes is four hours; postponed at 1000 s and now 15461 s gives 14461 / 60 =
			// 241, so the rating dialog is due again.
			if (diffmin > 240) {
				showdiffdialog = true;
			}
		} else {
			showdiffdialog = true;
		}

		long showsharelaterrating = prefs.getLong("showsharelaterrating", 0);
		Long sharetsLong = System.currentTimeMillis() / 1000;
		Long sharediffmin = 0L;
		Boolean showsharediffdialog = false;
		// This branch is reached only after a rating postponement; if no share postponement was
		// stored, diff is the whole epoch seconds, so the share dialog counts as due.
		if (showlaterrating != 0) {
			Long diff = sharetsLong - showsharelaterrating;
			sharediffmin = diff / 60;
			if (sharediffmin > 240) {
				showsharediffdialog = true;
			}
		} else {
			showsharediffdialog = true;
		}

		// The launch count is committed here and the first launch date below. date_firstlaunch is
		// kept in milliseconds, unlike the second-based postpone times.
		editor.putLong("launch_count", launch_count);
		editor.commit();

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		if (date_firstLaunch == 0) {
			editor.putLong("date_firstlaunch", System.currentTimeMillis());
			editor.commit();
		}

		// Wait for the minimum number of launches before prompting
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// The rating dialog takes priority, and the share dialog can appear only while rating
			// is postponed and the user has not confirmed the share dialog.
			if (showdiffdialog) {
				showRateDialog(mContext, editor);
			} else if (showsharediffdialog) {
				if (!prefs.getBoolean("dontshowshareagain", false)) {
					showshareRateDialog(mContext, editor);
				}
			}
		}

	}

	/**
	 * Adds 1 to the stored count without saving it, so after app_launched stored 4 this returns 5.
	 */
	public static int launched_times(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		return (int) launch_count;
	}

	public static int days_since_launched(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// The long division truncates to whole days before Math.round, so 36 hours gives 1.
		int days_since_launch = Math.round((System.currentTimeMillis() - date_firstLaunch) / (1000 * 60 * 60 * 24));
		// Without a first-launch time the difference would be the whole epoch span, so the result
		// is forced to 0.
		if (date_firstLaunch == 0) {
			days_since_launch = 0;
		}
		return days_since_launch;
	}

	public static int mins_since_launched(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		int mins_since_launch;
		long elapsed_ms = System.currentTimeMillis() - date_firstLaunch;

		if (date_firstLaunch == 0) {
			mins_since_launch = 0;
		} else {
			// Whole minutes by truncating division, for example 150000 ms gives 2.
			mins_since_launch = Math.round(elapsed_ms / 60000);
		}

		return mins_since_launch;
	}

	/**
	 * Same computation as mins_since_launched, returned as a Long.
	 */
	public static Long mins_since_launched2(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		Long mins_since_launch;
		long elapsed_ms = System.currentTimeMillis() - date_firstLaunch;

		if (date_firstLaunch == 0) {
			mins_since_launch = 0L;
		} else {
			mins_since_launch = (long) Math.round(elapsed_ms / 60000);
		}

		return mins_since_launch;
	}

	public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext, -1);
		alert.setTitle("");
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		View promptView = layoutInflater.inflate(R.layout.mpant_rating_alert_dialog, null);
		alert.setView(promptView);
		alert.setPositiveButton(mContext.getResources().getString(R.string.appcon_ratenow), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

				// Setting dontshowagain makes every later app_launched return at once.
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				// Tries the store app's market scheme first and opens the web store page if no
				// activity handles it.
				try {
					mContext.startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + mContext.getPackageName())));
				}
				dialog.dismiss();
			}

		});
		alert.setNegativeButton(mContext.getResources().getString(R.string.appcon_ratelater), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Stored in seconds to match the minute arithmetic in app_launched.
				Long tsLong = System.currentTimeMillis() / 1000;
				if (editor != null) {
					editor.putLong("showlaterrating", tsLong);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		alert.show();
	}

	/**
	 * The cancel button postpones the share prompt by storing the current time in seconds, and the
	 * confirm button sets dontshowshareagain, which app_launched checks before showing this
	 * dialog.
	 */
	public static void showshareRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
		new SweetAlertDialog(mContext, SweetAlertDialog.CUSTOM_IMAGE_TYPE).setTitleText(mContext.getResources().getString(R.string.appcon_sweet_alert_share_head))
				.setContentText(mContext.getResources().getString(R.string.appcon_sweet_alert_share_foot)).setCustomImage(R.drawable.mpant_share_blue)
				.setCancelText(mContext.getResources().getString(R.string.appcon_sweet_alert_share_no)).setConfirmText(mContext.getResources().getString(R.string.appcon_sweet_alert_share_yes)).showCancelButton(true)
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						Long tsLong = System.currentTimeMillis() / 1000;
						if (editor != null) {
							editor.putLong("showsharelaterrating", tsLong);
							editor.commit();
						}
						sDialog.dismiss();
					}
				}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						// Any exception from writing the flag is ignored, and the dialog is
						// dismissed anyway.
						try {
							if (editor != null) {
								editor.putBoolean("dontshowshareagain", true);
								editor.commit();
							}
						} catch (Exception e) {
						}
						sDialog.dismiss();
					}
				}).show();
	}
}
