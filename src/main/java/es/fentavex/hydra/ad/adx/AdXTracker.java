package es.fentavex.hydra.ad.adx;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Tracks install, launch and in-game events through AdX.
 */
public class AdXTracker {

    /**
     * Milliseconds the install report waits on a background thread before it is handed to the UI
     * thread.
     */
    private final static int INSTALL_DELAY = 1000;
    private final static String TAG = "AdXTracker";
    private boolean isInstallTracked = false;
    private boolean isLaunchTracked = false;

    private Context _context = null;

    /**
     * Builds a new AdXTracker
     *
     * @param context Context to be used for the tracking
     */
    public AdXTracker(Context context) {
        _context = context;
        Log.i(TAG, "AdxTracker init");
        // Registered once per tracker. When AdX signals a referral, the referral string is fetched
        // and forwarded to native code.
        AdXConnect.setCallback(new Runnable() {
            @Override
            public void run() {
                Log.w(TAG, "Callback received for referral");
                String referrals = AdXConnect.getAdXReferral(_context, 1);

                // A null referral is only logged and never reaches onReferralAcquired.
                if (referrals != null) {
                    Log.i(TAG, "referralsAcquired [" + referrals + "]");
                    onReferralAcquired(referrals);
                } else {
                    Log.w(TAG, "Failed to get referal information");
                }
            }
        }
        );

    }

    /**
     * Sets the AdX security key
     *
     * @param securityKey
     */
    public void setSecurityKey(String securityKey) {
        AdXConnect.setSecurityKey(securityKey);
    }

    /**
     * Tracks a new event
     *
     * @param event
     */
    public void trackEvent(TrackEventType event) {
        switch (event) {
            case INSTALL:
                if (!isInstallTracked) {
                    // Copied at call time because the enum constant and its fields are shared. A
                    // later caller changing isNewInstall does not affect this pending report.
                    boolean isNewInstall = event.isNewInstall;
                    Log.i(TAG, "Tracking install (first install: " + (event.isNewInstall ? "true" : "false") + ")");
                    // The delay runs on its own thread so the caller is not blocked. _context must
                    // be an Activity, because the AdX call is posted through runOnUiThread.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(INSTALL_DELAY);
                            } catch (InterruptedException e) {
                            } // sleep delay milliseconds before tracking
                            ((Activity) _context).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // Receives the inverse of isNewInstall.
                                    AdXConnect.getAdXConnectInstance(_context, !isNewInstall, 2);
                                }

                            });
                        }
                    }.start();
                    // Set before the delay, so a second call within it reports nothing.
                    isInstallTracked = true;
                }
                break;

            case LAUNCH:
                // Launch is reported at most once per tracker instance.
                if (!isLaunchTracked) {
                    Log.i(TAG, "Tracking launch");
                    AdXConnect.getAdXConnectEventInstance(_context, "Launch", "", "", "");
                    isLaunchTracked = true;
                }
                break;

            case SIGNUP: {
                Log.i(TAG, "Tracking sign up: " + event.withFB);
                // Sign up sends two events: the plain name, then the name with "fb" or "notfb"
                // appended, e.g. "signupfb".
                AdXConnect.getAdXConnectEventInstance(_context, event.name, "", "", "");
                String name = event.name;
                if (event.withFB) {
                    name += "fb";
                } else {
                    name += "notfb";
                }
                AdXConnect.getAdXConnectEventInstance(_context, name, "", "", "");
                break;
            }
            case LEVELUP: {
                // The level is appended to the name, e.g. level 5 gives "levelup5".
                String eventName = event.name + event.level;
                Log.i(TAG, "Tracking level up: " + eventName);
                AdXConnect.getAdXConnectEventInstance(_context, eventName, "", "", "");
                break;
            }
            case TUTORIAL: {
                Log.i(TAG, "Tracking  complete tutorial");
                AdXConnect.getAdXConnectEventInstance(_context, event.name, "", "", "");
                break;
            }

            case PURCHASE: {
                Log.i(TAG, "Tracking  buy: " + event.revenue);
                // Revenue goes as text in USD, e.g. 4.99f becomes "4.99".
                AdXConnect.getAdXConnectEventInstance(_context, "Sale", Float.toString(event.revenue), "USD", "");
                break;
            }

        }
    }

    /**
     * Type of event to track
     */
    public enum TrackEventType {
        /**
         * Install TrackEvent type
         */
        INSTALL("install"),
        /**
         * Launch TrackEvent type
         */
        LAUNCH("launch"),
        /**
         * Sign up TrackEvent type
         */
        SIGNUP("signup"),
        /**
         * Level up TrackEvent type
         */
        LEVELUP("levelup"),
        /**
         * Complete tutorial TrackEvent type
         */
        TUTORIAL("completetutorial"),
        /**
         * Conversion event TrackEvent type
         */
        PURCHASE("buy");

        /**
         * Name of the event to track
         */
        public final String name;

        // Event specific fields
        /**
         * Level to track
         */
        public int level;
        /**
         * Revenue to track
         */
        public float revenue;
        /**
         * Track if the install event is first install
         */
        public boolean isNewInstall;
        /**
         * Track if the signup is done using a social network
         */
        public boolean withFB;

        /**
         * Sets the enum name
         *
         * @param name
         */
        private TrackEventType(String name) {
            // Only name is fixed. The other fields are mutable state on the shared constant, so
            // callers set them before each trackEvent call, and they keep their value until
            // overwritten.
            this.name = name;
        }
    }

    /**
     * Implemented in native code and called from the referral callback.
     */
    public static native void onReferralAcquired(String referral);
}
