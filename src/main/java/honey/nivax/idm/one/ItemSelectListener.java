package honey.nivax.idm.one;

import android.content.DialogInterface;

final class ItemSelectListener implements DialogInterface.OnClickListener {

    public final void onClick(DialogInterface dialog, int which) {
        FineDialogHolder.dismissDialog();
        // Entry 0 uses the default text and entry 6 the saved custom value. Every other entry
        // indexes Util.userAgents.
        if (which == 0)
            AFine.userEdit.setText(Util.userAgent);
        else if (which == 6)
            AFine.userEdit.setText(Pref.downloadCustom);
        else
            AFine.userEdit.setText(Util.userAgents[which]);
    }

}
