/*
 * Shows a 24-hour time picker in a dialog and stores the chosen time as text. add registers the
 * row through Seeks.attach with the default time as its summary, and each opening of the dialog
 * reads the stored text again.
 */
package honey.nivax.idm.one.pref;

import android.content.Context;
import android.preference.DialogPreference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.TimePicker;

import java.util.Locale;

/**
 * A time of day chosen in a dialog. It is stored as "HH:MM" text, which is split on ":" when read.
 */
public class Times extends DialogPreference
{
	private String value;
	private TimePicker picker;

	public Times(Context context)
	{
		super(context, null);
	}

	public Times add(PreferenceScreen parent, int titleId, String key, String def)
	{
		Seeks.attach(this, parent, titleId, def, key, def);
		value = def;
		return this;
	}

	@Override
	protected View onCreateDialogView()
	{
		// The stored text is read, falling back to the default; "07:30" splits into hour 7 and
		// minute 30, and a text without ":" would leave time[1] out of range.
		String[] time = getPersistedString(value).split(":");
		picker = new TimePicker(getContext());
		picker.setIs24HourView(true);
		picker.setCurrentHour(Integer.parseInt(time[0]));
		picker.setCurrentMinute(Integer.parseInt(time[1]));
		return picker;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		// Locale.US keeps ASCII digits and zero padding, so 7:05 is stored as "07:05" and splits
		// back the same way.
		String v = String.format(Locale.US, "%02d:%02d", picker.getCurrentHour(), picker.getCurrentMinute());
		if(positiveResult && callChangeListener(v)) persistString(v);
	}
}
