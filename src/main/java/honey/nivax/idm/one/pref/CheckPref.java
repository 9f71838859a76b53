package honey.nivax.idm.one.pref;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;

/**
 * A check box row stored as a boolean under its key. Other rows may depend on it.
 */
public class CheckPref extends CheckBoxPreference
{
	public CheckPref(Context context)
	{
		super(context);
	}

	// A summary id of 0 leaves the row without a summary.
	public CheckPref add(PreferenceScreen parent, int titleId, int summaryId, String key, boolean def)
	{
		setTitle(titleId);
		if(summaryId != 0) setSummary(summaryId);
		setKey(key);
		setDefaultValue(def);
		parent.addPreference(this);
		return this;
	}
}
