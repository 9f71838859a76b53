/*
 * Handles a tap on a download row. With no multi-selection it acts on the tapped item according to
 * its status code: it opens the item, starts the Back service, shows a dialog or resets the
 * status. During multi-selection the tap only toggles the item in Main.selectedItems.
 * Main.selectedItem is overwritten on each tap.
 */
package honey.nivax.idm.one;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import honey.nivax.idm.one.download.DownloadItem;
import honey.nivax.idm.one.download.DownloadStore;

final class ListItemClickListener implements AdapterView.OnItemClickListener {
    final ItemListFragment fragment;

    ListItemClickListener(final ItemListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(final AdapterView parent, final View v, final int position, final long id) {
        // Nothing happens until Main.itemListAdapter is set; the position is resolved through that
        // shared adapter, not through parent.
        if (Main.itemListAdapter != null) {
            Main.selectedItem = (DownloadItem) Main.itemListAdapter.getItem(position);
            if (Main.selectedItem != null) {
                // In normal mode a status outside 0 to 4 changes nothing except the refresh below.
                if (Main.selectedItems.size() == 0) {
                    // Status 2 opens the item; 0 or 4 starts service Back with the item's store
                    // index; 1 or 3 shows dialog 4 when maxSegments is 1, otherwise resets status to 0.
                    if (Main.selectedItem.status == 2)
                        Main.selectedItem.open();
                    else if (Main.selectedItem.status == 0 || Main.selectedItem.status == 4) {
                        // For the s3431 status text, dialog 6 replaces the start while storage is
                        // available and storagePath differs from downloadDirs.
                        if (Main.selectedItem.statusText.compareTo(Util.getString(R.string.s3431)) == 0)
                            if (Util.hasExtraDir() && Util.extraDir.compareTo(Pref.downloadDirs) != 0)
                                DialogHelper2.show(6);
                            else
                                Util.appContext.startService(
                                        new Intent(Util.appContext, Back.class).putExtra("pos", DownloadStore.indexOf(Main.selectedItem)));
                        else
                            Util.appContext.startService(
                                    new Intent(Util.appContext, Back.class).putExtra("pos", DownloadStore.indexOf(Main.selectedItem)));
                    } else if (Main.selectedItem.status == 1 || Main.selectedItem.status == 3)
                        if (Main.selectedItem.maxSegments == 1)
                            DialogHelper2.show(4);
                        else
                            Main.selectedItem.status = 0;
                } else if (!Main.selectedItems.contains(Main.selectedItem))
                    Main.selectedItems.add(Main.selectedItem);
                else {
                    // Removing the last selected item leaves selection mode through
                    // clearSelection, so the next tap acts on the item again.
                    Main.selectedItems.remove(Main.selectedItem);
                    if (Main.selectedItems.size() == 0)
                        Main.clearSelection();
                }
                // Refreshes every list after any tap on a non-null item, including the status
                // reset made above.
                Main.notifyAllAdapters();
            }
        }
    }
}
