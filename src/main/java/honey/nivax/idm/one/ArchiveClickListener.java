package honey.nivax.idm.one;

import android.view.View;

import honey.nivax.idm.one.download.DownloadStore;

final class ArchiveClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        DialogHelper2.dismissLater();
        // Downloads the selected items again, then ends selection and refreshes every adapter.
        DownloadStore.downloadAgain(Main.selectedItems);
        Main.clearSelection();
        Main.notifyAllAdapters();
    }

}
