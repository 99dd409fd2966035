/*
 * Stand-in for Facebook Audience Network's InterstitialAd, which no registry here serves. It never
 * loads an ad, so isAdLoaded() stays false and every caller goes straight on to its screen.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
    }
}
