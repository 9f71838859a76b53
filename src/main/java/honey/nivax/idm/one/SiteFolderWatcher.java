/*
 * Tracks the folder field of ASite in the static folderPath. Clearing the field while lastPath is
 * set puts lastPath back, which fires this watcher again. Otherwise a case-insensitive change from
 * pathText marks the site changed, and pathText becomes the new baseline.
 */
package honey.nivax.idm.one;

import android.text.Editable;
import android.text.TextWatcher;

final class SiteFolderWatcher implements TextWatcher {

    final ASite site;

    SiteFolderWatcher(ASite site0) {
        site = site0;
    }

    public final void afterTextChanged(Editable edit) {
        ASite.folderPath = edit.toString().trim();
        if (ASite.folderPath.length() == 0 && ASite.lastPath.length() != 0) {
            site.pathEdit.setText(ASite.lastPath);
        } else {
            if (ASite.folderPath.compareToIgnoreCase(ASite.pathText) != 0)
                site.markChanged();
            ASite.pathText = ASite.folderPath.substring(0);
        }
    }

    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

}
