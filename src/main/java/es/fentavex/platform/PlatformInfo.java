/*
 * Read-only platform values: the platform name, the ads package name and the two rating URL
 * templates.
 */
package es.fentavex.platform;

public interface PlatformInfo {
	public String getPlatformName();
	public String getAdsPackageName();
	public String getAppiraterMarketUrl();
	public String getAppiraterBrowserUrl();
}
