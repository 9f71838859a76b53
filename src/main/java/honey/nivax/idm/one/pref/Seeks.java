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
		attach(this, parent, titleId, summary, key, def);
		value = def;
		return this;
	}

	@Override
	protected View onCreateDialogView()
	{
		LinearLayout layout = column(getContext());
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

	/** Titles the dialog's row, gives it its key and default and adds it to the screen. */
	static void attach(DialogPreference row, PreferenceScreen parent, int titleId, CharSequence summary, String key, Object def)
	{
		row.setTitle(titleId);
		row.setDialogTitle(titleId);
		row.setSummary(summary);
		row.setKey(key);
		row.setDefaultValue(def);
		parent.addPreference(row);
	}

	/** The padded column that holds a dialog's views. */
	static LinearLayout column(Context context)
	{
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(32, 32, 32, 32);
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
