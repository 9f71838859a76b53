/*
 * Closes the dialog held by DialogHolder 50 ms after a click, through dismissDelayed.
 */
package honey.nivax.idm.one;

import android.view.View;

final class DialogCancelListener implements View.OnClickListener {

    final APath path;

    DialogCancelListener(APath path0) {
        path = path0;
    }

    public final void onClick(View view) {
        DialogHolder.dismissDelayed();
    }

}
