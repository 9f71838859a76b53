/*
 * Counterpart watcher for the second dialog field: the OK button is enabled only when this field
 * and the first both hold non-whitespace text after trimming, e.g. "user" plus "" keeps it off.
 */
package honey.nivax.idm.one;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

final class SecondFieldWatcher implements TextWatcher
{
	private final EditText editText0;
	private final Button button1;

	SecondFieldWatcher(final Button button, final EditText editText)
	{
		super();

		button1 = button;
		editText0 = editText;
	}

	@Override
	public final void afterTextChanged(Editable arg0)
	{
		Main.styleButtonEnabled(button1, arg0.toString().trim().length() != 0 && editText0.getText().toString().trim().length() != 0);
	}

	@Override
	public final void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
	{}

	@Override
	public final void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
	{}
}
