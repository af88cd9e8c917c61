package es.fentavex.platform.bridges;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Bridge to Google Play Games Services. Each call returns an immediate status code, and the later
 * outcome goes to the callback identified by callBackId.
 */
public abstract class GamesServicesBridge {

    /**
     * Positive codes are errors. achievementIncrement returns this one when the user is not logged
     * in.
     */
    protected static final int STATUS_ERROR_AUTH = 1;
    protected static final int STATUS_ERROR_IO = 2;
    /**
     * Also returned when an achievement payload is null or invalid, or when the achievement is not
     * INCREMENTAL.
     */
    protected static final int STATUS_ERROR_UNKNOWN = 3;
    /**
     * Zero means the call raised no error. The callback can still carry a later failure.
     */
    protected static final int STATUS_SUCCESS = 0;
    /**
     * Negative means the request is already in progress, not a failure: the implementation's login
     * returns it while a connection is under way. A caller that treats every non-zero code as an
     * error would misread it.
     */
    protected static final int STATUS_LOGGING = -1;
    
    /**
     * Returns the status of the Google Play Games Services availability in the
     * device.
     * 
     * @param callBackId the ID to use for calling the callback back
     * @return  {@link com.google.android.gms.common.ConnectionResult} with the
                current state of the Google Play Games Services availability 
     */
    public abstract int isGamesServicesAvailable(long callBackId);
    
    /**
     * Launches the UpdateGooglePlayServices activity of Google Play Services
     * SDK.
     * 
     * @param callBackId the ID to use for calling the callback back
     * @return  Google API client status code describing the error to resolve;
     *          STATUS_SUCCESS if the result doesn't describe any error.
     */
    public abstract int launchUpdateGamesServicesActivity(long callBackId);
    
    /**
     * Launches Google Play Games Services activity to select or create the 
     * account to login.
     * 
     * @param interactive boolean to indicate if interactive or silent 
     *                    authentication is needed.
     * @param callBackId the ID to use for calling the callback back
     * @return  Google API client status code describing the error to resolve;
     *          STATUS_SUCCESS if the result doesn't describe any error.
     */
    public abstract int login (boolean interactive, long callBackId);
    
    /**
     * Launches Google Play Games Services activity to confirm the logout of the
     * account.
     * 
     * @param callBackId the ID to use for calling the callback back
     * @return  Google API client status code describing the error to resolve;
     *          STATUS_SUCCESS if the result doesn't describe any error.
     */
    public abstract int logout (long callBackId);
    
    /**
     * Empties the stored credentials regarding the user's choices of personal
     * information sharing.
     * 
     * @param callBackId the ID to use for calling the callback back
     * @return  Google API client status code describing the error to resolve;
     *          STATUS_SUCCESS if the result doesn't describe any error.
     */
    public abstract int clearStoredUser (long callBackId);
    
    /**
     * Checks if the achievements are loaded and launches Google Play Games 
     * Services native activity showing them.
     * 
     * @param callBackId the ID to use for calling the callback back
     * @return  Google API client status code describing the error to resolve;
     *          STATUS_SUCCESS if the result doesn't describe any error.
     */
    public abstract int launchAchievementsActivity(long callBackId);
    
    /**
     * Tries to load and store the information of the achievements of the user,
     * only is storing them if the loading has been successful.
     * 
     * @param callBackId the ID to use for calling the callback back
     * @return  Google API client status code describing the error to resolve;
     *          STATUS_SUCCESS if the result doesn't describe any error; 
     *          STATUS_LOGGING if the information is being stored already.
     */
    public abstract int loadAchievements(long callBackId);
    
    /**
     * Initializes GoogleApiClient and Google Play Services.
     * 
     * @param activity activity to use as context.
     * @param bundle contains the data from the last instance.
     */
    public abstract void onCreate(Activity activity, Bundle bundle);

    /**
     * Sets the progress of a given achievement as filled 'numSteps' steps.
     * 
     * @param achievementID identifies the achievement
     * @param numSteps number of steps to fill the progression bar.
     * @param callBackId the ID to use for calling the callback back
     * @return  Google API client status code describing the error to resolve;
     *          STATUS_SUCCESS if the result doesn't describe any error;
     *          STATUS_ERROR_AUTH if user is not logged in;
     *          STATUS_ERROR_UNKNOWN if achievement payload is null, invalid
     *          or used as AUTOMATIC instead INCREMENTAL. It has to be 
     *          INCREMENTAL.
     */
    public abstract int achievementIncrement(String achievementID, int numSteps, long callBackId);
    
    /**
     * Must receive results from the activities started by login, logout, update and achievements,
     * so the host activity has to forward its results here.
     */
    public abstract void onActivityResult(int requestCode, int resultCode,
            Intent data);
}
