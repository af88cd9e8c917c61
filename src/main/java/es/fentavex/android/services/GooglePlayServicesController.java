/*
 * Connects a native game-services bridge to Google Play Games and Google+ sign-in on Android. Each
 * public bridge method records the native bridge pointer through init, then forwards to the inner
 * ConnectionDelegate. That delegate owns the GoogleApiClient and reports outcomes back through
 * static GamesServices callbacks such as onLoginFinished and onAchievementsLoaded. Sign-in state
 * lives in static fields shared by the outer class and both delegates, and the account name is
 * saved in shared preferences so later logins can reconnect without asking the user. onCreate must
 * run before any bridge call, and onActivityResult resumes flows started with
 * startResolutionForResult or startActivityForResult, while ImageDelegate caches achievement
 * images as PNG files.
 */
package es.fentavex.android.services;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;

import es.fentavex.hydra.FileSystem;
import es.fentavex.hydra.SharedPreferencesStorage;
import es.fentavex.platform.GamesServices;
import es.fentavex.platform.bridges.GamesServicesBridge;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * All state is static, so every instance shares one activity, one delegate pair and one signed-in
 * user, and a later onCreate replaces them for all.
 */
public class GooglePlayServicesController extends GamesServicesBridge {
	
	private static final String TAG                 = "GooglePlayServicesController";
    /**
     * Store page opened by launchUpdateGamesServicesActivity so the user can install or update
     * Google Play services.
     */
    private static final String GOOGLE_PLAY_URI   = "market://details?id=com.google.android.gms";

    /** Access Data */ 
    private static Activity              mActivity;
    /**
     * Created in onCreate, so bridge calls made before onCreate would find it null.
     */
    private static ConnectionDelegate    mConnectionDelegate;
    private static ImageDelegate         mImageDelegate;
    /**
     * Empty means no known account. loadStoredUser, onActivityResult and onConnected overwrite it,
     * and doConnect presets an account only when it is non-empty.
     */
    private static String                mAccountName    = "";
    /**
     * Only ever set to empty in the code shown, and injectUserData forwards it as it is.
     */
    private static String                mAccessToken    = "";
    /**
     * Set from the Plus people API in onConnected and nulled by clear or suspension, so
     * injectUserData may only run while it is non-null.
     */
    private static Person                mUser;
    
    /** Bridge identifier */
    private static long                  mBridgePtr      = 0;

    /** Callback identifiers */
    private static final int             LOGIN_REQUEST   = 1;
    /**
     * Request codes that onActivityResult uses to tell apart the activities this class started.
     */
    private static final int             AUTH_REQUEST    = 2;
    private static final int             ACHIEVEMENT_REQUEST = 3;
    
    /** Constants */
    private static final int             ACHIEVEMENT_COMPLETED = -1;
    /**
     * An empty error string tells the native callbacks that the operation succeeded.
     */
    private static final String          NO_ERROR        = "";
    private static final String          PATH_SEPARATOR  = "/";
    private static final String          ACCOUNT_STORE_KEY = "GOOGLE_GAMES_USER";
    
    
    /** Stored user account */
    private static boolean      mStoredAccount   = false;
    
    
    /**
     * The assert accepts a first pointer or the same one again; with assertions disabled, a
     * different pointer simply replaces the old one.
     */
    private void init(long bridgePtr) {
    	assert(mBridgePtr == 0 || mBridgePtr == bridgePtr);
    	
    	mBridgePtr    = bridgePtr;
    }
    
    /**
     * Keeps mAccountName and mStoredAccount, so after a logout or suspension the next login can
     * still reconnect with the saved account.
     */
    protected void clear() {
        mBridgePtr = 0;

        mUser      = null;
        mAccessToken = "";
        
    }
    
    /**
     * A missing key reads as empty, which counts as no stored account; onConnected relies on the
     * flag to decide whether to save the name.
     */
    private void loadStoredUser() {
        mAccountName = SharedPreferencesStorage.instance.getStringForKey(ACCOUNT_STORE_KEY, "");
        mStoredAccount = mAccountName.length() > 0 ? true : false;
    }    
    
	/**
	 * Writing an empty string is how "no account" is stored, because loadStoredUser treats empty
	 * as absent; any live connection is left untouched.
	 */
	@Override
	public int clearStoredUser(long bridgePtr) {
	    Log.v(TAG, "Clearing stored user.");
		init(bridgePtr);

	    SharedPreferencesStorage.instance.setStringForKey(ACCOUNT_STORE_KEY, "");
	    mStoredAccount = false;
	    mAccountName = "";
		return STATUS_SUCCESS;
	}

