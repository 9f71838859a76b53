package honey.nivax.idm.one;

import android.content.DialogInterface;

final class ClearPrefsOnClick implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		AlertHelper.dismissDialog();
		// commit() writes synchronously, so the restart below rebuilds the screen from the emptied store.
		Pref.prefsEditor.clear().commit();
		Util.showToast(R.string.s2402);
		Pref.restartActivity(Pref.current);
		Main.refreshDrawerAdapter();
		Web.notifyDrawerAdapter();
	}
}
