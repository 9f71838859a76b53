/*
 * Worker thread started once per click by BackupXmlClickListener; it passes a path under
 * Pref.dataImport2 to BackupFiles.backupSettings and reports the outcome by toast.
 * RestoreXmlThread later reads the same path.
 */
package honey.nivax.idm.one;

import honey.nivax.idm.one.download.BackupFiles;

final class BackupXmlThread extends Thread {
    final BackupXmlClickListener owner;

    BackupXmlThread(final BackupXmlClickListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Writes the app_main-named .xml into dataImport2; toast s2401 on success, s2403
        // otherwise.
        if (BackupFiles.backupSettings(
                Pref.dataImport2 + "/" + Util.getString(R.string.app_main) + ".xml"))
            Util.showToast(R.string.s2401);
        else
            Util.showToast(R.string.s2403);
    }
}
