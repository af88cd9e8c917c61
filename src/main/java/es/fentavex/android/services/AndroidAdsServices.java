/*
 * Fetches the device's advertising id and limit-ad-tracking flag through Google Play services. The
 * lookup runs only when the services report SUCCESS. Any other status returns an AdsInfo with an
 * empty id and false. Each caught error is rethrown as AdsServicesException with the original as
 * its cause.
 */
package es.fentavex.android.services;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import es.fentavex.platform.AdsInfo;
import es.fentavex.platform.bridges.AdsServicesBridge;
import es.fentavex.platform.exceptions.AdsServicesException;

import java.io.IOException;

public class AndroidAdsServices extends AdsServicesBridge {

	@Override
	public AdsInfo getAdvertisingInfo(Context context)
			throws AdsServicesException {

		try{
			final int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
			// An unavailable, outdated or disabled services state falls through to the default
			// result without throwing.
			if (code == ConnectionResult.SUCCESS)
			{
				AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
				return (new AdsInfo(adInfo.getId(),adInfo.isLimitAdTrackingEnabled()));
			}
		} catch (IllegalStateException e) {
			throw new AdsServicesException("AdXAppTracker - Exception " + e.getMessage(), e);
		} catch (GooglePlayServicesRepairableException e) {
			throw new AdsServicesException("AdXAppTracker - Exception " + e.getMessage(), e);
		} catch (GooglePlayServicesNotAvailableException e) {
			throw new AdsServicesException("AdXAppTracker - Exception " + e.getMessage(), e);
		} catch (IOException e) {
			throw new AdsServicesException("AdXAppTracker - Exception " + e.getMessage(), e);
		}
		// Reached only when the availability check did not return SUCCESS.
		return (new AdsInfo("",false));
	}

}
