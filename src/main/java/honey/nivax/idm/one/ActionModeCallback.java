/*
 * Runs the contextual action bar for selected download items, working entirely on shared static
 * state in Main (fullMode, typeFilter, selectedItems, contextLayout). Creation inflates a menu
 * that matches the theme. It shows or strips the move controls depending on whether reordering is
 * allowed, then animates the context layout in. Each click goes to a DownloadStore reorder or
 * selection call, or to a dialog, and then refreshes every adapter. Destroying the mode empties
 * the selection, hides the layout and resets Main's action mode.
 */
package honey.nivax.idm.one;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import honey.nivax.idm.one.download.DownloadItem;
import honey.nivax.idm.one.download.DownloadStore;

final class ActionModeCallback implements ActionMode.Callback {
    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        try {
            // Theme index 0 uses R.menu.context and any other index uses the black variant; if
            // inflation throws, returning false keeps the action mode from starting.
            mode.getMenuInflater().inflate(Pref.themeIndex == 0 ? R.menu.context : R.menu.context_black, menu);
        } catch (Throwable e) {
            return false;
        }

        // Items can only be moved in sort mode 4 without an active search
        final boolean onlyDelete = !(Main.sortMode == 4 && Main.lastSearchQuery == null);

        if (Main.contextLayout != null) {
            Main.contextLayout.findViewById(R.id.contex_down).setVisibility(onlyDelete ? View.GONE : View.VISIBLE);
            Main.contextLayout.findViewById(R.id.contex_up).setVisibility(onlyDelete ? View.GONE : View.VISIBLE);
            // When contextHidden is set, showing the layout is left to the listener at the end of
            // the animation; otherwise markContextHidden is called and the layout becomes visible
            // before the animation starts.
            if (Main.contextHidden) {
                Main.contextAnimation.setAnimationListener(new AnimationVisibilityListener(this));
            } else {
                Main.markContextHidden();
                Main.contextLayout.setVisibility(View.VISIBLE);
            }
            Main.contextLayout.startAnimation(Main.contextAnimation);
        }
        // Without reordering, all four move entries go, including the begin and end copies inside
        // the menu_over submenu, which removeItem on the top-level menu does not reach; the null
        // checks cover a menu lacking that submenu.
        if (onlyDelete) {
            menu.removeItem(R.id.menu_down);
            menu.removeItem(R.id.menu_up);
            menu.removeItem(R.id.menu_theend);
            menu.removeItem(R.id.menu_begin);
            if (menu.findItem(R.id.menu_over) != null && menu.findItem(R.id.menu_over).getSubMenu() != null) {
                menu.findItem(R.id.menu_over).getSubMenu().removeItem(R.id.menu_theend);
                menu.findItem(R.id.menu_over).getSubMenu().removeItem(R.id.menu_begin);
            }
        }
        return true;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        if (Main.itemListAdapter != null) {
            // While the mode is prepared, idleTicks is set to 54 and resumed is cleared; returning
            // false tells the framework the menu itself was not changed.
            Main.itemListAdapter.idleTicks = 54;
            Main.resumed = false;
        }
        return false;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_up:
                // The same moveUp and moveDown calls with true as the last argument back
                // menu_begin and menu_theend further down.
                DownloadStore.moveUp(Main.fullMode, Main.typeFilter, Main.selectedItems, false);
                break;
            case R.id.menu_down:
                DownloadStore.moveDown(Main.fullMode, Main.typeFilter, Main.selectedItems, false);
                break;
            case R.id.menu_edit:
                // Only the first selected item is edited, and a toast appears if openEditor
                // returns false; with an empty selection nothing opens, and the selection is
                // cleared in every case.
                if (Main.selectedItems.size() != 0 && !((DownloadItem) Main.selectedItems.get(0)).openEditor()) {
                    Util.showToast(R.string.new20);
                }
                Main.clearSelection();
                break;
            case R.id.menu_remove:
                DialogHelper2.show(1);
                break;
            case R.id.menu_begin:
                DownloadStore.moveUp(Main.fullMode, Main.typeFilter, Main.selectedItems, true);
                break;
            case R.id.menu_select:
                Main.selectedItems = DownloadStore.selectAll(Main.fullMode, Main.typeFilter);
                break;
            case R.id.menu_invert:
                Main.selectedItems = DownloadStore.invertSelection(Main.fullMode, Main.typeFilter, Main.selectedItems);
                // Inverting a selection that already holds every item yields an empty list, which
                // is then handed to clearSelection.
                if (Main.selectedItems.size() == 0) Main.clearSelection();
                break;
            case R.id.menu_theend:
                DownloadStore.moveDown(Main.fullMode, Main.typeFilter, Main.selectedItems, true);
                break;
            case R.id.menu_anew:
                DialogHelper2.show(2);
                break;
        }
        // Every branch, including an unmatched id, ends by refreshing all adapters.
        Main.notifyAllAdapters();
        return false;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        // The shared list is emptied in place, so any other holder of the same list object sees it
        // empty too.
        Main.selectedItems.clear();
        if (Main.contextLayout != null) {
            Main.contextLayout.setVisibility(View.GONE);
        }
        Main.clearActionMode();
        Main.notifyAllAdapters();
    }
}
