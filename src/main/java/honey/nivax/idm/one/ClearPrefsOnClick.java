package honey.nivax.idm.one;

import android.content.DialogInterface;

final class ClearPrefsOnClick implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		AlertHelper.dismissDialog();
		// commit() writes synchronously, so initPrefs below reloads from the emptied store.
		Pref.prefsEditor.clear().commit();
		AppGlobals.showToast(R.string.s2402);
		Pref.initPrefs(Pref.activity);
		Main.refreshDrawerAdapter();
		Web.notifyDrawerAdapter();
	}
}
