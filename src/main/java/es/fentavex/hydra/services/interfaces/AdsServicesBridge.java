/*
 * Abstract service bridge for ad tracking. Implementations give the advertising id and its opt-out
 * flag, and record the game's install, launch, login, level-up, tutorial, purchase and custom
 * events.
 */
package es.fentavex.hydra.services.interfaces;

import android.content.Context;
import android.content.Intent;

import es.fentavex.hydra.services.AdsServices;

/**
 * Ad tracking bridge contract: the advertising id and the tracked events.
 */
public abstract class AdsServicesBridge extends ServiceBridge {
    public abstract String getAdvertisingId();
    /**
     * Pairs with getAdvertisingId, reporting whether that id is opted out.
     */
    public abstract boolean isAIDOptout();
    public abstract void setAdvertiserInfoRetrievedListener(AdsServices.AdvertiserInfoRetrievedListener listener);
    public abstract void initAppsFlyer();
    public abstract void trackInstall(String idUser);
    public abstract void trackLaunch(Boolean install);
    public abstract void trackLevelUp(int level);
    public abstract void trackLogin(boolean withFacebook);
    public abstract void trackEndTutorial();
    public abstract void trackPurchase(float revenue, String currency, String productId);
    /**
     * Free-form event with a string value, for events that have no method of their own.
     */
    public abstract void trackEvent(String event, String value);
    /**
     * Takes a broadcast the bridge is expected to handle.
     */
    public abstract void onReceive(Context context, Intent intent);
}
