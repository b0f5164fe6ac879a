// Stand-in for Google Play services' Wear data layer: the status of a call made through the
// in-process link between phone and watch. Code 0 is success.
package com.google.android.gms.common.api;

public final class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        // Only 0 succeeds; the library also counts negatives as success.
        return statusCode == 0;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}
