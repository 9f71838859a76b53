/*
 * A footer click records that the main ads were shown, sets the rate-ads value to 9 and shows a
 * toast; unlike HideLayoutClickListener, it hides nothing.
 */
package honey.nivax.idm.one;

import android.view.View;

final class FooterAdsClickListener implements View.OnClickListener {
    final Main activity;
    FooterAdsClickListener(Main activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Pref.setMainAdsShown();
        Pref.setRateAds(9);
        Util.showToast(R.string.act46);
    }
}
