/*
 * Enables the button only while the watched text, trimmed, is non-empty, so whitespace-only input
 * leaves it disabled. Main.styleButtonEnabled applies the state after every edit, and the other
 * two TextWatcher hooks do nothing.
 */
package honey.nivax.idm.one;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

final class ButtonEnableWatcher implements TextWatcher {

    final APath path;
    private final Button button;

    ButtonEnableWatcher(APath path0, Button button0) {
        path = path0;
        button = button0;
    }

    public final void afterTextChanged(Editable edit) {
        Main.styleButtonEnabled(button, (edit.toString().trim().length() != 0));
    }

    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

}
