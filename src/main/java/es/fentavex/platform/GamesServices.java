/*
 * Static facade that forwards game-service calls (login, logout, achievements, availability) and
 * the activity's onCreate and onActivityResult to one GamesServicesBridge set by init. The
 * int-returning calls pass the native bridgePtr along and return the bridge's value unchanged. The
 * native methods at the end are entry points into native code that take a status or data together
 * with a pointer. init must run before any other call.
 */
package es.fentavex.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import es.fentavex.platform.bridges.GamesServicesBridge;

public class GamesServices {
	private static GamesServicesBridge mGamesServices;

	public static void init(GamesServicesBridge gamesServices){
		mGamesServices = gamesServices;
	}

	public static int clearStoredUser(long bridgePtr){
		return mGamesServices.clearStoredUser(bridgePtr);
	}

	public static int login(boolean launchActivity, long bridgePtr){
		return mGamesServices.login(launchActivity, bridgePtr);
	}
	
	public static int logout(long bridgePtr){

		return mGamesServices.logout(bridgePtr);
	}

	public static int loadAchievements(long bridgePtr){
		return mGamesServices.loadAchievements(bridgePtr);
	}

	/**
	 * amount is forwarded as given, with no range check here.
	 */
	public static int achievementIncrement(String achievementId, int amount, long bridgePtr){
		return mGamesServices.achievementIncrement(achievementId, amount, bridgePtr);
	}

	public static int launchAchievementsActivity(long bridgePtr){
		return mGamesServices.launchAchievementsActivity(bridgePtr);
	}

	public static int launchUpdateGamesServicesActivity(long bridgePtr){
		return mGamesServices.launchUpdateGamesServicesActivity(bridgePtr);
	}
	
	public static int isGamesServicesAvailable(long bridgePtr){
		return mGamesServices.isGamesServicesAvailable(bridgePtr);
	}

	// --------------------------------------------------

	public static void onCreate(Activity activity, Bundle savedInstanceState){
		mGamesServices.onCreate(activity, savedInstanceState);
	}	

	public static void onActivityResult(int requestCode, int resultCode, Intent data){
		mGamesServices.onActivityResult(requestCode, resultCode, data);
	}

	// --------------------------------------------------

	public static native void onLoginFinished(final String status, final long cppPointer);
	
	public static native void onLogoutFinished(final String status, final long cppPointer);

	public static native void onAchievementsLoaded(final String status, final long cppPointer);

	/**
	 * Passes the user's name, image URL, id and account name to native code in one call, with the
	 * pointer last.
	 */
	public static native void setUserData(final String name, final String imageUrl, final String idUser, final String accountName, final long cppPointer);

	public static native void addAchievement(final String id, final String name, final String description, final String status, final int progress, final int type, final long cppPointer);
}
