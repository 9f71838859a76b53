package honey.nivax.idm.one;

import android.view.View;

import honey.nivax.idm.one.download.BookStore;

final class ClearOkayListener implements View.OnClickListener {

    final APath path;

    ClearOkayListener(APath path0) {
        path = path0;
    }

    /**
     * Closes the dialog after 50 ms and clears the saved folders immediately.
     */
    public final void onClick(View view) {
        DialogHolder.dismissDelayed();
        BookStore.clearFolders();
    }

}
