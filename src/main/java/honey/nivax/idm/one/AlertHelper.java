/*
 * Builds and shows one of six alert dialogs on the current activity, keeping the shown dialog in
 * one static field so any button listener can close it through dismissDialog. Options 1, 2, 3 and
 * 5 show a titled notice whose positive button turns the matching note flag off. Option 4 asks
 * before clearing all preferences and option 6 before copying the cache path, each with a cancel
 * button.
 */
package honey.nivax.idm.one;

import android.app.AlertDialog;
import android.view.Gravity;
import android.widget.TextView;

final class AlertHelper {
	private static AlertDialog dialog;

	/**
	 * Can be called when nothing is shown; errors from dismiss are ignored and the field is reset
	 * to null either way.
	 */
	public static void dismissDialog() {
		if (dialog != null)
			try {
				dialog.dismiss();
			} catch (Throwable e) {}
		dialog = null;
	}

	/**
	 * Returns whether show succeeded; on failure the field is left null, so a later dismiss does
	 * nothing.
	 */
	private static boolean showDialog(final AlertDialog.Builder builder){
		try {
			dialog = builder.show();
			return true;
		} catch (final Throwable e) {
			dialog = null;
			return false;
		}
	}

	public static void showChoice(final int option) {
		// Nothing is shown without a live activity, and option values outside 1 to 6 show nothing.
		if (Pref.current != null && ! Pref.current.isFinishing()){
			final AlertDialog.Builder builder = new AlertDialog.Builder(Pref.current);
			builder.setCancelable(true);
			switch (option){
				case 1:
					builder.setTitle(R.string.s2251);
					builder.setMessage(R.string.s2782);
					builder.setPositiveButton(R.string.s2591, new DisableNewFileNoteOnClick());
					showDialog(builder);
					break;
				case 2:
					builder.setTitle(R.string.s2251);
					builder.setMessage(R.string.s2692);
					builder.setPositiveButton(R.string.s2591, new DisableIconNoteOnClick());
					showDialog(builder);
					break;
				case 3:
					builder.setTitle(R.string.s2251);
					builder.setMessage(R.string.s2781);
					builder.setPositiveButton(R.string.s2591, new DisablePlanningNoteOnClick());
					showDialog(builder);
					break;
				case 4:
					builder.setMessage(R.string.s2418);
					builder.setPositiveButton(R.string.okay, new ClearPrefsOnClick());
					builder.setNegativeButton(R.string.canc, new CancelAlertListener());
					// Only centres the message once show succeeded, so the dialog is non-null.
					if (showDialog(builder))
						((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
					break;
				case 5:
					builder.setTitle(R.string.s2251);
					builder.setMessage(R.string.s3601);
					builder.setPositiveButton(R.string.s2591, new DisableKitKatNoteOnClick());
					showDialog(builder);
					break;
				case 6:
					builder.setMessage(R.string.s3631);
					builder.setPositiveButton(R.string.okay, new CopyCachePathOnClick());
					builder.setNegativeButton(R.string.canc, new DismissAlertListener());
					if (showDialog(builder))
						((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
					break;
			}
		}
	}
}
