/*
 * Ties drawer motion to the shared refresh flag and to the selection, on top of the standard
 * action-bar drawer toggle.
 */
package honey.nivax.idm.one;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;

final class DrawerStateListener extends android.support.v7.app.ActionBarDrawerToggle {
	final Web web;

	DrawerStateListener(final Web web, final Activity activity, final DrawerLayout drawerLayout) {
		super(activity, drawerLayout, R.string.drawer_open, R.string.drawer_close);
		this.web = web;
	}


	@Override
	public final void onDrawerStateChanged(final int newState) {
		// Any drag or settle makes Web.resumed false, which holds back BookAdapter.tick refreshes
		// until the drawer is idle.
		Web.resumed = (newState == DrawerLayout.STATE_IDLE);

		// A settle that starts while the drawer panel is not reported open drops the current
		// selection.
		if ((newState == DrawerLayout.STATE_SETTLING) && !Web.drawerLayout.isDrawerOpen(Web.drawerPanel))
			Web.clearSelection();
	}
}
