/*
 * Forwards every focus change of the view it is attached to to Web.setAddressFocus.
 */
package honey.nivax.idm.one;

import android.view.View;

final class FocusChangeListener implements View.OnFocusChangeListener {
	final Web web;

	FocusChangeListener(final Web web) {
		this.web = web;
	}


	@Override
	public final void onFocusChange(final View view, final boolean hasFocus) {
		Web.setAddressFocus(hasFocus);
	}
}
