/*
 * Lets the user pick or create the folder a download is saved to, listing the subfolders of
 * currentDir. onCreate takes the URL and file name from the editor's current item or its pending
 * values, looks up a saved entry by host, and picks the starting folder and checkbox states from
 * that entry, the editor or the preferences. onResume then creates that folder and calls
 * refreshList, which rebuilds the path label and folder list and enables the confirm button only
 * if a probe file can be opened for writing in the folder. The static fields share the chosen
 * folder, the read-only and database modes and the live activity with other classes and later
 * launches.
 */
package honey.nivax.idm.one;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import honey.nivax.idm.one.download.DownloadQueue;
import honey.nivax.idm.one.download.BookStore;
import honey.nivax.idm.one.download.CredentialStore;
import honey.nivax.idm.one.download.DownloadEntry;
import honey.nivax.idm.one.download.ListEntry;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Implements Comparator so refreshList can pass this activity to Arrays.sort and order folders by
 * name, ignoring case.
 */
public class APath extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, Comparator {

    /**
     * When false, onCreate takes the starting folder from ASite.folderPath and skips the
     * saved-entry and editor defaults.
     */
    public static boolean useDatabase = true;
    /**
     * In read-only mode the editor checks are skipped, the checkboxes and add/list buttons are
     * hidden, and rootPath and suffix are never set.
     */
    public static boolean readOnly = false;
    /**
     * Static, so the chosen folder outlives this activity; saveRecentFolder reads it, and the
     * default branch of onCreate only fills it when it is empty.
     */
    public static String currentDir = "";
    static Activity activity;
    /**
     * catsFlag is "true", "false" or "", and is tested by length: only "true" has length 4, so
     * length 4 means categories are on, while "false" (5) and "" (0) both mean off.
     */
    String catsFlag, displayPath;
    private ListView dirList;
    private CheckBox remeCheck;
    private CheckBox catsCheck;
    private Button okayButton;
    private Button cancelButton;

    /**
     * Saved entry for the download's host from CredentialStore, or null when that host has none.
     */
    private static DownloadEntry entry;
    private int pathIndex;
    /**
     * rootPath is the download URL, lookupKey its host and suffix the file name that makeFullPath
     * appends after the folder.
     */
    private String rootPath, lookupKey, suffix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Recreate
        if (!Util.isReady(getApplicationContext())) Pref.applyPreferences();

        // Set theme
        setTheme(Util.getThemeRes());

        // The theme is set before super.onCreate so the activity's views are built with it.
        super.onCreate(savedInstanceState);

        // Hide title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Set activity
        activity = this;

        // Layout and Size
        try {

            // The no-title feature is requested before this call because window features must be
            // requested before content is added; if the layout cannot be inflated the activity
            // just closes.
            setContentView(R.layout.activity_path);

        } catch (Throwable err) {

            // Error
            finish();

            return;

        }

        // Validate
        if (!readOnly) {

            // An editable picker needs a pending file name and URL from the editor; without them
            // there is nothing to save, so the activity closes.
            if (AEditor.fileName == null || AEditor.url == null) {

                finish();

                return;

            }

        }

        // Find checkbox
        remeCheck = (CheckBox) findViewById(R.id.path_reme);

        // Find checkbox
        catsCheck = (CheckBox) findViewById(R.id.path_cats);

        // Attach checkbox
        remeCheck.setOnClickListener(this);

        // Attach checkbox
        catsCheck.setOnClickListener(this);

        // Find buttons
        cancelButton = (Button) findViewById(R.id.path_canc);
        // The button held in cancelButton is labelled edtedit and carries the confirm listener,
        // and okayButton is labelled canc and carries the cancel listener; refreshList enables or
        // disables cancelButton.
        okayButton = (Button) findViewById(R.id.path_okay);

        // Enable buttons
        Main.styleButtonEnabled(cancelButton, true);
        Main.styleButtonEnabled(okayButton, true);

        // Button names
        cancelButton.setText(R.string.edtedit);
        okayButton.setText(R.string.canc);

        // Set on-click listeners
        cancelButton.setOnClickListener(new PathConfirmListener(this));
        okayButton.setOnClickListener(new PathCancelListener2(this));

