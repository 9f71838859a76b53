/*
 * Posted by the address watcher to probe a typed link: it shows the progress bar, hides the size
 * and name controls, builds a new DownloadItem in AEditor.runningItem from the URL, the typed or
 * URL-derived name and the cookie header, then hands it to a DownloadThread.
 */
package honey.nivax.idm.one;

import android.view.View;

import honey.nivax.idm.one.download.DownloadItem;
import honey.nivax.idm.one.download.DownloadThread;

final class LinkLoadRunnable implements Runnable
{
	private final String url;
	final EditorTextWatcher owner;

	LinkLoadRunnable(final EditorTextWatcher watcher, final String string)
	{
		super();

		owner = watcher;
		url = string;
	}

	// Starts a probe request to fetch the size and name of the link
	@Override
	public final void run()
	{
		// Does nothing if the editor's views are already gone.
		if (AEditor.progressBar == null || AEditor.sizeText == null || AEditor.listNameButton == null) return;

		AEditor.progressBar.setVisibility(View.VISIBLE);
		AEditor.sizeText.setVisibility(View.GONE);
		AEditor.listNameButton.setVisibility(View.GONE);

		AEditor.runningItem = new DownloadItem();
		AEditor.runningItem.url = url;
		AEditor.runningItem.fileName = AEditor.getName().length() == 0 ? Util.fileNameFromUrl(url) : AEditor.getName();
		AEditor.runningItem.cookieHeader = AEditor.cookieHeader.substring(0);
		AEditor.runningItem.synchronous = true;
		AEditor.runningItem.status = 5;

		new DownloadThread(AEditor.runningItem).start();

	}
}
