/*
 * Holds launch-time environment overrides (an environment URL, an app id, a localization key, feed
 * action, forced user id, debug URL indexes and several flags) and converts them between Android
 * Intent extras and a java.util.Properties set. Values start at the defaults set by reset().
 * initWithIntent and initWithProperties read values in, and configureIntent and toProperties write
 * them out under the same key strings. Booleans travel as 1/0 ints in Intents but as
 * "true"/"false" text in Properties, so each format must be read back by its own method.
 */
package es.fentavex.hydra.environment;

import android.content.Intent;

import java.util.Properties;

public class EnvironmentConfig {
	/**
	 * Each constant names both an Intent extra and a properties entry; changing one breaks reading
	 * of files and intents written with the old key.
	 */
	private static final String ENVIRONMENT_URL_KEY = "envurl";
	private static final String FACEBOOK_APP_ID_KEY = "fappid";
	private static final String LOCALIZATION_ENVIRONMENT_KEY = "locEnvironmentKey";
	private static final String FEED_ACTION_KEY = "feedaction";
	private static final String FORCE_USER_ID_KEY = "userid";
	private static final String FORCE_SD_TEXTURE_KEY = "forceSD";
	private static final String DEBUG_STATIC_URL_KEY = "staticurl";
	private static final String DEBUG_LOCALIZATION_URL_KEY = "localizationurl";
	private static final String RESET_CACHE_KEY = "resetcache";
	private static final String CLEAR_DATA_KEY = "cleardata";

	private String environmentUrl;
	private String facebookAppId;
	private String locEnvironmentKey;
	private long feedAction;
	private long forceUserId;
	/**
	 * -1 means "not forced". isForceDebugStaticUrl tests exactly that value, so 0 counts as a real
	 * forced index.
	 */
	private int forceDebugStaticUrl;
	private boolean forceSDTextures;
	private boolean resetCache;
	/**
	 * Set only from an Intent, with no setter, and neither toProperties nor configureIntent writes
	 * it out.
	 */
	private boolean clearAppData;
	private int forceDebugLocalizationUrl;

    public EnvironmentConfig() {
        reset();
    }

    /**
     * Gives the defaults every reader relies on: empty strings, zero ids, -1 for both debug URL
     * indexes and false flags.
     */
    public void reset() {
        this.facebookAppId = new String();
        this.environmentUrl = new String();
        this.locEnvironmentKey = new String();
        this.feedAction = 0;
        this.forceUserId =  0;
        this.forceDebugStaticUrl = -1;
        this.forceDebugLocalizationUrl = -1;
        this.forceSDTextures = false;
        this.resetCache = false;
        this.clearAppData = false;
    }

    /**
     * Overlays only the extras that are present onto the current values without calling reset(),
     * so a field missing from the Intent keeps whatever it held before.
     */
    public void initWithIntent(Intent intent) {
    	if(intent.hasExtra(CLEAR_DATA_KEY)) {
    		this.clearAppData = intent.getBooleanExtra(CLEAR_DATA_KEY, false);
    		// Removing the extra means a second read of the same Intent leaves clearAppData at its
    		// current value instead of requesting the clear again.
    		intent.removeExtra(CLEAR_DATA_KEY);
    	}
        String appid = intent.getStringExtra(FACEBOOK_APP_ID_KEY);
        // getStringExtra returns null for an absent key, and the check keeps the empty-string
        // default in that case.
        if(appid != null) {
        	this.facebookAppId = appid;
        }
        String envurl = intent.getStringExtra(ENVIRONMENT_URL_KEY);
        if(envurl != null) {
        	this.environmentUrl = envurl;
        }
        if(intent.hasExtra(LOCALIZATION_ENVIRONMENT_KEY)) {
	        String locEnvKey = intent.getStringExtra(LOCALIZATION_ENVIRONMENT_KEY);
	        if(locEnvKey != null) {
	        	this.locEnvironmentKey = locEnvKey;
	        }
        }
        if(intent.hasExtra(FEED_ACTION_KEY)) {
        	this.feedAction = intent.getLongExtra(FEED_ACTION_KEY, 0);
        }
        if(intent.hasExtra(FORCE_USER_ID_KEY)) {
        	this.forceUserId = intent.getLongExtra(FORCE_USER_ID_KEY, 0);
        }
        if(intent.hasExtra(FORCE_SD_TEXTURE_KEY)) {
        	// The flag arrives as an int, matching configureIntent: 1 reads as true and 0 as
        	// false. Any non-zero value also counts as true.
        	this.forceSDTextures = intent.getIntExtra(FORCE_SD_TEXTURE_KEY, 0) != 0;
        }
        if(intent.hasExtra(RESET_CACHE_KEY)) {
        	this.resetCache = intent.getIntExtra(RESET_CACHE_KEY, 0) != 0;
        }
        if(intent.hasExtra(DEBUG_STATIC_URL_KEY)) {
        	this.forceDebugStaticUrl = intent.getIntExtra(DEBUG_STATIC_URL_KEY, 0);
        }
        if(intent.hasExtra(DEBUG_LOCALIZATION_URL_KEY)) {
        	this.forceDebugLocalizationUrl = intent.getIntExtra(DEBUG_LOCALIZATION_URL_KEY, 0);
        }
    }

