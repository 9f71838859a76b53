package honey.nivax.idm.one.pref;

import android.content.Context;
import android.preference.EditTextPreference;
import android.preference.PreferenceScreen;
import android.text.InputType;

/**
 * A size entered as a number. It is stored as text, which Pref reads back with Integer.parseInt.
 */
public class SizePref extends EditTextPreference
{
	public SizePref(Context context)
	{
		super(context);
	}

	public SizePref add(PreferenceScreen parent, int titleId, String summary, String key, int def)
	{
		setTitle(titleId);
		setDialogTitle(titleId);
		setSummary(summary);
		setKey(key);
		setDefaultValue(String.valueOf(def));
		getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		parent.addPreference(this);
		return this;
	}
}