	/**
	 * Returns -1 while a connect is in progress, 0 when a connect started or a no-account error
	 * was reported, and 3 when Play services are missing. The real outcome always arrives later
	 * through onLoginFinished. Example: newLogin false with nothing stored returns 0 yet reports
	 * an error at once.
	 */
	@Override
	public int login(boolean newLogin, long bridgePtr) {
	    Log.v(TAG, "Logging in..." + (newLogin ? "[First Login]" : "[Not first]"));
        init(bridgePtr);

        loadStoredUser();
        
        int                        availability   = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
        int                        result         = 3;
        
        // doConnect disconnects and replaces mApiClient, so starting again mid-connect would drop
        // the pending connection.
        if (mConnectionDelegate.isConnecting()) {
            result = -1;
        }
        else if (availability == ConnectionResult.SUCCESS) {
            result = 0;
            // A stored account takes priority over newLogin, so even a first login reuses a saved
            // name.
            if (mAccountName.length() > 0) {
                mConnectionDelegate.doConnect(mAccountName);
            }
            else if (newLogin){
                mConnectionDelegate.doConnect("");
            }
            else {
                GamesServices.onLoginFinished("There is not a stored user account", mBridgePtr);
            }
        }
        else {
            GamesServices.onLoginFinished("Google Play Services are not avaiable on this device", mBridgePtr);
        }
        
        return result;
	}

	/**
	 * Returns 0 after disconnecting, or 3 when no connected client exists, in which case
	 * onLogoutFinished is not sent.
	 */
	@Override
	public int logout(long bridgePtr) {
		Log.v(TAG, "Logging out...");
        init(bridgePtr);
        
		return mConnectionDelegate.doDisconnect();
	}


	/**
	 * Returns STATUS_ERROR_AUTH when not connected. Otherwise achievements reach the native side
	 * asynchronously through addAchievement, followed by onAchievementsLoaded.
	 */
	@Override
	public int loadAchievements(long bridgePtr) {
		Log.v(TAG, "Loading achievements.");
		init(bridgePtr);
		return mConnectionDelegate.loadAchievements();
	}

	/**
	 * Pass -1 to unlock or a positive count to add steps. Zero or any other negative value gives
	 * STATUS_ERROR_UNKNOWN.
	 */
	@Override
	public int achievementIncrement(String achievementId, int increment, long bridgePtr) {
		Log.v(TAG, "Sending achievement process [" + achievementId + " + " 
										   + (increment > 0 ? increment : "<unlock>") +"]");
		init(bridgePtr);
		
		return mConnectionDelegate.doAchievementIncrement(achievementId, increment);
	}

	@Override
	public int launchAchievementsActivity(long bridgePtr) {
		Log.v(TAG, "Launching achievements activity.");
        init(bridgePtr);
        
		return mConnectionDelegate.doLaunchAchievementActivity();
	}
	
