/*
 * Mirrors the trimmed user field into ASite.userName and marks the site changed when it differs,
 * ignoring case, from userText. userText then takes the new value, so the next edit is compared
 * against it.
 */
package honey.nivax.idm.one;

import android.text.Editable;
import android.text.TextWatcher;

final class SiteNameWatcher implements TextWatcher {

    final ASite site;

    SiteNameWatcher(ASite site0) {
        site = site0;
    }

    public final void afterTextChanged(Editable edit) {
        ASite.userName = edit.toString().trim();
        if (ASite.userName.compareToIgnoreCase(ASite.userText) != 0)
            site.markChanged();
        ASite.userText = ASite.userName.substring(0);
    }

    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

}
