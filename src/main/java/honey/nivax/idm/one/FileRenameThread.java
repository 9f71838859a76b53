/*
 * Renames a download's file on disk in a background thread and updates the item's path to match.
 * The old and new files are looked up in the directory of the current path. When done, it posts a
 * SuggestionUpdater through the editor's name field after 100 ms.
 */
package honey.nivax.idm.one;

import honey.nivax.idm.one.download.DownloadItem;

import java.io.File;

final class FileRenameThread extends Thread {
    final AEditor editor;
    private final DownloadItem entry;
    private final String oldName;
    private final String newName;
    FileRenameThread(AEditor editor, DownloadItem entry, String oldName, String newName) {
        this.editor = editor;
        this.entry = entry;
        this.oldName = oldName;
        this.newName = newName;
    }

    @Override
    public final void run() {
        // An empty path means there is no file to rename, so the code goes straight to posting the
        // update.
        if (entry.path.length() != 0) {
            // The directory is the path up to its last slash, e.g. "/sdcard/dl/a.zip" gives
            // "/sdcard/dl".
            String filePath = entry.path.substring(0, entry.path.lastIndexOf("/"));
            String oldFilePath = filePath + "/" + oldName;
            String newFilePath = filePath + "/" + newName;
            File oldFile = new File(oldFilePath);
            File newFile = new File(newFilePath);
            // A zero-length file, which also covers a missing one since File.length returns 0 for
            // it, is not renamed; the path just points at the old name.
            if (oldFile.length() == 0) {
                entry.path = oldFilePath.substring(0);
            } else if (oldFile.renameTo(newFile)) {
                // For status 2, registerItem runs first with the old path and false, then with the
                // new path and true, and the path is swapped between the calls so each call sees
                // the matching one.
                if (entry.status == 2) {
                    entry.path = oldFilePath.substring(0);
                    Util.registerItem(entry, false);
                    entry.path = newFilePath.substring(0);
                    Util.registerItem(entry, true);
                } else {
                    entry.path = newFilePath.substring(0);
                }
            } else {
                // Renaming failed: keep the old path and name
                entry.path = oldFilePath.substring(0);
                // On a failed rename the item's name is also set back to oldName, so name and path
                // stay consistent.
                entry.setUrlAndName(entry.url, oldName);
            }
        }
        // View.postDelayed runs the update on the UI thread rather than on this worker thread.
        AEditor.nameEdit.postDelayed(new SuggestionUpdater(this), 100L);
    }
}
