package honey.nivax.idm.one;

import android.app.AlertDialog;
import android.view.View;

final class DialogHolder {

	/**
	 * One shared dialog. It is cleared even when dismissing throws.
	 */
	static AlertDialog dialog = null;

	//dismiss the current dialog.
	public static void dismiss() {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Throwable err) {}
		}
		dialog = null;
	}

	//dismiss after a short delay of 50ms.
	public static void dismissDelayed() {
		APath.activity.getWindow().getDecorView().postDelayed(new DismissDialogRunnable(), 50);
	}
	
}
