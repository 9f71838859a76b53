package honey.nivax.idm.one;

import honey.nivax.idm.one.download.BackupFiles;

final class BackupDbThread extends Thread {
    final BackupDbClickListener owner;

    BackupDbThread(final BackupDbClickListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Writes the app_main-named .db into dataImport1; toast s2401 on success, s2403 otherwise.
        if (BackupFiles.backupDatabase(Pref.dataImport1 + "/" + Util.getString(R.string.app_main) + ".db"))
            Util.showToast(R.string.s2401);
        else
            Util.showToast(R.string.s2403);
    }
}
