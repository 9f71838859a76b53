/*
 * Performs the one delayed banner reload that BannerAdListener schedules. It sets bannerRetried
 * before reloading, so a second failure posts no further retry. If the ad view was dropped in the
 * meantime it does nothing, and if the reload throws it drops the view.
 */
package honey.nivax.idm.one;

import com.google.android.gms.ads.AdRequest;

final class AdRetryRunnable implements Runnable {
    final BannerAdListener listener;
    AdRetryRunnable(BannerAdListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        if (listener.adSetup.activity.adView != null) {
            try {
                listener.adSetup.activity.bannerRetried = true;
                listener.adSetup.activity.adView.loadAd((new AdRequest.Builder()).build());
            } catch (Throwable e) {
                listener.adSetup.activity.adView = null;
            }
        }
    }
}
