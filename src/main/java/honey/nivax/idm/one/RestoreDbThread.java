/*
 * Worker thread that calls BackupFiles.restoreDatabase on the app_main-named .db file in
 * Pref.dataImport1, the same path BackupDbThread writes. It toasts s2402 on success and s2404 on
 * failure.
 */
package honey.nivax.idm.one;

import honey.nivax.idm.one.download.BackupFiles;

final class RestoreDbThread extends Thread {
    final RestoreDbClickListener owner;

    RestoreDbThread(final RestoreDbClickListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (BackupFiles.restoreDatabase(
                Pref.dataImport1 + "/" + Util.getString(R.string.app_main) + ".db"))
            Util.showToast(R.string.s2402);
        else
            Util.showToast(R.string.s2404);
    }
}
