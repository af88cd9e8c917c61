package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.function.Function;

/**
 * Stand-in for Google Play services' pending call: the result is made and delivered on the main
 * thread. It succeeds while the client is still connected; otherwise it fails with SIGN_IN_REQUIRED.
 */
public class PendingResult<R extends Result> {
    private final GoogleApiClient client;
    private final Function<Status, R> result;

    public PendingResult(GoogleApiClient client, Function<Status, R> result) {
        this.client = client;
        this.result = result;
    }

    /**
     * There is no await() or cancel(), unlike the real PendingResult.
     */
    public void setResultCallback(final ResultCallback<R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result.apply(
                new Status(client.isConnected() ? ConnectionResult.SUCCESS : ConnectionResult.SIGN_IN_REQUIRED))));
    }
}
