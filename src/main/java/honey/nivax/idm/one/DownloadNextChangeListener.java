/*
 * Turns a multi-select of five index strings into the flags Pref.downloadNext1 to 5. It saves them
 * under DOWN_NEXT keys and shows the chosen labels, joined in index order, as the summary of
 * intervalPref.
 */
package honey.nivax.idm.one;

import android.preference.Preference;

import java.util.HashSet;

final class DownloadNextChangeListener implements Preference.OnPreferenceChangeListener {
    final Pref settings;
    private final CharSequence[] options;

    DownloadNextChangeListener(final Pref settings, final CharSequence[] options) {
        this.settings = settings;
        this.options = options;
    }

    @Override
    public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
        final HashSet set = (HashSet) newValue;
        final boolean[] array = new boolean[5];
        // Entries that are not numbers or fall outside 0 to 4 throw and are skipped, so they set
        // no flag.
        for (final String current : (HashSet<String>) set) {
            try {
                array[Integer.valueOf(current)] = true;
            } catch (final Throwable t) {
            }
        }
        String s = "";
        for (int j = 0; j < 5; ++j) {
            if (array[j]) {
                s = new StringBuilder(String.valueOf(s)).append(s.length() == 0 ? "" : "; ")
                        .append(options[j]).toString();
            }
        }
        this.settings.intervalPref.setSummary(s);
        Pref.downloadNext1 = array[0];
        Pref.downloadNext2 = array[1];
        // The flags do not follow option order: index 4 feeds downloadNext3, and indexes 2 and 3
        // feed downloadNext4 and 5. Selecting only "4" therefore sets DOWN_NEXT3, while indexes 0
        // and 1 map straight across.
        Pref.downloadNext3 = array[4];
        Pref.downloadNext4 = array[2];
        Pref.downloadNext5 = array[3];
        Pref.prefsEditor.putBoolean("DOWN_NEXT1", Pref.downloadNext1);
        Pref.prefsEditor.putBoolean("DOWN_NEXT2", Pref.downloadNext2);
        Pref.prefsEditor.putBoolean("DOWN_NEXT3", Pref.downloadNext3);
        Pref.prefsEditor.putBoolean("DOWN_NEXT4", Pref.downloadNext4);
        // One commit at the end writes all five puts together.
        Pref.prefsEditor.putBoolean("DOWN_NEXT5", Pref.downloadNext5).commit();
        return true;
    }
}
