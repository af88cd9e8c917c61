package es.fentavex.hydra.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import es.fentavex.hydra.NativeUtils;

/**
 * Registers the rating actions of the user and decides
 * if we can ask the user for a rate.
 */
public class AppiraterServices 
{
 
    /**
     * When true, checkRate skips every condition and shows the popup on each call.
     */
    private static final Boolean TEST_MODE = false; // flag for testing

    private static final String PREF_APP_VERSION_CODE = "versioncode";         // key for the app version code
    private static final String PREF_LAUNCH_COUNT = "launch_count";            // key for the launch count
    private static final String PREF_DATE_FIRST_LAUNCHED = "date_firstlaunch";
    private static final String PREF_DATE_REMINDER_PRESSED = "date_reminder_pressed";
    private static final String PREF_DONT_SHOW = "dontshow";
    private static final String PREF_RATE_CLICKED = "rateclicked";

    private static final int APPIRATER_DAYS_UNTIL_PROMPT = 1; // days you need to have the app installed before prompting
    private static final int APPIRATER_LAUNCHES_UNTIL_PROMPT = 2; // number of launches before prompting
    private static final int APPIRATER_DAYS_BEFORE_REMINDING = 1; // number of days before reminding

    /**
     * Set by appLaunched and checkRate. The action methods do nothing until one of them has run.
     */
    private static SharedPreferences.Editor editor;

    // initialization of the variables
    private static long launch_count = 0;
    private static long date_firstLaunch = 0;
    private static long date_reminder_pressed = 0;

    // count the launch and get first launch time
    public static void appLaunched()
    {
    	SharedPreferences prefs = NativeUtils.getSharedPreferences(NativeUtils.getPackageName() + ".appirater", Context.MODE_PRIVATE );
    	editor = prefs.edit();

        // Increment launch counter
        launch_count = prefs.getLong(PREF_LAUNCH_COUNT, -1 );
		launch_count++;
        editor.putLong(PREF_LAUNCH_COUNT, launch_count);

        // Get date of first launch
        date_firstLaunch = prefs.getLong(PREF_DATE_FIRST_LAUNCHED, 0);
        // 0 means no first-launch time is stored yet.
        if (date_firstLaunch == 0)
        {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong(PREF_DATE_FIRST_LAUNCHED, date_firstLaunch);
        }
        editor.commit();

        // checkRate relies on these in-memory values, not re-reading them. Without appLaunched,
        // date_firstLaunch stays 0 and the install-date condition is always met.
        date_reminder_pressed = prefs.getLong(PREF_DATE_REMINDER_PRESSED, 0);

        Log.i("Appirate", "Launch count [" + launch_count +"]");
        Log.i("Appirate", "Date first launch [" + date_firstLaunch +"]");
        Log.i("Appirate", "Dare reminder [" + date_reminder_pressed +"]");
        Log.i("Appirate", "Don't show [" + prefs.getBoolean(PREF_DONT_SHOW, false) +"]");
        Log.i("Appirate", "Rate clicked [" + prefs.getBoolean(PREF_RATE_CLICKED, false) +"]");
        Log.i("Appirate", "Time stamp [" + System.currentTimeMillis() +"]");
    }
 
	// check if we have to ask the user for a rate
    public static void checkRate(int level)
    {
    	SharedPreferences prefs = NativeUtils.getSharedPreferences(NativeUtils.getPackageName() + ".appirater", Context.MODE_PRIVATE );

        // TEST_MODE
        if (!TEST_MODE)
        {
            // don't show if the user doesn't want or clicked already
            if (prefs.getBoolean( PREF_DONT_SHOW, false) || prefs.getBoolean( PREF_RATE_CLICKED, false))
                return;
        }
        
        editor = prefs.edit();
    	
    	if(TEST_MODE)
    	{
    		showRatePopup();
    		return;
    	}

        // Check if this is a new version code. If it is, reset the launch_count
        try {
	        int app_version_code = NativeUtils.getAppVersion();
	        // The stored code defaults to 0, so the first check after install also resets the
	        // count. The reset writes 0 both in memory and in storage.
	        if (prefs.getInt(PREF_APP_VERSION_CODE, 0) != app_version_code) {
	            launch_count = 0;
				editor.putLong(PREF_LAUNCH_COUNT, launch_count);
	        }
	    
	        editor.putInt(PREF_APP_VERSION_CODE, app_version_code);
        } 
        catch (Exception e) { /* ignored, the version check is skipped */ }

        // Conditions to ask the first time always are:
        // 1. Level above 4
    	// 2. Launch count >= launchesUntilPrompt
    	// 3. install time >= a date (after adding the days to prompt)
    	
        // if it is not the first time, conditions are the same but
        // 1. date reminder was before N days
    	
        if (	level > 4
    			&& launch_count>=APPIRATER_LAUNCHES_UNTIL_PROMPT
    			&& System.currentTimeMillis() >= date_firstLaunch + (APPIRATER_DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000))
		{
    		// Rate popup
    		if (date_reminder_pressed == 0)
    		{
    			  showRatePopup();
    		}
    		else if (	System.currentTimeMillis() >= date_reminder_pressed + (APPIRATER_DAYS_BEFORE_REMINDING * 24 * 60 * 60 * 1000) )
    		{
    			  showRatePopup();
    		}
		}
		// Committed even when no popup is shown, so the version code and any launch reset are
		// persisted.
		editor.commit(); 
    }
    
    public static void rateAction()
    {
    	rateApp();
    	if(editor != null)
    	{
    		editor.putBoolean(PREF_RATE_CLICKED, true);
    		editor.commit();
    	}
    }
    
    public static void rateApp() 
    {
        String packageName = NativeUtils.getPackageName();
        StoreServices.openStoreWithApp(packageName);
    }
    
    public static void dateReminderAction()
    {
    	if(editor != null)
    	{
    		// The reminder time is only recorded when an editor exists; otherwise the press is
    		// lost.
    		date_reminder_pressed = System.currentTimeMillis();
    		editor.putLong(PREF_DATE_REMINDER_PRESSED, date_reminder_pressed);
    		editor.commit();
    	}
    }
    
    public static void dontShowAction()
    {
    	if(editor != null)
    	{
    		editor.putBoolean(PREF_DONT_SHOW, true);
    		editor.commit();
    	}
    }

    //Native method, shows the rate popup
    private static native void showRatePopup();
}
