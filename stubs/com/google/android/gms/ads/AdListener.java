// Stand-in for the old Google Mobile Ads com.google.android.gms.ads.AdListener of InterstitialAd:
// each event is empty until overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
