/*
 * Background thread that waits two seconds, then passes the given list to DownloadStore.remove and
 * DownloadCleaner.clean, starts every item in it, and finally either opens the main screen or
 * shows a toast, as openMain says.
 */
package honey.nivax.idm.one;

import android.content.Intent;

import honey.nivax.idm.one.download.DownloadCleaner;
import honey.nivax.idm.one.download.DownloadItem;
import honey.nivax.idm.one.download.DownloadStore;

import java.util.ArrayList;

final class BatchStartThread extends Thread
{
	private final boolean openMain;
	private final ArrayList list;
	final AEditor editor;

	BatchStartThread(final AEditor activity, final ArrayList list, final boolean openMain)
	{
		super();

		this.editor = activity;
		this.list = list;
		this.openMain = openMain;
	}

	@Override
	public final void run()
	{
		Util.sleep(2000);

		DownloadStore.remove(list);
		DownloadCleaner.clean(list);

		// The raw list is cast to DownloadItem, so any other element type throws
		// ClassCastException here.
		for (final DownloadItem item : (ArrayList<DownloadItem>) list) item.start();

		if (openMain) Util.startActivity(new Intent(Util.appContext, Main.class)); else Util.showToast(R.string.new09);
	}
}
