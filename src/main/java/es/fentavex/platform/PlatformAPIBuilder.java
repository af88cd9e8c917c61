/*
 * Collects the activity and optional Appoxee keys, then creates the platform bridge by reflection.
 * Callers use Create, optionally initAppoxee, then build. build loads PlatformBridge by its fully
 * qualified name, calls its public constructor that takes this builder, and casts the result to
 * PlatformAPI. Each reflective failure is rethrown as InvalidBridgeClassException.
 */
package es.fentavex.platform;

import android.app.Activity;

import es.fentavex.platform.exceptions.InvalidBridgeClassException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class PlatformAPIBuilder {
	
	/**
	 * Resolved with Class.forName when build runs, so a wrong name only fails at that point.
	 */
	private final static String BRIDGE_CLASS_NAME = "es.fentavex.platform.PlatformBridge";
	
	private Activity activity;
	/**
	 * Stays null unless initAppoxee is called before build.
	 */
	private AppoxeeData appoxeeData;
	
	private PlatformAPIBuilder(Activity activity) {
		this.activity = activity;
		
	}
	
	public static PlatformAPIBuilder Create(Activity activity) {
		return new PlatformAPIBuilder(activity);
	}
	
	public PlatformAPI build() {
        try {
			final Class<?> bridgeClass = Class.forName(BRIDGE_CLASS_NAME);
			final Constructor<?> bridgeConstructor = bridgeClass.getConstructor(PlatformAPIBuilder.class);
			return (PlatformAPI) bridgeConstructor.newInstance(this);

		} catch (ClassNotFoundException e) {
			throw new InvalidBridgeClassException("Bridge class " + BRIDGE_CLASS_NAME +
					" not found in platform-specific project", e);
		} catch (NoSuchMethodException e) {
			throw new InvalidBridgeClassException("Invalid bridge class " + BRIDGE_CLASS_NAME
					+ " constructor. It must receive a PlatformAPIBuilder as parameter", e);
		} catch (IllegalArgumentException e) {
			throw new InvalidBridgeClassException("Illegal constructor invocation", e);
		} catch (InstantiationException e) {
			throw new InvalidBridgeClassException("Illegal constructor invocation", e);
		} catch (IllegalAccessException e) {
			throw new InvalidBridgeClassException("Illegal constructor invocation", e);
		} catch (InvocationTargetException e) {
			// InvocationTargetException wraps anything the bridge constructor itself threw, so
			// failures during its setup also surface here.
			throw new InvalidBridgeClassException("Illegal constructor invocation", e);
		}
	}
	
	public Activity getActivity() {
		return activity;
	}
	
	/**
	 * Returns this so it can be chained between Create and build; a second call replaces the
	 * earlier keys.
	 */
	public PlatformAPIBuilder initAppoxee(String sdkKey, String secretKey) {
		this.appoxeeData = new AppoxeeData(sdkKey, secretKey);
		return this;
	}
	
	public AppoxeeData getAppoxeeData() {
		return appoxeeData;
	}
	
	public class AppoxeeData {
		private String sdkKey;
		private String secretKey;
		
		public AppoxeeData(String sdkKey, String secretKey) {
			this.sdkKey = sdkKey;
			this.secretKey = secretKey;
		}
		
		public String getSdkKey() {
			return sdkKey;
		}
		
		public String getSecretKey() {
			return secretKey;
		}
	}

}
