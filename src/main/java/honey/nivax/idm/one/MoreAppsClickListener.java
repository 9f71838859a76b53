/*
 * Preference click handler that opens the link in string act46 through Util.openLink and returns
 * true to mark the click as handled.
 */
package honey.nivax.idm.one;

import android.preference.Preference;

final class MoreAppsClickListener implements Preference.OnPreferenceClickListener {
    final Pref settings;

    MoreAppsClickListener(final Pref settings) {
        this.settings = settings;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        Util.openLink(R.string.act46);
        return true;
    }
}
