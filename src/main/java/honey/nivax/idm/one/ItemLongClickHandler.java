/*
 * A long press on a web list row toggles that entry in Web.selectedEntries: the first selection
 * starts selection mode and removing the last one clears the selection, then the adapter is
 * notified. It always consumes the event by returning true.
 */
package honey.nivax.idm.one;

import android.view.View;
import android.widget.AdapterView;

import honey.nivax.idm.one.download.ListEntry;

final class ItemLongClickHandler implements AdapterView.OnItemLongClickListener
{
	final WebListFragment owner;

	ItemLongClickHandler(final WebListFragment fragment)
	{
		super();

		owner = fragment;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3)
	{
		if (Web.webAdapter != null)
		{
			final ListEntry item = (ListEntry) Web.webAdapter.getItem(position);

			if (item != null)
			{
				if (Web.selectedEntries.contains(item))
				{
					Web.selectedEntries.remove(item);

					if (Web.selectedEntries.size() == 0) Web.clearSelection();
				}
				else
				{
					if (Web.selectedEntries.size() == 0) Web.startSelectionMode();

					Web.selectedEntries.add(item);
				}

				Web.notifyWebAdapter();
			}
		}

		return true;
	}
}
