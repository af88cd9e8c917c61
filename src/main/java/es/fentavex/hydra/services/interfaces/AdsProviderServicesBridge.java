/*
 * Declares the abstract operations an ads bridge must supply: several initialisation variants for
 * offer walls and videos, each taking identifiers and keys, then opening the offer wall and
 * preloading, checking and playing video ads. Subclasses supply every method; the class adds no
 * code of its own.
 */
package es.fentavex.hydra.services.interfaces;

public abstract class AdsProviderServicesBridge extends ServiceBridge {
    public abstract void openOfferWall();
    public abstract void playVideoAd();
    public abstract void preloadVideoAd();
    public abstract boolean isVideoAdAvailable();
    public abstract void initSponsorPayOfferWall(String userId, String appId, String securityToken);
    public abstract void initAdColonyOfferWall(String id, String zone);
    public abstract void initSponsorPayVideos(String userId, String appId, String securityToken);
    public abstract void initAdColonyVideos(String id, String zone);
    public abstract void initTrialPayAdProviderOfferWall(String userID, String videosTouchPoint, String videosTouchPointKey, String offerWallTouchPoint, String offerWallTouchPointKey);
    public abstract void initTrialPayAdProviderVideos(String userID, String videosTouchPoint, String videosTouchPointKey, String offerWallTouchPoint, String offerWallTouchPointKey);
}
