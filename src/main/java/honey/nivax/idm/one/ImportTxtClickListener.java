/*
 * Click handler that starts a new ImportTxtThread on each click, so the text import runs off the
 * UI thread.
 */
package honey.nivax.idm.one;

import android.view.View;

final class ImportTxtClickListener implements View.OnClickListener {
    final Pref settings;

    ImportTxtClickListener(final Pref settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(final View v) {
        new ImportTxtThread(this).start();
    }
}
