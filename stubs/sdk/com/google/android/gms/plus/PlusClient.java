package com.google.android.gms.plus;

import com.google.android.gms.common.ConnectionResult;

/** Stand-in for Google+ client's listener told when the app's access is revoked. */
public final class PlusClient {
    public interface OnAccessRevokedListener {
        void onAccessRevoked(ConnectionResult status);
    }

    private PlusClient() {
    }
}
