/*
 * OK handler of the rename dialog: schedules dismissal, writes the trimmed title and URL into
 * PromptDialogs.pendingItem, then saves the download queue. The edits are applied before the
 * dialog actually closes 50 ms later.
 */
package honey.nivax.idm.one;

import android.view.View;
import android.widget.EditText;

import honey.nivax.idm.one.download.DownloadQueue;

final class SaveNameClick implements View.OnClickListener
{
	private final EditText editText1;
	private final EditText editText0;

	SaveNameClick(final EditText editText0, final EditText editText1)
	{
		super();

		this.editText0 = editText0;
		this.editText1 = editText1;
	}

	@Override
	public final void onClick(View v)
	{
		PromptDialogs.scheduleDismiss();

		PromptDialogs.pendingItem.title = this.editText0.getText().toString().trim();
		PromptDialogs.pendingItem.url = this.editText1.getText().toString().trim();

		DownloadQueue.save();
	}
}