    public void initWithProperties(Properties properties) {
    	// Starts from the defaults, so a key missing from the file gives its default value and not
    	// a leftover one.
    	reset();
    	try {
    		this.environmentUrl = properties.getProperty(ENVIRONMENT_URL_KEY, this.environmentUrl);
    		this.facebookAppId = properties.getProperty(FACEBOOK_APP_ID_KEY, this.facebookAppId);
    		this.locEnvironmentKey = properties.getProperty(LOCALIZATION_ENVIRONMENT_KEY, this.locEnvironmentKey);
    		if(properties.containsKey(FEED_ACTION_KEY)) {
    			// Long.valueOf throws NumberFormatException on text such as "abc", and the catch
    			// below handles it.
    			this.feedAction = Long.valueOf(properties.getProperty(FEED_ACTION_KEY));
    		}
    		if(properties.containsKey(FORCE_USER_ID_KEY)) {
    			this.forceUserId = Long.valueOf(properties.getProperty(FORCE_USER_ID_KEY));
    		}
    		if(properties.containsKey(DEBUG_STATIC_URL_KEY)) {
    			this.forceDebugStaticUrl = Integer.valueOf(properties.getProperty(DEBUG_STATIC_URL_KEY));
    		}
    		if(properties.containsKey(FORCE_SD_TEXTURE_KEY)) {
    			// Boolean.valueOf is true only for "true" in any letter case, so an entry of "1"
    			// reads as false.
    			this.forceSDTextures = Boolean.valueOf(properties.getProperty(FORCE_SD_TEXTURE_KEY));
    		}
    		if(properties.containsKey(RESET_CACHE_KEY)) {
    			this.resetCache = Boolean.valueOf(properties.getProperty(RESET_CACHE_KEY));
    		}
    		if(properties.containsKey(DEBUG_LOCALIZATION_URL_KEY)) {
    			this.forceDebugLocalizationUrl = Integer.valueOf(properties.getProperty(DEBUG_LOCALIZATION_URL_KEY));
    		}
    	} catch (Exception e) {
    		// Any parse failure empties the caller's Properties and returns every field to its
    		// defaults. For example, "userid=abc" also discards a valid "envurl" read just before
    		// it.
    		properties.clear();
    		reset();
    	}
    }

    /**
     * Writes every field except clearAppData as text: numbers in decimal, booleans as
     * "true"/"false". initWithProperties parses this output back to the same values.
     */
    public Properties toProperties() {
        Properties properties = new Properties();
        setSafeProperty(properties, ENVIRONMENT_URL_KEY, this.environmentUrl);
        setSafeProperty(properties, FACEBOOK_APP_ID_KEY, this.facebookAppId);
        setSafeProperty(properties, LOCALIZATION_ENVIRONMENT_KEY, this.locEnvironmentKey);
        setSafeProperty(properties, FEED_ACTION_KEY, String.valueOf(this.feedAction));
		setSafeProperty(properties, FORCE_USER_ID_KEY, String.valueOf(this.forceUserId));
		setSafeProperty(properties, DEBUG_STATIC_URL_KEY, String.valueOf(this.forceDebugStaticUrl));
		setSafeProperty(properties, FORCE_SD_TEXTURE_KEY, String.valueOf(this.forceSDTextures));
		setSafeProperty(properties, RESET_CACHE_KEY, String.valueOf(this.resetCache));
		setSafeProperty(properties, DEBUG_LOCALIZATION_URL_KEY, String.valueOf(this.forceDebugLocalizationUrl));
		return properties;
    }

