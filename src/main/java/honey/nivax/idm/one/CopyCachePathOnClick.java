package honey.nivax.idm.one;

import android.content.DialogInterface;

import honey.nivax.idm.one.download.BackupFiles;

final class CopyCachePathOnClick implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		AlertHelper.dismissDialog();
		// Copies the parent directory of the app cache directory to the clipboard and shows it.
		Util.showToast((Util.getString(R.string.new11) + " " + Util.copyText(BackupFiles.pathOf(Util.appContext.getCacheDir().getParentFile()), false)));
	}
}
