/*
 * Receives download requests from a WebView and does nothing with them, so this listener starts no
 * download.
 */
package honey.nivax.idm.one;

import android.webkit.DownloadListener;

final class IgnoringDownloadListener implements DownloadListener {
	@Override
	public final void onDownloadStart(final String url, final String userAgent, final String contentDisposition,
			final String mimetype, final long contentLength) {
	}
}
