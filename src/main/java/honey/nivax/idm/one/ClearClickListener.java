/*
 * Clear button handler: closes the dialog shortly after, clears the selected downloads in the
 * store, ends selection and refreshes every adapter.
 */
package honey.nivax.idm.one;

import android.view.View;

import honey.nivax.idm.one.download.DownloadStore;

final class ClearClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        DialogHelper2.dismissLater();
        DownloadStore.clear(Main.selectedItems);
        Main.clearSelection();
        Main.notifyAllAdapters();
    }

}
