// Stand-in for Google Play services' Wear data layer: receives a PendingResult's outcome on the
// main looper, inside one process.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
