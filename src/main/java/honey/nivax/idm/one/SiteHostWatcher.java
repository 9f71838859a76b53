/*
 * Looks up stored credentials for the trimmed host on every edit and copies a match into ASite's
 * static fields. The add button shows a stop icon only for an exact same-host match and an add
 * icon otherwise. The _black icon variants are used when themeIndex is not 0.
 */
package honey.nivax.idm.one;

import android.text.Editable;
import android.text.TextWatcher;

import honey.nivax.idm.one.download.CredentialStore;

final class SiteHostWatcher implements TextWatcher {

    final ASite site;

    SiteHostWatcher(ASite site0) {
        site = site0;
    }

    public final void afterTextChanged(Editable edit) {
        ASite.hostName = edit.toString().trim();
        ASite.currentSite = CredentialStore.find(ASite.hostName);
        // With no match, only the icon changes, and the earlier user, folder and level values stay
        // as they were.
        if (ASite.currentSite == null) {
            site.addButton.setImageResource((Pref.themeIndex == 0) ? R.drawable.menu_add : R.drawable.menu_add_black);
        } else {
            if (ASite.currentSite.host.compareToIgnoreCase(ASite.hostName) == 0) {
                site.addButton.setImageResource((Pref.themeIndex == 0) ? R.drawable.menu_stop : R.drawable.menu_stop_black);
                ASite.modified = false;
            } else {
                site.addButton.setImageResource((Pref.themeIndex == 0) ? R.drawable.menu_add : R.drawable.menu_add_black);
                ASite.modified = true;
            }
            // Both the baseline values (userText, pathText, last*) and the current ones are set
            // from the match, so the name and folder watchers see no change when the fields are
            // refilled.
            ASite.userText = ASite.currentSite.user.substring(0);
            ASite.pathText = ASite.currentSite.folder.substring(0);
            ASite.lastLoadLevel = ASite.currentSite.load;
            ASite.lastThreadCount = ASite.currentSite.threads;
            ASite.lastSpeedLevel = ASite.currentSite.speed;
            // A stored speed of 0 falls back to Pref.getSpeed.
            if (ASite.lastSpeedLevel == 0)
                ASite.lastSpeedLevel = Pref.getSpeed();
            ASite.userName = ASite.userText.substring(0);
            ASite.folderPath = ASite.pathText.substring(0);
            ASite.loadLevel = ASite.lastLoadLevel;
            ASite.threadCount = ASite.lastThreadCount;
            ASite.speedLevel = ASite.lastSpeedLevel;
            site.onResume();
        }
    }

    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

}
