/*
 * Bridges a native engine to Google Play Games Services. Each bridge method that takes a pointer
 * first records it through init, then forwards to the inner ConnectionDelegate, which owns the
 * single GoogleApiClient; results return asynchronously through static GamesServices callbacks
 * tagged with that pointer. onCreate must run before anything else, because it sets the activity
 * and creates both delegates that later calls use. Login reads a saved account name, connects
 * silently with it or with no name when selection is requested, and onConnected then pushes user
 * data, loads quests and events and saves the name. onActivityResult resumes connections after
 * resolution or picker screens, and ImageDelegate caches achievement icons as PNG files; all state
 * is static, so every instance shares it.
 */
package es.fentavex.hydra.ext;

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

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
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
import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.games.event.Events;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestBuffer;
import com.google.android.gms.games.quest.QuestUpdateListener;
import com.google.android.gms.games.quest.Quests;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;

import es.fentavex.hydra.FileSystem;
import es.fentavex.hydra.SharedPreferencesStorage;
import es.fentavex.hydra.services.GamesServices;
import es.fentavex.hydra.services.HydraServices;
import es.fentavex.hydra.services.interfaces.GamesServicesBridge;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Games Services integration: Handles Google account management and achievements/leaderboards
 */
public class PlatformGamesServices extends GamesServicesBridge
{
    /**
     * Reads the default leaderboard id from app metadata, falling back to an empty string. Because
     * mLeaderboardId is static, each new instance overwrites the shared value used by
     * updateScore(long) and by the leaderboards screen.
     */
    public PlatformGamesServices()
    {
        mLeaderboardId = HydraServices.getMetadataForKey(LEADERBOARD_ID_KEY, "");
    }

    /**
     * Binds the engine-side pointer that every GamesServices callback carries. The assert accepts
     * the first pointer or a repeat of the same one; when assertions are disabled, a different
     * pointer silently replaces the stored one and later callbacks go to it.
     */
    private void init(long bridgePtr)
    {
        assert (mBridgePtr == 0 || mBridgePtr == bridgePtr);
        
        mBridgePtr = bridgePtr;
    }
    
    /**
     * Drops the signed-in user. It runs from onCreate, doDisconnect and onConnectionSuspended, so
     * after any of them mUser is null until the next onConnected.
     */
    protected void clear()
    {
        mUser = null;
        // mAccessToken is assigned nowhere else in this class. After onCreate, injectUserData
        // therefore always sends an empty token.
        mAccessToken = "";
    }
    
    /**
     * An empty saved string means no account was stored. mStoredAccount records whether one was
     * found, and onConnected reads it to decide whether it must save the account name after
     * connecting.
     */
    private void loadStoredUser()
    {
        mAccountName = SharedPreferencesStorage.instance.getStringForKey(ACCOUNT_STORE_KEY, "");
        mStoredAccount = mAccountName.length() > 0;
    }
    
//----------------------------------- INTERFACE ------------------------------    

    @Override
    public int clearStoredUser(long bridgePtr)
    {
        // Erases the saved account name both in preferences and in memory, so a later login
        // without account selection reports that no user is stored. The live connection is left
        // untouched, and the method returns 0 in every case.
        init(bridgePtr);
        
        SharedPreferencesStorage.instance.setStringForKey(ACCOUNT_STORE_KEY, "");

        mStoredAccount = false;
        mAccountName = "";
        
        return 0;
    }

    /**
     * Return codes: -1 while a connect is already running, 3 when Play Services are unavailable,
     * and 0 otherwise. A 0 only means the request was handled; the real outcome arrives later
     * through onLoginFinished, including the case where no stored user exists.
     */
    @Override
    public int login(boolean selectAccount, long bridgePtr)
    {
        // Records the bridge pointer first, because the login-finished callbacks below send
        // mBridgePtr.
        init(bridgePtr);
        
        // First load any stored account name
        loadStoredUser();

        // Check for Google Play services
        final int googlePlayServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);

