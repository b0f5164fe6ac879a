/*
 * Declares the a interface over IInterface; its nested a_2 registers itself under the
 * IObjectWrapper descriptor and turns binders into a instances.
 */
package com.google.android.gms.b;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.internal.hx;

public interface a extends IInterface {
    class a_2 extends hx implements a {
        public static a a(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            // An object in the same process that already implements a is returned as is; any other
            // binder is wrapped in a new b.
            return queryLocalInterface instanceof a ? (a) queryLocalInterface : new b(iBinder);
        }

        public a_2() {
            attachInterface(this, "com.google.android.gms.dynamic.IObjectWrapper");
        }
    }
}
