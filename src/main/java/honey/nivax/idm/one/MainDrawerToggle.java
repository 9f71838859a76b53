/*
 * Drawer toggle that mirrors the drawer's state into Main's static flags and clears the selection
 * as the drawer starts settling while closed. On closing, it also refreshes DownloadStore when
 * Pref.noteFlag is set.
 */
package honey.nivax.idm.one;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import honey.nivax.idm.one.download.DownloadStore;

final class MainDrawerToggle extends android.support.v7.app.ActionBarDrawerToggle {
    final Main owner;

    MainDrawerToggle(final Main owner, Activity activity, DrawerLayout drawerLayout) {
        super(activity, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        this.owner = owner;
    }

    @Override
    public final void onDrawerStateChanged(int newState) {
        // resumed is true only while the drawer is idle, and false while it is dragged or
        // settling.
        Main.resumed = (newState == DrawerLayout.STATE_IDLE);
        // Clears the selection when settling begins and
        // Main.drawerLayout.isDrawerOpen(Main.drawerRelative) is false.
        if (newState == DrawerLayout.STATE_SETTLING && !Main.drawerLayout.isDrawerOpen(Main.drawerRelative)) {
            Main.clearSelection();
        }
    }

    @Override
    public final void onDrawerOpened(View view) {
        Main.drawerClosed = false;
    }

    @Override
    public final void onDrawerClosed(View view) {
        // NotificationUpdateTask reads this flag and hides its floating window while the main
        // screen is visible and the drawer is closed.
        Main.drawerClosed = true;
        if (Pref.noteFlag) {
            DownloadStore.refresh();
        }
    }
}
