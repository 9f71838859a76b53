/*
 * InterstitialAdListener posts this after a failed load to reload the pending interstitial.
 * Setting adRetried first prevents further retries, and a throwing load drops the ad.
 */
package honey.nivax.idm.one;

import com.google.android.gms.ads.AdRequest;

final class RetryAdLoadRunnable implements Runnable {
    final InterstitialAdListener listener;

    RetryAdLoadRunnable(InterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        if (Main.interstitialAd != null) {
            try {
                Main.adRetried = true;
                Main.interstitialAd.loadAd(new AdRequest.Builder().build());
            } catch (Throwable ignored) {
                Main.interstitialAd = null;
            }
        }
    }
}
