package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Google Play services' API client (sign-in is not rebuilt). connect() finishes on
 * the main thread: it signs in the account it was built for, or without one the device's first
 * Google account (AccountManager type "com.google"). An account not on the device fails with
 * INVALID_ACCOUNT, no account at all with SIGN_IN_REQUIRED. Every API it is built with is served.
 */
public class GoogleApiClient {
    public static final String ACCOUNT_TYPE = "com.google";

    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private final ConnectionCallbacks callbacks;
        private final OnConnectionFailedListener failedListener;
        private String accountName;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            this.context = context;
            this.callbacks = callbacks;
            this.failedListener = failedListener;
        }

        /**
         * The api and scope are ignored, whereas the real Builder takes an Api object and a Scope,
         * and a client serves only the APIs added to it.
         */
        public Builder addApi(String api) {
            return this;
        }

        public Builder addScope(String scope) {
            return this;
        }

        public Builder setAccountName(String accountName) {
            this.accountName = accountName;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Builder builder;
    private String accountName;
    private boolean connecting;

    private GoogleApiClient(Builder builder) {
        this.builder = builder;
    }

    public void connect() {
        connecting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!connecting) {
                return;
            }
            connecting = false;
            Account[] accounts = AccountManager.get(builder.context).getAccountsByType(ACCOUNT_TYPE);
            String name = builder.accountName != null ? builder.accountName : accounts.length > 0 ? accounts[0].name : null;
            boolean onDevice = false;
            for (Account account : accounts) {
                onDevice |= account.name.equals(name);
            }
            if (onDevice) {
                accountName = name;
                builder.callbacks.onConnected(null);
            } else {
                builder.failedListener.onConnectionFailed(new ConnectionResult(
                        name == null ? ConnectionResult.SIGN_IN_REQUIRED : ConnectionResult.INVALID_ACCOUNT));
            }
        });
    }

    public void disconnect() {
        connecting = false;
        accountName = null;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public boolean isConnected() {
        return accountName != null;
    }

    /** The signed-in account's name, null while not connected. */
    public String getAccountName() {
        return accountName;
    }
}