        // A connect already in flight makes login return -1 at once, whatever the Play Services
        // availability found above, and the pending connect is not restarted.
        if (mConnectionDelegate.isConnecting())
        {
            return -1;
        }
        else if(googlePlayServicesAvailable == ConnectionResult.SUCCESS)
        {
            // A stored name takes precedence over selectAccount, so a device with a saved name
            // always reconnects to that account silently, even when selection was asked for.
            if(mAccountName.length() > 0)
            {
                // If account name available, login silently
                mConnectionDelegate.doConnect(mAccountName);
            }
            else if (selectAccount)
            {
                // If login invoked with settings, login with account picker
                mConnectionDelegate.doConnect("");
            }
            else
            {
                // This failure is reported only through the callback, while the method still
                // returns 0, so callers must read the message rather than the return code.
                GamesServices.onLoginFinished("There is not a stored user account", mBridgePtr);
            }
                        
            return 0;
        }
        else 
        {            
            // Here the failure is reported twice: once through the callback and once through
            // return code 3.
            GamesServices.onLoginFinished("Google Play Services are not avaiable on this device", mBridgePtr);
            return 3;
        }
    }
        
    /**
     * Passes through doDisconnect's result: 0 when a connected client was torn down (and
     * onLogoutFinished fired), 3 when nothing was connected, in which case no callback is sent.
     */
    @Override
    public int logout(long bridgePtr)
    {
        init(bridgePtr);
        
        return mConnectionDelegate.doDisconnect();
    }
    
    /**
     * Returns 1 at once when no client is connected, and 0 once the request has been queued; the
     * list itself reaches the engine later through addAchievements and onAchievementsLoaded.
     */
    @Override
    public int loadAchievements(long bridgePtr)
    {
        init(bridgePtr);
        
        return mConnectionDelegate.loadAchievements();
    }

    /**
     * Same contract as loadAchievements: 1 when not connected, 0 when queued, and the data arrives
     * later through addLoadLeaderboards and then onLoadLeaderboardsLoaded.
     */
    @Override
    public int loadLeaderboards(long bridgePtr)
    {
        init(bridgePtr);
        
        return mConnectionDelegate.loadLeaderboards();
    }
    
    /**
     * Steps equal to ACHIEVEMENT_COMPLETED (-1) unlock the achievement, positive steps increment
     * it, and 0 or any other negative value returns 3 without calling the service.
     */
    @Override
    public int achievementIncrement(String achievementId, int steps, long bridgePtr)
    {
        init(bridgePtr);
        
        return mConnectionDelegate.doAchievementIncrement(achievementId, steps);
    }
    
    /**
     * Submits to the leaderboard whose id the constructor read from metadata; when that key is
     * missing, the id is the empty string.
     */
    @Override
    public int updateScore(long score, long bridgePtr)
    {
        init(bridgePtr);
        
        return mConnectionDelegate.doUpdateScore(score);
    }
    
    /**
     * Same checks as the single-board form, applied to an explicit leaderboard id.
     */
    @Override
    public int updateScore(String id, long score, long bridgePtr) {
    	init(bridgePtr);
    	
    	return mConnectionDelegate.doUpdateScore(id, score);
    }
    
    /**
     * Runs the same quest load that onConnected triggers; the quest filter set by
     * fillFilteredQuests decides which quests get accepted.
     */
    @Override
    public int loadQuests(long bridgePtr)
    {
        init(bridgePtr);
        
        return mConnectionDelegate.loadQuests();
    }
    
    @Override
    public int loadEvents(long bridgePtr)
    {
        init(bridgePtr);
        
        return mConnectionDelegate.loadEvents();
    }
    
    /**
     * Replaces the whole filter set rather than adding to it. loadQuests reads this set, so it
     * must be filled before connecting if the quests loaded at connect time are to be accepted.
     */
    @Override
    public int fillFilteredQuests(String[] filteredQuests, long bridgePtr)
    {
        init(bridgePtr);
        
        return mConnectionDelegate.fillFilteredQuests(filteredQuests);
    }
    
    @Override
    public int eventIncrement(String eventId, int steps, long bridgePtr)
    {
        init(bridgePtr);
        
        return mConnectionDelegate.doEventIncrement(eventId, steps);
    }

    /**
     * The achievements, leaderboards and quests screens all use ACHIEVEMENT_REQUEST, so
     * onActivityResult treats their results in the same way.
     */
    @Override
    public int launchAchievementsActivity(long bridgePtr)
    {
        init(bridgePtr);
        
        return mConnectionDelegate.doLaunchAchievementActivity();
    }

    /**
     * Opens the single leaderboard named by mLeaderboardId, not a list of all boards.
     */
    @Override
    public int launchLeaderboardsActivity(long bridgePtr)
    {
        init(bridgePtr);
        
        return mConnectionDelegate.doLaunchLeaderboardsActivity();
    }

    /**
     * Quest screen results also come back under ACHIEVEMENT_REQUEST.
     */
    @Override
    public int launchQuestsActivity(long bridgePtr)
    {
        init(bridgePtr);
        
        return mConnectionDelegate.doLaunchQuestActivity();
    }
    
    /**
     * Opens the store page for Play Services. NO_HISTORY keeps that page off the back stack once
     * the user leaves it, and the method returns 0 no matter what the store does.
     */
    @Override
    public int launchUpdateGamesServicesActivity(long bridgePtr) 
    {
        init(bridgePtr);

        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY_URI));
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        mActivity.startActivity(i);

        return 0;
    }

    /**
     * Returns the raw ConnectionResult status code; ConnectionResult.SUCCESS (0) means available,
     * and any other value is a reason code the engine must interpret.
     */
    @Override
    public int isGamesServicesAvailable(long bridgePtr)
    {
        init(bridgePtr);

        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
    }

     // ----------------------------- AID ---------------------------------------
    @Override
    public String getDeviceAID()
    {
        // Null until the background lookup started in onCreate completes, and it stays null if
        // that lookup threw.
        return mAID;
    }
    @Override
    public String getDeviceAIDoptout()
    {
        // Reports the flag as text. It reads "false" until the lookup completes, and also when the
        // lookup failed.
        return mAIDoptout? "true" : "false";
    }
