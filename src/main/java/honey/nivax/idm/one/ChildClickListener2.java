/*
 * Switches the displayed WebView to the tab tapped in the drawer's first group. It detaches, stops
 * and pauses the current view, then attaches and resumes the tab's own view, or loads the tab's
 * URL when it has none. It then refreshes the drawer and closes it.
 */
package honey.nivax.idm.one;

import android.view.View;
import android.webkit.WebHistoryItem;
import android.widget.ExpandableListView;

import honey.nivax.idm.one.download.ListEntry;

final class ChildClickListener2 implements ExpandableListView.OnChildClickListener {
	final Web web;

	ChildClickListener2(final Web web) {
		this.web = web;
	}


	@Override
	public final boolean onChildClick(final ExpandableListView parent, final View v, final int groupPosition,
			final int childPosition, final long id) {
		// Only tab rows react, and only while tabs exist; clicks in other groups fall through.
		if ((groupPosition == 0) && (Web.tabs.size() != 0)) {
			if (Web.webView != null) {
				Web.webViewContainer.removeView(Web.webView);
				Web.webView.stopLoading();
				Web.webView.onPause();
			}

			final ListEntry frame = (ListEntry) Web.tabs.get(childPosition);
			Web.currentUrl = frame.url.substring(0);
			Web.webView = frame.webView;

			// A tab without a WebView but with a URL is loaded; with an empty URL only the view
			// state is refreshed.
			if (Web.webView != null) {
				Web.baseUrl = Web.currentUrl.substring(0);
				Web.webViewContainer.addView(Web.webView);
				Web.webView.requestFocus();
				Web.webView.onResume();
				Web.updateViewState();
				final WebHistoryItem item = Web.webView.copyBackForwardList().getCurrentItem();

				if (item != null) {
					Web.addressEdit.setText("");
					// The address text is cleared so the page title shows as its hint.
					Web.addressEdit.setHint(Web.pageTitle(item));
				}
			}
			else if (Web.currentUrl.length() != 0)
				Web.loadUrl(Web.currentUrl);
			else
				Web.updateViewState();

			Web.notifyDrawerAdapter();
			Web.closeDrawerSoon();
		}
		// Returns false so the list still performs its own child-click handling.
		return false;
	}
}
