/*
 * Watches page events for one web view and acts only while it is the active Web.webView. Loads of
 * .mp4 resources can hand the video to AEditor, link clicks go through Web.loadUrl, page starts
 * add a tab for an unknown view, and page finishes update that tab and the address hint. HTTP auth
 * replays stored credentials before prompting, with Web.pendingUrl and Web.authAttempts as the
 * state shared across calls.
 */
package honey.nivax.idm.one;

import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;

import honey.nivax.idm.one.download.CredentialStore;
import honey.nivax.idm.one.download.DownloadEntry;
import honey.nivax.idm.one.download.DownloadStore;
import honey.nivax.idm.one.download.ListEntry;

final class WebPageClient extends WebViewClient {
	private final WebView view;

	WebPageClient(final WebView view){
		this.view = view;
	}

	@Override
	public final void onLoadResource(final WebView view, final String url){
		if (this.view == Web.webView){
			// A video is offered only when Pref.browserFind is on, no download has this URL,
			// Util.fileExists is false for the page host, and no offer for this page is pending;
			// pendingUrl then blocks repeats until ResetFlagThread clears it 3 seconds later.
			if (Pref.browserFind && Util.getUrlPath(url).endsWith(".mp4")
						&& DownloadStore.findByUrl(url) == null
						&& ! Util.fileExists(Util.host(Web.currentUrl))
						&& (Web.pendingUrl == null || (Web.pendingUrl != null && ! Web.pendingUrl.startsWith(Web.currentUrl)))){
				final Intent i = new Intent(Util.appContext, AEditor.class);
				i.putExtra(Intent.EXTRA_TEXT, url);
				i.putExtra("BackUP", Web.currentUrl);
				i.putExtra("Cookies", CookieManager.getInstance().getCookie(Web.currentUrl));
				final WebHistoryItem item = this.view.copyBackForwardList().getCurrentItem();
				if (item != null){
					final String s = item.getTitle();
					if (s != null && s.length() != 0)
						i.putExtra("com.android.extra.filename", s + ".mp4");
				}
				Util.startActivity(i);
				Web.pendingUrl = Web.currentUrl;
				new ResetFlagThread(this).start();
			}
			super.onLoadResource(view, url);
		}
	}

	@Override
	public final boolean shouldOverrideUrlLoading(final WebView view, final String url){
		if (this.view == Web.webView)
			Web.loadUrl(url);
		// Always returning true keeps the web view from loading the URL itself; for any view other
		// than the active one the link is dropped.
		return true;
	}

	@Override
	public final void onPageStarted(final WebView view, final String url, final Bitmap favicon){
		if (this.view == Web.webView){
			ListEntry entry = null;
			for (final ListEntry item : (ArrayList<ListEntry>) Web.tabs){
				if (item.webView != null && item.webView == this.view){
					entry = item;
					break;
				}
			}
			if (entry == null){
				Web.addressEdit.setText("");
				Web.addressEdit.setHint(Util.host(Web.currentUrl));
				entry = new ListEntry().with(Web.currentUrl, Util.host(Web.currentUrl));
				entry.webView = Web.webView;
				entry.icon = favicon;
				// New tabs go in at index 1 so index 0 keeps its place; a list of 17 first loses
				// index 16, so it is back at 17 after the insert.
				if (Web.tabs.size() > 16)
					Web.tabs.remove(16);
				Web.tabs.add(Web.tabs.size() > 0 ? 1 : 0, entry);
				Web.notifyDrawerAdapter();
			}
		}
	}

	@Override
	public final void onPageFinished(final WebView view, final String url){
		if (this.view == Web.webView){
			final WebHistoryItem item = this.view == null ? null : this.view.copyBackForwardList().getCurrentItem();
			if (item != null){
				if (Pref.browserHistory)
					Web.addTabToHistory();
				Web.addressEdit.setText("");
				Web.addressEdit.setHint(Web.pageTitle(item));
				ListEntry entry = null;
				for (final ListEntry tab : (ArrayList<ListEntry>) Web.tabs){
					if (tab.webView != null && tab.webView == this.view){
						entry = tab;
						break;
					}
				}
				if (entry != null){
					entry.title = Web.pageTitle(item);
					entry.url = item.getUrl();
					Web.notifyDrawerAdapter();
				}
			} else {
				Web.addressEdit.setText("");
				Web.addressEdit.setHint(Util.host(Web.currentUrl));
			}
			// Each finished page resets the counter, so the next page starts its own count of
			// stored-credential attempts.
			Web.authAttempts = 0;
		}
	}

	@Override
	public final void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, final String host, final String realm){
		if (this.view == Web.webView){
			final DownloadEntry entry = CredentialStore.find(host, 1);
			// Stored credentials are sent at most 4 times (authAttempts 0 to 3) before the user is
			// prompted.
			if (entry != null && Web.authAttempts < 4){
				handler.proceed(entry.user, entry.password);
				Web.authAttempts++;
			} else {
				// Resetting here lets a later challenge try the stored credentials again.
				Web.authAttempts = 0;
				PromptDialogs.showDialog(1, handler, host);
			}
		}
	}
}
