/*
 * Wraps a binder as an a, handing the IObjectWrapper descriptor to its superclass constructor.
 */
package com.google.android.gms.b;

import android.os.IBinder;

import com.google.android.gms.internal.hw;

public final class b extends hw implements a {
    b(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.dynamic.IObjectWrapper");
    }
}
