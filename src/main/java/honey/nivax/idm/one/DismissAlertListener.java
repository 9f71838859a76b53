/*
 * Closes the dialog held by AlertHelper when its negative button is pressed.
 */
package honey.nivax.idm.one;

import android.content.DialogInterface;

final class DismissAlertListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		AlertHelper.dismissDialog();
	}
}
