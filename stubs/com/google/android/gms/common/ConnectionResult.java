// Stand-in for Google Play services' Wear data layer (com.google.android.gms): the device link
// between phone and watch is replaced by one that works inside one process. Connecting never
// fails there, so no ConnectionResult is ever made; the type is only named by listeners.
package com.google.android.gms.common;

public final class ConnectionResult {
    private ConnectionResult() {
    }
}
