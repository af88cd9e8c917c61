package es.fentavex.platform.bridges;

import android.app.Activity;
import android.content.Intent;

/**
 * Base for ad-provider offer walls and video ads. onVideoFinished is static native, so the library
 * that defines it must be loaded before an implementation calls it, or it throws
 * UnsatisfiedLinkError.
 */
public abstract class AdProvidersServicesBridge {

	/**
	 * Provider keys are plain strings. They are visible only to this package and subclasses, so
	 * changing a value changes what subclasses compare against.
	 */
	protected static final String AD_PROVIDER_TAPJOY = "tapjoy";
	
	protected static final String AD_PROVIDER_ULTRA = "ultra";
	
	protected static final String AD_PROVIDER_SPONSORPAY = "sponsor_pay";

	protected static final String AD_PROVIDER_TRIALPAY = "trial_pay";

	/**
	 * Init the offer wall for specified ad provider
	 * @param adProviderType
	 * @param activity
	 * @param userId
	 */
    public abstract void initOfferWallService(String adProviderType, Activity activity, String userId);
    
    /**
     * Open the offer wall of specified ad provider
     */
    public abstract void openOfferWall();
    
    /**
     * Init the video ad for specified ad provider
     * @param adProviderType
     * @param activity
     * @param userId
     */
    public abstract void initVideoAdService(String adProviderType, Activity activity, String userId);
    
    /**
     * Preload the video ad for specified ad provider
     */
    public abstract void preloadVideoAd();

    /**
     * Play the video ad for specified ad provider
     */
    public abstract void playVideoAd();

    /**
     * Check if there is a video available
     * @return Whether there is a video available
     */
    public abstract boolean isVideoAdAvailable();
    
    /**
     * Calls onPause for current provider
     */
    public abstract void onPause();
    
    
    /**
     * Calls onRestart for current provider
     */
    public abstract void onRestart();
    
    /**
     * Calls onResume for current provider
     */
    public abstract void onResume();
    
    /**
     * Calls onStop for current provider
     */
    public abstract void onStop();
    
    /**
     * Calls onDestroy for current provider
     */
    public abstract void onDestroy();
    
    /**
     * Calls onActivityResult for current provider
     */
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
	
	/**
	 * Called in the Java side when the video finishes
	 * THIS METHOD IS CALLED FROM JAVA AND IMPLEMENTED IN NATIVE CPP CODE
	 */
    public static native void onVideoFinished(String adProviderType);

}