	/**
	 * Needs no connection. NO_HISTORY keeps the store page out of the back stack, and
	 * CLEAR_WHEN_TASK_RESET drops it when the task is reset.
	 */
	@Override
	public int launchUpdateGamesServicesActivity(long bridgePtr) {
		Log.v(TAG, "Launching Google Play Games activity.");
        init(bridgePtr);
        
	    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY_URI));
	    intent.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY |
                         Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
	    mActivity.startActivity(intent);
	    
		return STATUS_SUCCESS;
	}	

	/**
	 * Returns the raw ConnectionResult code, where ConnectionResult.SUCCESS means available and
	 * other codes give the reason it is not.
	 */
	@Override
	public int isGamesServicesAvailable(long bridgePtr) {
		init(bridgePtr);
		
	    int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
	    Log.v(TAG, "Checking Google Play Services availability. Code " + code);
	    return code;
	}	
	

	/**
	 * clear zeroes the bridge pointer, so the next init passes its assert whatever pointer
	 * arrives.
	 */
	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
        mActivity = activity;
		mConnectionDelegate = new ConnectionDelegate();
		mImageDelegate      = new ImageDelegate(activity);

		clear();
    }
	
	/**
	 * Request codes other than the three declared above fall through and are ignored.
	 */
	@Override
	public void onActivityResult (int callbackCode, int resultCode, Intent data) {
	    switch (callbackCode) {
	    
	    case LOGIN_REQUEST:
	        if (resultCode == Activity.RESULT_OK) {
	            mAccountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
	            mConnectionDelegate.doConnect(mAccountName);
	        }
	        else {
                GamesServices.onLoginFinished("User canceled", mBridgePtr);
	        }
	        break;

	    // Reached after startResolutionForResult in onConnectionFailed. On success the client is
	    // rebuilt with the same account name and connects again.
	    case AUTH_REQUEST:
            if (resultCode == Activity.RESULT_OK) {
                mConnectionDelegate.doConnect(mAccountName);
            }
            else {
                String errorMsg = "Authentication error[" + resultCode + "]";  
                Log.e(TAG, "Auth request failed [" + resultCode + "]");
                GamesServices.onLoginFinished(errorMsg, mBridgePtr);
            }
	        break;

	    case ACHIEVEMENT_REQUEST:
            // reconnect required: forget the stored account and disconnect
            if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                SharedPreferencesStorage.instance.setStringForKey(ACCOUNT_STORE_KEY, "");
                mStoredAccount = false;
                mAccountName = "";
                // onLogoutFinished fires only if the client is still connected at this point.
                mConnectionDelegate.doDisconnect();
            }
	        break;
	        
	        
	    }
	}	

	/**
	 * Sends display name, id, token and language to the native side; callers must check that mUser
	 * is non-null first.
	 */
	private void injectUserData() {
	    GamesServices.setUserData(mUser.getDisplayName(), mUser.getId(), mAccessToken,  
	            mUser.getLanguage(), mBridgePtr);
	}
	
    /**
     * Holds the single GoogleApiClient. The achievement calls check that it exists and is
     * connected, returning STATUS_ERROR_AUTH otherwise.
     */
    protected class ConnectionDelegate     implements   GoogleApiClient.ConnectionCallbacks, 
                                                        GoogleApiClient.OnConnectionFailedListener, 
                                                        PlusClient.OnAccessRevokedListener {
    
        private GoogleApiClient mApiClient;      
        
        public ConnectionDelegate() {
            
        }
        
        public boolean isConnecting() {
            return mApiClient != null && mApiClient.isConnecting();
        }

        /**
         * A revoked access is reported to the native side as a failed login carrying the error
         * code.
         */
        @Override
        public void onAccessRevoked(ConnectionResult status) {
            Log.d(TAG, "Access Revoked [" + status.getErrorCode() + "]");
            GamesServices.onLoginFinished("Access Revoked [" + status.getErrorCode() + "]", mBridgePtr);
        }


        /**
         * Resolvable failures launch the system resolution UI, which continues in onActivityResult
         * under AUTH_REQUEST. If that intent cannot be sent, the same client tries to connect
         * again.
         */
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            if (result.hasResolution()) {
                try {
                    result.startResolutionForResult(mActivity, AUTH_REQUEST);
                }
                catch (IntentSender.SendIntentException e) {
                    mApiClient.connect();
                }
            }
            else {
                Log.d(TAG, "Connection failed: " + result);
                
                // handle stored account problem
                if (result.getErrorCode() == ConnectionResult.INVALID_ACCOUNT) {
                    // An invalid account erases the saved name, so the next login does not retry
                    // it.
                    clearStoredUser(mBridgePtr);
                }

                GamesServices.onLoginFinished("Connection failed [" + result.getErrorCode() + "]", mBridgePtr);
            }      
        }


        /**
         * User data is pushed before achievements load and before onLoginFinished, so the native
         * side has the user when login completes. A missing person aborts with an error and saves
         * nothing.
         */
        @Override
        public void onConnected(Bundle connectionHint) {
            Log.d(TAG, "GPlus connection success");
            mUser        = Plus.PeopleApi.getCurrentPerson(mApiClient);
            mAccountName = Games.getCurrentAccountName(mApiClient);
            
            if (mUser != null) {
                Log.v(TAG, "User data retrieved from GPlus: " + mUser.toString());
                injectUserData();
            }
            else {
                Log.e(TAG, "Error retrieving current user data");
                GamesServices.onLoginFinished("Error retrieving current user data", mBridgePtr);                
                return;
            }
            
            // The return value is ignored because the client is connected here, so the load always
            // starts.
            loadAchievements();    
            
            // set stored account (only first time)
            if (!mStoredAccount) {
                SharedPreferencesStorage.instance.setStringForKey(ACCOUNT_STORE_KEY, mAccountName);
                mStoredAccount = true;
            }
            
            GamesServices.onLoginFinished(NO_ERROR, mBridgePtr);
        }


        /**
         * Treats a suspension as a lost session: the user and bridge pointer are cleared, but
         * mApiClient stays in place.
         */
        @Override
        public void onConnectionSuspended(int cause) {
            mUser = null;
            GooglePlayServicesController.this.clear();
        }

        
        /**
         * onLogoutFinished is sent before clear because clear zeroes mBridgePtr, which the
         * callback needs.
         */
        public int doDisconnect() {
            int                    result = 3;
            
            if (mApiClient != null && mApiClient.isConnected()) {
                mApiClient.disconnect();
                mApiClient       = null;

                GamesServices.onLogoutFinished(NO_ERROR, mBridgePtr);

                GooglePlayServicesController.this.clear();
                result = 0;
                Log.v(TAG, "Disconected from Google Plus");
            }

            return result;
        }
        
        /**
         * Generates a GPlus Client. */
        private void doConnect(String storedAccountName) {

            // Requests the Plus login and Games scopes together; without an account name no
            // account is preset on the builder.
            GoogleApiClient.Builder            builder = new GoogleApiClient.Builder(mActivity, this, this)
                                                          .addApi(Plus.API)
                                                          .addScope(Plus.SCOPE_PLUS_LOGIN)
                                                          .addApi(Games.API)
                                                          .addScope(Games.SCOPE_GAMES);
            
            if (storedAccountName != null && storedAccountName.length() > 0) {
                Log.v(TAG, "Login with stored account: " + storedAccountName);
                builder.setAccountName(storedAccountName);
            }
            
            // The old client is disconnected before being replaced, so its connection attempt
            // stops before the new client starts.
            if (mApiClient != null) {
                mApiClient.disconnect();
            }
            mApiClient = builder.build();
            mApiClient.connect();
        } 

        protected int loadAchievements() {
            int                    result = STATUS_ERROR_AUTH;
            
            if (mApiClient != null && mApiClient.isConnected()) {
                result = STATUS_SUCCESS;
                
                // The true argument forces a reload from the server instead of accepting cached
                // data.
                PendingResult<Achievements.LoadAchievementsResult> 
                                            pendingResult = Games.Achievements.load(mApiClient, true);
                
                pendingResult.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {

                    @Override
                    public void onResult(Achievements.LoadAchievementsResult result) {
                        if(!result.getStatus().isSuccess()) {
                            GamesServices.onAchievementsLoaded("Achievements couldn't be loaded", mBridgePtr);
                        }
                        else {
                            
                            AchievementBuffer        buffer           = result.getAchievements();
                            int                      numAchievements  = buffer.getCount();
                            
                            Log.d(TAG, "###" + "\ufffdLOADING " + numAchievements + " ACHIEVEMENTS" + " ###");
                            for (Achievement achievement : buffer) {
                                
                                // The defaults describe a locked standard achievement: 0 of 1
                                // steps, 0 percent.
                                int             steps        = 0;
                                int             maxSteps     = 1;
                                float           percentage   = 0;
                                
                                if (achievement.getType() == Achievement.TYPE_INCREMENTAL) {
                                    steps        = achievement.getCurrentSteps();
                                    maxSteps     = achievement.getTotalSteps();
                                    // Example: 3 of 8 steps gives 3 / 8.0 * 100 = 37.5. The float
                                    // cast avoids integer division, which would give 0.
                                    percentage   = steps / (float) maxSteps * 100;
                                }
                                else if (achievement.getType() == Achievement.TYPE_STANDARD) {
                                    // An unlocked standard achievement is reported as 1 of 1
                                    // steps, 100 percent.
                                    if (achievement.getState() == Achievement.STATE_UNLOCKED) {
                                        percentage   = 100;    
                                        steps        = maxSteps;
                                    }
                                }
                                else {
                                    Log.e(TAG, "Unknown achievement type " + achievement.getType() + 
                                               " for " + achievement.getName());
                                    // Achievements of unknown type are skipped and never reach the
                                    // native side.
                                    continue;
                                }
                                
                                Log.d(TAG, "#  " 
                                           + achievement.getName() + " [" + achievement.getAchievementId() + "]: " 
						                   + steps + "/" + maxSteps + " ; " + percentage + "%"    
						          );
                                
                                
                                // The image path is sent before the file exists; checkURI below
                                // starts a download only when the cached file is missing.
                                GamesServices.addAchievement(achievement.getAchievementId(), achievement.getName(), 
                                        achievement.getDescription(), 
                                        mImageDelegate.getImagePath(achievement.getUnlockedImageUri()), 
                                        steps, maxSteps, mBridgePtr);
                             
                                mImageDelegate.checkURI(achievement.getUnlockedImageUri());
                            }
                            
                            Log.d(TAG, "### ### ###" + "\ufffd### ### ### ###");
                            // Closed only after the loop, because achievements read from the
                            // buffer stay valid only while it is open.
                            buffer.close();  

                            GamesServices.onAchievementsLoaded(NO_ERROR, mBridgePtr);
                        }
                    }
                    
                });
            }
            
            return result;
        }        

        /**
         * Returns success as soon as the request is sent; the server's answer is not awaited.
         */
        protected int doAchievementIncrement(String achievementId, int increment) {
            int                    result = STATUS_SUCCESS;
            
            if (mApiClient != null && mApiClient.isConnected()) {
                if (increment == ACHIEVEMENT_COMPLETED) {
                    Games.Achievements.unlock(mApiClient, achievementId);
                }
                else if (increment > 0) {
                    // increment adds to the current step count: 5 means current plus 5.
                    Games.Achievements.increment(mApiClient, achievementId, increment);
                }
                else {
                    result = STATUS_ERROR_UNKNOWN;
                }
            }
            else {
                result = STATUS_ERROR_AUTH;
            }
            
            return result;
        }

        protected int doLaunchAchievementActivity() {
            int                    result = STATUS_ERROR_AUTH;
            
            if (mApiClient != null && mApiClient.isConnected()) {
                result = STATUS_SUCCESS;

                // The result comes back to onActivityResult as ACHIEVEMENT_REQUEST, where a
                // reconnect-required code drops the session.
                mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mApiClient), 
                        GooglePlayServicesController.ACHIEVEMENT_REQUEST);
            }
            
            return result;
        }
    
    }
   
    /**
     * Maps each image URI to a file under the cache directory and downloads missing ones through
     * ImageManager, which calls onImageLoaded when done.
     */
    protected static class ImageDelegate implements ImageManager.OnImageLoadedListener {
        
        private static final String FORMAT_PNG = ".png";
        
        private ImageManager mImageManager;
        
        public ImageDelegate(Activity activity) {
            mImageManager = ImageManager.create(activity);
        }

        /**
         * An image already on disk is not downloaded again, so repeated achievement loads reuse
         * the cache.
         */
        public void checkURI(Uri uri) {
            String imagePath = getImagePath(uri);
            
            if (FileSystem.fileExists(imagePath) == false) {
                mImageManager.loadImage(this, uri);
            }
        }

        @Override
        public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable) {
            
            // Only the requested drawable is stored, and only when it is a bitmap.
            if (isRequestedDrawable && drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                String resFileName = getImagePath(uri);
                String directoryPath = getImageDirectory(uri);
                FileOutputStream fos = null;
                
                // The parent directory is created first, because FileOutputStream cannot create
                // missing directories.
                FileSystem.createDirectory(directoryPath);
                
                try {
                    fos = new FileOutputStream(resFileName);
                
                    // PNG is lossless, so the quality value 90 does not affect the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                    Log.d(TAG, "Image loaded in " + resFileName);
                }
                catch (FileNotFoundException e) {
                    e.printStackTrace();
                } 
                
                // Closed outside the try, so a stream opened before a failure is still released.
                if (null != fos) { 
                    try {
                        fos.close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            else {
                Log.e(TAG, "Requested drawable in " + uri.toString() + " couldn't be loaded");
            }
        }
        
        /**
         * Example: for a URI path /a/b.jpg the result is the cache directory string followed by
         * a/b.jpg.png, with the leading slash dropped before joining.
         */
        public String getImagePath(Uri uri) {
            String uriPath = uri.getPath();
            
            if (uriPath.startsWith(PATH_SEPARATOR)) {
                uriPath = uriPath.substring(1);
            }
            
            return FileSystem.cacheDirectory() + uriPath + FORMAT_PNG;
        }
        
        /**
         * Example: for a path ending /a/b.jpg.png this returns everything before the last slash,
         * the folder created before the image is written.
         */
        public String getImageDirectory(Uri uri) {
            String path = getImagePath(uri);
            int lastPathSep = path.lastIndexOf(PATH_SEPARATOR);
            return path.substring(0, lastPathSep);
        }
        
    }
}
