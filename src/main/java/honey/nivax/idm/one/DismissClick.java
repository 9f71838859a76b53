/*
 * Cancel handler of the rename dialog; only schedules the dialog's dismissal.
 */
package honey.nivax.idm.one;

import android.view.View;

final class DismissClick implements View.OnClickListener
{
	@Override
	public final void onClick(View v)
	{
		PromptDialogs.scheduleDismiss();
	}
}
