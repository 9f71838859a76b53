package honey.nivax.idm.one.pref;

import android.content.Context;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;

/**
 * A single choice row. The chosen value is stored as text, such as "0" or "1", which Pref reads
 * back with Integer.parseInt.
 */
public class ChoicePref extends ListPreference
{
	public ChoicePref(Context context)
	{
		super(context);
	}

	public ChoicePref add(PreferenceScreen parent, int titleId, String key, int index, CharSequence[] entries, CharSequence[] values)
	{
		setTitle(titleId);
		setDialogTitle(titleId);
		setKey(key);
		setEntries(entries);
		setEntryValues(values);
		setDefaultValue(values[index].toString());
		setSummary(entries[index]);
		parent.addPreference(this);
		return this;
	}
}
