/*
 * Edits a colour as four 0 to 255 bars for alpha, red, green and blue. The dialog splits the
 * stored int into the bars, each bar change rebuilds the int to repaint the sample strip, and a
 * positive close stores that int through the change listener.
 */
package honey.nivax.idm.one.pref;

import android.content.Context;
import android.preference.DialogPreference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import honey.nivax.idm.one.Pref;

/**
 * A color chosen in a dialog with one bar each for alpha, red, green and blue, over a strip that
 * shows the color. It is stored as an ARGB int.
 */
public class Tones extends DialogPreference implements SeekBar.OnSeekBarChangeListener
{
	private final SeekBar[] bars = new SeekBar[4];
	private View sample;
	private int value;

	public Tones(Context context)
	{
		super(context, null);
	}

	public Tones add(PreferenceScreen parent, int titleId, String key, int def)
	{
		Seeks.attach(this, parent, titleId, Pref.colorToString(def), key, def);
		value = def;
		return this;
	}

	@Override
	protected View onCreateDialogView()
	{
		LinearLayout layout = Seeks.column(getContext());
		sample = new View(getContext());
		layout.addView(sample, LinearLayout.LayoutParams.MATCH_PARENT, 96);
		int color = getPersistedInt(value);
		for(int i = 0; i < 4; i++){
			bars[i] = new SeekBar(getContext());
			bars[i].setMax(255);
			// Bar i gets the byte at shift 24 - 8i, masked to 0 to 255: bar 0 takes alpha from
			// bits 24 to 31 and bar 3 takes blue from bits 0 to 7.
			bars[i].setProgress((color >>> (24 - 8 * i)) & 255);
			bars[i].setOnSeekBarChangeListener(this);
			layout.addView(bars[i]);
		}
		sample.setBackgroundColor(color);
		return layout;
	}

	private int color()
	{
		int color = 0;
		// Shifts the bars in in order, so alpha ends in the top byte; bars 255, 16, 32, 48 give
		// 0xFF102030.
		for(SeekBar bar : bars) color = (color << 8) | bar.getProgress();
		return color;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		sample.setBackgroundColor(color());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar){}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar){}

	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		if(positiveResult && callChangeListener(color())) persistInt(color());
	}
}
