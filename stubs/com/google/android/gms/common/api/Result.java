// Stand-in for Google Play services' Wear data layer: the outcome of a call, working inside one
// process.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
