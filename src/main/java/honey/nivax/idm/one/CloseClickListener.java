package honey.nivax.idm.one;

import android.view.View;

final class CloseClickListener implements View.OnClickListener
{
	final AEditor editor;

	CloseClickListener(final AEditor activity)
	{
		super();

		editor = activity;
	}

	@Override
	public final void onClick(View v)
	{
		// Stops the link probe but starts nothing, then closes 50 ms later.
		AEditor.clearRunningItem();

		v.postDelayed(new CloseRunnable(this), 50);
	}
}
