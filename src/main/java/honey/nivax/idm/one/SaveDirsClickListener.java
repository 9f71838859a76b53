/*
 * OK handler for the save-directories dialog. After scheduling dismiss, it updates the store's
 * directories and saves Util.extraDir under DOWN_DIRS with a blocking commit. It then starts the
 * Back service with the selected item's store index in the pos extra.
 */
package honey.nivax.idm.one;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import honey.nivax.idm.one.download.DownloadStore;

final class SaveDirsClickListener implements View.OnClickListener {
    
    public SaveDirsClickListener() {
        super();
    }

    @Override
    public final void onClick(View v) {
        DialogHelper2.dismissLater();
        DownloadStore.updateDirs();
        Pref.downloadDirs = Util.extraDir.substring(0);
        PreferenceManager.getDefaultSharedPreferences(Util.appContext).edit().putString("DOWN_DIRS", Pref.downloadDirs).commit();
        Util.appContext.startService(new Intent(Util.appContext, honey.nivax.idm.one.Back.class).putExtra(
                "pos", DownloadStore.indexOf(Main.selectedItem)));
    }

}
