package honey.nivax.idm.one;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import honey.nivax.idm.one.download.CredentialStore;
import honey.nivax.idm.one.download.DownloadItem;
import honey.nivax.idm.one.download.DownloadStore;

import java.io.File;

/**
 * Watches the editor's name field. For a new download, the repeat bars show when the name is
 * already in the list or its file already exists, as checked when the editor opens.
 */
final class NameWatcher implements TextWatcher {

    final AEditor editor;

    NameWatcher(AEditor editor) {
        this.editor = editor;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        final String name = AEditor.getName();
        AEditor.refreshButtons();
        if (AEditor.currentItem == null && name.length() != 0) {
            AEditor.pendingItem = DownloadStore.find(name);
            AEditor.outputFile = new File(CredentialStore.getSavePath(new DownloadItem().setUrlAndName(AEditor.getAddress(), name)), name);
            AEditor.loadRepeatLayout.setVisibility(AEditor.pendingItem != null ? View.VISIBLE : View.GONE);
            AEditor.fileRepeatLayout.setVisibility(AEditor.outputFile.isFile() && AEditor.outputFile.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {}
}
