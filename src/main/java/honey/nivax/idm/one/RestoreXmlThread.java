/*
 * Worker thread that restores from the .xml path under Pref.dataImport2 that BackupXmlThread
 * writes, and toasts s2402 or s2404.
 */
package honey.nivax.idm.one;

import honey.nivax.idm.one.download.BackupFiles;

final class RestoreXmlThread extends Thread {
    final RestoreXmlClickListener owner;

    RestoreXmlThread(final RestoreXmlClickListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (BackupFiles.restoreSettings(
                Pref.dataImport2 + "/" + Util.getString(R.string.app_main) + ".xml")) {
            Util.showToast(R.string.s2402);
            // applyPreferences runs on the owning Pref screen only after a successful restore; a
            // failed restore skips it.
            this.owner.settings.applyPreferences();
        } else
            Util.showToast(R.string.s2404);
    }
}
