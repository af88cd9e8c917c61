/*
 * Builds an Appoxee configuration from the given SDK and secret keys, enables the inbox and names
 * the default activity class.
 */
package es.fentavex.android.services;

import com.appoxee.Configuration;

public class AppoxeeConfiguration extends Configuration {
	public AppoxeeConfiguration(String sdkKey, String secretKey)
    {
		super();
        this.SetAppSDKKey(sdkKey);
        this.SetAppSecretKey(secretKey);
        this.SetAppoxeeInboxEnable(true);
        this.SetAppDefaultActivityClass("es.fentavex.DragonCity.DragonCity");
    }
}
