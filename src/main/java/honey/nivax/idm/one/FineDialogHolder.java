/*
 * Holds the one list dialog opened over AFine. showDialog shows and sizes it, returning false and
 * dropping the reference on any failure. dismissDialog closes it and clears the reference.
 */
package honey.nivax.idm.one;

import android.app.AlertDialog;

final class FineDialogHolder {

	private static AlertDialog dialog = null;

	public static void dismissDialog() {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Throwable err) {}
		}
		dialog = null;
	}

	public static boolean showDialog(AlertDialog.Builder builder) {
		try {
			dialog = builder.show();
			Main.sizeDialog(dialog, AFine.activity, false);
			return true;
		} catch (Throwable err) {}
		dialog = null;
		return false;
	}
	
}
