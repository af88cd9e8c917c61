/*
 * Connects the Fyber offer wall and virtual-currency SDK to a native delegate, reporting each SDK
 * event through static FyberServices calls that carry a stored pointer. The required order is
 * onCreate, which supplies the activity, then init, which starts the SDK and builds both
 * requesters, and only then showOfferWall or requestRewards. The offer wall opens as an activity
 * for result, so its closing arrives through onActivityResult.
 */
package es.fentavex.hydra.ext.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.VirtualCurrencyCallback;
import com.fyber.requesters.VirtualCurrencyRequester;
import com.fyber.user.User;
import com.fyber.utils.FyberLogger;

import es.fentavex.hydra.services.FyberServices;
import es.fentavex.hydra.services.interfaces.FyberServicesBridge;

public class FyberPlatform extends FyberServicesBridge {

    /**
     * Marks the offer wall's activity result so onActivityResult can tell it apart from other
     * results; results with any other code are ignored.
     */
    private static final int OFFER_WALL_REQUEST_CODE = 70897987;

    private OfferWallRequester mOfferWallRequester;
    private VirtualCurrencyRequester mVirtualCurrencyRequester;

    private Activity mActivity;
    /**
     * Handle passed back in every callback; it stays 0 until setDelegate runs, and callbacks read
     * the field when they fire, so a later setDelegate still applies.
     */
    private long mDelegatePointer = 0;

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        mActivity = activity;
    }

    @Override
    public void setDelegate(long pointer) {
        mDelegatePointer = pointer;
    }

    @Override
    public void init(String appId, String securityToken, String placementId, String userId, boolean gdprOptOut, boolean isDebug) {

        FyberLogger.enableLogging(isDebug);

        // Consent is the inverse of the opt-out flag: passing true for gdprOptOut sets consent to
        // false.
        User.setGdprConsent(!gdprOptOut, mActivity);

        Fyber.Settings fyber = Fyber.with(appId, mActivity)
                .withUserId(userId)
                .withSecurityToken(securityToken)
                .start();

        // Keeps the wall open after a redirect and suppresses the SDK's own reward notice, so
        // rewards reach the delegate only through requestRewards.
        fyber.closeOfferWallOnRedirect(false);
        fyber.notifyUserOnReward(false);

        // Available ad: launch it for result and report opened; no ad or a request error is
        // reported as a dismissal with a reason.
        mOfferWallRequester = OfferWallRequester.create(new RequestCallback() {
            @Override
            public void onAdAvailable(Intent intent) {
                mActivity.startActivityForResult(intent, OFFER_WALL_REQUEST_CODE);
                FyberServices.onOfferWallOpened(mDelegatePointer);
            }
            @Override
            public void onAdNotAvailable(AdFormat adFormat) {
                FyberServices.onOfferWallDismissed(mDelegatePointer, "No ad available");
            }
            @Override
            public void onRequestError(RequestError error) {
                    FyberServices.onOfferWallDismissed(mDelegatePointer,"Request error: " + error.getDescription());
            }
        }).withPlacementId(placementId);

        mVirtualCurrencyRequester = VirtualCurrencyRequester.create(new VirtualCurrencyCallback() {
            @Override
            public void onSuccess(VirtualCurrencyResponse virtualCurrencyResponse) {
                double delta = virtualCurrencyResponse.getDeltaOfCoins();
                String currencyId = virtualCurrencyResponse.getCurrencyId();
                // The delta is narrowed from double to float before it is passed on.
                FyberServices.onOfferWallRewardsReceived(mDelegatePointer, (float) delta, currencyId);
            }

            @Override
            public void onRequestError(RequestError requestError) {
                FyberServices.onOfferWallRewardsFailed(mDelegatePointer, "Request error: " + requestError.getDescription());
            }

            @Override
            public void onError(VirtualCurrencyErrorResponse virtualCurrencyErrorResponse) {
                FyberServices.onOfferWallRewardsFailed(mDelegatePointer, "VCS error received: " + virtualCurrencyErrorResponse.getErrorMessage());
            }
        });
    }

    @Override
    public void showOfferWall() {
        mOfferWallRequester.request(mActivity);
    }

    @Override
    public void requestRewards(String currencyId) {
        // The single requester is set to the given currency on each call before requesting.
        mVirtualCurrencyRequester.forCurrencyId(currencyId).request(mActivity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == OFFER_WALL_REQUEST_CODE) {
            // Every result code counts as a dismissal, and the empty reason marks a normal close.
            FyberServices.onOfferWallDismissed(mDelegatePointer, "");
        }
    }
}
