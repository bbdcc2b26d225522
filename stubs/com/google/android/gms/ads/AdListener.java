// Stand-in for Google Mobile Ads' AdListener (play-services-ads is not served here): an ad service
// is not rebuilt, and the stand-in InterstitialAd never calls these.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
