/*
 * Click handler that starts a new BackupDbThread on each click, so the database backup runs off
 * the UI thread.
 */
package honey.nivax.idm.one;

import android.view.View;

final class BackupDbClickListener implements View.OnClickListener {
    final Pref settings;

    BackupDbClickListener(final Pref settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(final View v) {
        new BackupDbThread(this).start();
    }
}
