/*
 * Background poller for the Web screen. Each update on the UI thread ticks the adapter when no web
 * view exists or, while no adapter is set, clears the selection and takes the adapter of the
 * current slot.
 */
package honey.nivax.idm.one;

import android.os.AsyncTask;

final class LoadTask extends AsyncTask<Object, Void, Void>
{
	final Web web;

	LoadTask(final Web activity)
	{
		super();

		web = activity;
	}

	// Publishes progress every 200 ms while the web view is active
	private Void pollProgress()
	{
		Util.sleep(50);

		while (Web.active)
		{
			publishProgress();

			// Cancellation or interruption ends the loop early; otherwise it stops once Web.active
			// turns false.
			if (isCancelled()) break;

			try
			{
				Thread.sleep(200);
			}
			catch (InterruptedException e)
			{
				break;
			}
		}

		return null;
	}

	@Override
	protected final Void doInBackground(Object... params)
	{
		return pollProgress();
	}

	@Override
	protected final void onProgressUpdate(Void...values)
	{
		super.onProgressUpdate(values);

		if (Web.webAdapter != null)
		{
			if (Web.webView == null) Web.webAdapter.tick();
		}
		else if (Web.slots[Web.fullMode] != null)
		{
			Web.clearSelection();

			Web.webAdapter = Web.slots[Web.fullMode].adapter;
		}
	}
}
