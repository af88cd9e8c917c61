/*
 * Decides when to show the native rate prompt and records the user's answer. appLaunched counts
 * launches and stamps the first-launch time. checkRate resets the count on a new version code and
 * calls showRatePopup once the level, launch count and waiting periods allow it. The three action
 * methods record rate, remind-later or never-again. checkRate reads launch_count, date_firstLaunch
 * and date_reminder_pressed from the static fields that appLaunched fills.
 */
package es.fentavex.platform;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import es.fentavex.hydra.NativeUtils;

/**
 * Rate-prompt logic. State lives in the SharedPreferences file named packageName + ".appirater".
 * The static editor is set by appLaunched or checkRate. Until one of them runs, the action methods
 * record nothing (rateAction still opens the store).
 */
public class AppiraterServices
{
	// GRAL
	private static PlatformInfo platformInfo;

	// ALARMS
	private static final int APPIRATER_DAYS_UNTIL_PROMPT = 1;
	/**
	 * Launches are counted from zero, so the first launch stores 0 and a count of 2 is first
	 * reached on the third launch.
	 */
	private static final int APPIRATER_LAUNCHES_UNTIL_PROMPT = 2;
	private static final int APPIRATER_DAYS_BEFORE_REMINDING = 1;
	private static final Boolean TEST_MODE = false;

	// DATA
	private static long launch_count;
	private static long date_firstLaunch;
	private static long date_reminder_pressed;
	private static SharedPreferences.Editor editor;

	// SHARED PREFS
	private static final String PREF_DONT_SHOW = "dontshow";
	private static final String PREF_RATE_CLICKED = "rateclicked";
	private static final String PREF_LAUNCH_COUNT = "launch_count";
	private static final String PREF_DATE_FIRST_LAUNCHED = "date_firstlaunch";
	private static final String PREF_DATE_REMINDER_PRESSED = "date_reminder_pressed";
	private static final String PREF_APP_VERSION_CODE = "versioncode";

	// APPIRATER
	public static void appLaunched() {
		String pref_name = NativeUtils.getPackageName() + ".appirater";
		SharedPreferences prefs = NativeUtils.getSharedPreferences(pref_name, Context.MODE_PRIVATE);
		editor = prefs.edit();

		// Set Launch_count
		launch_count = prefs.getLong(PREF_LAUNCH_COUNT, -1);
		launch_count += 1;
		editor.putLong(PREF_LAUNCH_COUNT, launch_count);

		// Set date first launch
		date_firstLaunch = prefs.getLong(PREF_DATE_FIRST_LAUNCHED, 0);
		// 0 means no first-launch time is stored yet; only the first launch writes one, and later
		// launches keep it.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong(PREF_DATE_FIRST_LAUNCHED, date_firstLaunch);
		}
		editor.commit();

		// Set Date Reminder Pressed
		date_reminder_pressed = prefs.getLong(PREF_DATE_REMINDER_PRESSED, 0);

		// DEBUG
		Log.i("Appirate", "Launch count ["+launch_count+"]");
		Log.i("Appirate", "Date first launch ["+date_firstLaunch+"]");
		Log.i("Appirate", "Dare reminder ["+date_reminder_pressed+"]");
		Log.i("Appirate", "Don't show ["+prefs.getBoolean(PREF_DONT_SHOW, false)+"]");
		Log.i("Appirate", "Rate clicked ["+prefs.getBoolean(PREF_RATE_CLICKED, false)+"]");
		Log.i("Appirate", "Time stamp ["+System.currentTimeMillis()+"]");
	}

	// APPIRATER
	public static void checkRate(int level) {
		String pref_name = NativeUtils.getPackageName() + ".appirater";
		SharedPreferences prefs = NativeUtils.getSharedPreferences(pref_name, Context.MODE_PRIVATE);

		// Skips everything once the user chose never-again or rate; TEST_MODE would bypass that
		// check and show the popup at once.
		if (TEST_MODE || (!prefs.getBoolean(PREF_DONT_SHOW, false) && !prefs.getBoolean(PREF_RATE_CLICKED, false))) {
			editor = prefs.edit();

			// CHECK UPDATE APP VERSION
			if (TEST_MODE) {
				showRatePopup();
			} else {
				// If reading the version code throws, neither the stored code nor the count is
				// changed.
				try {
					// A new version code resets the launch count, so prompting needs two more
					// launches on the new build.
					int appVersionCode = NativeUtils.getAppVersion();
					if (prefs.getInt(PREF_APP_VERSION_CODE, 0) != appVersionCode) {
						launch_count = 0;
						editor.putLong(PREF_LAUNCH_COUNT, launch_count);
					}
					editor.putInt(PREF_APP_VERSION_CODE, appVersionCode);
				} catch (Exception e) {
				}

				// FIRST CHECK
				if (level > 4 && launch_count >= APPIRATER_LAUNCHES_UNTIL_PROMPT) {
					// Only reached for level 5 or above with at least two counted launches; one
					// day is 1 * 24 * 60 * 60 * 1000 = 86,400,000 ms after the first launch.
					long millisecondsToWait = APPIRATER_DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000L;
					if (System.currentTimeMillis() >= (date_firstLaunch + millisecondsToWait)) {

						// SECOND CHECK
						if (date_reminder_pressed == 0) {
							// With no remind-later press yet, the prompt shows as soon as the
							// first-launch wait has passed.
							showRatePopup();
						} else {
							// LAST REMINDER
							long remindMillisecondsToWait = APPIRATER_DAYS_BEFORE_REMINDING * 24 * 60 * 60 * 1000L;
							// After a remind-later press, the prompt waits another 86,400,000 ms
							// counted from that press.
							if (System.currentTimeMillis() >= (date_reminder_pressed + remindMillisecondsToWait)) {
								showRatePopup();
							}
						}

					}
				}
				// Commits the version-code update even when no prompt is shown.
				editor.commit();
			}
		}
	}

	// APPIRATER
	public static void rateAction() {
		String packageName = NativeUtils.getPackageName();
		try {
			// The URL template's %s is filled with the package name; if no activity handles the
			// market link, the browser URL is opened instead.
			NativeUtils.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(platformInfo.getAppiraterMarketUrl(), packageName))));
		} catch (ActivityNotFoundException e) {
		    NativeUtils.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(platformInfo.getAppiraterBrowserUrl(), packageName))));
		}
		if (editor != null) {
			editor.putBoolean(PREF_RATE_CLICKED, true);
			editor.commit();
		}
	}

	// APPIRATER
	public static void dateReminderAction() {
		if (editor != null) {
			// The stored press time restarts the one-day reminder wait checked in checkRate.
			date_reminder_pressed = System.currentTimeMillis();
			editor.putLong(PREF_DATE_REMINDER_PRESSED, date_reminder_pressed);
			editor.commit();
		}
	}

	// APPIRATER
	public static void dontShowAction() {
		if (editor != null) {
			editor.putBoolean(PREF_DONT_SHOW, true);
			editor.commit();
		}
	}

	// APPIRATER
	private static native void showRatePopup();

	/**
	 * Must run before rateAction, which reads both URL templates from this PlatformInfo.
	 */
	public static void init(PlatformInfo info) {
		platformInfo = info;
	}

}
