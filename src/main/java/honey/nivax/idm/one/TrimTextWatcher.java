/*
 * Mirrors an AFine edit field into the static AFine.userName after every change, so other code can
 * read the text without the view. beforeTextChanged and onTextChanged are empty.
 */
package honey.nivax.idm.one;

import android.text.Editable;
import android.text.TextWatcher;

final class TrimTextWatcher implements TextWatcher {

    final AFine fine;

    TrimTextWatcher(AFine fine0) {
        fine = fine0;
    }

    /**
     * Keeps AFine.userName trimmed and current, so FineApplyListener copies the latest text.
     */
    public final void afterTextChanged(Editable edit) {
        AFine.userName = edit.toString().trim();
    }

    public final void beforeTextChanged(CharSequence seq, int start, int count, int after) {}

    public final void onTextChanged(CharSequence seq, int start, int before, int count) {}

}
