/*
 * Follows the list pager: selecting a page makes that page's fragment adapter the active
 * Web.webAdapter, and pager scrolling pauses refreshes.
 */
package honey.nivax.idm.one;

final class PagerPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {
	final Web web;

	PagerPageChangeListener(final Web web) {
		this.web = web;
	}


	@Override
	public final void onPageSelected(final int position) {
		// Pages whose fragment has not yet registered in Web.slots are ignored. Switching pages
		// clears any selection made on the old page.
		if (Web.slots[position] != null) {
			Web.fullMode = position;
			Web.clearSelection();
			Web.webAdapter = Web.slots[Web.fullMode].adapter;
		}
	}


	@Override
	public final void onPageScrolled(final int position, final float offset, final int offsetPixels) {}


	@Override
	public final void onPageScrollStateChanged(final int state) {
		// Only an idle pager lets Web.resumed become true.
		Web.resumed = (state == android.support.v4.view.ViewPager.SCROLL_STATE_IDLE);
	}
}
