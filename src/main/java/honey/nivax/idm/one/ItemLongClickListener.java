/*
 * A long press toggles a download item in Main.selectedItems. The first item added starts the
 * context action mode, removing the last one clears the selection, and all adapters are refreshed
 * after either change.
 */
package honey.nivax.idm.one;

import android.view.View;
import android.widget.AdapterView;

import honey.nivax.idm.one.download.DownloadItem;

final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final ItemListFragment fragment;

    ItemLongClickListener(final ItemListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onItemLongClick(final AdapterView parent, final View v, final int position, final long id) {
        if (Main.itemListAdapter != null) {
            final DownloadItem item = (DownloadItem) Main.itemListAdapter.getItem(position);
            if (item != null) {
                if (!Main.selectedItems.contains(item)) {
                    if (Main.selectedItems.size() == 0)
                        Main.startContextActionMode();
                    Main.selectedItems.add(item);
                } else {
                    Main.selectedItems.remove(item);
                    if (Main.selectedItems.size() == 0)
                        Main.clearSelection();
                }
                Main.notifyAllAdapters();
            }
        }
        // Returns true even when nothing was toggled, so a long press is always consumed and does
        // not also fire the normal item click.
        return true;
    }
}
