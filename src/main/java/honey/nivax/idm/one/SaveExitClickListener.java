package honey.nivax.idm.one;

import android.view.View;

final class SaveExitClickListener implements View.OnClickListener
{
	final AEditor editor;

	SaveExitClickListener(final AEditor activity)
	{
		super();

		editor = activity;
	}

	@Override
	public final void onClick(View v)
	{
		// Copies the fields into statics and stops the link probe before starting; the editor closes
		// 50 ms later only if the start succeeds.
		AEditor.url = AEditor.getAddress();
		AEditor.fileName = AEditor.getName();

		AEditor.clearRunningItem();

		if (AEditor.saveItem(editor, false)) v.postDelayed(new SaveExitRunnable(this), 50);
	}
}
