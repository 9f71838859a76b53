package honey.nivax.idm.one;

import android.content.DialogInterface;

final class PresetClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {
        DialogHelper.dismissDialog();
        // Positions 0 and 6 take their text from dedicated fields. Every other position indexes
        // Util.userAgents directly.
        if (i == 0) {
            ASite.userEdit.setText(Util.userAgent);
        } else if (i == 6) {
            ASite.userEdit.setText(Pref.downloadCustom);
        } else {
            ASite.userEdit.setText(Util.userAgents[i]);
        }
    }
}
