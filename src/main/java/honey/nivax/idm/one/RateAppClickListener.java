/*
 * Preference click handler that opens the link in string act45 through Util.openLink and returns
 * true to mark the click as handled.
 */
package honey.nivax.idm.one;

import android.preference.Preference;

final class RateAppClickListener implements Preference.OnPreferenceClickListener {
    final Pref settings;

    RateAppClickListener(final Pref settings) {
        this.settings = settings;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        Util.openLink(R.string.act45);
        return true;
    }
}
