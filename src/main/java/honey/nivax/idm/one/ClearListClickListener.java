package honey.nivax.idm.one;

import android.view.View;

import honey.nivax.idm.one.download.DownloadStore;

final class ClearListClickListener implements View.OnClickListener {
    
    public ClearListClickListener() {
        super();
    }

    @Override
    public final void onClick(View v) {
        DialogHelper2.dismissLater();
        // Clears the whole category shown for the current fullMode and typeFilter, not just the
        // selected items.
        DownloadStore.clearWithStatus(
                Main.fullMode,
                Main.typeFilter, -1);
    }

}
