/*
 * Stand-in for StartApp's StartAppSDK: initialising the SDK does nothing here.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {
    public static void init(Context context, String appId, boolean returnAdsEnabled) {
    }
}
