/*
 * Click handler that starts a new RestoreXmlThread on each click, so the settings restore runs off
 * the UI thread.
 */
package honey.nivax.idm.one;

import android.view.View;

final class RestoreXmlClickListener implements View.OnClickListener {
    final Pref settings;

    RestoreXmlClickListener(final Pref settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(final View v) {
        new RestoreXmlThread(this).start();
    }
}
