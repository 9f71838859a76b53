/*
 * A click shows a cancelable list of Util.userAgentLabels over AFine, handled by
 * ItemSelectListener. Nothing happens if that activity is gone or finishing, and FineDialogHolder
 * keeps the dialog so a pick can close it.
 */
package honey.nivax.idm.one;

import android.app.AlertDialog;
import android.view.View;

final class FineDialogClickListener implements View.OnClickListener {

    final AFine fine;

    FineDialogClickListener(AFine fine0) {
        fine = fine0;
    }

    public final void onClick(View view) {
        if (AFine.activity == null || AFine.activity.isFinishing())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(AFine.activity);
        builder.setCancelable(true);
        builder.setItems(Util.userAgentLabels, new ItemSelectListener());
        FineDialogHolder.showDialog(builder);
    }

}
