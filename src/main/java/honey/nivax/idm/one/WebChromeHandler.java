/*
 * Handles browser chrome events for one web view, acting on windows and progress only while that
 * view is the active Web.webView. It accepts unload prompts without asking, opens new windows by
 * swapping in a fresh web view, draws a thin progress bar into a shared bitmap, and stores
 * received icons on the matching tab, in the cache and as a file.
 */
package honey.nivax.idm.one;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.File;
import java.util.ArrayList;

import honey.nivax.idm.one.download.ListEntry;

final class WebChromeHandler extends WebChromeClient {
	private final WebView view;

	WebChromeHandler(final WebView view){
		this.view = view;
	}

	@Override
	public final boolean onJsBeforeUnload(final WebView view, final String url, final String message, final JsResult result){
		// Confirming skips the before-unload prompt, so the page leaves without asking the user.
		result.confirm();
		return true;
	}

	@Override
	public final boolean onCreateWindow(final WebView webview, final boolean isDialog, final boolean isUserGesture, final Message resultMsg){
		// The old view is removed and paused, and the new one is handed back through the transport
		// message so the page's new window loads into it.
		if (view == Web.webView){
			if (Web.webView != null){
				Web.webViewContainer.removeView(Web.webView);
				Web.webView.onPause();
			}
			Web.webViewContainer.addView(Web.webView = Web.createWebView());
			((WebView.WebViewTransport) resultMsg.obj).setWebView(Web.webView);
			resultMsg.sendToTarget();
			Util.showToast(Util.getString(R.string.s3641).toLowerCase());
		}
		return true;
	}

	@Override
	public final void onProgressChanged(final WebView view, final int newProgress){
		if (this.view == Web.webView){
			Web.loadProgress = newProgress;
			if (Web.progressImage != null){
				if (newProgress != 100){
					Web.progressCanvas.drawRect(0, 0, Pref.topWindowWidth - 1, 1, Web.bgPaint);
					// The bar is one pixel high: the full width is painted with the background,
					// then the filled part, e.g. width 1081 at progress 50 gives (1080 * 50) / 100
					// = 540.
					Web.progressCanvas.drawRect(0, 0, (Pref.topWindowWidth - 1) * newProgress / 100, 1, Web.accentPaint);
					Web.progressImage.setImageBitmap(Web.progressBitmap);
					Web.progressImage.setVisibility(View.VISIBLE);
				} else Web.progressImage.setVisibility(View.GONE);
				if (! Web.activity.isFinishing())
					try {
						Web.activity.invalidateOptionsMenu();
					} catch (final Throwable e) {}
			}
		}
	}

	@Override
	public final void onReceivedIcon(final WebView view, final Bitmap icon){
		for (final ListEntry entry : (ArrayList<ListEntry>) Web.tabs){
			if (entry.webView == view){
				entry.icon = icon;
				Web.notifyDrawerAdapter();
				final String key = Util.host(entry.url);
				// Only the first icon per host is cached, and the file is written only when it is
				// missing.
				if (Web.bitmapCache.get(key) == null){
					Web.bitmapCache.put(key, icon);
					final File iconFile = new File(Util.appContext.getCacheDir(), key);
					if (! iconFile.exists()){
						new IconSaveThread(this, iconFile, icon).start();
					}
				}
				break;
			}
		}
		super.onReceivedIcon(view, icon);
	}
}
