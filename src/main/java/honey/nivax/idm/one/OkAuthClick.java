/*
 * OK handler of the HTTP auth dialog: schedules dismissal, trims both fields into user and
 * password, stores them for the host through CredentialStore, then passes them to the auth handler
 * so the request goes on.
 */
package honey.nivax.idm.one;

import android.view.View;
import android.webkit.HttpAuthHandler;
import android.widget.EditText;

import honey.nivax.idm.one.download.CredentialStore;

final class OkAuthClick implements View.OnClickListener
{
	private final EditText editText1;
	private final HttpAuthHandler httpAuthHandler;
	private final String host;
	private final EditText editText0;
	OkAuthClick(final EditText editText0, final EditText editText1, final String host, final HttpAuthHandler httpAuthHandler)
	{
		super();

		this.editText0 = editText0;
		this.editText1 = editText1;
		this.host = host;
		this.httpAuthHandler = httpAuthHandler;
	}

	@Override
	public final void onClick(View arg0)
	{
		PromptDialogs.scheduleDismiss();

		final String user = this.editText0.getText().toString().trim();
		final String password = this.editText1.getText().toString().trim();

		CredentialStore.saveCredentials(host, user, password);

		this.httpAuthHandler.proceed(user, password);
	}
}
