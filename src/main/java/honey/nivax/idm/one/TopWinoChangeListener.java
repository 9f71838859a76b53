/*
 * Maps a six-option multi-select onto Pref.topWindowOption1 to 6 and saves them under TOPW_WINO
 * keys. It shows the chosen labels, joined in option order, on topWinoPref.
 */
package honey.nivax.idm.one;

import android.preference.Preference;

import java.util.HashSet;

final class TopWinoChangeListener implements Preference.OnPreferenceChangeListener {
    final Pref settings;
    private final CharSequence[] options;

    TopWinoChangeListener(final Pref settings, final CharSequence[] options) {
        this.settings = settings;
        this.options = options;
    }

    @Override
    public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
        final HashSet set = (HashSet) newValue;
        final boolean[] array = new boolean[6];
        // Entries that are not numbers or fall outside 0 to 5 throw and are skipped, so they set
        // no flag.
        for (final String current : (HashSet<String>) set) {
            try {
                array[Integer.valueOf(current)] = true;
            } catch (final Throwable t) {
            }
        }
        String s = "";
        for (int j = 0; j < 6; ++j) {
            if (array[j]) {
                s = new StringBuilder(String.valueOf(s)).append(s.length() == 0 ? "" : "; ")
                        .append(options[j]).toString();
            }
        }
        this.settings.topWinoPref.setSummary(s);
        Pref.topWindowOption1 = array[0];
        // The flags do not follow option order: index 3 feeds topWindowOption2, and indexes 1 and
        // 2 feed options 3 and 4. Selecting only "1" therefore sets TOPW_WINO3, while indexes 0, 4
        // and 5 map straight across.
        Pref.topWindowOption2 = array[3];
        Pref.topWindowOption3 = array[1];
        Pref.topWindowOption4 = array[2];
        Pref.topWindowOption5 = array[4];
        Pref.topWindowOption6 = array[5];
        Pref.prefsEditor.putBoolean("TOPW_WINO1", Pref.topWindowOption1);
        Pref.prefsEditor.putBoolean("TOPW_WINO2", Pref.topWindowOption2);
        Pref.prefsEditor.putBoolean("TOPW_WINO3", Pref.topWindowOption3);
        Pref.prefsEditor.putBoolean("TOPW_WINO4", Pref.topWindowOption4);
        Pref.prefsEditor.putBoolean("TOPW_WINO5", Pref.topWindowOption5);
        // A single commit at the end writes all six puts.
        Pref.prefsEditor.putBoolean("TOPW_WINO6", Pref.topWindowOption6).commit();
        return true;
    }
}
