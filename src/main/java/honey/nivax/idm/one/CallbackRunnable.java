/*
 * Closes the drawer panel when a drawer layout exists and does nothing otherwise.
 */
package honey.nivax.idm.one;

final class CallbackRunnable implements Runnable {
	@Override
	public final void run() {
		if (Main.drawerLayout != null) {
			Main.drawerLayout.closeDrawer(Main.drawerRelative);
		}
	}
}
