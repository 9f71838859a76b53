/*
 * Closes the drawer panel when run, if the drawer layout exists.
 */
package honey.nivax.idm.one;

final class CloseDrawerRunnable implements Runnable {
	@Override
	public final void run(){
		if (Web.drawerLayout != null)
			Web.drawerLayout.closeDrawer(Web.drawerPanel);
	}
}
