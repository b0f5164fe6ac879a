/*
 * Callback that takes an f of TResult and returns a TContinuationResult, or throws ApiException.
 */
package com.google.android.gms.c;

import com.google.android.gms.common.api.ApiException;

public interface a<TResult, TContinuationResult> {
    TContinuationResult then(f<TResult> task) throws ApiException;
}
