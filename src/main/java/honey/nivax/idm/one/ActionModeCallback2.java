/*
 * Drives the contextual action bar for the selected list entries, all kept in static fields of
 * Web. Creating the mode inflates a themed menu and animates the context layout in. Each menu item
 * edits or reorders Web.selectedEntries through BookStore and then refreshes the list adapter.
 * Destroying the mode clears the selection, hides the layout and drops the mode.
 */
package honey.nivax.idm.one;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import honey.nivax.idm.one.download.BookStore;
import honey.nivax.idm.one.download.ListEntry;

final class ActionModeCallback2 implements ActionMode.Callback {
	@Override
	public final boolean onCreateActionMode(final ActionMode mode, final Menu menu){
		try {
			// Theme index 0 picks the light menu and any other value the black one; if inflation
			// throws, returning false makes the framework abort the action mode.
			mode.getMenuInflater().inflate(Pref.themeIndex == 0 ? R.menu.context : R.menu.context_black, menu);
		} catch (final Throwable e) {
			return false;
		}
		if (Web.contextMenuLayout != null){
			// When the layout was dismissed before, it becomes visible only when the animation
			// ends, through the listener; otherwise it is marked dismissed and shown at once, and
			// the animation starts in both cases.
			if (Web.contextDismissed)
				Web.contextAnimation.setAnimationListener(new ActionAnimationListener(this));
			else {
				Web.markContextDismissed();
				Web.contextMenuLayout.setVisibility(View.VISIBLE);
			}
			Web.contextMenuLayout.startAnimation(Web.contextAnimation);
		}
		return true;
	}

	@Override
	public final boolean onPrepareActionMode(final ActionMode mode, final Menu menu){
		if (Web.webAdapter != null){
			Web.webAdapter.tickCount = 36;
			Web.resumed = false;
		}
		// Returning false tells the framework the menu was not changed.
		return false;
	}

	@Override
	public final boolean onActionItemClicked(final ActionMode mode, final MenuItem item){
		switch (item.getItemId()){
			case R.id.menu_anew:
				Web.refreshSelected();
				break;
			case R.id.menu_begin:
				BookStore.moveUp(Web.fullMode, Web.selectedEntries, true);
				break;
			case R.id.menu_theend:
				BookStore.moveDown(Web.fullMode, Web.selectedEntries, true);
				break;
			case R.id.menu_down:
				BookStore.moveDown(Web.fullMode, Web.selectedEntries, false);
				break;
			case R.id.menu_up:
				BookStore.moveUp(Web.fullMode, Web.selectedEntries, false);
				break;
			case R.id.menu_select:
				Web.selectedEntries = BookStore.selectAll(Web.fullMode);
				break;
			case R.id.menu_invert:
				Web.selectedEntries = BookStore.invertSelection(Web.fullMode, Web.selectedEntries);
				if (Web.selectedEntries.size() == 0)
					Web.clearSelection();
				break;
			case R.id.menu_remove:
				BookStore.removeEntries(Web.selectedEntries);
				Web.clearSelection();
				Util.showToast(R.string.new11);
				break;
			case R.id.menu_edit:
				if (Web.selectedEntries.size() != 0)
					PromptDialogs.showRenameDialog((ListEntry) Web.selectedEntries.get(0));
				Web.clearSelection();
				break;
		}
		Web.notifyWebAdapter();
		return false;
	}

	@Override
	public final void onDestroyActionMode(final ActionMode mode){
		Web.selectedEntries.clear();
		if (Web.contextMenuLayout != null)
			Web.contextMenuLayout.setVisibility(View.GONE);
		Web.clearActionMode();
		Web.notifyWebAdapter();
	}
}
