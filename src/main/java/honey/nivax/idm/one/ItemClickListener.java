/*
 * Dialog item listener that closes the shared dialog and copies the tapped host into
 * ASite.hostEdit, ignoring positions outside the array.
 */
package honey.nivax.idm.one;

import android.content.DialogInterface;

final class ItemClickListener implements DialogInterface.OnClickListener {
    private final String[] items;

    ItemClickListener(final String[] items) {
        this.items = items;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {
        DialogHelper.dismissDialog();
        if (i >= 0 && i < this.items.length) {
            ASite.hostEdit.setText(this.items[i]);
        }
    }
}
