/*
 * Sets up and starts loading a banner ad, unless an interstitial is pending. The ad size is picked
 * from the physical screen diagonal, and a BannerAdListener is attached to handle the load result
 * and the single retry. If a step throws, activity.adView is set to null so later code sees no ad.
 */
package honey.nivax.idm.one;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

final class AdBannerSetupRunnable implements Runnable {
    final Main activity;
    AdBannerSetupRunnable(Main activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (!Main.interstitialPending) {
            activity.adView = (AdView) activity.findViewById(R.id.adView);
            // The diagonal in inches is sqrt((width/dpi)² + (height/dpi)²) with dpi = 160 ×
            // density; at density 2 (dpi 320), 1440×2240 px gives 4.5 and 7 inches, so a diagonal
            // of about 8.3.
            float dpi = 160.0F * ItemHolder.density;
            // Screen diagonal in inches
            double metric = Math.sqrt(Math.pow(ItemHolder.barWidth / dpi, 2.0D) + Math.pow(ItemHolder.screenHeight / dpi, 2.0D));
            // Below 6 inches the view found in the layout is used as it is, with no size set here.
            if (metric >= 6.0D) {
                try {
                    activity.adView = new AdView(Main.mainActivity);
                    // In the 8.3-inch example, LEADERBOARD needs a width of 1456 px (728 × 2), so
                    // 1440 px falls through to FULL_BANNER, which needs 936 px.
                    if (metric >= 8.0D && ItemHolder.barWidth >= 728.0F * ItemHolder.density) {
                        activity.adView.setAdSize(AdSize.LEADERBOARD);
                    } else if (metric >= 6.0D && ItemHolder.barWidth >= 468.0F * ItemHolder.density) {
                        activity.adView.setAdSize(AdSize.FULL_BANNER);
                    } else {
                        activity.adView.setAdSize(AdSize.BANNER);
                    }
                    activity.adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                    ((AdView) activity.findViewById(R.id.adView)).addView(activity.adView);
                } catch (Throwable ignored) {
                    activity.adView = null;
                    return;
                }
            }
            activity.adView.setAdListener(new BannerAdListener(this));
            try {
                // The retry flag is reset so this load gets one retry of its own.
                activity.bannerRetried = false;
                activity.adView.loadAd((new AdRequest.Builder()).build());
            } catch (Throwable ignored) {
                activity.adView = null;
            }
        }
    }
}
