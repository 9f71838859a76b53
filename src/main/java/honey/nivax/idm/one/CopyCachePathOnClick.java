package honey.nivax.idm.one;

import android.content.DialogInterface;

import honey.nivax.idm.one.download.BackupFiles;

final class CopyCachePathOnClick implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		AlertHelper.dismissDialog();
		// Shows the parent directory of the app cache directory.
		AppGlobals.showMessage((AppGlobals.getString(R.string.new11) + " " + AppGlobals.showMessage(BackupFiles.pathOf(AppGlobals.appContext.getCacheDir().getParentFile()))));
	}
}
