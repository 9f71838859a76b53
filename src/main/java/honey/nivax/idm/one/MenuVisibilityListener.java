/*
 * Switches the toolbar menu between search and normal states as the search action expands and
 * collapses. Expanding sets lastSearchQuery to an empty string and hides five items.
 * SearchQueryListener and ActionModeCallback treat a non-null lastSearchQuery as an open search.
 * Collapsing sets it back to null and restores each item's visibility from Pref flags.
 */
package honey.nivax.idm.one;

import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;

final class MenuVisibilityListener implements MenuItemCompat.OnActionExpandListener {
    final Main activity;
    private final Menu menu;
    MenuVisibilityListener(Main activity, Menu menu) {
        this.activity = activity;
        this.menu = menu;
    }

    @Override
    public final boolean onMenuItemActionExpand(MenuItem item) {
        // An empty string rather than null is what lets text changes be recorded, and it also
        // blocks reordering in the action mode.
        Main.lastSearchQuery = "";
        menu.findItem(R.id.menu_add).setVisible(false);
        menu.findItem(R.id.menu_list).setVisible(false);
        menu.findItem(R.id.menu_web).setVisible(false);
        menu.findItem(R.id.menu_pref).setVisible(false);
        menu.findItem(R.id.menu_exit).setVisible(false);
        // Returning true lets the expansion go ahead.
        return true;
    }

    @Override
    public final boolean onMenuItemActionCollapse(MenuItem item) {
        Main.lastSearchQuery = null;
        // While the context bar layout exists, each item follows its flag of the
        // context bar set (colorButton1..6) instead of the other set (colorButton11..16).
        menu.findItem(R.id.menu_add).setVisible(Main.contextLayout != null ? Pref.colorButton2 : Pref.colorButton12);
        menu.findItem(R.id.menu_list).setVisible(Main.contextLayout != null ? Pref.colorButton3 : Pref.colorButton13);
        menu.findItem(R.id.menu_web).setVisible(Main.contextLayout != null ? Pref.colorButton4 : Pref.colorButton14);
        menu.findItem(R.id.menu_pref).setVisible(Main.contextLayout != null ? Pref.colorButton5 : Pref.colorButton15);
        menu.findItem(R.id.menu_exit).setVisible(Main.contextLayout != null ? Pref.colorButton6 : Pref.colorButton16);
        return true;
    }
}
