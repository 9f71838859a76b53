/*
 * Shows the loaded interstitial only while the main screen is visible. First it resets MAIN_COUNT
 * to 3, stamps MAIN_EVERY and saves DownloadStore.count(2) as MAIN_FULL, so InterstitialLoader
 * skips loading until that count changes.
 */
package honey.nivax.idm.one;

import android.preference.PreferenceManager;

import honey.nivax.idm.one.download.DownloadStore;

final class ShowInterstitialRunnable implements Runnable {
    @Override
    public final void run() {
        if (Main.visible) {
            PreferenceManager.getDefaultSharedPreferences(Util.appContext).edit().putInt("MAIN_COUNT", 3).putLong("MAIN_EVERY", System.currentTimeMillis()).putInt("MAIN_FULL", DownloadStore.count(2)).commit();
            Main.markInterstitialPending();
            try {
                Main.interstitialAd.show();
                Main.markInterstitialShown();
            } catch (Throwable ignored) {
                Main.interstitialAd = null;
            }
        }
    }
}
