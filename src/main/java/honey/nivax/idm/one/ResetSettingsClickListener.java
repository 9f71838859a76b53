/*
 * Handles a preference click by handing all work to AlertHelper's numbered choice dialog; nothing
 * else happens in this class.
 */
package honey.nivax.idm.one;

import android.preference.Preference;

final class ResetSettingsClickListener implements Preference.OnPreferenceClickListener {
    final Pref settings;

    ResetSettingsClickListener(final Pref settings) {
        this.settings = settings;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        // Shows choice dialog 4; returning true marks the click handled.
        AlertHelper.showChoice(4);
        return true;
    }
}
