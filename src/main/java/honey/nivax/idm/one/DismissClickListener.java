/*
 * Cancel button handler: schedules the shared dialog to close shortly after.
 */
package honey.nivax.idm.one;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        DialogHelper2.dismissLater();
    }

}
