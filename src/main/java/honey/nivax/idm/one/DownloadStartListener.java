/*
 * Hands a download started in the active web view to the AEditor screen, passing the URL, edit
 * mode, base URL and the current page's cookies.
 */
package honey.nivax.idm.one;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;

final class DownloadStartListener implements DownloadListener {
	private final WebView view;

	DownloadStartListener(final WebView view){
		this.view = view;
	}

	@Override
	public final void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength){
		if (view == Web.webView){
			final Intent i = new Intent(Util.appContext, AEditor.class);
			i.putExtra(Intent.EXTRA_TEXT, url);
			i.putExtra("ModeE", Web.editMode);
			i.putExtra("BackUP", Web.baseUrl);
			i.putExtra("Cookies", CookieManager.getInstance().getCookie(Web.currentUrl));
			Util.startActivity(i);
			// Outside web mode 1 the screen then steps back: with fewer than 3 tabs (say 2) the
			// activity finishes, otherwise (say 3) only the current tab closes.
			if (Web.webMode != 1){
				if (Web.tabs.size() < 3 && ! Web.activity.isFinishing())
					Web.activity.finish();
				else Web.closeTab();
			}
		}
	}
}
