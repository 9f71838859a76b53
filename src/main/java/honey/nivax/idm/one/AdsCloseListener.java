/*
 * Handles the ads close button: marks the ads as shown, sets the rate value to 9, hides the ads
 * group, then refreshes the adapter so its group count drops.
 */
package honey.nivax.idm.one;

import android.view.View;

final class AdsCloseListener implements View.OnClickListener {
	final DrawerAdapter adapter;
	AdsCloseListener(DrawerAdapter adapter) { this.adapter = adapter; }
	@Override
	public final void onClick(View v) {
		Pref.setMainAdsShown();
		Pref.setRateAds(9);
		Main.hideAdsGroup(adapter.activity);
		adapter.notifyDataSetChanged();
	}
}
