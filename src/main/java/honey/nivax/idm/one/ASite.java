/*
 * Shows and edits the saved download settings for one host: user text, target folder, and load,
 * thread and speed levels. The download being prepared is taken from AEditor's file name and URL.
 * onCreate looks up a stored DownloadEntry for the URL's host. It copies either that entry's
 * values or the preference defaults into static working fields, and onResume writes those fields
 * back into the widgets each time the screen returns. One button creates, updates or removes the
 * host's entry depending on whether an entry exists and whether the on-screen values were changed.
 * When the entry matches the download's host, that button also rewrites AEditor.savePath.
 */
package honey.nivax.idm.one;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import honey.nivax.idm.one.download.CredentialStore;
import honey.nivax.idm.one.download.DownloadEntry;
import honey.nivax.idm.one.download.DownloadHistory;

public class ASite extends Activity implements View.OnClickListener {

	/**
	 * Values last shown by the seek bars; onResume compares the working levels against them to
	 * decide whether the screen now differs from the stored entry.
	 */
	static int lastLoadLevel, lastThreadCount, lastSpeedLevel;
    static String lastPath;
	static EditText userEdit;
	EditText pathEdit;
	private SeekBar loadSeek, threadSeek, speedSeek;
	TextView loadText, threadText, speedText;
	ImageButton addButton;

	static String userText, pathText;
	private static String fileName, hostKey;
	public static String hostName;

	/**
	 * Null while no stored entry exists for the host; the add button's behaviour and icon depend
	 * on this.
	 */
	static DownloadEntry currentSite;
	public static String folderPath;
	public static String userName;
	public static int loadLevel, speedLevel, threadCount;
    static Activity siteActivity;
    /**
     * True only when an entry exists and a shown value differs from it; markChanged sets it, and
     * every branch of the add button clears it.
     */
    static boolean modified;

