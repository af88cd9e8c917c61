/*
 * Holds one shared Activity, set by init, and reads device, app, locale, memory, network and
 * storage facts from the platform through it. Nearly every method reaches the package manager,
 * system services, resources or cache folder through that Activity, so init must run before them;
 * only the locale lookup copes with a missing Activity. Lookups that throw or find nothing give
 * back "" or 0 rather than an error.
 */
package es.fentavex.hydra;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;

import es.fentavex.hydra.services.AdsServices;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Proxy;
import java.net.ProxySelector;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
public enum InfoController {
	/**
	 * The single enum constant makes one process-wide instance, so every caller shares the
	 * Activity passed to init.
	 */
	instance; 

	/**
	 * Written only by init; a later init call replaces the Activity for all callers.
	 */
	private Activity mActivity;

	public void init(final Activity activity) {
		mActivity = activity;
	}

	public String getDeviceString() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// The match is case-sensitive: manufacturer "Acme" with model "Acme X1" gives "Acme X1",
		// and with model "X1" it gives "Acme X1" as well.
		if (model.startsWith(manufacturer)) {
			return model;
		} else {
			return manufacturer + " " + model;
		}
	}

	public String getDevicePlatformVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getDeviceModel() {
		return Build.MODEL;
	}

	private boolean hasPermission(final String permissionType) {
		// checkCallingOrSelfPermission also counts this app's own grants, so a permission in the
		// app's manifest that is granted passes.
		return (mActivity.checkCallingOrSelfPermission(permissionType) == PackageManager.PERMISSION_GRANTED);
	}

	public String getDeviceUid(final int type) {
		String id = "";

		// Type codes are 1 Android ID, 2 MAC, 3 serial and 5 IMEI. Any other type, or a denied
		// permission on the checked branches (MAC and IMEI), returns "".
		if (type == 1) { // AndroidID
			id = getDeviceAndroidId();
		} else if (type == 2 && hasPermission("android.permission.ACCESS_WIFI_STATE")) { // MAC
			WifiManager wm = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
			// The MAC is read from the current Wi-Fi connection info, not from a network
			// interface.
			id = wm.getConnectionInfo().getMacAddress();
		} else if (type == 3) { // SERIAL
			id = getDeviceSerial();
		} else if (type == 5 && hasPermission("android.permission.READ_PHONE_STATE")) { // IMEI
			final TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
			id = telephonyManager.getDeviceId();
		}
		return id;
	}

	public String getDeviceAndroidId() {
		return Secure.getString(mActivity.getContentResolver(), Secure.ANDROID_ID);  
	}

	public String getDeviceSerial() {
		String serial = "";
		// A throw while reading the build field falls through to the "" set above.
		try {
			serial = android.os.Build.SERIAL;
		} catch (Exception e) {
			
		}
		return serial;
	}

	public String getDeviceIFDA() {
		return AdsServices.getAdvertisingId();
	}
	
	public boolean getDeviceAdTrackingEnabled() {
		// The opt-out flag is negated, so true means tracking is allowed.
		return !AdsServices.isAIDOptout();
	}	

	public String getDeviceCustom(final String key) {
		String value = "";

		// Keys match without regard to case, so "ANDROID_ID" works too; an unknown key leaves
		// value as "".
		if (key.equalsIgnoreCase("android_id")) {
			value = getDeviceAndroidId();
		} else if (key.equalsIgnoreCase("android_serial")) {
			value = getDeviceSerial();
		} else if (key.equalsIgnoreCase("android_device")) {
			value = Build.DEVICE;
		} else if (key.equalsIgnoreCase("android_hardware")) {
			value = Build.HARDWARE;
		} else if (key.equalsIgnoreCase("android_board")) {
			value = Build.BOARD;
		} else if (key.equalsIgnoreCase("android_bootloader")) {
			value = Build.BOOTLOADER;
		} else if (key.equalsIgnoreCase("android_brand")) {
			value = Build.BRAND;
		} else if (key.equalsIgnoreCase("android_cpu_abi")) {
			value = Build.CPU_ABI;
		} else if (key.equalsIgnoreCase("android_cpu_abi2")) {
			value = Build.CPU_ABI2;
		} else if (key.equalsIgnoreCase("android_display")) {
			value = Build.DISPLAY;
		} else if (key.equalsIgnoreCase("android_fingerprint")) {
			value = Build.FINGERPRINT;
		} else if (key.equalsIgnoreCase("android_host")) {
			value = Build.HOST;
		} else if (key.equalsIgnoreCase("android_build_id")) {
			value = Build.ID;
		} else if (key.equalsIgnoreCase("android_manufacturer")) {
			value = Build.MANUFACTURER;
		} else if (key.equalsIgnoreCase("android_model")) {
			value = Build.MODEL;
		} else if (key.equalsIgnoreCase("android_product")) {
			value = Build.PRODUCT;
		} else if (key.equalsIgnoreCase("android_radio")) {
			value = Build.RADIO;
		} else if (key.equalsIgnoreCase("android_tags")) {
			value = Build.TAGS;
		} else if (key.equalsIgnoreCase("android_build_type")) {
			value = Build.TYPE;
		} else if (key.equalsIgnoreCase("android_build_user")) {
			value = Build.USER;
		} else if (key.equalsIgnoreCase("android_old_devicename")) {
			// Same rule as getDeviceString: the manufacturer is dropped when the model already
			// starts with it.
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;
			if (model.startsWith(manufacturer)) {
				value = model;
			} else {
				value = manufacturer + " " + model;
			}
		}

		return value;
	}

	public String getInstaller() {
		// Asks the package manager which package installed this app; the answer may be null when
		// none is recorded.
		return mActivity.getPackageManager().getInstallerPackageName(mActivity.getPackageName());
	}

	public boolean isRooted() {
		boolean found = false;

		// Each directory ends with a slash so that appending "su" forms a full path; the loop
		// stops at the first of the eight that holds such a file.
		String[] places = {"/system/bin/", "/system/xbin/", "/system/sd/xbin/",
		                   "/system/bin/failsafe/", "/data/local/bin/", "/data/local/", "/data/local/xbin/", "/sbin/"};
		for (String where : places ) {
			if ( new File( where + "su" ).exists() ) {
				found = true;
				break;        
			}
		}

		return found;
	}

	public String getAppVersion() {
		String versionNumber = "";
		try {
			// versionCode is an int and is turned into its decimal text; any failure in the lookup
			// leaves "".
			versionNumber = String.valueOf(mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode);
		} catch (Exception e) {
			
		}
		return versionNumber;
		
	}

	public String getAppShortVersion() {
		String versionName = "";
		try {
			versionName = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
		} catch (Exception e) {
			
		}
		return versionName;
	}

	/**
	 * Both this and getAppStoreId give the same package name as getAppId.
	 */
	public String getAppSeedId() {
		return getAppId();
	}

	public String getAppId() {
		return mActivity.getPackageName();
	}

	private Locale getLocale() {
		// Falls back to the JVM default locale when init has not been called.
		return mActivity != null ? mActivity.getResources().getConfiguration().locale : Locale.getDefault();
	}

	public String getAppLanguage() {
		return getLocale().getLanguage();
	}

	public String getAppCountry() {
		return getLocale().getCountry();
	}

	public String getAppStoreId() {
		return getAppId();
	}

	public long getTotalMemory() {
	    String meminfoPath = "/proc/meminfo";
	    String firstLine;
	    String[] fields;
	    long totalMemory = 0;

	    try {
	        // Only an IOException is caught here; in that case 0 is returned.
	        FileReader localFileReader = new FileReader(meminfoPath);
	        BufferedReader localBufferedReader = new BufferedReader(
	        	localFileReader, 8192);
	        firstLine = localBufferedReader.readLine();

	        // first line is "MemTotal: <n> kB"
	        fields = firstLine.split("\\s+");
            // For "MemTotal:  2048000 kB" the split gives ["MemTotal:", "2048000", "kB"], so the
            // result is 2048000 × 1024 = 2097152000 bytes. The 1024L makes the product long, so it
            // does not overflow int.
            totalMemory = Integer.valueOf(fields[1]).intValue() * 1024L;

            localBufferedReader.close();
            
	    } catch (IOException e) {
	    	
	    }

	    return totalMemory;
	}

	public long getFreeMemory() {
		// Both this and getUsedMemory measure the native heap of this process only, not the
		// device's memory.
		return android.os.Debug.getNativeHeapFreeSize();
	}

	public long getUsedMemory() {
		return android.os.Debug.getNativeHeapAllocatedSize();
	}

	public int getNetworkConnectivity() {
		// Codes: 0 when permission, service or active network is missing, or when a connected
		// network is neither Wi-Fi nor mobile; 1 when active but not connected; 2 for mobile; 3
		// for Wi-Fi.
		int networkState = 0;
		if (hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
			ConnectivityManager conn = (ConnectivityManager)mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conn != null) {
				NetworkInfo networkInfo = conn.getActiveNetworkInfo();
				if (networkInfo != null) {
					if (!networkInfo.isConnected()) {
						networkState = 1;
					} else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						networkState = 3;
					} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
						networkState = 2;
					}
				}
			}
		}

		return networkState;
	}
	
	private InetSocketAddress getSocketAddress() {
		InetSocketAddress sockaddr = null;
		try
		{
			// The default ProxySelector is asked which proxy it would use for an HTTP request. A
			// direct connection has a null address, and casting null gives null.
			List<Proxy> proxyList = ProxySelector.getDefault().select(new java.net.URI("http://www.company.example"));
			// Only the first proxy in the list is used. An empty list, or any exception, leaves
			// null.
			sockaddr = (proxyList.size() == 0) ? null: (InetSocketAddress)proxyList.get(0).address();
		}
		catch (Exception e) {
			
		}
		return sockaddr;
	}

	public String getNetworkProxyHost() {
		InetSocketAddress sockaddr = getSocketAddress();
		// With no proxy the host is "" and, below, the port is 0.
		return (sockaddr == null) ? "" : sockaddr.getHostName();
	}

	public int getNetworkProxyPort() {
		InetSocketAddress sockaddr = getSocketAddress();
		return (sockaddr == null) ? 0 : sockaddr.getPort();
	}

	public String getNetworkIpAddress() {
		String localIpAddress = "";

		try {
			// Interfaces and their addresses are scanned in platform order, and the first
			// non-loopback address, IPv4 or IPv6, is returned at once. If there is none, or an
			// exception occurs, "" is returned.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						localIpAddress = inetAddress.getHostAddress();
						return localIpAddress;
					}
				}
			}
		} catch (Exception e) {
			
		}

		return localIpAddress;
	}

	public long getTotalStorage() {
		// Without external storage there is no external cache folder, and 0 is answered.
		File dir = mActivity.getExternalCacheDir();
		return (dir == null) ? 0 : dir.getTotalSpace();
	}

	public long getFreeStorage() {
		File dir = mActivity.getExternalCacheDir();
		// Usable space is the space this app may write on the volume holding the external cache
		// folder. It is 0 without external storage, so getUsedStorage then gives 0 - 0.
		return (dir == null) ? 0 : dir.getUsableSpace();
    }

	public long getUsedStorage() {
		long totalStorage = getTotalStorage();
		long freeStorage = getFreeStorage();

		// Each call reads the volume again, so total and free come from two separate readings.
		return totalStorage - freeStorage;
	}
}
