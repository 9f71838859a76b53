/*
 * Stop button handler: closes the dialog shortly after and sets the selected item's status to 0,
 * which the list shows as stopped.
 */
package honey.nivax.idm.one;

import android.view.View;

final class StopClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        DialogHelper2.dismissLater();
        Main.selectedItem.status = 0;
    }

}