	/**
	 * Null values are skipped because Properties, a Hashtable, throws on null. Only the string
	 * fields can be null, and only after a setter has passed null to them.
	 */
	private void setSafeProperty(Properties properties, String key, String value) {
		if(value != null) {
			properties.setProperty(key, value);
		}
	}

    /**
     * Forwards the fields as extras of their own types. Booleans are sent as 1/0 ints so that
     * initWithIntent on the receiving side can decode them.
     */
    public void configureIntent(Intent intent) {
        intent.putExtra(ENVIRONMENT_URL_KEY, this.environmentUrl);
        intent.putExtra(FACEBOOK_APP_ID_KEY, this.facebookAppId);
        intent.putExtra(LOCALIZATION_ENVIRONMENT_KEY, this.locEnvironmentKey);
        intent.putExtra(FORCE_USER_ID_KEY, this.forceUserId);
        intent.putExtra(FEED_ACTION_KEY, this.feedAction);
        intent.putExtra(DEBUG_STATIC_URL_KEY, this.forceDebugStaticUrl);
        intent.putExtra(RESET_CACHE_KEY, this.resetCache ? 1 : 0);
        intent.putExtra(FORCE_SD_TEXTURE_KEY, this.forceSDTextures ? 1 : 0);
        intent.putExtra(DEBUG_LOCALIZATION_URL_KEY, this.forceDebugLocalizationUrl);
    }

	public String getEnvironmentUrl() {
		return this.environmentUrl;
	}

	public void setEnvironmentUrl(String environmentUrl) {
		this.environmentUrl = environmentUrl;
	}

	public String getFacebookAppId() {
		return this.facebookAppId;
	}

	public void setFacebookAppId(String facebookAppId) {
		this.facebookAppId = facebookAppId;
	}

	public String getLocEnvironmentKey() {
		return this.locEnvironmentKey;
	}

	public void setLocEnvironmentKey(String locEnvKey) {
		this.locEnvironmentKey = locEnvKey;
	}

    public long getFeedAction() {
        return this.feedAction;
    }

    public void setFeedAction(long feedAction) {
        this.feedAction = feedAction;
    }

    public long getForceUserId() {
        return this.forceUserId;
    }

    public void setForceUserId(long forceUserId) {
        this.forceUserId = forceUserId;
    }

    /**
     * True for any value other than the -1 default, including 0.
     */
    public boolean isForceDebugStaticUrl() {
    	return this.forceDebugStaticUrl != -1;
    }

    public int getForceDebugStaticUrl() {
        return this.forceDebugStaticUrl;
    }

    public void setForceDebugStaticUrl(int forceDebugStaticUrl) {
        this.forceDebugStaticUrl = forceDebugStaticUrl;
    }

    public boolean isForceSDTextures() {
        return this.forceSDTextures;
    }

    public void setForceSDTextures(boolean forceSDTextures) {
        this.forceSDTextures = forceSDTextures;
    }

    public boolean isResetCache() {
        return this.resetCache;
    }

    public void setResetCache(boolean resetCache) {
        this.resetCache = resetCache;
    }

    public boolean isClearAppData() {
        return this.clearAppData;
    }

    public boolean isForceDebugLocalizationUrl() {
        return this.forceDebugLocalizationUrl != -1;
    }

    public int getForceDebugLocalizationUrl() {
        return this.forceDebugLocalizationUrl;
    }

    public void setForceDebugLocalizationUrl(int forceDebugLocalizationUrl) {
        this.forceDebugLocalizationUrl = forceDebugLocalizationUrl;
    }

}
