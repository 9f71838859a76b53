/*
 * Copies the address and name into AEditor statics and stops the probe; a paused item reopens in
 * the web screen with ModeE 2 and the editor closes, otherwise the editor closes 50 ms later only
 * if saveItem succeeds.
 */
package honey.nivax.idm.one;

import android.content.Intent;
import android.view.View;

final class OpenClickListener implements View.OnClickListener
{
	final AEditor editor;

	OpenClickListener(final AEditor activity)
	{
		super();

		editor = activity;
	}

	@Override
	public final void onClick(View v)
	{
		AEditor.url = AEditor.getAddress();
		AEditor.fileName = AEditor.getName();

		AEditor.clearRunningItem();

		if (AEditor.paused)
		{
			Util.startActivity(new Intent(Util.appContext, Web.class).putExtra(Intent.EXTRA_TEXT, AEditor.url).putExtra("ModeE", 2));

			AEditor.paused = false;

			editor.finish();
		}
		else if (AEditor.saveItem(editor, true)) v.postDelayed(new OpenRunnable(this), 50);
	}
}
