package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' exception: the services need an update or repair.
 */
public class GooglePlayServicesRepairableException extends Exception {
    /**
     * Holds only the code; the real exception also carries a repair Intent.
     */
    public final int errorCode;

    public GooglePlayServicesRepairableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
