/*
 * Handles a tap on the drawer's ads row: marks the main ads as shown, sets the rate value to 9 and
 * shows a toast.
 */
package honey.nivax.idm.one;

import android.view.View;

final class AdsClickListener implements View.OnClickListener {
	final DrawerAdapter adapter;
	AdsClickListener(DrawerAdapter adapter) { this.adapter = adapter; }
	@Override
	public final void onClick(View v) {
		Pref.setMainAdsShown();
		Pref.setRateAds(9);
		Util.showToast(R.string.act46);
	}
}
