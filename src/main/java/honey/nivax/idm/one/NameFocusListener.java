/*
 * When the editor's name field gains focus and Util.extensionLength rates the name non-zero, the
 * base name is selected. Typing then replaces it but keeps the extension, and the soft keyboard is
 * shown.
 */
package honey.nivax.idm.one;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class NameFocusListener implements View.OnFocusChangeListener {

    final AEditor editor;

    NameFocusListener(AEditor editor0) {
        editor = editor0;
    }

    public final void onFocusChange(View view, boolean focused) {
        if (focused) {
            String fileName = AEditor.getName();
            // Only for names that Util.extensionLength rates non-zero.
            if (Util.extensionLength(fileName) != 0) {
                // For example, "photo.jpeg" has its last dot at 5, so "photo" is selected. Any
                // throw skips showing the keyboard too.
                try {
                    //select name part excluding extension.
                    AEditor.nameEdit.setSelection(0, fileName.lastIndexOf("."));
                    InputMethodManager manager = (InputMethodManager)Util.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.showSoftInput(AEditor.nameEdit, 0);
                } catch (Throwable err) {}
            }
        }
    }

}
