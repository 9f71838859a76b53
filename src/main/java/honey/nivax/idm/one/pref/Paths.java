package honey.nivax.idm.one.pref;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import honey.nivax.idm.one.APath;
import honey.nivax.idm.one.Pref;
import honey.nivax.idm.one.R;

/**
 * A folder stored as a String path. Mode 0 is the download folder, chosen with APath as the drawer
 * does; mode 1 is the folder of the category called name; mode 2 is the folder of the data file
 * called name, with a button that runs the row's action.
 */
public class Paths extends EditTextPreference implements SharedPreferences.OnSharedPreferenceChangeListener
{
	private int mode;
	private String name;
	private View.OnClickListener listener;

	public Paths(Context context)
	{
		super(context);
	}

	public Paths addDownloadDir(PreferenceScreen parent, String key, String def)
	{
		return add(parent, R.string.set02, key, def, 0, null);
	}

	public Paths add(PreferenceScreen parent, int titleId, String key, String def, int mode, String name)
	{
		this.mode = mode;
		this.name = name;
		setTitle(titleId);
		setDialogTitle(titleId);
		setKey(key);
		setDefaultValue(def);
		parent.addPreference(this);
		setSummary(summaryFor(name));
		// APath writes the download folder while Pref is paused and hears nothing, and Pref has
		// no case for the data rows, two of which share each key: these rows follow their key.
		if(mode != 1) getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		return this;
	}

	// An empty category folder stands for the folder named after the category in the download folder.
	public String summaryFor(String name)
	{
		String dir = getText();
		if(mode == 2) return dir + "/" + name;
		return (mode == 1 && dir.length() == 0) ? Pref.downloadDirs + "/" + name : dir;
	}

	public void setListener(View.OnClickListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
	{
		if(!getKey().equals(key)) return;
		setText(prefs.getString(key, ""));
		setSummary(summaryFor(name));
	}

	@Override
	protected void onClick()
	{
		if(mode != 0){
			super.onClick();
			return;
		}
		APath.readOnly = true;
		APath.useDatabase = true;
		APath.currentDir = Pref.downloadDirs.substring(0);
		getContext().startActivity(new Intent(getContext(), APath.class));
	}

	@Override
	protected void onBindView(View view)
	{
		super.onBindView(view);
		// Row views are reused between rows, so the frame is emptied first.
		ViewGroup frame = (ViewGroup) view.findViewById(android.R.id.widget_frame);
		frame.removeAllViews();
		frame.setVisibility(listener == null ? View.GONE : View.VISIBLE);
		if(listener == null) return;
		Button button = new Button(getContext());
		button.setText(android.R.string.ok);
		// An unfocusable button leaves the row itself clickable.
		button.setFocusable(false);
		button.setOnClickListener(listener);
		frame.addView(button);
	}
}
