/*
 * Dismisses the shown alert, then sets Pref.notePlanning to false and persists it through
 * Pref.saveNoteSettings.
 */
package honey.nivax.idm.one;

import android.content.DialogInterface;

final class DisablePlanningNoteOnClick implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		AlertHelper.dismissDialog();
		Pref.notePlanning = false;
		Pref.saveNoteSettings();
	}
}
