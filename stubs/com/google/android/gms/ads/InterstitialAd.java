/*
 * Stand-in for Google Mobile Ads' InterstitialAd, which no registry here serves. It never loads an
 * ad, so isLoaded() stays false and every caller goes straight on to its screen.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
