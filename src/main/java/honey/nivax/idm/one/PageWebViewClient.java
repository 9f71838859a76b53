/*
 * Keeps link navigation inside one WebView, and when a page finishes, drops that page's entry from
 * the shared selection.
 */
package honey.nivax.idm.one;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import honey.nivax.idm.one.download.ListEntry;

final class PageWebViewClient extends WebViewClient {
	private final WebView webView;
	private final ListEntry entry;

	PageWebViewClient(final WebView webView, final ListEntry entry) {
		super();
		this.webView = webView;
		this.entry = entry;
	}


	@Override
	public final boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
		// Loads into the WebView given at construction, not the parameter, and returns true so the
		// platform does not handle the URL itself.
		this.webView.loadUrl(url);

		return true;
	}


	@Override
	public final void onPageFinished(final WebView view, final String url) {
		// The selection display is refreshed only after the entry is removed.
		Web.selectedEntries.remove(entry);
		Web.refreshSelected();
	}
}
