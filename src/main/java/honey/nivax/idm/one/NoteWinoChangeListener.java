/*
 * Maps a six-option multi-select onto Pref.noteWinow1 to 6 and saves them under NOTE_WINO_ keys.
 * It shows the chosen labels, joined in option order, on noteWinoPref.
 */
package honey.nivax.idm.one;

import android.preference.Preference;

import java.util.HashSet;

final class NoteWinoChangeListener implements Preference.OnPreferenceChangeListener {
    final Pref settings;
    private final CharSequence[] options;

    NoteWinoChangeListener(final Pref settings, final CharSequence[] options) {
        this.settings = settings;
        this.options = options;
    }

    @Override
    public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
        final HashSet set = (HashSet) newValue;
        final boolean[] array = new boolean[6];
        // Entries that are not numbers or fall outside 0 to 5 throw and are skipped.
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
        this.settings.noteWinoPref.setSummary(s);
        Pref.noteWinow1 = array[0];
        // The flags do not follow option order: index 3 feeds noteWinow2, and indexes 1 and 2 feed
        // noteWinow3 and 4. Selecting only "1" therefore sets NOTE_WINO_3, while indexes 0, 4 and
        // 5 map straight across.
        Pref.noteWinow2 = array[3];
        Pref.noteWinow3 = array[1];
        Pref.noteWinow4 = array[2];
        Pref.noteWinow5 = array[4];
        Pref.noteWinow6 = array[5];
        Pref.prefsEditor.putBoolean("NOTE_WINO_1", Pref.noteWinow1);
        Pref.prefsEditor.putBoolean("NOTE_WINO_2", Pref.noteWinow2);
        Pref.prefsEditor.putBoolean("NOTE_WINO_3", Pref.noteWinow3);
        Pref.prefsEditor.putBoolean("NOTE_WINO_4", Pref.noteWinow4);
        Pref.prefsEditor.putBoolean("NOTE_WINO_5", Pref.noteWinow5);
        // A single commit at the end writes all six puts.
        Pref.prefsEditor.putBoolean("NOTE_WINO_6", Pref.noteWinow6).commit();
        return true;
    }
}
