package honey.nivax.idm.one.pref;

import android.content.Context;
import android.media.RingtoneManager;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;

/**
 * A sound chosen from the notification sounds. It is stored as the text of the sound's address,
 * and "" stands for no sound.
 */
public class SoundPref extends RingtonePreference
{
	public SoundPref(Context context)
	{
		super(context);
	}

	public SoundPref add(PreferenceScreen parent, int titleId, String summary, String key, String def)
	{
		setTitle(titleId);
		setSummary(summary);
		setKey(key);
		setDefaultValue(def);
		setRingtoneType(RingtoneManager.TYPE_NOTIFICATION);
		setShowDefault(false);
		parent.addPreference(this);
		return this;
	}
}
