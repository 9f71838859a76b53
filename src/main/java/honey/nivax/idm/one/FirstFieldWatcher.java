/*
 * Watches the first dialog field and enables the button only when both fields hold non-blank text
 * after trimming, e.g. "  " plus "x" leaves it disabled.
 */
package honey.nivax.idm.one;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

final class FirstFieldWatcher implements TextWatcher
{
	private final EditText editText1;
	private final Button button1;

	FirstFieldWatcher(final Button button, final EditText editText)
	{
		super();

		button1 = button;
		editText1 = editText;
	}

	@Override
	public final void afterTextChanged(Editable arg0)
	{
		Main.styleButtonEnabled(button1, arg0.toString().trim().length() != 0 && editText1.getText().toString().trim().length() != 0);
	}

	@Override
	public final void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
	{}

	@Override
	public final void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
	{}
}
