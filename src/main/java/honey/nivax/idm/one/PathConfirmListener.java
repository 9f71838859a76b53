package honey.nivax.idm.one;

import android.preference.PreferenceManager;
import android.view.View;

final class PathConfirmListener implements View.OnClickListener {

    final APath path;

    PathConfirmListener(APath path0) {
        path = path0;
    }

    public final void onClick(View view) {
        //finish selecting download path and return.
        if (APath.readOnly) {
            Pref.setDownloadDirs(APath.currentDir);
            Main.refreshDrawerAdapter();
        } else {
            //remember current selected category path.
            if (Pref.rememberFlag && path.catsFlag.length() != 0) {
                Pref.rememberPath = APath.currentDir.substring(0);
                PreferenceManager.getDefaultSharedPreferences(Util.appContext).edit().putString("REME_PATH", Pref.rememberPath).commit();
            }
            //set selected path from path activity to editor activity.
            if (APath.useDatabase) {
                path.displayPath = path.makeFullPath(APath.currentDir);
                AEditor.savePath = path.displayPath.substring(0);
                AEditor.categoriesFlag = path.catsFlag.substring(0);
            } else {
                ASite.folderPath = APath.currentDir.substring(0);
            }
        }
        // The folder is saved as recent in every branch before the activity finishes 50 ms later.
        APath.saveRecentFolder();
        view.postDelayed(new PathConfirmFinishRunnable(this), 50);
    }

}
