/*
 * Implements FacebookServicesBridge by forwarding each call unchanged to the shared
 * FacebookController.instance. The facade owns no state of its own: the app id, the Activity and
 * the lifecycle events all go to the controller. Availability is always reported as true.
 */
package es.fentavex.hydra.ext;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import es.fentavex.hydra.FacebookController;
import es.fentavex.hydra.services.interfaces.FacebookServicesBridge;

public class PlatformFacebookServices extends FacebookServicesBridge {

	@Override
	public boolean isFacebookAvailable() {
		// Constant: this build always offers the service.
		return true;
	}

	@Override
	public void setAppId(String appId) {
		FacebookController.instance.setAppId(appId);
	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		// The controller receives the Activity here, so this call presumably has to come before
		// the other lifecycle forwards that depend on it.
		FacebookController.instance.onCreate(activity, savedInstanceState);
	}

	@Override
	public void onResume() {
		FacebookController.instance.onResume();
	}

	@Override
	public void onPause() {
		FacebookController.instance.onPause();
	}

	@Override
	public void onDestroy() {
		FacebookController.instance.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		FacebookController.instance.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		FacebookController.instance.onSaveInstanceState(outState);
	}
}
