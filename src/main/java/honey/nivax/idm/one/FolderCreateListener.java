/*
 * A click appends a slash and the trimmed typed name to APath.currentDir, closes the dialog 50 ms
 * later and calls onResume. An empty name leaves a trailing slash, and no folder is created here.
 */
package honey.nivax.idm.one;

import android.view.View;
import android.widget.EditText;

final class FolderCreateListener implements View.OnClickListener {

    final APath path;
    private final EditText text;

    FolderCreateListener(APath path0, EditText text0) {
        path = path0;
        text = text0;
    }

    public final void onClick(View view) {
        //append the typed folder name to the current path.
        APath.currentDir = new StringBuilder().append(APath.currentDir).append("/").append(text.getText().toString().trim()).toString();
        DialogHolder.dismissDelayed();
        path.onResume();
    }

}
