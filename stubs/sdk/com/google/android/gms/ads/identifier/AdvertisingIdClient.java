package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Play services' advertising id (not rebuilt): the device's id is made from
 * its Android id, and the user's opt-out is the secure setting "limit_ad_tracking" (1 = opted out).
 * Without Play services on the device it throws, as the real client does.
 */
public class AdvertisingIdClient {
    public static final String LIMIT_AD_TRACKING = "limit_ad_tracking";

    /**
     * There is no main-thread check, unlike the real client, which throws IllegalStateException on
     * the main thread, and GooglePlayServicesRepairableException is never thrown here.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (available != ConnectionResult.SUCCESS) {
            throw new GooglePlayServicesNotAvailableException(available);
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String id = UUID.nameUUIDFromBytes(("adid:" + androidId).getBytes("UTF-8")).toString();
        boolean limited = Settings.Secure.getInt(context.getContentResolver(), LIMIT_AD_TRACKING, 0) == 1;
        return new Info(id, limited);
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
