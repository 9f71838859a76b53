/*
 * Handles a pick from a folder-list dialog, closing the dialog first. The entry matching string
 * act24 (ignoring case) opens APath folder dialog mode 2. Any other entry becomes the current
 * folder, which is created on disk and the list refreshed.
 */
package honey.nivax.idm.one;

import android.content.DialogInterface;

import java.io.File;

final class DirItemListener implements DialogInterface.OnClickListener {

    final APath path;
    private final String[] items;

    DirItemListener(APath path0, String[] items0) {
        path = path0;
        items = items0;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        DialogHolder.dismiss();
        if (items[which].compareToIgnoreCase(Util.getString(R.string.act24)) == 0) {
            path.showFolderDialog(2);
        } else {
            //open the chosen folder.
            path.displayPath = path.makeFullPath(items[which]);
            // The flag passed to makePath is true only when catsFlag has length 4; an empty flag
            // or any other length gives false.
            APath.currentDir = Util.makePath((path.catsFlag.length() == 0) ? false : (path.catsFlag.length() == 4), path.displayPath);
            new File(APath.currentDir).mkdirs();
            path.refreshList();
        }
    }

}
