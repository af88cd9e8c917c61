/*
 * Sets up push registration and the Appoxee library from app metadata. onCreate starts Appoxee
 * only when both key and secret exist, and that path also runs a background task asking GCM for a
 * registration ID. The ID is stored once, handed to the registered interface, and replayed to an
 * interface set later. mRegisterTask tracks the task in flight, which a retry replaces, so
 * onDestroy can cancel it. onStart and onStop reach Appoxee only after setAppoxeeInfo has run.
 */
package es.fentavex.hydra.ext;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.appoxee.Appoxee;
import com.appoxee.AppoxeeManager;
import com.appoxee.activities.Inbox;
import com.appoxee.asyncs.initAsync;
import com.appoxee.utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import es.fentavex.hydra.services.HydraServices;
import es.fentavex.hydra.services.NotificationServices;
import es.fentavex.hydra.services.interfaces.NotificationServicesBridge;

import java.io.IOException;

/**
 * Registers for push with GCM and Appoxee. The registration ID is kept in mRegistrationId and passed
 * to mOnRegisterNotificationInterface once known.
 */
public class PlatformNotificationServices extends NotificationServicesBridge {
    private static final String TAG = "PlatformNotificationServices";
    private Activity mActivity;
    
    /**
     * Set after the try block, so it becomes true even when Appoxee setup threw.
     */
    private boolean mAppoxeeEnabled = false;
    /**
     * Empty means not yet read; getSenderId loads it lazily.
     */
    private String mSenderId = "";
    private String mRegistrationId = "";    
    private NotificationServices.OnRegisterNotificationInterface mOnRegisterNotificationInterface;
    
    private AsyncTask<Void, Void, Void> mRegisterTask;
    
    public void setAppoxeeInfo(Activity activity, String appKey, String secretKey) {
        try {
            initAsync readyToInit = new initAsync(activity, appKey, secretKey, activity.getClass().getName(), true, activity.getClass().getName());
            readyToInit.execute();

            AppoxeeManager.setDebug(false);

            // Hands the launching intent's extras to Appoxee.
            Appoxee.parseExtraFields(activity.getIntent().getExtras());

            mRegisterTask = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // This callback drops the token; delivery to the registered interface happens
                    // through sendRegistrationIdToBackend instead.
                    PlatformNotificationServices.this.checkRegistrationID( new NotificationServices.OnRegisterNotificationInterface() {
                        @Override
                        public void onRegister(String deviceToken) {
                        }
                    });
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // A retry started by this task has replaced it, and stays for onDestroy.
                    if (mRegisterTask == this) {
                        mRegisterTask = null;
                    }
                }

            };
            mRegisterTask.execute(null, null, null);

        } catch (Exception e) {
            traceError(e, "setAppoxeeInfo");
        }
        mAppoxeeEnabled = true;
    }
    
    @Override
    public void onDestroy() {
        // Cancels whichever task is current, the first one or a retry that replaced it.
        if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
            mRegisterTask = null;
        }
        super.onDestroy();
    }
    
    private boolean checkPlayServices () {
        // Any status other than SUCCESS skips registration without logging.
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity) == ConnectionResult.SUCCESS;
    }
    
    /**
     * Logs the context line, then the message when present, then toString, so one exception gives
     * two or three lines.
     */
    private void traceError(Exception e, String info) {
        Utils.Error(info + ": Error in PlatformNotificationServices ");
        if (e.getMessage() != null) {
            Utils.Error(info + ": Error in PlatformNotificationServices " + e.getMessage());
        }
        Utils.Error(info + ": Error in PlatformNotificationServices " + e.toString());
    }
          
    /**
     * Called from a background task, so the blocking register call does not run on the main
     * thread; registration is skipped without Play services or once an ID is held.
     */
    private void checkRegistrationID(NotificationServices.OnRegisterNotificationInterface callback) {          
        if (checkPlayServices() && mRegistrationId == "") {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(mActivity);
            try {
                mRegistrationId = gcm.register(getSenderId());
                if (mRegistrationId.isEmpty()) {
                    // An empty ID starts a retry task that replaces mRegisterTask; the callback
                    // below still receives the empty value now and again from the retry.
                    registerInBackground(callback);
                } else {
                    sendRegistrationIdToBackend();
                }
                if (callback != null) {
                    callback.onRegister(mRegistrationId);
                }
            } catch (IOException ex) {
                traceError(ex, "getRegistrationID");
            }
        }
    }
    /**
     * Retries registration off the main thread and sends the ID onward on success; onPostExecute
     * then passes the ID to the callback, still empty if register threw.
     */
    private void registerInBackground(final NotificationServices.OnRegisterNotificationInterface callback) {
        mRegisterTask = new AsyncTask<Void, Void, Void> () {
            @Override
            protected Void doInBackground(Void... params) {
                String msg = "";
                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(mActivity);
                    mRegistrationId = gcm.register(getSenderId());
                    msg = "Device registered, registration ID=" + mRegistrationId;
                    sendRegistrationIdToBackend();
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                Utils.Debug(msg);
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                // Cleared unconditionally, unlike the first task, since nothing replaces a retry.
                mRegisterTask = null;
                if (callback != null) {
                    callback.onRegister(mRegistrationId);
                }
            }
        };
        mRegisterTask.execute(null, null, null);
    }
    
    /**
     * Without an interface the ID is only stored; setOnRegisterNotificationInterface delivers it
     * later.
     */
    private void sendRegistrationIdToBackend() {
        if (mOnRegisterNotificationInterface != null) {
            mOnRegisterNotificationInterface.onRegister(mRegistrationId);
        }
    }
    
    private String getSenderId() {
        if (mSenderId == "") {
            // An absent key yields the empty default, so the lookup is repeated on the next call.
            mSenderId = HydraServices.getMetadataForKey("GOOGLE_API_PROJECT_NUMBER","");
        }
        return mSenderId;
    }
    
    @Override
    public void onCreate (Activity activity, Bundle savedInstanceState) {
        mActivity = activity;
        
        
        // Null defaults make a missing key distinguishable, and both keys are needed to start
        // Appoxee.
        String appoxeeAppKey = HydraServices.getMetadataForKey("APPOXEE_APP_KEY", null);
        String appoxeeAppSecret = HydraServices.getMetadataForKey("APPOXEE_APP_SECRET", null);
            
        if (appoxeeAppKey != null && appoxeeAppSecret != null) {
            setAppoxeeInfo(activity, appoxeeAppKey, appoxeeAppSecret);
        } else {
            Log.e(TAG, "Appoxee could not be initialized");
        }
    }
    
    @Override
    public void onStart() {
        if (mAppoxeeEnabled) {
            Appoxee.onStart();
        }
    }
    
    @Override
    public void onStop() {
        if (mAppoxeeEnabled) {
            Appoxee.onStop();
        }
    }

    @Override 
    public void openInbox(View view) {
        Intent intent = new Intent(mActivity, Inbox.class);
        // CLEAR_TOP brings an inbox already in the task to the front and finishes the activities
        // above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);                
        mActivity.startActivity(intent);
    }
    
    @Override
    public void setOnRegisterNotificationInterface(NotificationServices.OnRegisterNotificationInterface callback) {
        mOnRegisterNotificationInterface = callback;
        // A late subscriber gets an ID obtained earlier at once, since registration may finish
        // before any interface is set.
        if (mOnRegisterNotificationInterface != null && !mRegistrationId.isEmpty()) {
            mOnRegisterNotificationInterface.onRegister(mRegistrationId);
        }
    }
}