	@Override
	public void onCreate(Bundle savedState) {

        // Preferences are loaded here when the app is not yet set up, because the theme and the
        // defaults read below come from Pref.
        if (!Util.isReady(getApplicationContext())) Pref.applyPreferences();
        setTheme(Util.getThemeRes());
		super.onCreate(savedState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try { setContentView(R.layout.activity_site); }
        catch (Throwable e) { finish(); return; }

        // The screen needs the editor's pending file name and URL; without them there is nothing
        // to configure, so it closes at once.
        if (AEditor.fileName == null || AEditor.url == null) { finish(); return; }

        siteActivity = this;

        // The user agent is filled once, from a throwaway WebView's default settings, falling back
        // to the first built-in agent if WebView cannot be created.
        if (Util.userAgent == null) {
            try { Util.userAgent = (new WebView(siteActivity)).getSettings().getUserAgentString(); }
            catch (Throwable e) { Util.userAgent = Util.userAgents[0]; }
        }

		((TextView) findViewById(R.id.site_user_name)).setText(Util.getString(R.string.s3100)+":");		
		((TextView) findViewById(R.id.site_path_name)).setText(Util.getString(R.string.set02)+":");
		
		userEdit = (EditText) findViewById(R.id.site_user_edit);
		pathEdit = (EditText) findViewById(R.id.site_path_edit);

		loadSeek = (SeekBar) findViewById(R.id.site_load_seek);
		threadSeek = (SeekBar) findViewById(R.id.site_thrd_seek);
		speedSeek = (SeekBar) findViewById(R.id.site_sped_seek);

		loadText = (TextView) findViewById(R.id.site_load_text);
		threadText = (TextView) findViewById(R.id.site_thrd_text);
		speedText = (TextView) findViewById(R.id.site_sped_text);
		
		hostEdit = (EditText) findViewById(R.id.site_host_name);
		hostEdit.setOnKeyListener(new EnterKeyListener());

		userEdit.setOnKeyListener(new EnterKeyListener());
		pathEdit.setOnKeyListener(new EnterKeyListener());

		// Progress is stored as level minus one, so the load level runs from 1 to 3 and the thread
		// count from 1 to 9.
		loadSeek.setMax(2);
		threadSeek.setMax(8);
		// Speed progress is stored as level minus 16, so the speed level runs from 16 to 961.
		speedSeek.setMax(945);

		Button finish = (Button) findViewById(R.id.site_canc);
        Main.styleButtonEnabled(finish, true);
		finish.setOnClickListener(new SiteFinishListener(this));

		addButton = (ImageButton) findViewById(R.id.site_host_add);
        addButton.setOnClickListener(this);

		ImageButton pl = (ImageButton) findViewById(R.id.site_path_list);
        int folderListIcon = (Pref.themeIndex == 0) ? R.drawable.edit_folder : R.drawable.edit_folder_black;
        pl.setImageResource(folderListIcon);

        ImageButton ul = (ImageButton) findViewById(R.id.site_user_list);
        int user_listIcon = (Pref.themeIndex == 0) ? R.drawable.edit_list : R.drawable.edit_list_black;
        ul.setImageResource(user_listIcon);

        ImageButton hl = (ImageButton) findViewById(R.id.site_host_list);
        int host_listIcon = (Pref.themeIndex == 0) ? R.drawable.edit_list : R.drawable.edit_list_black;
        hl.setImageResource(host_listIcon);

        pl.setOnClickListener(this);
        ul.setOnClickListener(this);
        hl.setOnClickListener(this);

        try {

			fileName = AEditor.fileName.substring(0);
            hostKey = AEditor.url.substring(0);
            hostName = Util.host(hostKey);
			currentSite = CredentialStore.find(hostName);

			// With no stored entry, the button offers "add" and all working values come from the
			// global preferences.
			if (currentSite == null) {
                int addmenuIcon = (Pref.themeIndex == 0) ? R.drawable.menu_add : R.drawable.menu_add_black;
                addButton.setImageResource(addmenuIcon);
				userText = Util.defaultUserAgent();
				pathText = Pref.downloadDirs.substring(0);
				lastLoadLevel = Pref.getLoads();
				lastThreadCount = Pref.getThreads();
				lastSpeedLevel = Pref.getSpeed();
			} else {
				// The stored entry's own spelling of the host wins when it differs only in letter
				// case from the URL's host.
				if (currentSite.host.compareToIgnoreCase(hostName) != 0) hostName = currentSite.host.substring(0);
                int stopmenuIcon = (Pref.themeIndex == 0) ? R.drawable.menu_stop : R.drawable.menu_stop_black;
                addButton.setImageResource(stopmenuIcon);
				userText = currentSite.user.substring(0);
				pathText = currentSite.folder.substring(0);
				lastLoadLevel = currentSite.load;
				lastThreadCount = currentSite.threads;
				lastSpeedLevel = currentSite.speed;
                // A stored speed of 0 is outside the seek bar's range, so the preference speed is
                // used instead.
                if (lastSpeedLevel == 0) lastSpeedLevel = Pref.getSpeed();
			}

			hostEdit.setText(hostName);

			userName = userText.substring(0);
			folderPath = pathText.substring(0);
			loadLevel = lastLoadLevel;
			threadCount = lastThreadCount;
			speedLevel = lastSpeedLevel;
		}
        catch (Throwable e) {
			finish();
            return;
		}

        // Watchers are attached only after the fields are filled, so loading the initial values
        // does not count as a user change.
        modified = false;

		hostEdit.addTextChangedListener(new SiteHostWatcher(this));
		userEdit.addTextChangedListener(new SiteNameWatcher(this));
		pathEdit.addTextChangedListener(new SiteFolderWatcher(this));
		loadSeek.setOnSeekBarChangeListener(new LoadSeekBarListener(this));
		threadSeek.setOnSeekBarChangeListener(new CountSeekBarListener(this));
		speedSeek.setOnSeekBarChangeListener(new MaxSeekBarListener(this));
	}

	static EditText hostEdit;

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {

			case R.id.site_path_list: {
				APath.readOnly = false;
                APath.useDatabase = false;
                APath.currentDir = "";
				Intent pathIntent = new Intent(Util.appContext, APath.class);
                Util.startActivity(pathIntent);
				return;
			}

			case R.id.site_user_list: {
                DialogHelper.showChoiceDialog(2);
				return;
			}

			case R.id.site_host_list: {
                DialogHelper.showChoiceDialog(1);
				return;
			}

			case R.id.site_host_add:
				// An empty host cannot be stored, so the button does nothing.
				if (hostName.length() == 0) return;
				else {

					boolean doRenamePath;

                    // The save path can only be rebuilt when both the file name and the URL are
                    // known.
                    if (fileName.length() == 0 || hostKey.length() == 0) doRenamePath = false;
                    else doRenamePath = true;

					// First press with no entry: the working values become a new entry that is
					// stored in both CredentialStore and DownloadHistory, and the icon switches to
					// "remove".
					if (currentSite == null) {

						currentSite = new DownloadEntry();

						currentSite.host = hostName.substring(0);
						currentSite.folder = folderPath.substring(0);
						currentSite.user = userName.substring(0);
						currentSite.load = loadLevel;
						currentSite.threads = threadCount;
                        currentSite.speed = speedLevel;

						Util.showToast(Util.getString(R.string.new09)+" "+currentSite.host);

						CredentialStore.add(currentSite);
						DownloadHistory.add(currentSite);
                        modified = false;
                        int minusmenuIcon = (Pref.themeIndex == 0) ? R.drawable.menu_stop : R.drawable.menu_stop_black;
                        addButton.setImageResource(minusmenuIcon);
                        // The save path follows the new folder only if the lookup by the URL's
                        // host returns this entry, i.e. the entry really applies to this download.
                        if (doRenamePath && currentSite == CredentialStore.find(Util.host(hostKey))) {
                            AEditor.savePath = folderPath+"/"+fileName;
                        }
						break;

					}

					// An existing entry with edited values is updated in place. The host match is
					// checked before the fields are overwritten.
					if (modified) {
                        if (doRenamePath && currentSite == CredentialStore.find(Util.host(hostKey))) {
                            AEditor.savePath = folderPath+"/"+fileName;
                        }
						currentSite.host = hostName.substring(0);
						currentSite.folder = folderPath.substring(0);
						currentSite.user = userName.substring(0);
						currentSite.load = loadLevel;
						currentSite.threads = threadCount;
                        currentSite.speed = speedLevel;
						modified = false;
                        int stopmenuIcon = (Pref.themeIndex == 0) ? R.drawable.menu_stop : R.drawable.menu_stop_black;
                        addButton.setImageResource(stopmenuIcon);
						Util.showToast(Util.getString(R.string.new10)+" "+currentSite.host);
						break;
					}

                    // Pressed with an unchanged existing entry, the button deletes it. The host
                    // match must be taken now, while currentSite still refers to the entry.
                    boolean doRestorePath = false;

                    if (doRenamePath && currentSite == CredentialStore.find(Util.host(hostKey))) {
                        doRestorePath = true;
                    }

					Util.showToast(Util.getString(R.string.new11)+" "+currentSite.host);

					CredentialStore.remove(currentSite);
                    DownloadHistory.remove(currentSite);
					currentSite = null;
                    modified = false;
					int addmenuIcon = (Pref.themeIndex == 0) ? R.drawable.menu_add : R.drawable.menu_add_black;
					addButton.setImageResource(addmenuIcon);

                    // After deletion the save path falls back to the remembered path when that
                    // option is on, and otherwise to the category-based download folder for this
                    // file name.
                    if (doRestorePath) {
                        if (Pref.rememberFlag) AEditor.savePath = Pref.rememberPath.substring(0)+"/"+fileName;
                        else {
                            AEditor.savePath = Util.formatPath(Pref.categoriesFlag, Pref.downloadDirs, Util.getPathIndex(fileName), "/")+"/"+fileName;
                            AEditor.categoriesFlag = Pref.categoriesFlag ? "true" : "false";
                        }
                    }

					break;

				}

		}

		return;
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Records the folder shown on return.
		lastPath = folderPath.substring(0);

		pathEdit.setText(folderPath);
		userEdit.setText(userName);

        // Only when the resulting progress is 0 does this method set the label and check for a
        // change itself; for other positions it sets no text. Example: loadLevel 1 gives progress
        // 0, label ": 1".
        loadSeek.setProgress(loadLevel - 1);
        if (loadSeek.getProgress() == 0) {
            loadText.setText( ": "+loadLevel );
            if (loadLevel != lastLoadLevel) markChanged();
            lastLoadLevel = loadLevel;
        }

        threadSeek.setProgress(threadCount - 1);
        if (threadSeek.getProgress() == 0) {
            threadText.setText( ": "+threadCount );
            if (threadCount != lastThreadCount) markChanged();
            lastThreadCount = threadCount;
        }

        // Speed level 961 is progress 945, the bar's end, and is labelled "MAX"; other levels are
        // formatted by Util.formatLimit.
        speedSeek.setProgress(speedLevel - 16);
        if (speedSeek.getProgress() == 0) {
            speedText.setText( ": "+(speedLevel == 961 ? "MAX" : Util.formatLimit(speedLevel)) );
            if (speedLevel != lastSpeedLevel) markChanged();
            lastSpeedLevel = speedLevel;
        }
	}

    /**
     * Flags the first edit of an existing entry and turns the button back into "add" to offer
     * saving; it does nothing when no entry exists or the edit is already flagged.
     */
    final void markChanged() {
        if (currentSite == null || modified) return;
        modified = true;
        int addmenuIcon = (Pref.themeIndex == 0) ? R.drawable.menu_add : R.drawable.menu_add_black;
        addButton.setImageResource(addmenuIcon);
    }

	@Override
	protected void onPause() {
		// Any open choice dialog is closed and the history saved, so entries added or removed here
		// persist even if the activity is not resumed.
		DialogHelper.dismissDialog();
        DownloadHistory.save();
		super.onPause();
	}

}
