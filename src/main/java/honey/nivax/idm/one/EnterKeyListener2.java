/*
 * Sends the address field's trimmed text to Web.navigate when Enter is pressed.
 */
package honey.nivax.idm.one;

import android.view.KeyEvent;
import android.view.View;

final class EnterKeyListener2 implements View.OnKeyListener {
	final Web web;

	EnterKeyListener2(final Web web) {
		this.web = web;
	}


	@Override
	public final boolean onKey(final View v, final int keyCode, final KeyEvent event) {
		// Only the key-down of Enter is consumed; its key-up and all other keys return false to
		// the view.
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
			Web.navigate(Web.addressEdit.getText().toString().trim());

			return true;
		}
		else
			return false;
	}
}
