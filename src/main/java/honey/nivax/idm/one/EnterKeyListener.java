/*
 * Key listener that hides the soft keyboard when Enter is pressed down on the view and consumes
 * that event. Every other key or action returns false and passes on.
 */
package honey.nivax.idm.one;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class EnterKeyListener implements View.OnKeyListener {
    @Override
    public final boolean onKey(final View v, final int keyCode, final KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            ((InputMethodManager) Util.appContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(v.getWindowToken(), 0);
            return true;
        } else
            return false;
    }
}
