package honey.nivax.idm.one.pref;

import android.content.Context;
import android.preference.DialogPreference;
import android.preference.PreferenceScreen;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A seek bar in a dialog. The value runs from min to max and is stored as an int; the bar's
 * progress is the value less min.
 */
public class Seeks extends DialogPreference implements SeekBar.OnSeekBarChangeListener
{
	private final int min;
	private final int max;
	private int value;
	private SeekBar bar;
	private TextView text;

	public Seeks(Context context, int min, int max)
	{
		super(context, null);
		this.min = min;
		this.max = max;
	}

	public Seeks add(PreferenceScreen parent, int titleId, String summary, String key, int def)
	{
		setTitle(titleId);
		setDialogTitle(titleId);
		setSummary(summary);
		setKey(key);
		setDefaultValue(def);
		value = def;
		parent.addPreference(this);
		return this;
	}

	@Override
	protected View onCreateDialogView()
	{
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(32, 32, 32, 32);
		text = new TextView(getContext());
		text.setGravity(Gravity.CENTER);
		bar = new SeekBar(getContext());
		bar.setMax(max - min);
		// The stored value is read each time, since Pref may have written it directly.
		bar.setProgress(getPersistedInt(value) - min);
		bar.setOnSeekBarChangeListener(this);
		onProgressChanged(bar, bar.getProgress(), false);
		layout.addView(text);
		layout.addView(bar);
		return layout;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		text.setText(String.valueOf(progress + min));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar){}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar){}

	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		int v = bar.getProgress() + min;
		if(positiveResult && callChangeListener(v)) persistInt(v);
	}
}
