// Stand-in for the Google Mobile Ads interstitial (ad service not rebuilt): it never loads or shows.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd(AdRequest request) {
        request.failTo(listener);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
