/*
 * Handles events for the interstitial built by InterstitialLoader. Closing clears
 * Main.interstitialAd and exits the app half a second later if an exit was requested. A failed
 * load is retried once after nine seconds. Each successful load counts down MAIN_COUNT in the
 * default preferences, and a click that leaves the app is reported to Google Analytics.
 */
package honey.nivax.idm.one;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

final class InterstitialAdListener extends AdListener {
    final InterstitialLoader loader;

    InterstitialAdListener(InterstitialLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onAdClosed() {
        Main.interstitialAd = null;
        if (Main.exitAfterAd) {
            new Handler().postDelayed(new ExitAfterAdRunnable(this), 500L);
        }
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        // RetryAdLoadRunnable sets adRetried before reloading, so a second failure schedules
        // nothing more.
        if (!Main.adRetried && Main.handler != null) {
            Main.handler.postDelayed(new RetryAdLoadRunnable(this), 9000L);
        }
    }

    @Override
    public final void onAdLoaded() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Util.appContext);
        // The counter starts at 3 when unset: the first two loads store 2 and 1, and the third
        // reaches 0, resets it to 3 and stamps MAIN_EVERY with the current time.
        int counter = prefs.getInt("MAIN_COUNT", 3) - 1;
        if (counter == 0) {
            prefs.edit().putInt("MAIN_COUNT", 3).putLong("MAIN_EVERY", System.currentTimeMillis()).commit();
        } else {
            prefs.edit().putInt("MAIN_COUNT", counter).commit();
        }
    }

    @Override
    public final void onAdLeftApplication() {
        try {
            PackageInfo pi = Util.appContext.getPackageManager().getPackageInfo(Util.appContext.getPackageName(), 0);
            Tracker tracker = GoogleAnalytics.getInstance(Util.appContext).newTracker("UA-00000000-0");
            // The timing value is whole days since install at 86400000 ms per day, truncated, so
            // 36 hours gives 1.
            tracker.send(new HitBuilders.TimingBuilder().setCategory("Clicks").setVariable("Inter").setLabel(pi.versionName).setValue((System.currentTimeMillis() - pi.firstInstallTime) / 86400000L).build());
            tracker.send(new HitBuilders.EventBuilder().setCategory("Clicks").setAction("Inter").setLabel(pi.versionName).build());
            GoogleAnalytics.getInstance(Util.appContext).dispatchLocalHits();
        } catch (Throwable ignored) {
        }
    }
}
