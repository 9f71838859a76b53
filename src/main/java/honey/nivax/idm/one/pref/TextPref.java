/*
 * Builds a text row for a settings screen: add looks up the title string by id and passes it to
 * addWithTitle, which sets the title, dialog title, key and default, then adds the row to the
 * screen.
 */
package honey.nivax.idm.one.pref;

import android.content.Context;
import android.preference.EditTextPreference;
import android.preference.PreferenceScreen;

/**
 * A text row stored as a String. Its summary shows the text.
 */
public class TextPref extends EditTextPreference
{
	public TextPref(Context context)
	{
		super(context);
	}

	public TextPref add(PreferenceScreen parent, int titleId, String key, String def)
	{
		return addWithTitle(parent, getContext().getString(titleId), key, def);
	}

	public TextPref addWithTitle(PreferenceScreen parent, String title, String key, String def)
	{
		setTitle(title);
		setDialogTitle(title);
		// The summary is set once, from def, so it shows the default when the row is built.
		setSummary(def);
		setKey(key);
		setDefaultValue(def);
		parent.addPreference(this);
		return this;
	}
}
