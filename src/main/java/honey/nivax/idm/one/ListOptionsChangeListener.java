/*
 * Turns a four-option multi-select into Pref.listOption1 to 4 in option order and saves them under
 * COLR_WINI keys. It shows the joined labels on listOptionsPref, then refreshes the speed summary
 * and the drawer adapter.
 */
package honey.nivax.idm.one;

import android.preference.Preference;

import java.util.HashSet;

final class ListOptionsChangeListener implements Preference.OnPreferenceChangeListener {
    final Pref settings;
    private final CharSequence[] options;
    ListOptionsChangeListener(final Pref settings, final CharSequence[] options) {
        this.settings = settings;
        this.options = options;
    }

    @Override
    public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
        final HashSet set = (HashSet) newValue;
        final boolean[] array = new boolean[4];
        // Non-numeric entries and indexes outside 0 to 3 throw and are skipped.
        for (final String current : (HashSet<String>) set) {
            try {
                array[Integer.valueOf(current)] = true;
            } catch (final Throwable t) {
            }
        }
        String s = "";
        for (int j = 0; j < 4; ++j) {
            if (array[j]) {
                s = new StringBuilder(String.valueOf(s)).append(s.length() == 0 ? "" : "; ")
                        .append(options[j]).toString();
            }
        }
        this.settings.listOptionsPref.setSummary(s);
        Pref.listOption1 = array[0];
        Pref.listOption2 = array[1];
        Pref.listOption3 = array[2];
        Pref.listOption4 = array[3];
        Pref.prefsEditor.putBoolean("COLR_WINI1", Pref.listOption1);
        Pref.prefsEditor.putBoolean("COLR_WINI2", Pref.listOption2);
        Pref.prefsEditor.putBoolean("COLR_WINI3", Pref.listOption3);
        Pref.prefsEditor.putBoolean("COLR_WINI4", Pref.listOption4).commit();
        // Pref.downloadSpeed3gWf is shown unless downloadProFlag is set. In that case profile 0
        // takes downloadSpeed3g and any other profile takes downloadSpeedWf.
        int profiledSpeed = Pref.downloadSpeed3gWf;
        if (Pref.downloadProFlag) {
            profiledSpeed = (Pref.downloadProfile == 0 ? Pref.downloadSpeed3g : Pref.downloadSpeedWf);
        }
        // A value of 961 is shown as MAX; any other value goes through Util.formatLimit.
        this.settings.speedPref.setSummary(profiledSpeed == 961 ? "MAX" : Util.formatLimit(profiledSpeed));
        Main.refreshDrawerAdapter();
        return true;
    }
}
