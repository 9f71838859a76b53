package honey.nivax.idm.one.pref;

import android.content.Context;
import android.preference.MultiSelectListPreference;
import android.preference.PreferenceScreen;

import java.util.HashSet;

/**
 * A multiple choice row with no key of its own: its change listener stores each option as a
 * separate flag.
 */
public class MultiChoicePref extends MultiSelectListPreference
{
	public MultiChoicePref(Context context)
	{
		super(context);
	}

	public MultiChoicePref add(PreferenceScreen parent, int titleId, HashSet selected, CharSequence[] entries, CharSequence[] values)
	{
		setTitle(titleId);
		setDialogTitle(titleId);
		setEntries(entries);
		setEntryValues(values);
		setValues(selected);
		// The chosen labels are joined in option order with "; ", as the change listeners do.
		String s = "";
		for(int i = 0; i < values.length; i++)
			if(selected.contains(values[i].toString())) s += (s.length() == 0 ? "" : "; ") + entries[i];
		setSummary(s);
		parent.addPreference(this);
		return this;
	}
}
