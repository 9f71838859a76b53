/*
 * Reacts to banner ad events. A loaded ad shows the ad layout and, while the context layout
 * exists, places the pager above it. A failed load schedules one retry through AdRetryRunnable. A
 * click that leaves the app counts down a stored preference counter and sends timing and event
 * hits to Google Analytics.
 */
package honey.nivax.idm.one;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

final class BannerAdListener extends AdListener {
    final AdBannerSetupRunnable adSetup;

    BannerAdListener(AdBannerSetupRunnable adSetup) {
        this.adSetup = adSetup;
    }

    @Override
    public final void onAdLoaded() {
        adSetup.activity.adLayout.setVisibility(View.VISIBLE);
        if (Main.contextLayout != null) {
            ((RelativeLayout.LayoutParams) adSetup.activity.viewPager.getLayoutParams()).addRule(RelativeLayout.ABOVE, R.id.adLayout);
        }
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        // Retry only once after the first failed load
        if (!adSetup.activity.bannerRetried && Main.handler != null) {
            // AdRetryRunnable sets bannerRetried before reloading, so a second failure posts no further
            // retry.
            Main.handler.postDelayed(new AdRetryRunnable(this), 4000L);
        }
    }

    @Override
    public final void onAdLeftApplication() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Util.appContext);
        // BANNER_COUNT defaults to 5 and drops by one per click; from a fresh state the first
        // click stores 4, and the fifth reaches 0, which stores 5 again and records the current
        // time under BANNER_EVERY.
        int newValue = preferences.getInt("BANNER_COUNT", 5) - 1;
        if (newValue == 0) {
            preferences.edit().putInt("BANNER_COUNT", 5).putLong("BANNER_EVERY", System.currentTimeMillis()).commit();
        } else {
            preferences.edit().putInt("BANNER_COUNT", newValue).commit();
        }
        try {
            PackageInfo info = Util.appContext.getPackageManager().getPackageInfo(Util.appContext.getPackageName(), 0);
            Tracker tracker = GoogleAnalytics.getInstance(Util.appContext).newTracker("UA-XXXXXXXX-X");
            // The timing value is the milliseconds since first install divided by 86400, labelled
            // with the app's version name.
            tracker.send(new HitBuilders.TimingBuilder().setCategory("Clicks").setVariable("Banner").setLabel(info.versionName).setValue((System.currentTimeMillis() - info.firstInstallTime) / 86400L).build());
            tracker.send(new HitBuilders.EventBuilder().setCategory("Clicks").setAction("Banner").setLabel(info.versionName).build());
            // Queued hits are pushed out right away; any throwable from lookup or tracking is
            // swallowed, so this handler never throws from that block.
            GoogleAnalytics.getInstance(Util.appContext).dispatchLocalHits();
        } catch (Throwable ignored) {
        }
    }
}
