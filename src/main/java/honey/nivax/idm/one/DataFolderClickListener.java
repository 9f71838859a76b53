/*
 * Preference click handler that opens choice dialog 6 through AlertHelper.showChoice and returns
 * true to mark the click as handled.
 */
package honey.nivax.idm.one;

import android.preference.Preference;

final class DataFolderClickListener implements Preference.OnPreferenceClickListener {
    final Pref settings;

    DataFolderClickListener(final Pref settings) {
        this.settings = settings;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        AlertHelper.showChoice(6);
        return true;
    }
}
