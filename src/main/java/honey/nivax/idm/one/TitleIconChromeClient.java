/*
 * Copies a page's title and icon into its ListEntry. The icon is also cached per host, both in
 * memory and in the app cache directory.
 */
package honey.nivax.idm.one;

import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import honey.nivax.idm.one.download.ListEntry;

import java.io.File;

final class TitleIconChromeClient extends WebChromeClient {
	private final ListEntry entry;

	TitleIconChromeClient(final ListEntry entry) {
		super();
		this.entry = entry;
	}


	@Override
	public final void onReceivedTitle(final WebView view, final String title) {
		// Empty titles are skipped, so the entry keeps its previous title.
		if (title.length() != 0)
			entry.title = title;

		super.onReceivedTitle(view, title);
	}


	@Override
	@SuppressWarnings("deprecation")
	public final void onReceivedIcon(final WebView view, final Bitmap icon) {
		// The entry always takes the new icon, but the shared caches are filled only once per
		// host.
		entry.icon = icon;
		final String name = Util.host(entry.url);

		// Example: two pages on the same host both set their own entry icon, but only the first
		// one fills the cache and starts a save thread.
		if (Web.bitmapCache.get(name) == null) {
			Web.bitmapCache.put(name, icon);
			final File file = new File(Util.appContext.getCacheDir(), name);

			// Removes any older file for the host before the background write.
			if (file.exists())
				file.delete();

			new IconSaveThread2(this, file, icon).start();
		}

		super.onReceivedIcon(view, icon);
	}
}
