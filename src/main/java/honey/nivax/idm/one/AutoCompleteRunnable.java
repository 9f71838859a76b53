/*
 * Refreshes the name field of AEditor: after AEditor.postUiUpdate it gives nameEdit a one-line
 * dropdown adapter filled from DownloadStore suggestions, then writes the current file name into
 * it.
 */
package honey.nivax.idm.one;

import android.widget.ArrayAdapter;

import honey.nivax.idm.one.download.DownloadStore;

final class AutoCompleteRunnable implements Runnable {
    final AEditor editor;

    AutoCompleteRunnable(final AEditor editor) {
        this.editor = editor;
    }

    @Override
    public final void run() {
        AEditor.postUiUpdate();
        AEditor.nameEdit.setAdapter(
                new ArrayAdapter<String>(AEditor.currentActivity, android.R.layout.simple_dropdown_item_1line,
                        DownloadStore.getSuggestions()));
        AEditor.nameEdit.setText(AEditor.fileName.substring(0));
        // Puts the cursor after the last character so further typing appends to the file name.
        AEditor.nameEdit.setSelection(AEditor.nameEdit.length());
    }
}
