// Stands in for the Facebook SDK's FacebookSdk; the stand-in SDK needs no set-up and contacts nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context applicationContext) {
    }
}
