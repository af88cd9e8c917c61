/*
 * Adapts TrialpayManager to AdProviderInterface, reaching the manager instance for the stored
 * activity on every call and addressing content by the touchpoint names saved at init. initService
 * registers either the offer-wall touchpoint or the video touchpoint. Only video mode starts
 * balance checks and listens for a close with balance update to report a finished video.
 * Preloading and lifecycle hooks do nothing.
 */
package es.fentavex.hydra.ext;

import android.app.Activity;
import android.content.Intent;

import com.trialpay.android.base.TrialpayManager;

import es.fentavex.hydra.services.AdsProviderServices;

class TrialPayAdProvider implements AdProviderInterface {

    private static final String AD_PROVIDER = "TrialPay";
    private String mVideosTouchPoint;
    private String mOfferWallTouchPoint;
    
    private Activity mActivity;
    
    /**
     * Both touchpoint names are stored, but isOfferWall decides which one is registered with its
     * key.
     */
    public void initService(Activity activity, String userID, String videosTouchPoint, String videosTouchPointKey, String offerWallTouchPoint, String offerWallTouchPointKey, boolean isOfferWall) {
        mActivity = activity;
        mVideosTouchPoint = videosTouchPoint;
        mOfferWallTouchPoint = offerWallTouchPoint;
        
        TrialpayManager trialpayManager = TrialpayManager.getInstance(activity);
        trialpayManager.setSid(userID);
        
        if (isOfferWall) {
            trialpayManager.registerVic(offerWallTouchPoint, offerWallTouchPointKey);
        } else {
            trialpayManager.registerVic(videosTouchPoint, videosTouchPointKey);        
            trialpayManager.initiateBalanceChecks();
            
            trialpayManager.addEventListener(new TrialpayManager.EventListener() {
                @Override
                public void onCloseAndBalanceUpdate(String touchpointName) {
                    // Only a close with balance update on the video touchpoint reports a finished
                    // video; a plain close is ignored.
                    if (touchpointName.equals(mVideosTouchPoint)) {                    
                        AdsProviderServices.onVideoFinished(AD_PROVIDER);
                    }
                }
                
                @Override
                public void onClose(String touchpointName) {
                }
            });
        }
    }
    
    @Override
    public void preloadVideoAd() {
    }
    
    @Override
    public void playVideoAd() {
        TrialpayManager.getInstance(mActivity).open(mVideosTouchPoint);
    }
    
    @Override
    public boolean isVideoAdAvailable() {
        return TrialpayManager.getInstance(mActivity).isAvailable(mVideosTouchPoint);
    }
    
    @Override
    public void openOfferWall() {
        TrialpayManager.getInstance(mActivity).open(mOfferWallTouchPoint);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
    
    @Override
    public void onResume() {
    }
    
    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }
    
    @Override
    public void onRestart() {
    }
    
    @Override
    public void onDestroy() {
    }
}
