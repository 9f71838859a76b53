package honey.nivax.idm.one;

import honey.nivax.idm.one.download.BackupFiles;

final class ImportTxtThread extends Thread {
    final ImportTxtClickListener owner;

    ImportTxtThread(final ImportTxtClickListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Calls importText on the app_main-named .txt in dataImport0; toast s2402 on success,
        // s2404 otherwise.
        if (BackupFiles.importText(
                Pref.dataImport0 + "/" + Util.getString(R.string.app_main) + ".txt"))
            Util.showToast(R.string.s2402);
        else
            Util.showToast(R.string.s2404);
    }
}
