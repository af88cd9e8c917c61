package com.appoxee.asyncs;

import android.content.Context;

import com.appoxee.Appoxee;

/**
 * Stand-in for the Appoxee push SDK's start-up task: running it starts Appoxee with the app's key
 * and secret.
 */
public class initAsync {
    private final String appKey;
    private final String appSecret;

    public initAsync(Context context, String appKey, String appSecret, String mainActivity, boolean flag, String openActivity) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    public void execute() {
        Appoxee.appKey = appKey;
        Appoxee.appSecret = appSecret;
    }
}
