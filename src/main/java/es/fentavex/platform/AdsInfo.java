/*
 * Pairs an advertising id with the limited-ad-tracking flag; both are set in the constructor and
 * only read through getters.
 */
package es.fentavex.platform;

public class AdsInfo {
	private String id;
	private boolean isLimitedAdTracking;

	public AdsInfo(String id, boolean isLimitedAdTracking) {
		this.id = id;
		this.isLimitedAdTracking = isLimitedAdTracking;
	}

	public String getId() {
		return id;
	}

	public boolean isLimitedAdTracking() {
		return isLimitedAdTracking;
	}
}
