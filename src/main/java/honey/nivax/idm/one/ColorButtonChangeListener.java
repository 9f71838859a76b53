/*
 * Mirrors a multi-select of button options into Pref. The chosen index strings become a boolean
 * array, which builds the summary on contextPref and sets six or three Pref.colorButton flags
 * saved under COLR_BUTT keys. Which group is written depends on whether Pref.mainView holds
 * act_contex, which is checked on each call.
 */
package honey.nivax.idm.one;

import android.preference.Preference;

import java.util.HashSet;

final class ColorButtonChangeListener implements Preference.OnPreferenceChangeListener {
    final Pref settings;
    private final CharSequence[] options;

    ColorButtonChangeListener(final Pref settings, final CharSequence[] options) {
        this.settings = settings;
        this.options = options;
    }

    @Override
    public final boolean onPreferenceChange(final Preference preference, final Object newValue) {
        // Without a main view the change is refused by returning false, so the preference keeps
        // its old value and no flag changes.
        if (Pref.mainView != null) {
            final HashSet set = (HashSet) newValue;
            final boolean[] array = new boolean[6];
            for (final String current : (HashSet<String>) set) {
                // Each entry should be an index string; a non-number or an index outside 0 to 5
                // throws, and the catch skips it, so bad entries are dropped and the change still
                // goes through.
                try {
                    array[Integer.valueOf(current)] = true;
                } catch (final Throwable t) {
                }
            }
            // The act_contex view selects six options or three; with three, a selected "4" is
            // parsed but left out of the summary, and options needs at least optionCount entries.
            final int optionCount = Pref.mainView.findViewById(R.id.act_contex) != null ? 6 : 3;
            String s = "";
            // Joins the chosen labels with "; " in index order. For example, indexes {"2","0"}
            // with labels A, B, C give "A; C", and an empty selection gives an empty summary.
            for (int j = 0; j < optionCount; ++j) {
                if (array[j]) {
                    s = new StringBuilder(String.valueOf(s)).append(s.length() == 0 ? "" : "; ")
                            .append(options[j]).toString();
                }
            }
            this.settings.contextPref.setSummary(s);
            if (Pref.mainView.findViewById(R.id.act_contex) != null) {
                Pref.colorButton1 = array[0];
                Pref.colorButton2 = array[1];
                Pref.colorButton3 = array[2];
                Pref.colorButton4 = array[3];
                Pref.colorButton5 = array[4];
                Pref.colorButton6 = array[5];
                Pref.prefsEditor.putBoolean("COLR_BUTT1", Pref.colorButton1);
                Pref.prefsEditor.putBoolean("COLR_BUTT2", Pref.colorButton2);
                Pref.prefsEditor.putBoolean("COLR_BUTT3", Pref.colorButton3);
                Pref.prefsEditor.putBoolean("COLR_BUTT4", Pref.colorButton4);
                Pref.prefsEditor.putBoolean("COLR_BUTT5", Pref.colorButton5);
                // Only this last put commits; the commit writes every put made on the shared
                // editor before it.
                Pref.prefsEditor.putBoolean("COLR_BUTT6", Pref.colorButton6).commit();
            } else {
                Pref.colorButton11 = array[0];
                Pref.colorButton12 = array[1];
                Pref.colorButton13 = array[2];
                Pref.prefsEditor.putBoolean("COLR_BUTT11", Pref.colorButton11);
                Pref.prefsEditor.putBoolean("COLR_BUTT12", Pref.colorButton12);
                Pref.prefsEditor.putBoolean("COLR_BUTT13", Pref.colorButton13).commit();
            }
            // Returning true lets the preference store the new set.
            return true;
        } else {
            return false;
        }
    }
}
