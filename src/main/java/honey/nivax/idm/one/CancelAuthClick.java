/*
 * Cancel button of the HTTP auth dialog: schedules the dialog's dismissal and stops the web view
 * loading.
 */
package honey.nivax.idm.one;

import android.view.View;

final class CancelAuthClick implements View.OnClickListener
{
	@Override
	public final void onClick(View arg0)
	{
		PromptDialogs.scheduleDismiss();

		if (Web.webView != null) Web.webView.stopLoading();
	}
}
