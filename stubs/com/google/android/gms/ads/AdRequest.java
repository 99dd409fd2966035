/*
 * Stand-in for Google Mobile Ads' AdRequest and its Builder. A request carries nothing, since the
 * stand-in InterstitialAd never asks an ad server.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
