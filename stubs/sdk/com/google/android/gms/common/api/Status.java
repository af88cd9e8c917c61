package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

/** Stand-in for Google Play services' status of a call: a code, ConnectionResult.SUCCESS when it worked. */
public class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        // The real Status also counts negative codes, such as SUCCESS_CACHE, as success.
        return statusCode == ConnectionResult.SUCCESS;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}
