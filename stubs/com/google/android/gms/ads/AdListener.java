/*
 * Stand-in for Google Mobile Ads' AdListener: the callbacks the app overrides, doing nothing by
 * default.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