//----------------------------------- GAMESERVICES ------------------------------    

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState)
    {
        // Every other method depends on these three assignments, so onCreate must precede them. A
        // second onCreate replaces the delegates, and the new ConnectionDelegate starts with no
        // client.
        mActivity = activity;
        mConnectionDelegate = new ConnectionDelegate();
        mImageDelegate = new ImageDelegate(activity);
        
        // Resets user and token so that no user from an earlier activity survives.
        clear();
        
        // Connect to Google Play Services to get AID
        Thread retrieveAIDThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mActivity);
                    // Written from the background thread; the getters read these static fields
                    // directly.
                    mAID = adInfo.getId();
                    mAIDoptout = adInfo.isLimitAdTrackingEnabled();

                }
                catch(IOException e)
                {
                    // Unrecoverable error connecting to Google Play services.
                    Log.w(TAG, "Unrecoverable error connecting to Google Play services");
                }
                catch(GooglePlayServicesNotAvailableException e)
                {
                    // Google Play services is not available entirely.
                    Log.w(TAG, "Google Play services is not available entirely");
                }
                catch(GooglePlayServicesRepairableException e)
                {
                    // Encountered a recoverable error connecting to Google Play services.
                    Log.w(TAG, "Encountered a recoverable error connecting to Google Play services");
                }
            }
        });

        retrieveAIDThread.start();
    }
    
    /**
     * Routes results by request code. Codes other than the three handled here are ignored, so
     * those three must stay distinct from any other request codes the activity passes in.
     */
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent)
    {
        switch(requestCode)
        {
            // Arrives after onConnectionFailed started a resolution. On success, a new client is
            // built for the current mAccountName; an empty name connects without setting an
            // account.
            case AUTH_REQUEST:
            if(responseCode == Activity.RESULT_OK)
            {
                // The user accepted the access, complete the connection.
                mConnectionDelegate.doConnect(mAccountName);
            }
            else
            {
                // Handle error.
                Log.e(TAG, "Auth request failed [" + responseCode + "]");                
                GamesServices.onLoginFinished("Authentication error[" + responseCode + "]", mBridgePtr);
            }
            break;
            
            // The picked account name from the result intent becomes mAccountName before
            // connecting. onConnected then overwrites it with the account the service reports, and
            // saves it when no account was stored.
            case LOGIN_REQUEST:
            if(responseCode == Activity.RESULT_OK)
            {
                // The user accepted the access, complete the connection.
                mAccountName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                mConnectionDelegate.doConnect(mAccountName);
            }
            else
            {
                // Handle error
                GamesServices.onLoginFinished("User canceled", mBridgePtr);
            }
            break;
            
            // Shared by the achievements, leaderboards and quests screens.
            // RESULT_RECONNECT_REQUIRED wipes the saved account and disconnects, which fires
            // onLogoutFinished when a client was connected; every other result code is ignored.
            case ACHIEVEMENT_REQUEST:
            if (responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
            {
                SharedPreferencesStorage.instance.setStringForKey(ACCOUNT_STORE_KEY, "");
                mStoredAccount = false;
                mAccountName = "";
                mConnectionDelegate.doDisconnect();
            }
            break;
        }
    }
    
//------------------------------- PRIVATE ----------------------------------

    private void injectUserData()
    {
        // Requires a non-null mUser; its only caller, onConnected, checks that first.
        GamesServices.setUserData(mUser.getDisplayName(), mUser.getId(), mAccessToken, mUser.getLanguage(), mBridgePtr);
    }
    
//---------------------------- CONSTANTS AND ATTRIBUTES ------------------------
    
    //About user data storage
    private static final String ACCOUNT_STORE_KEY = "GOOGLE_GAMES_USER";
       
    //Error messages
    private static final String NO_ERROR          = "";
    
    //Request codes
    private static final int LOGIN_REQUEST        = 1;
    /**
     * Request codes are what onActivityResult switches on; LOGIN_REQUEST, AUTH_REQUEST and
     * ACHIEVEMENT_REQUEST must keep different values.
     */
    private static final int AUTH_REQUEST         = 2;
    private static final int ACHIEVEMENT_REQUEST  = 3;
    
    //Achievements completed value
    private static final int ACHIEVEMENT_COMPLETED  = -1;
    
    //Debugging
    private static final String TAG = "GooglePlayServicesController";
    
    // 'install' google play services uri (used to link to the app store to obtain Google Play Services)
    private static final String GOOGLE_PLAY_URI      = "market://details?id=com.google.android.gms";

    // ----------------- AID --------------------
    private static String mAID = null;
    /**
     * Together with mAID, written once by the thread onCreate starts, then read by the getters
     * above.
     */
    private static boolean mAIDoptout = false;
    // ----------------- AID --------------------

    
    protected static class ImageDelegate implements ImageManager.OnImageLoadedListener
    {
        /**
         * ImageDelegate maps an image URI to a file in the cache directory and downloads it only
         * when that file is missing, saving it as PNG from the ImageManager callback.
         */
        private static final String PATH_SEPARATOR = "/";
        private static final String FORMAT_PNG = ".png";
        /**
         * Loads images asynchronously and reports each one to onImageLoaded on this delegate.
         */
        private ImageManager mImageManager;

        public ImageDelegate(Activity activity)
        {
            mImageManager = ImageManager.create(activity);
        }
        
        /**
         * Skips the download when the cached file already exists. A null path, which happens when
         * the cache directory cannot be found, also skips it, since there would be nowhere to save
         * the image.
         */
        public void checkURI(Uri uri)
        {
            String imagePath = getImagePath(uri);
            if(imagePath != null && !FileSystem.fileExists(imagePath))
            {
                mImageManager.loadImage(this, uri);
            }
        }
        
        /**
         * Only drawables that were explicitly requested and are bitmaps get saved; anything else
         * is just logged.
         */
        @Override
        public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable)
        {
            if(isRequestedDrawable && (drawable instanceof BitmapDrawable))
            {
                BitmapDrawable bd = (BitmapDrawable)drawable;
                Bitmap image = bd.getBitmap();
                
                String imagePath = getImagePath(uri);
                String imageDir = getImageDirectory(uri);
                
                if(imagePath != null && imageDir != null)
                {
                    FileOutputStream fileStream = null;
                    File dir = new File(imageDir);
                    // A failure to create the directory is logged but the write is still
                    // attempted, and the resulting FileNotFoundException is caught below.
                    if(!dir.exists() && !dir.mkdirs())
                    {
                        Log.e(TAG, "Error creating image directory: " + imageDir);
                    }
                    
                    try
                    {
                        fileStream = new FileOutputStream(imagePath);
                        // PNG is lossless, so the quality value 90 has no effect on the output.
                        image.compress(Bitmap.CompressFormat.PNG, 90, fileStream);
                    }
                    catch(FileNotFoundException e)
                    {                        
                        e.printStackTrace();
                    }

                    // The stream is null only when opening it failed, so close runs just for
                    // streams that were actually opened.
                    if(fileStream != null)
                    {
                        try
                        {                            
                            fileStream.close();
                        }
                        catch(IOException e)
                        {                           
                            e.printStackTrace();
                        }
                    }
                }
            }
            else
            {
                Log.e(TAG, "Requested drawable in " + uri.toString() + " couldn't be loaded");
            }
        }
        
        /**
         * Builds the cache path from the URI path. For a URI path "/images/abc" and a cache
         * directory "/c/", the leading separator is dropped and the result is "/c/images/abc.png".
         * The two parts are joined without a separator, so the cache directory must end with one.
         */
        public String getImagePath(final Uri uri)
        {
            String path = uri.getPath();
            
            //Remove path separator prefix if necessary
            if(path.startsWith(PATH_SEPARATOR))
            {
                path = path.substring(1);
            }
            
            String cachePath = FileSystem.cacheDirectory();
            if(cachePath == null)
            {
                Log.e(TAG, "Error: couldn't retrieve cache directory");
                path = null;
            }
            else
            {
                path = cachePath + path + FORMAT_PNG;
            }
            
            return path;
        }
        
        /**
         * Cuts the file path at its last separator: "/c/images/abc.png" gives "/c/images", the
         * directory that onImageLoaded creates before writing.
         */
        public String getImageDirectory(final Uri uri)
        {
            String imagePath = getImagePath(uri);          
            
            String imageDir = null;
            if(imagePath != null)
            {
                int lastSeparatorIndex = imagePath.lastIndexOf(PATH_SEPARATOR);
                imageDir = imagePath.substring(0, lastSeparatorIndex);
            }
                        
            return imageDir;
        }
    }
    
    /**
     * ConnectionDelegate is an inner class that reads and writes the outer static fields. It
     * receives the connection callbacks and quest updates, and every operation checks that a
     * connected client exists before calling the service.
     */
    protected class ConnectionDelegate implements
        GoogleApiClient.ConnectionCallbacks ,
        GoogleApiClient.OnConnectionFailedListener,
        PlusClient.OnAccessRevokedListener,
        QuestUpdateListener
    {
        /**
         * Null before the first doConnect and again after doDisconnect; it is the only client used
         * by every request below.
         */
        private GoogleApiClient mApiClient;

        public boolean isConnecting()
        {
            // login reads this to refuse a second connect while one is in flight.
            return mApiClient != null && mApiClient.isConnecting();
        }

        @Override
        public void onAccessRevoked(ConnectionResult status)
        {
            // Reports a revoked access as a login failure carrying the error code.
            Log.e(TAG, "Access Revoked [" + status.getErrorCode() + "]");
            GamesServices.onLoginFinished("Access Revoked [" + status.getErrorCode() + "]", mBridgePtr);
        }
    
        @Override
        public void onConnectionFailed(ConnectionResult result)
        {
            // Handle connection failure
            if (result.hasResolution())
            {
                try
                {
                    // Starts the resolution screen under AUTH_REQUEST, so onActivityResult
                    // reconnects on success. If the resolution intent cannot be sent, the same
                    // client simply connects again.
                    result.startResolutionForResult(mActivity, AUTH_REQUEST);
                }
                catch (IntentSender.SendIntentException e)
                {
                    // There was an error with the resolution intent. Reconnect
                    mApiClient.connect();
                }
            }
            else
            {
                Log.e(TAG, "Connection failed: " + result);

                final int connectionFailedReason = result.getErrorCode();
                // An invalid account clears the saved name, so the next login does not silently
                // retry it.
                if (connectionFailedReason == ConnectionResult.INVALID_ACCOUNT)
                {
                    PlatformGamesServices.this.clearStoredUser(mBridgePtr);
                }
                
                // Every failure without a resolution ends the login with the error code in the
                // message.
                GamesServices.onLoginFinished("Connection failed [" + result.getErrorCode()+ "]", mBridgePtr);
            }
        }
       
        @Override
        public void onConnected(Bundle connectionHint)
        {
            // Get current user information
            mUser = Plus.PeopleApi.getCurrentPerson(mApiClient);
            // The account name the service reports replaces the one passed to doConnect, so the
            // value saved below is the account actually connected.
            mAccountName = Games.getCurrentAccountName(mApiClient);

            if (mUser == null)
            {
                Log.e(TAG, "Error retrieving current user data");
               GamesServices.onLoginFinished("Error retrieving current user data", mBridgePtr);
            }
            else
            {               
                //Notify the engine of the user data
                injectUserData();

                // Registers this delegate so that onQuestCompleted claims rewards while connected;
                // this happens on every successful connect.
                Games.Quests.registerQuestUpdateListener(mApiClient, this);

                //Load quests and events
                loadQuests();
                // Quests load before events; both need the connected client set just above.
                loadEvents();
                
                // Saves the name only when none was loaded at login, which covers first sign-ins
                // and account selection without a stored name. A silent reconnect with a stored
                // name leaves the preferences unchanged.
                if (!mStoredAccount)
                {
                    SharedPreferencesStorage.instance.setStringForKey(ACCOUNT_STORE_KEY, mAccountName);
                    mStoredAccount = true;
                }                
                // Reported last, after user data was pushed and the quest and event loads were
                // queued.
                GamesServices.onLoginFinished(NO_ERROR, mBridgePtr);   
            }
        }

        @Override
        public void onConnectionSuspended(int cause)
        {
            // Keeps mApiClient but drops the user; the user is set again only by the next
            // onConnected.
            mUser = null;
            PlatformGamesServices.this.clear();
        }

        /**
         * Acts only on a connected client: it disconnects, drops the reference, notifies the
         * engine and clears the user, in that order, then returns 0. Otherwise it returns 3 and
         * sends no logout callback.
         */
        public int doDisconnect()
        {
            if(mApiClient != null && mApiClient.isConnected())
            {
                mApiClient.disconnect();
                mApiClient = null;

                GamesServices.onLogoutFinished(NO_ERROR, mBridgePtr);
                PlatformGamesServices.this.clear();
                
                return 0;
            }

            return 3;
        } 

        /**
         * Every call builds a fresh client, and mApiClient then points at it; the previous one is
         * disconnected first.
         */
        private void doConnect(String accountName)
        {        
            // Requests both the Plus and Games APIs with their scopes, and registers this delegate
            // for both the connected and the failed callbacks.
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity, this, this)
                    .addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
                    .addApi(Games.API).addScope(Games.SCOPE_GAMES);
            // A null or empty name leaves the account unset on the builder.
            if(accountName != null && !accountName.isEmpty())
            {
                builder.setAccountName(accountName);
            }
            if(mApiClient != null)
            {
                mApiClient.disconnect();
            }
            mApiClient = builder.build();

            mApiClient.connect();
        }

        /**
         * The true argument forces a fresh load instead of cached data. The method returns 0 once
         * queued; the outcome arrives through onAchievementsLoaded.
         */
        protected int loadAchievements()
        {
            if(mApiClient != null && mApiClient.isConnected())
            {
                // Get achievements info
                PendingResult<Achievements.LoadAchievementsResult> r = Games.Achievements.load(mApiClient, true);
                r.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>()
                {
                    @Override
                    public void onResult(Achievements.LoadAchievementsResult result)
                    {
                        // Get achievements list
                        if(!result.getStatus().isSuccess())
                        {
                            GamesServices.onAchievementsLoaded("Achievements couldn't be loaded", mBridgePtr);
                        }
                        else
                        {
                            AchievementBuffer achievements = result.getAchievements();

                            // Reads the buffer before closing it, because buffer entries are only
                            // valid while the buffer is open.
                            addAchievementsInfo(achievements);           
                            
                            achievements.close();

                            GamesServices.onAchievementsLoaded(NO_ERROR, mBridgePtr);
                        }
                    }
                });
                
                return 0;
            }
            else
            {
                return 1;
            }
        }

        /**
         * Chains a metadata load with one score load per leaderboard. On failure the status text
         * becomes the error message; on success the rows are sent to the engine before the loaded
         * callback.
         */
        protected int loadLeaderboards()
        {
            if (mApiClient != null && mApiClient.isConnected())
            {
                loadLeaderboards(new ResultCallback<StringDataResult>()
                {
                    @Override
                    public void onResult(StringDataResult lbresult)
                    {
                        // Get leaderboards list
                        if (!lbresult.getStatus().isSuccess())
                        {
                            GamesServices.onLoadLeaderboardsLoaded(lbresult.getStatus().toString(), mBridgePtr);
                        }
                        else
                        {
                            addLoadLeaderboards(lbresult.getData());
                            
                            GamesServices.onLoadLeaderboardsLoaded(NO_ERROR, mBridgePtr);
                        }
                    }
                });

                return 0;
            }
            else
            {
                return 1;
            }
        }

        /**
         * Fans out one score request per leaderboard and gathers the rows in a shared list. With
         * three boards, each score callback adds one row, and the third one reaches count and
         * reports all three. Rows therefore follow the order in which scores arrive, not the
         * buffer order.
         */
        public void loadLeaderboards(final ResultCallback<StringDataResult> callback)
        {
            PendingResult<Leaderboards.LeaderboardMetadataResult> r = Games.Leaderboards.loadLeaderboardMetadata(mApiClient, true);
            r.setResultCallback(new ResultCallback<Leaderboards.LeaderboardMetadataResult>()
            {
                @Override
                public void onResult(Leaderboards.LeaderboardMetadataResult result)
                {
                    // Get leaderboards list
                    if (!result.getStatus().isSuccess())
                    {
                        // On failure, an empty table is passed on together with the failing
                        // status.
                        String[][] data = new String[0][0];
                        callback.onResult(new StringDataResult(data, result.getStatus()));
                    }
                    else
                    {
                        LeaderboardBuffer lb = result.getLeaderboards();
                        final int count = lb.getCount();
                        final List<String []> list = new ArrayList<String []>();
                        
                        // No scores to wait for: report the empty list right away
                        if (count == 0)
                        {
                            callback.onResult(new StringDataResult(new String[0][0], result.getStatus()));
                        }
                        
                        for (final Leaderboard l : lb)
                        {
                            loadLeaderboardScore(l, new ResultCallback<StringDataResult>()
                            {
                                @Override
                                public void onResult(StringDataResult result)
                                {
                                    list.add(result.getData()[0]);
                                    
                                    // Report once every leaderboard score has arrived
                                    if(list.size() == count)
                                    {
                                        String[][] data = new String[list.size()][];
                                        list.toArray(data);
                                        // The reported status is the one from the last score
                                        // result to arrive.
                                        callback.onResult(new StringDataResult(data, result.getStatus()));
                                    }
                                }
                            });
                        }

                        lb.close();
                    }
                }
            });          
        }


        /**
         * Produces a single row of the form [id, name, icon URI or "", score]. The score is the
         * player's all-time score in the social collection, and a missing score becomes "0".
         */
        public void loadLeaderboardScore(final Leaderboard l, final ResultCallback<StringDataResult> callback)
        {
            final Uri icon = l.getIconImageUri();
            // Score slot is filled in by the callback below before the row is passed on.
            final String[][] data = {{ l.getLeaderboardId(), l.getDisplayName(), icon == null? "" : icon.toString(), "" }};
            
            PendingResult<Leaderboards.LoadPlayerScoreResult> r = Games.Leaderboards.loadCurrentPlayerLeaderboardScore(
                    mApiClient, l.getLeaderboardId(), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL);

            r.setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>()
            {
                @Override
                public void onResult(Leaderboards.LoadPlayerScoreResult result)
                {
                    LeaderboardScore s = result.getScore();
                    
                    if(s != null)
                    {
                        // The raw score is stored as text; addLoadLeaderboards parses it back to a
                        // long.
                        data[0][3] = Long.toString(result.getScore().getRawScore());
                    }
                    else
                    {
                        data[0][3] = "0";
                    }
                    
                    callback.onResult(new StringDataResult(data, result.getStatus()));
                }
            });
        }


        /**
         * Turns rows into parallel arrays for the engine. Column 3 always holds digits written by
         * loadLeaderboardScore, so the parse succeeds for rows built there; an empty table still
         * sends four empty arrays.
         */
        protected void addLoadLeaderboards(String[][] lbdata)
        {
            final int numLeaderboards = lbdata.length;
            String[] leaderboardId = new String[numLeaderboards];
            String[] title = new String[numLeaderboards];
            String[] imageUrl = new String[numLeaderboards];
            long[] score = new long[numLeaderboards];
            
            for (int i = 0; i < numLeaderboards; ++i)
            {
                final String[] data = lbdata[i];
                
                leaderboardId[i] = data[0];
                title[i] = data[1];
                imageUrl[i] = data[2];
                score[i] = Long.parseLong(data[3]);
            }               

            GamesServices.addLoadLeaderboards(leaderboardId, title, imageUrl, score, mBridgePtr);
        }

        /**
         * When the buffer is empty, nothing is sent to the engine, although onAchievementsLoaded
         * still fires. Steps map as follows: an unlocked standard achievement is 1/1, a locked one
         * 0/1, and an incremental one with 3 of 10 steps is 3/10.
         */
        protected void addAchievementsInfo(AchievementBuffer achievementsList)
        {
            final int numAchievements = achievementsList.getCount();
            
            if(numAchievements != 0)
            {
                String[] achievementsId = new String[numAchievements];
                String[] achievementsName = new String[numAchievements];
                String[] achievementsDescription = new String[numAchievements];
                String[] achievementsImageUrl = new String[numAchievements];
                int[] achievementsCurrentSteps = new int[numAchievements];
                int[] achievementsMaxSteps = new int[numAchievements];
                
                for(int i = 0; i < numAchievements; ++i)
                {
                    final Achievement achievement = achievementsList.get(i);
                    
                    int currentSteps = 0;
                    int maxSteps = 1;
                    
                    if(achievement.getType() == Achievement.TYPE_INCREMENTAL)
                    {
                        currentSteps = achievement.getCurrentSteps();
                        maxSteps = achievement.getTotalSteps();
                    }
                    else if(achievement.getType() == Achievement.TYPE_STANDARD)
                    {                     
                        if(achievement.getState() == Achievement.STATE_UNLOCKED)
                        {
                            currentSteps = maxSteps;
                        }
                    }
                    else
                    {
                        Log.e(TAG, "Unknown achievement type " + achievement.getType() + " for " + achievement.getName());
                        // Skips the rest of the loop for this index, so its slots in the arrays
                        // keep their Java default values of null and 0.
                        continue;
                    }
                    
                    achievementsId[i] = achievement.getAchievementId();
                    achievementsName[i] = achievement.getName();
                    achievementsDescription[i] = achievement.getDescription();
                    // The engine receives the local cache path of the unlocked icon, not its
                    // remote URI.
                    achievementsImageUrl[i] = mImageDelegate.getImagePath(achievement.getUnlockedImageUri());
                    achievementsCurrentSteps[i] = currentSteps;
                    achievementsMaxSteps[i] = maxSteps;
                    // cache icon
                    if (HydraServices.getMetadataForKey("GAME_SERVICES_LOAD_ACHIEVEMENTS_ASSETS", true))
                    {
                        mImageDelegate.checkURI(achievement.getUnlockedImageUri());
                    }
                }
                
                GamesServices.addAchievements(achievementsId, achievementsName, achievementsDescription, achievementsImageUrl, achievementsCurrentSteps, achievementsMaxSteps, mBridgePtr);
            }
        }

        protected int doAchievementIncrement(final String achievementId, final int steps)
        {
            if(mApiClient != null && mApiClient.isConnected())
            {
                if(steps == ACHIEVEMENT_COMPLETED)
                {
                    Games.Achievements.unlock(mApiClient, achievementId);

                    return 0;
                }
                else
                {
                    if(steps > 0)
                    {
                        // increment adds to the achievement's step count: passing 5 twice
                        // gives 10.
                        Games.Achievements.increment(mApiClient, achievementId, steps);

                        return 0;
                    }
                    else
                    {
                        return 3;
                    }
                }
            }
            else
            {
                return 1;
            }
        }

        /**
         * Uses the board id read by the constructor.
         */
        protected int doUpdateScore(final long score)
        {
            return doUpdateScore(mLeaderboardId, score);
        }

        protected int doUpdateScore(final String id, final long score)
        {
            if(mApiClient != null && mApiClient.isConnected())
            {
                // Scores of zero or less are rejected with 3 before any call; for example, a score
                // of 0 returns 3.
                if (score > 0)
                {
                    try
                    {
                        Games.Leaderboards.submitScore(mApiClient, id, score);
                        return 0;
                    }
                    catch (Exception ex)
                    {
                        // Submission exceptions are caught and logged, and return 3 rather than
                        // propagating to the engine.
                        Log.e(TAG, "doUpdateScore error: " + ex.getMessage());
                        return 3;
                    }
                }

                return 3;
            }
            else
            {
                return 1;
            }
        }

        protected int doLaunchAchievementActivity()
        {
            if(mApiClient != null && mApiClient.isConnected())
            {
                // Results return under ACHIEVEMENT_REQUEST, where a reconnect-required result logs
                // the user out.
                mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mApiClient), ACHIEVEMENT_REQUEST);
                return 0;
            }
            else
            {
                return 1;
            }
        }

        protected int doLaunchLeaderboardsActivity()
        {
            if (mApiClient != null && mApiClient.isConnected())
            {
                try
                {
                    mActivity.startActivityForResult(
                            Games.Leaderboards.getLeaderboardIntent(mApiClient, mLeaderboardId), ACHIEVEMENT_REQUEST);
                    return 0;
                }
                catch (Exception ex)
                {
                    // Exceptions from building or starting the intent are logged, and the method
                    // returns 3.
                    Log.e(TAG, "doLaunchLeaderboardsActivity error: " + ex.getMessage());
                }
                return 3;
            }
            else
            {
                return 1;
            }
        }

        protected int doLaunchQuestActivity()
        {
            if(mApiClient != null && mApiClient.isConnected())
            {
                // The int array passes quest selectors that choose which quests the screen lists;
                // results return under ACHIEVEMENT_REQUEST.
                final Intent questsIntent = Games.Quests.getQuestsIntent( mApiClient, new int[] {3, 4} );
                mActivity.startActivityForResult(questsIntent, ACHIEVEMENT_REQUEST);
                return 0;
            }
            else
            {
                return 1;
            }
        }

        @Override
        public void onQuestCompleted(Quest quest)
        {
            // Claims the quest's current milestone before telling the engine the quest is
            // complete.
            Games.Quests.claim(mApiClient, quest.getQuestId(), quest.getCurrentMilestone()
                    .getMilestoneId());
            GamesServices.onQuestsCompleted(quest.getQuestId(), mBridgePtr);
        }


        /**
         * Only positive increments are sent (returning 0); zero or negative returns 3, and no
         * connected client returns 1.
         */
        public int doEventIncrement(final String eventId, final int increment)
        {
            if(mApiClient != null && mApiClient.isConnected())
            {
                if(increment > 0)
                {
                    Games.Events.increment(mApiClient, eventId, increment);
                    return 0;
                }
                else
                {
                    return 3;
                }
            }
            else
            {
                return 1;
            }        
        }

        
        /**
         * Loads the quests matching the given selectors and force-reloads them. It accepts quests
         * in one state whose ids are in mFilteredQuests, and claims the current milestone of
         * quests in another state when that milestone's state matches.
         */
        protected int loadQuests()
        {
            if(mApiClient != null && mApiClient.isConnected())
            {
                // Get quests info
                PendingResult<Quests.LoadQuestsResult> pr = 
                    Games.Quests.load(mApiClient, new int[] {2, 4}, 1, true);
                pr.setResultCallback(new ResultCallback<Quests.LoadQuestsResult>()
                {
                    @Override
                    public void onResult( Quests.LoadQuestsResult result )
                    {                        
                        // Get quests list
                        if( !result.getStatus().isSuccess() )
                        {
                            GamesServices.onQuestsLoaded( "Quests couldn't be loaded", mBridgePtr );
                        }
                        else
                        {
                            QuestBuffer qb = result.getQuests();
                            
                            // All accept and claim calls are made while the buffer is still open;
                            // it is closed only after the loop.
                            for ( int i = 0; i < qb.getCount(); i++ )
                            {
                                Quest q = qb.get( i );
                                
                                // Accept filtered quests and claim finished milestones
                                if (q.getState() == 2 && mFilteredQuests.containsKey(q.getQuestId()))
                                {
                                    Games.Quests.accept(mApiClient, q.getQuestId());
                                }
                                else if (q.getState() == 4)
                                {
                                    if (q.getCurrentMilestone().getState() == 3)
                                    {
                                        Games.Quests.claim(mApiClient, q.getQuestId(), q.getCurrentMilestone().getMilestoneId());
                                    }
                                }
                            }
                            
                            qb.close();

                            // Sent once the loop finishes; the accept and claim requests may still
                            // be pending.
                            GamesServices.onQuestsLoaded( NO_ERROR, mBridgePtr );
                        }
                    }
                });
                
                return 0;
            }
            else
            {
                return 1;
            }
        }
        
        /**
         * The event buffer is closed without reading any event, so the engine learns only whether
         * the load succeeded.
         */
        protected int loadEvents()
        {
            if(mApiClient != null && mApiClient.isConnected())
            {
                // Get events info
                PendingResult<Events.LoadEventsResult> pr = 
                    Games.Events.load(mApiClient,true);
                pr.setResultCallback(new ResultCallback<Events.LoadEventsResult>()
                {
                    @Override
                    public void onResult( Events.LoadEventsResult result )
                    {                        
                        // Get events list
                        if( !result.getStatus().isSuccess() )
                        {
                            GamesServices.onEventsLoaded( "Events couldn't be loaded", mBridgePtr );
                        }
                        else
                        {
                            EventBuffer eb = result.getEvents();
                            
                            eb.close();

                            GamesServices.onEventsLoaded( NO_ERROR, mBridgePtr );
                        }
                    }
                });
                
                return 0;
            }
            else
            {
                return 1;
            }
        }
        
        /**
         * Uses the map as a set in which each key maps to itself, so duplicate ids collapse. An
         * empty array clears the filter, after which no quest is accepted.
         */
        protected int fillFilteredQuests(String[] filteredQuests)
        {
            mFilteredQuests = new HashMap<String, String>();
            
            for(int i = 0; i < filteredQuests.length; ++i)
            {
                String filteredQuestId = filteredQuests[i];
                mFilteredQuests.put(filteredQuestId, filteredQuestId);
            }
            
            return 0;
        }
    }   
    
    /**
     * All fields below are static, so every instance and the delegates share one activity,
     * connection, user and account.
     */
    private static Activity mActivity;
    private static ConnectionDelegate mConnectionDelegate;
    private static ImageDelegate mImageDelegate;
    private static Person mUser;
    /**
     * Empty means no account; login and doConnect both test the length or emptiness of this value.
     */
    private static String mAccountName = "";
    private static String mAccessToken = "";
    /**
     * Zero until the first bridge call passes a pointer through init.
     */
    private static long mBridgePtr = 0;
    private static boolean mStoredAccount = false;
    /**
     * Starts empty, so loadQuests accepts no quest until fillFilteredQuests supplies ids.
     */
    private static Map<String, String> mFilteredQuests = new HashMap<String, String>();
    private static String mLeaderboardId = "";
    /**
     * Metadata key the constructor reads to fill mLeaderboardId.
     */
    private static final String LEADERBOARD_ID_KEY = "LEADERBOARDS_ID";
}
