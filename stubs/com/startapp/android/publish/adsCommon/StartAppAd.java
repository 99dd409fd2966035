/*
 * Stand-in for StartApp's StartAppAd, which no registry here serves: it shows no ad and no splash.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {
    public static void disableSplash() {
    }

    public static void showAd(Context context) {
    }
}
