/*
 * Collects a download address and file name, shows an editing form, and turns the result into a
 * queued or started download item. onCreate first handles the start-all, stop-all and batch-list
 * intents, and finishes at once without any UI. Otherwise it loads either the list entry at index
 * "pos" or the URL, name, cookies and page URL carried by the intent into static fields. The
 * form's views and edited values are static, so the static helpers here can reach them without an
 * instance. saveItem writes those fields back into a DownloadItem, and postUiUpdate refreshes the
 * form only while it is resumed.
 */
package honey.nivax.idm.one;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import honey.nivax.idm.one.download.CredentialStore;
import honey.nivax.idm.one.download.DownloadItem;
import honey.nivax.idm.one.download.DownloadStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as click and long-click listener for the tool buttons and the duplicate-name prompts; the
 * other views get dedicated listener objects built with this activity.
 */
public class AEditor extends Activity implements View.OnClickListener, 
	View.OnLongClickListener {
	static Activity currentActivity;
	static Button loadButton;
	static TextView sizeText;
	static Button saveButton;
	private static Button closeButton;
	static ProgressBar progressBar;
	static AutoCompleteTextView nameEdit;
	static ImageButton webButton;
	static private ImageButton siteButton;
	static private ImageButton fineButton;
	static private ImageButton pathButton;
	static ImageButton listLinkButton, listNameButton;
	static EditText addressEdit;
	static LinearLayout loadRepeatLayout, fileRepeatLayout;
	
	/**
	 * Set in onCreate to the whole trimmed clipboard text when its first line is a URL, otherwise
	 * empty.
	 */
	static String clipboardUrl;
	static String extraText;
	static String serverName = "";
	
	static Note setBrowserNote = new Note(3);
	static Note urlBrowserNote = new Note(4);
	
	static boolean enabled = true;
	/**
	 * Target file for a URL arriving by intent: the save folder chosen for that URL and name,
	 * joined with the file name; file_rename_old renames it.
	 */
	static File outputFile;
	
	static public DownloadItem currentItem;
	public static String url = null;
	public static String fileName = null;
	/**
	 * Non-null only between onResume and onPause, so postUiUpdate never posts to a hidden form.
	 */
	private static Activity resumedActivity;
	
	/**
	 * Existing list entry whose file name matches the incoming one; null when there is none or
	 * when the name was made unique.
	 */
	public static DownloadItem pendingItem = null;
	public static DownloadItem runningItem = null;
	public static boolean isResumed = false;
	/**
	 * The original values are captured when an entry is opened, so saveItem can tell whether the
	 * name or folder changed and the file must be moved.
	 */
	String originalName, currentName, originalPath, currentPath;
	public static String savePath = "";
	public static String categoriesFlag = "";
	public static String userAgent = "";
	/**
	 * Per-item settings are copied from the edited entry or reset for a new one, and saveItem
	 * copies them back.
	 */
	public static int partStart = 0;
	public static int threadLimit = 0;
	public static int speedLimit = 0;
	public static long totalSize = 0;
	public static boolean paused = false;
	public static int threadCount = 0;
	public static int maxSegments = 0;
	public static String pageUrl = "";
	public static String cookieHeader = "";
	/**
	 * When true the form is inflated and shown; when false, the download is handed to
	 * EditorLoadThread and this activity closes.
	 */
	private boolean skipDialog;
	/**
	 * Intent actions and extra keys for starting all downloads, stopping all downloads, and adding
	 * a batch list with an optional folder and an open-list flag.
	 */
	private final String actionStartAll = "com.dv.get.ACTION_START_ALL";
	private final String actionStopAll = "com.dv.get.ACTION_STOP_ALL";
	private final String actionListAdd = "com.dv.get.ACTION_LIST_ADD";
	private final String actionListPath = "com.dv.get.ACTION_LIST_PATH";
	private final String actionListOpen = "com.dv.get.ACTION_LIST_OPEN";
	
	/**
	 * Comes from saved state when recreating, otherwise from the "ModeE" extra; mode 2 forces the
	 * form to be shown.
	 */
	int mode = 0, position;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Preferences are loaded before setTheme because the theme resource depends on them.
		if (!Util.isReady(getApplicationContext())) Pref.applyPreferences();
		setTheme(Util.getThemeRes());
		super.onCreate(savedInstanceState);
		// A window feature must be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		currentActivity = this;
		// The browser user agent is read from a WebView only once; if creating the WebView throws,
		// the first built-in agent string is used instead.
		if (Util.userAgent == null) try {
			Util.userAgent = new WebView(currentActivity).getSettings()
				.getUserAgentString();
		} catch (Throwable t) { Util.userAgent = Util.userAgents[0]; }
		Intent intent = getIntent();
		String intentAction = intent.getAction();
		if (intentAction != null) {
			// Start-all restarts the downloads in a background thread and closes without showing
			// anything.
			if (intentAction.compareTo(actionStartAll) == 0) {
				new BackRestartThread(this).start();
				finish();
				return;
			} else if (intentAction.compareTo(actionStopAll) == 0) {
				Main.busy = false;
				finish();
				return;
			}
		}
		String listString = null;
		// Extras are read inside try blocks, so a failing read leaves the default in place.
		try {
			listString = intent.getStringExtra(actionListAdd);
		} catch (Throwable t) {}
		// Batch add: entries separated by <line>, each "url[<info>name]"
		if (listString != null && listString.length() > 7) {
			String savePath = null;
			try {
				savePath = intent.getStringExtra(actionListPath);
			} catch (Throwable t) {}
			ArrayList<DownloadItem> list = new ArrayList<>();
			String[] lines = listString.replace("\r", "").replace("\n", "")
				.split("<line>");
			for (String line : lines) {
				String[] column = line.split("<info>");
				// Entries of 7 characters or fewer, or whose trimmed text is not a URL, are
				// skipped.
				if (column[0].length() > 7 && Util.isUrl(
					column[0].trim())) {
					DownloadItem item = new DownloadItem();
					item.setUrlAndName(column[0],
						(column.length > 1 && column[1].trim().length() != 0) ?
						column[1].trim() : Util.fileNameFromUrl(column[0].trim()));
					// A batch folder is used only when it is longer than 3 characters, and the
					// item's name is appended to it.
					if (savePath != null && savePath.length() > 3) 
						item.savePath = savePath + "/" + item.fileName;
					list.add(item);
				}
			}
			boolean openList = intent.getBooleanExtra(actionListOpen, false);
			// The batch thread starts only if at least one entry survived, but the activity
			// finishes either way.
			if (list.size() > 0) new BatchStartThread(this, list, openList).start();
			finish();
			return;
		}
		// The statics outlive the activity, so values left over from the previous launch are
		// cleared first.
		position = -1;
		url = null;
		fileName = null;
		pendingItem = null;
		runningItem = null;
		skipDialog = !Pref.editFlag;
		try {
			position = intent.getIntExtra("pos", -1);
		} catch (Throwable t) {}
		if (savedInstanceState != null) {
			mode = savedInstanceState.getInt("ModeE");
		} else {
			mode = 0;
			try {
				mode = intent.getIntExtra("ModeE", 0);
			} catch (Throwable t) {}
		}
		// A valid index means an existing entry is being edited; any exception while copying its
		// fields falls back to treating the launch as a new download.
		if (position != -1 && position < DownloadStore.count()) try {
			skipDialog = true;
			currentItem = DownloadStore.get(position);
			categoriesFlag = currentItem.categoriesFlag.substring(0);
			userAgent = currentItem.userAgent.substring(0);
			savePath = currentItem.savePath.substring(0);
			partStart = currentItem.partStart;
			threadLimit = currentItem.threadLimit;
			speedLimit = currentItem.speedLimit;
			originalName = currentItem.fileName.substring(0);
			originalPath = currentItem.savePath.substring(0);
			// The file is where path names it (savePath may keep an older name); an item with no path yet starts from savePath.
			if (currentItem.path.length() != 0) savePath = originalPath = currentItem.path.substring(0);
			url = currentItem.url.substring(0);
			fileName = currentItem.fileName.substring(0);
		} catch (Throwable t) {
			position = -1;
		} else position = -1;
		// New download: cookies and page URL default to empty strings when missing.
		if (position == -1) {
			try {
				cookieHeader = intent.getStringExtra("Cookies");
			} catch (Throwable t) {
				cookieHeader = "";
			}
			if (cookieHeader == null) cookieHeader = "";
			try {
				pageUrl = intent.getStringExtra("BackUP");
			} catch (Throwable t) {
				pageUrl = "";
			}
			if (pageUrl == null) pageUrl = "";
			else if(pageUrl.length() != 0) 
				new Handler().postDelayed(new NoteSaveRunnable(this), 500);
			try {
				// The address comes from the intent's data URI first, then from EXTRA_TEXT.
				url = intent.getDataString();
				if (url == null) url = intent.getStringExtra(Intent.EXTRA_TEXT);
			} catch (Throwable t) {}
			try {
				fileName = intent.getStringExtra("com.android.extra.filename");
			} catch (Throwable t) {}
			if (fileName == null) try { 
				fileName = intent.getStringExtra("song");
			} catch (Throwable t) {}
			// With no address the form opens empty so the user can type one.
			if (url == null) {
				url = "";
				fileName = "";
				skipDialog = true;
			} else {
				url = Util.cleanUrl(url.trim());
				// Without a supplied name, the name is derived from the URL; a supplied name is
				// trimmed and sanitized.
				if (fileName == null) fileName = 
					Util.fileNameFromUrl(url);
				else fileName = Util.sanitizeName(fileName.trim());
				pendingItem = DownloadStore.find(fileName);
				// On a name clash with editing enabled, a date stamp goes before the last dot and
				// the entry is treated as new: "song.mp3" becomes "song" + stamp + ".mp3", while
				// "README" or ".cfg" get the stamp appended. With editing disabled, the form is
				// shown so the user can resolve the clash.
				if (pendingItem != null) {
					if (Pref.editFlag) {
						int dot = fileName.lastIndexOf(".");
						if (dot > 0) fileName = fileName.substring(0, dot) + 
							Util.dateFormat.format(new java.util.Date()) +
							fileName.substring(dot, fileName.length());
						else fileName += 
							Util.dateFormat.format(new java.util.Date());
						pendingItem = null;
					} else skipDialog = true;
				}
				// The folder comes from CredentialStore for a temporary item with this URL and
				// name; an existing non-empty file there also forces the form.
				outputFile = new File(new File(CredentialStore.getSavePath(
					new DownloadItem().setUrlAndName(url, fileName))), 
					fileName);
				if (outputFile.isFile() && outputFile.length() > 0)
					skipDialog = true;
				Util.vibrate(Pref.vibrateAdd);
				Util.prepareDir(Pref.downloadDirs);
			}
			// A new download starts with default per-item settings.
			currentItem = null;
			categoriesFlag = "";
			userAgent = "";
			savePath = "";
			partStart = 0;
			threadLimit = 0;
			speedLimit = 0;
		}
		// The form is shown when skipDialog is set or mode is 2. The remaining case, a new URL
		// with editing enabled and no conflict, goes to EditorLoadThread, and the activity closes.
		if (skipDialog || position != -1 || url.length() == 0 || 
			mode == 2 || !Pref.editFlag) {
			if (skipDialog || mode == 2) try {
				setContentView(R.layout.activity_editor);
				nameEdit = findViewById(R.id.edit_name);
				addressEdit = findViewById(R.id.edit_addr);
				sizeText = findViewById(R.id.edit_size);
			} catch(Throwable t) {
				finish();
				return;
			} else {
				finish();
				return;
			}
		} else {
			new EditorLoadThread(this).start();
			finish();
			return;
		}
		// Both fields use EnterKeyListener for key presses.
		nameEdit.setOnKeyListener(new EnterKeyListener());
		addressEdit.setOnKeyListener(new EnterKeyListener());
		
		loadButton = findViewById(R.id.edit_load);
		// The view with id edit_canc serves as the add/save button and edit_adds as cancel,
		// matching the labels and listeners set below.
		saveButton = findViewById(R.id.edit_canc);
		closeButton = findViewById(R.id.edit_adds);
		updateButtons(true);
		Main.styleButtonEnabled(closeButton, true);
		saveButton.setText(R.string.edtadds);
		closeButton.setText(R.string.canc);
		saveButton.setOnClickListener(new SaveExitClickListener(this));
		closeButton.setOnClickListener(new CloseClickListener(this));
		loadButton.setOnClickListener(new OpenClickListener(this));
		
		webButton = findViewById(R.id.edit_webv);
		siteButton = findViewById(R.id.edit_site);
		fineButton = findViewById(R.id.edit_fine);
		pathButton = findViewById(R.id.edit_path);
		progressBar = findViewById(R.id.edit_prog);
		listLinkButton = findViewById(R.id.list_link);
		listNameButton = findViewById(R.id.list_name);
		webButton.setOnLongClickListener(this);
		webButton.setOnClickListener(this);
		listLinkButton.setOnClickListener(this);
		listNameButton.setOnClickListener(this);
		siteButton.setOnClickListener(this);
		fineButton.setOnClickListener(this);
		pathButton.setOnClickListener(this);
		
		// Theme index 0 selects one icon set; any other index selects the _black variants.
		webButton.setImageResource(Pref.themeIndex == 0 ? 
			R.drawable.menu_web: R.drawable.menu_web_black);
		listLinkButton.setImageResource(Pref.themeIndex == 0 ? 
			R.drawable.edit_list: R.drawable.edit_list_black);
		listNameButton.setImageResource(Pref.themeIndex == 0 ? 
			R.drawable.edit_list: R.drawable.edit_list_black);
		siteButton.setImageResource(Pref.themeIndex == 0 ? 
			R.drawable.menu_pref: R.drawable.menu_pref_black);	
		fineButton.setImageResource(Pref.themeIndex == 0 ? 
			R.drawable.menu_pref: R.drawable.menu_pref_black);	
		pathButton.setImageResource(Pref.themeIndex == 0 ? 
			R.drawable.edit_folder: R.drawable.edit_folder_black);	
			
		loadRepeatLayout = findViewById(R.id.load_repeat);
		fileRepeatLayout = findViewById(R.id.file_repeat);
		// styleButtonEnabled returns the view, so each prompt button's click listener is attached
		// in the same expression.
		Main.styleButtonEnabled(findViewById(
			R.id.load_rename_new), true).setOnClickListener(this);
		Main.styleButtonEnabled(findViewById(
			R.id.load_rename_old), true).setOnClickListener(this);
		Main.styleButtonEnabled(findViewById(
			R.id.load_remove_old), true).setOnClickListener(this);
		Main.styleButtonEnabled(findViewById(
			R.id.file_rename_new), true).setOnClickListener(this);
		Main.styleButtonEnabled(findViewById(
			R.id.file_rename_old), true).setOnClickListener(this);
		Main.styleButtonEnabled(findViewById(
			R.id.file_remove_old), true).setOnClickListener(this);
				
		clipboardUrl = "";
		// Clipboard text shorter than 7 characters is ignored; only the first line is tested as a
		// URL.
		if (Back.clipboardManager != null && Back.clipboardManager.hasText()) {
			CharSequence cs = Back.clipboardManager.getText();
			if (cs != null && cs.length() >= 7) {
				String text = cs.toString().trim(); 
				String[] lines = text.replace("\r", "").split("\n");
				if (Util.isUrl(lines[0].trim())) clipboardUrl = text;
			}
		}
		// The watchers are attached before setAddress and setName, so they also react to the
		// initial values.
		addressEdit.addTextChangedListener(new EditorTextWatcher(this));
		nameEdit.addTextChangedListener(new NameWatcher(this));
		nameEdit.setAdapter(new ArrayAdapter<>(this,
			android.R.layout.simple_dropdown_item_1line, DownloadStore.getSuggestions()));
		nameEdit.setOnFocusChangeListener(new NameFocusListener(this));
		setAddress(url);
		setName(fileName);
	}

	@Override
	public void onClick(View v) {
		// The current field text is copied into the statics first, so every branch and every
		// launched screen sees what the user typed.
		url = getAddress();
		fileName = getName();
		switch (v.getId()) {
			case R.id.edit_fine: Util.startActivity(new Intent(
				Util.appContext, AFine.class));
				break;
			case R.id.edit_path: 
				// The folder picker is put into editable, database-backed mode at the root before
				// it is opened.
				APath.readOnly = false;
				APath.useDatabase = true;
				APath.currentDir = "";
				Util.startActivity(new Intent(Util.appContext, APath.class));
				break;
			case R.id.edit_site: Util.startActivity(new Intent(
				Util.appContext, ASite.class));
				break;
			case R.id.edit_webv: 
				// The browser opens the entry's page URL when it has one of at least 7 characters,
				// otherwise the typed address, in mode 2; the editor then closes.
				Util.startActivity(new Intent(Util.appContext, Web.class)
				.putExtra(Intent.EXTRA_TEXT, 
				(currentItem != null && currentItem.pageUrl.length() >= 7) ? 
				currentItem.pageUrl: url).putExtra("ModeE", 2));
				finish();
				break;
			case R.id.list_link: ListPopup.openList(1);
				break;
			case R.id.list_name: ListPopup.openList(2);
				break;
			case R.id.load_rename_new: 
			case R.id.file_rename_new: 
				// This only changes the typed name, inserting a date stamp before the last dot,
				// and hides both duplicate prompts.
				String newName = fileName.substring(0);
				int edot = newName.lastIndexOf(".");
				if (edot > 0) newName = newName.substring(0, edot) + 
					Util.dateFormat.format(new java.util.Date()) +
					newName.substring(edot, newName.length());
				else newName += Util.dateFormat.format(new java.util.Date());
				setName(newName);
				hideLayout(loadRepeatLayout);
				hideLayout(fileRepeatLayout);
				break;
			case R.id.load_rename_old: 
				// The existing entry is renamed only when it is idle, meaning its status is
				// neither 1 nor 3 and its stage is -1; otherwise a toast is shown.
				if (pendingItem != null && pendingItem.status != 1 
					&& pendingItem.status != 3 && pendingItem.stage == -1) {
					hideLayout(loadRepeatLayout);
					String oldName = fileName.substring(0);
					String newFileName = "";
					int dot = oldName.lastIndexOf(".");
					if (dot > 0) newFileName = oldName.substring(0, dot) + 
						Util.dateFormat.format(new java.util.Date()) +
						oldName.substring(dot, oldName.length());
					else newFileName = oldName + 
						Util.dateFormat.format(new java.util.Date());
					final DownloadItem item = pendingItem;
					// The old name is captured before setUrlAndName overwrites it, so
					// FileRenameThread can rename the file on disk from the old name to the new
					// one.
					final String originalName = item.fileName;
					item.setUrlAndName(item.url, newFileName);
					new FileRenameThread(this, item, originalName, newFileName).start();
				} else Util.showToast(R.string.new20);
				break;
			case R.id.load_remove_old: 
				if (pendingItem == null || pendingItem.status == 1 
					|| pendingItem.status == 3 || pendingItem.stage != -1) {
					Util.showToast(R.string.new20);
					break;
				}
				// The same idle check guards removal; the buttons are disabled while the entry is
				// removed, and AutoCompleteRunnable runs 500 ms later.
				updateButtons(false);
				hideLayout(loadRepeatLayout);
				ArrayList<DownloadItem> pairList = new ArrayList<>();
				pairList.add(pendingItem);
				DownloadStore.remove(pairList);
				nameEdit.postDelayed(new AutoCompleteRunnable(this), 500);
				break;
			case R.id.file_rename_old: 
				String oldFilePath = fileName.substring(0);
				String newFileName2 = "";
				int dot2 = oldFilePath.lastIndexOf(".");
				if (dot2 > 0) newFileName2 = oldFilePath.substring(0, dot2) + 
					Util.dateFormat.format(new java.util.Date()) +
					oldFilePath.substring(dot2, oldFilePath.length());
				else newFileName2 = oldFilePath + 
					Util.dateFormat.format(new java.util.Date());
				// The new path keeps the output file's folder and swaps in the stamped name:
				// "/dir/a.zip" becomes "/dir/a" + stamp + ".zip", and RenameThread renames it.
				String oldFile = outputFile.getAbsolutePath();
				String newPath2 = oldFile.substring(0, oldFile.lastIndexOf("/")) 
					+ "/" + newFileName2;
				new RenameThread(this, newPath2).start();
				break;
			case R.id.file_remove_old: 
				new EditorDeleteThread(this).start();
				break;
		}
	}
	
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
			case R.id.edit_webv:
				// Copies the entry's page URL when it has at least 7 characters; always returns
				// true so the long press is consumed.
				if (currentItem != null && currentItem.pageUrl.length() >= 7)
					Util.copyText(currentItem.pageUrl, true);
				break;
		}
		return true;
	}
	
	// Resets and stops the item that is currently being run from the editor.
	static void clearRunningItem() {
		if (runningItem != null) {
			// The status is reset before the thread is interrupted, and the reference is then
			// dropped so a second call does nothing.
			runningItem.status = 0;
			runningItem.thread.interrupt();
			runningItem = null;
		}
	}
	
	static void enableButtons() {
		updateButtons(true);
	}
	
	static private void updateButtons(boolean loadEnabled) {
		// Save follows the flag alone; load also requires that the edited entry, if any, does not
		// have status 2.
		Main.styleButtonEnabled(saveButton, loadEnabled);
		Main.styleButtonEnabled(loadButton, loadEnabled && 
			(currentItem == null || currentItem.status != 2));
	}
	
	static void refreshButtons() {
		// Both buttons are enabled only when the trimmed address and name are both non-empty.
		updateButtons(getAddress().length() != 0 && getName().length() != 0);
	}
	
	static String getAddress() {
		return addressEdit.getText().toString().trim();
	}

	static String getName() {
		return nameEdit.getText().toString().trim();
	}

	static void setAddress(String addr) {
		// Any Throwable is swallowed, including one from a view that has not been inflated yet.
		try {
			addressEdit.setText(addr);
			addressEdit.setSelection(addressEdit.length());
		} catch (Throwable t) {}
	}

	static void setName(String name) {
		try {
			nameEdit.setText(name);
			nameEdit.dismissDropDown();
			nameEdit.setSelection(nameEdit.length());
		} catch (Throwable t) {}
	}

	static void hideRepeatLayout(LinearLayout layout) {
		hideLayout(layout);
	}

	private static void hideLayout(LinearLayout loadLayout) {
		loadLayout.setVisibility(View.GONE);
		// Hiding a prompt also restores the address field's line limit from the edit_maxline
		// resource.
		addressEdit.setMaxLines(Util.appContext.getResources()
			.getInteger(R.integer.edit_maxline));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		resumedActivity = this;
		isResumed = true;
		// The size is shown only when both a total size and a save path are known. Free space is
		// measured for the text before the last '/', and Long.MAX_VALUE means unknown, so that
		// part is omitted. A size larger than the free space raises a warning toast.
		if (totalSize != 0 && savePath.length() != 0) {
			long folderFreeMb = Util.freeSpace(savePath.substring(0, 
				savePath.lastIndexOf("/")));
			sizeText.setText(" (" + Util.formatSize(totalSize) +
				((folderFreeMb != Long.MAX_VALUE) ? "/" + 
				Util.formatSize(folderFreeMb) : "") + ")");
			sizeText.setVisibility(View.VISIBLE);
			if (totalSize > folderFreeMb) Util.showToast(R.string.s3171);
		}
	}
	
	@Override
	protected void onPause() {
		// The soft keyboard and list popup are closed so neither stays on screen after the form
		// loses focus.
		if (nameEdit != null) ((InputMethodManager) Util.appContext
			.getSystemService(Context.INPUT_METHOD_SERVICE))
			.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
		ListPopup.closeList();
		resumedActivity = null;
		isResumed = false;
		super.onPause();
	}
	
	public static void postUiUpdate() {
		// The field is read once into a local, so onPause clearing it cannot make the call below
		// use null.
		Activity activity = resumedActivity;
		if (activity != null)
			activity.runOnUiThread(new EditorRefreshRunnable());
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The mode is kept so a recreated form restores it instead of rereading the intent.
		outState.putInt("ModeE", mode);
	}

	// Applies the entered address and name to the edited item, the existing
	// item with the same name, or a new item; returns true when accepted.
	static boolean saveItem(AEditor editor, boolean start) {
		boolean saved = false;
		// Nothing is saved, and false is returned, unless both address and name are non-empty.
		if (url != null && fileName != null && url.length() != 0 && fileName.length() != 0) {
			if (editor.position != -1) {
				if (currentItem != null) {
					currentItem.setUrlAndName(url, fileName);
					currentItem.savePath = savePath.substring(0);
					currentItem.categoriesFlag = categoriesFlag.substring(0);
					currentItem.userAgent = userAgent.substring(0);
					currentItem.partStart = partStart;
					currentItem.threadLimit = threadLimit;
					currentItem.speedLimit = speedLimit;
					// The name and folder are compared with the values captured when the entry was
					// opened, ignoring case. If they are unchanged, the entry starts in place
					// unless its status is 2; otherwise FileMoveThread moves the file and receives
					// the start flag.
					if (currentItem.savePath.length() != 0) {
						editor.currentName = fileName;
						editor.currentPath = savePath.substring(0);
						if (editor.currentName.compareToIgnoreCase(editor.originalName) == 0
							&& editor.currentPath.compareToIgnoreCase(editor.originalPath) == 0) {
							if (start && currentItem.status != 2) currentItem.start();
						} else {
							DownloadItem item = currentItem;
							new FileMoveThread(editor, item, start).start();
						}
						saved = true;
					} else {
						if (start && currentItem.status != 2) currentItem.start();
						saved = true;
					}
				}
			} else {
				if (pendingItem != null) {
					// An existing entry with the same name is reused only when idle. Its cookies
					// are replaced when new ones differ by hash, status 4 is reset to 0, and it
					// starts unless its status is 2. A busy entry shows a toast and returns false.
					if ((currentItem = pendingItem).stage == -1 
						&& currentItem.status != 1 && currentItem.status != 3) {
						currentItem.setUrlAndName(url, fileName);
						if (cookieHeader.length() != 0 
							&& cookieHeader.hashCode() != currentItem.cookieHeader.hashCode())
							currentItem.cookieHeader = cookieHeader.substring(0);
						if (currentItem.status == 4) currentItem.status = 0;
						if (start && currentItem.status != 2) currentItem.start();
					} else {
						Util.showToast(R.string.new20);
						return false;
					}
				} else {
					(currentItem = new DownloadItem(url, fileName)).categoriesFlag = categoriesFlag.substring(0);
					currentItem.userAgent = userAgent.substring(0);
					currentItem.savePath = savePath.substring(0);
					currentItem.partStart = partStart;
					currentItem.threadLimit = threadLimit;
					currentItem.speedLimit = speedLimit;
					currentItem.totalSize = totalSize;
					currentItem.threadCount = threadCount;
					currentItem.maxSegments = maxSegments;
					currentItem.pageUrl = pageUrl.substring(0);
					currentItem.cookieHeader = cookieHeader.substring(0);
					if (start) currentItem.start();
					Main.primaryItem = currentItem;
				}
				saved = true;
			}
		}
		return saved;
	}

}
