/*
 * Refills the name field's dropdown with DownloadStore suggestions, sets the field's text to its
 * current value and moves the cursor to the end. Because it changes views, it must run on the UI
 * thread.
 */
package honey.nivax.idm.one;

import android.widget.ArrayAdapter;

import honey.nivax.idm.one.download.DownloadStore;

final class SuggestionUpdater implements Runnable {
    
    final FileRenameThread owner;

    SuggestionUpdater(FileRenameThread owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        AEditor.nameEdit.setAdapter(new ArrayAdapter<String>(AEditor.currentActivity, android.R.layout.simple_dropdown_item_1line, DownloadStore.getSuggestions()));
        AEditor.nameEdit.setText(AEditor.nameEdit.getText());
        AEditor.nameEdit.setSelection(AEditor.nameEdit.length());
    }

}
