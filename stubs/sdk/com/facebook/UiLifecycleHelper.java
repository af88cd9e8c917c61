package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK 3.x activity lifecycle helper. The stand-in's sign-in and dialogs
 * finish on their own and its session lives in Session and the token cache, so there is no
 * activity result or saved state to hand on: each step does nothing.
 */
public class UiLifecycleHelper {
    /**
     * The callback is ignored, whereas the SDK's helper adds it to the active session on resume.
     */
    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