        // Find image buttons
        ImageButton addButton = (ImageButton) findViewById(R.id.path_adds);
        ImageButton listButton = (ImageButton) findViewById(R.id.path_list);

        // Add button
        addButton.setImageResource(Pref.themeIndex == 0 ? R.drawable.menu_add : R.drawable.menu_add_black);

        // List button
        listButton.setImageResource(Pref.themeIndex == 0 ? R.drawable.edit_list : R.drawable.edit_list_black);

        // Attach listeners
        addButton.setOnClickListener(this);
        // Both image buttons and both checkboxes go to onClick, which tells them apart by view id.
        listButton.setOnClickListener(this);

        // Find list
        dirList = (ListView) findViewById(R.id.path_dirs);

        // Attach listener
        dirList.setOnItemClickListener(this);

        // Read only
        if (readOnly) {

            // Hide checkboxes
            remeCheck.setVisibility(View.GONE);
            // catsFlag is set to "false" here so makeFullPath and refreshList see categories as
            // off.
            catsCheck.setVisibility(View.GONE);

            // Hide buttons
            addButton.setVisibility(View.GONE);
            listButton.setVisibility(View.GONE);

            // Prevent flag being obtained
            catsFlag = "false";

        } else {

            // Establish values
            try {

                // Populate variables
                if (AEditor.currentItem == null) {

                    // New download
                    rootPath = AEditor.url.substring(0);

                    // For a new download the category comes from the file name through
                    // Util.getPathIndex; a saved item keeps its stored category.
                    suffix = AEditor.fileName.substring(0);

                    // Set path index
                    pathIndex = Util.getPathIndex(suffix);

                } else {

                    // Saved download
                    rootPath = AEditor.currentItem.url.substring(0);

                    suffix = AEditor.currentItem.fileName.substring(0);

                    // Set path index
                    pathIndex = AEditor.currentItem.category;

                }

                // Get saved path
                lookupKey = Util.host(rootPath);

                // Saved settings are keyed by host, so every URL on the same host shares one
                // entry.
                entry = CredentialStore.find(lookupKey);

                // Use categories flag, download directory, saved directory
                if (useDatabase && entry == null && AEditor.currentItem == null) {

                    // Set flag
                    catsFlag = AEditor.categoriesFlag;
                    displayPath = AEditor.savePath;

                    // An empty editor flag falls back to the global categories preference.
                    if (catsFlag.length() == 0) {

                        catsFlag = Pref.categoriesFlag ? "true" : "false";

                    }

                    // Set default path
                    if (displayPath.length() == 0) {

                        // With no save path from the editor, the default download folder plus
                        // category and file name is used.
                        displayPath = makeFullPath(Pref.downloadDirs);

                    }

                    // Set current directory
                    if (currentDir.length() == 0) {

                        // currentDir is only derived when empty, so a folder left from an earlier
                        // launch is kept.
                        currentDir = Util.makePath(catsFlag.length() == 4, displayPath);

                    }

                    // Set state
                    catsCheck.setChecked(catsFlag.length() == 4);

                    // While the remembered folder is on, the categories checkbox is locked so the
                    // remembered path is not changed by category folders.
                    catsCheck.setEnabled(!Pref.rememberFlag);

                    remeCheck.setChecked(Pref.rememberFlag);

                } else {

                    // Flag to disable categories
                    catsFlag = "";

                    // Update existing
                    if (AEditor.currentItem != null) {

                        // Use current directory, parsing if necessary
                        currentDir = AEditor.currentItem.savePath.length() == 0 ? Pref.downloadDirs : AEditor.currentItem.savePath.substring(0, AEditor.currentItem.savePath.lastIndexOf("/"));

                    } else {

                        // Use new download directory
                        if (!useDatabase) {

                            // Use manual flag and folder path
                            currentDir = ASite.folderPath.length() == 0 ? Pref.downloadDirs : ASite.folderPath.substring(0);

                        } else {

                            // Use saved directory
                            if (entry != null) {

                                // Reached only when useDatabase is true and a host entry exists;
                                // an empty stored folder falls back to the default download
                                // folder.
                                currentDir = entry.folder.length() == 0 ? Pref.downloadDirs : entry.folder.substring(0);

                            }

                        }

                    }

                    // Outside the default case both checkboxes are cleared and locked, and
                    // catsFlag is "" so category formatting is off.
                    catsCheck.setEnabled(false);

                    catsCheck.setChecked(false);

                    remeCheck.setEnabled(false);

                    remeCheck.setChecked(false);

                }

            } catch (Throwable ignored) {

                // Unexpected error, close activity
                finish();

            }

        }

    }

    /**
     * The folder is created before listing so a new folder (for example from a category) can be
     * browsed and probed at once; the list is rebuilt on every resume.
     */
    @Override
    public void onResume() {

        super.onResume();

        // Get directory
        File directory = new File(currentDir);

        // Create directory
        directory.mkdirs();

        // Load folder content
        refreshList();

    }

    /**
     * Dismisses any folder dialog so it does not outlive the paused activity.
     */
    @Override
    protected void onPause() {

        // Hide active dialog
        DialogHolder.dismiss();

        super.onPause();

    }

    /**
     * Checkbox changes are persisted at once with commit, which writes synchronously, and update
     * Pref so other screens see the new state.
     */
    @Override
    public void onClick(View view) {

        // View identity
        switch (view.getId()) {

            // Handle checkboxes
            case R.id.path_cats:

                // Get state
                Pref.categoriesFlag = catsCheck.isChecked();

                // Set category
                catsFlag = Pref.categoriesFlag ? "true" : "false";

                // Update
                displayPath = makeFullPath(currentDir);

                // displayPath is built from currentDir with the new flag, then reloadPath turns it
                // back into currentDir, so the folder follows the category setting.
                reloadPath();

                // Save preference
                PreferenceManager.getDefaultSharedPreferences(Util.appContext).edit().putBoolean("CATS_FLAG", Pref.categoriesFlag).commit();

                // Update drawer
                Main.refreshDrawerAdapter();

                break;

            // Remember folder
            case R.id.path_reme:

                // Get state
                Pref.rememberFlag = remeCheck.isChecked();

                // Remembered path
                Pref.rememberPath = Pref.rememberFlag ? currentDir.substring(0) : "";

                // Update categories checkbox
                catsCheck.setEnabled(!Pref.rememberFlag);

                // When remembering, the path is built from the folder just stored in rememberPath;
                // otherwise it goes back to the default download folder.
                displayPath = makeFullPath(Pref.rememberFlag ? Pref.rememberPath : Pref.downloadDirs);

                reloadPath();

                PreferenceManager.getDefaultSharedPreferences(Util.appContext).edit().putBoolean("REME_FLAG", Pref.rememberFlag).commit();

                PreferenceManager.getDefaultSharedPreferences(Util.appContext).edit().putString("REME_PATH", Pref.rememberPath).commit();

                break;

            // Show add folder dialog
            case R.id.path_adds:

                // Id 3 shows the add-folder dialog with a text field.
                showFolderDialog(3);

                break;

            // Show folder menu
            case R.id.path_list:

                // Id 1 shows the list of default, extra and saved folders.
                showFolderDialog(1);

                break;

        }

    }

    @Override
    public void onItemClick(AdapterView parent, View view, int index, long id) {

        // The second column holds the absolute path, or the parent path for the ".." row, so
        // tapping ".." moves up a level.
        currentDir = ((TextView) view.findViewById(R.id.folder_item2)).getText().toString();

        refreshList();

    }

    // Returns full path
    String makeFullPath(String parent) {

        // Make path builder
        StringBuilder sb = new StringBuilder();

        // Append directory path
        sb.append(Util.formatPath(catsFlag.length() == 4, parent, pathIndex, "/"));

        // Append separator
        sb.append("/");

        // Append suffix path
        sb.append(suffix);

        // For example with categories off, parent "/sdcard/Download" and suffix "a.zip", the
        // result is Util.formatPath's output for that folder followed by "/a.zip".
        return sb.toString();

    }

    // Updates download path
    private void reloadPath() {

        // Derives the folder from displayPath with the current category flag, creates it and
        // refreshes the list.
        currentDir = Util.makePath(catsFlag.length() == 4, displayPath);

        // Create directory
        new File(currentDir).mkdirs();

        // Reload list
        refreshList();

    }

    // Show folder contents
    final void refreshList() {

        // Show path
        ((TextView) findViewById(R.id.path_path)).setText(Util.formatPath(catsFlag.length() != 0 && catsFlag.length() == 4, currentDir, pathIndex, " + /"));

        // Get directory listing
        List objs = new Vector();

        // Each row is a map with "Path" (label shown) and "Name" (full path used on tap).
        Map map = new HashMap();

        // Create up directory
        int index = currentDir.lastIndexOf("/");

        // For "/sdcard/Download" the last slash is at 7, giving "/sdcard"; for "/sdcard" it is at
        // 0, giving the root "/".
        String parent = index > 0 ? currentDir.substring(0, index) : "/";

        map.put("Path", "..");

        map.put("Name", parent);

        objs.add(map);

        // Create files
        File[] dir = new File(currentDir).listFiles();

        // File.listFiles returns null when the path is not a readable directory; then only the
        // ".." row is shown.
        if (dir != null) {

            // Sort
            Arrays.sort(dir, this);

            // Go through folder
            for (int i = 0; i < dir.length; i++) {

                // Get file
                File file = dir[i];

                // Only subfolders are listed; plain files are skipped.
                if (file.isDirectory()) {

                    map = new HashMap();
                    map.put("Path", file.getName());
                    map.put("Name", file.getAbsolutePath());
                    objs.add(map);

                }

            }

        }

        // Test read/write access
        try {

            // Temporary file
            File tempFile = new File(currentDir, "123456.789");

            // Try to open
            new RandomAccessFile(tempFile, "rw").close();

            // Remove file
            tempFile.delete();

            // Enable button
            Main.styleButtonEnabled(cancelButton, readOnly || suffix.length() != 0 || rootPath.length() != 0 || !useDatabase);

        } catch (Throwable err) {

            // Disable
            Main.styleButtonEnabled(cancelButton, false);

        }

        // List adapter
        SimpleAdapter listAdapter = new SimpleAdapter(this, objs, Pref.themeIndex == 0 ? R.layout.item_path : R.layout.item_path_black, new String[]{"Path", "Name"}, new int[]{R.id.folder_item1, R.id.folder_item2});

        // Attach adapter
        dirList.setAdapter(listAdapter);

    }

    // Adds the current folder to the saved folders, replacing its old entry or the one past the first 32
    static void saveRecentFolder() {

        // An empty folder or one equal to the default download folder, ignoring case, is not
        // saved.
        if (currentDir.length() != 0 && currentDir.compareToIgnoreCase(Pref.downloadDirs) != 0) {

            ListEntry old = BookStore.find(2, currentDir);

            if (old == null) {

                ArrayList list = BookStore.list(2);

                // With 33 or more saved folders and the current one not among them, the entry at
                // index 32 (the 33rd) is dropped.
                if (list.size() > 32) {

                    old = (ListEntry) list.get(32);

                }

            }

            if (old != null) {

                BookStore.removeEntry(old);

                // The dropped entry is removed from both BookStore and DownloadQueue.
                DownloadQueue.removeEntry(old);

            }

            // A new type-2 entry is created for the current folder with an empty third value.
            new ListEntry(2, currentDir, "");

        }

    }

    // Show dialog
    public final void showFolderDialog(int id) {

        // Valid
        if (activity == null) {

            // The dialog is built on the static activity, so nothing is shown when it is gone or
            // closing.
            return;

        }

        if (activity.isFinishing()) {

            return;

        }

        // Inflate dialog
        View layout = activity.getLayoutInflater().inflate(R.layout.activity_dialog, null);

        // Find dialog elements
        TextView message = (TextView) layout.findViewById(R.id.dialog_text);
        // These are the dialog's own buttons and hide the activity's fields of the same names
        // inside this method.
        Button cancelButton = (Button) layout.findViewById(R.id.dialog_canc);
        Button okayButton = (Button) layout.findViewById(R.id.dialog_okay);

        // Apply
        Main.styleButtonEnabled(cancelButton, true);

        Main.styleButtonEnabled(okayButton, true);

        // Apply button names
        cancelButton.setText(R.string.canc);

        okayButton.setText(R.string.okay);

        // Set cancel listener
        cancelButton.setOnClickListener(new DialogCancelListener(this));

        // Change text color
        message.setTextColor(Util.appContext.getResources().getColor(Pref.themeIndex == 0 ? R.color.light_drawer_child_text : R.color.black_drawer_child_text));

        // Alert builder
        AlertDialog.Builder builder;

        // Pick folder
        String[] items = null;

        // Id 1 lists folders, 2 asks to clear saved folders, 3 asks for a new folder name; other
        // ids do nothing.
        switch (id) {

            // Show directories menu
            case 1:

                // Accumulate directories
                StringBuilder content = new StringBuilder(Pref.downloadDirs);

                // The extra folder is listed only if present and different from the default
                // download folder, so it is not shown twice.
                if (Util.hasExtraDir()) {

                    // Append extra directory
                    if (Util.extraDir.compareTo(Pref.downloadDirs) != 0) {

                        content.append("\n" + Util.extraDir);

                    }

                }

                // Add user-defined directories
                List<ListEntry> dirs = BookStore.list(2);

                // Append contents
                for (ListEntry entry : dirs) {

                    // Append entry
                    content.append("\n" + entry.url);

                }

                // Long list gets a heading
                if (content.length() > 128) {

                    // Insert label
                    content.insert(0, Util.getString(R.string.act24) + "\n");

                }

                // Show menu to choose file
                items = content.toString().split("\n");

                // Build alert for file picking
                builder = new AlertDialog.Builder(activity).setCancelable(true);

                // Show list
                builder.setItems(items, new DirItemListener(this, items));

                // Show dialog
                try {

                    // DialogHolder keeps the shown dialog so onPause can dismiss it.
                    DialogHolder.dialog = builder.show();

                    // Size
                    Main.sizeDialog(DialogHolder.dialog, activity, false);

                } catch (Throwable err) {

                    // If showing fails the holder is cleared so no stale dialog is kept.
                    DialogHolder.dialog = null;

                }

                break;

            // Clear folders
            case 2:

                // Get content entries
                if (BookStore.list(2).size() != 0) {

                    // Set correct message
                    message.setText(R.string.s3077);

                    // Set listener
                    okayButton.setOnClickListener(new ClearOkayListener(this));

                    // Show dialog
                    try {

                        // Only shown when at least one saved folder exists.
                        DialogHolder.dialog = Main.showContentDialog(activity, layout);

                        // Size
                        Main.sizeDialog(DialogHolder.dialog, activity, true);

                    } catch (Throwable err) {

                        DialogHolder.dialog = null;

                    }

                }

                // With no saved folders nothing is shown.
                break;

            // Add folder
            case 3:

                // Allow dialog text
                EditText edit = (EditText) layout.findViewById(R.id.edit_text1);

                // Apply enter
                edit.setOnKeyListener(new EnterKeyListener());

                // Show text input
                edit.setVisibility(View.VISIBLE);

                // Set listener
                okayButton.setOnClickListener(new FolderCreateListener(this, edit));

                // Enable okay button on input
                edit.addTextChangedListener(new ButtonEnableWatcher(this, okayButton));

                // Clear input
                edit.setText("");

                // Set correct message
                message.setText(R.string.new15);

                // Show dialog
                try {

                    // The text field was cleared after ButtonEnableWatcher was attached, so the
                    // watcher has already seen the empty input before the dialog appears.
                    DialogHolder.dialog = Main.showContentDialog(activity, layout);

                    // Size
                    Main.sizeDialog(DialogHolder.dialog, activity, true);

                    // Show keyboard
                    Main.configureDialogInput(DialogHolder.dialog);

                } catch (Throwable err) {

                    DialogHolder.dialog = null;

                }

                break;

        }

    }

    @Override
    public int compare(Object object1, Object object2) {

        File file1 = (File) object1;
        File file2 = (File) object2;

        // Case-insensitive name order, so "Music" sorts before "movies2" and "Movies" and "movies"
        // compare equal.
        return file1.getName().compareToIgnoreCase(file2.getName());

    }

}
