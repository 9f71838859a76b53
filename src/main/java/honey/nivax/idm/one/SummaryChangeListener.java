/*
 * Sets the changed preference's summary to Util.fileName of the new value, or to string new41 when
 * the value is empty. It always accepts the change by returning true.
 */
package honey.nivax.idm.one;

import android.preference.Preference;

final class SummaryChangeListener implements Preference.OnPreferenceChangeListener {
    final Pref settings;

    SummaryChangeListener(final Pref settings) {
        this.settings = settings;
    }

    @Override
    public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
        preference.setSummary(((String) newValue).length() == 0 ? settings.getString(R.string.new41)
                : Util.fileName((String) newValue));
        return true;
    }
}
