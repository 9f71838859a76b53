/*
 * Hides the given layout on click, after the same preference writes as FooterAdsClickListener:
 * main ads marked as shown and the rate-ads value set to 9.
 */
package honey.nivax.idm.one;

import android.view.View;
import android.widget.RelativeLayout;

final class HideLayoutClickListener implements View.OnClickListener {
    final Main activity;
    private final RelativeLayout layout;
    HideLayoutClickListener(Main activity, RelativeLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public final void onClick(View v) {
        Pref.setMainAdsShown();
        Pref.setRateAds(9);
        layout.setVisibility(View.GONE);
    }
}
