/*
 * Creates an interstitial in Main.interstitialAd and starts loading it. This happens only when
 * DownloadStore.count(2) is non-zero and differs from the MAIN_FULL value that
 * ShowInterstitialRunnable saved, which reads as -1 when nothing is saved. It records the current
 * orientation first and clears adRetried so one retry is allowed, and a throwing load drops the
 * ad.
 */
package honey.nivax.idm.one;

import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import honey.nivax.idm.one.download.DownloadStore;

final class InterstitialLoader implements Runnable {
    @Override
    public final void run() {
        int total = DownloadStore.count(2);
        if (total != 0 && total != PreferenceManager.getDefaultSharedPreferences(Util.appContext).getInt("MAIN_FULL", -1)) {
            Main.lastOrientation = Util.appContext.getResources().getConfiguration().orientation;
            Main.interstitialAd = new InterstitialAd(Util.appContext);
            Main.interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            Main.interstitialAd.setAdListener(new InterstitialAdListener(this));
            try {
                Main.adRetried = false;
                Main.interstitialAd.loadAd(new AdRequest.Builder().build());
            } catch (Throwable ignored) {
                Main.interstitialAd = null;
            }
        }
    }
}
