package com.lorvario.rythubazar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateUtils;

import java.util.Date;

/**
 * Asks the user to rate the app once it has been installed for INSTALL_DAYS days and launched
 * LAUNCH_TIMES times, until the user rates it or declines.
 */
public class RateThisApp {

	private static final int INSTALL_DAYS = 7;
	private static final int LAUNCH_TIMES = 10;

	private static final String KEY_LAUNCH_TIMES = "rta_launch_times";
	private static final String KEY_OPT_OUT = "rta_opt_out";

	/**
	 * Counts this launch. The install date is the one MainActivity stores on the first launch.
	 */
	public static void onStart(Context context) {
		SharedPreferences pref = context.getSharedPreferences(RybConstants.PREF_NAME, Context.MODE_PRIVATE);
		pref.edit().putInt(KEY_LAUNCH_TIMES, pref.getInt(KEY_LAUNCH_TIMES, 0) + 1).commit();
	}

	public static void showRateDialogIfNeeded(final Context context) {
		final SharedPreferences pref = context.getSharedPreferences(RybConstants.PREF_NAME, Context.MODE_PRIVATE);
		long installDate = pref.getLong(RybConstants.KEY_INSTALL_DATE, new Date().getTime());
		long installedDays = (new Date().getTime() - installDate) / DateUtils.DAY_IN_MILLIS;
		if (pref.getBoolean(KEY_OPT_OUT, false) || installedDays < INSTALL_DAYS
				|| pref.getInt(KEY_LAUNCH_TIMES, 0) < LAUNCH_TIMES) {
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle("Rate this app")
				.setMessage("If you like Rythubazar, please take a moment to rate it. Thanks for your support!")
				.setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + context.getPackageName())));
						pref.edit().putBoolean(KEY_OPT_OUT, true).commit();
					}
				})
				.setNeutralButton("Later", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Starts the launch count again, so the dialog comes back after more launches.
						pref.edit().putInt(KEY_LAUNCH_TIMES, 0).commit();
					}
				})
				.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						pref.edit().putBoolean(KEY_OPT_OUT, true).commit();
					}
				})
				.show();
	}
}
