/*
 * Handles a tap on an entry list row. With no selection it opens the entry's URL. Otherwise the
 * tap toggles the entry in Web.selectedEntries, and in both cases the list is repainted.
 */
package honey.nivax.idm.one;

import android.view.View;
import android.widget.AdapterView;

import honey.nivax.idm.one.download.ListEntry;

final class ItemClickListener3 implements AdapterView.OnItemClickListener {
	final WebListFragment fragment;

	ItemClickListener3(final WebListFragment fragment) {
		this.fragment = fragment;
	}


	@Override
	public final void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
		if (Web.webAdapter != null) {
			// getItem returns null past the end, so stale positions are ignored.
			final ListEntry listEntry = (ListEntry)Web.webAdapter.getItem(position);

			if (listEntry != null) {
				if (Web.selectedEntries.size() == 0)
					Web.loadUrl(listEntry.url);
				else if (!Web.selectedEntries.contains(listEntry)) {
					Web.selectedEntries.add(listEntry);
				}
				else {
					Web.selectedEntries.remove(listEntry);

					// Removing the last selected entry leaves selection mode.
					if (Web.selectedEntries.size() == 0)
						Web.clearSelection();
				}
				Web.notifyWebAdapter();
			}
		}
	}
}
