/*
 * Keeps Web.resumed true only while the list is idle, so BookAdapter.tick holds back its refreshes
 * during a touch scroll or fling; onScroll is left empty.
 */
package honey.nivax.idm.one;

import android.widget.AbsListView;

final class ListScrollListener implements AbsListView.OnScrollListener {
	final Web web;

	ListScrollListener(final Web web) {
		this.web = web;
	}


	@Override
	public final void onScrollStateChanged(final AbsListView view, final int scrollState) {
		Web.resumed = (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}


	@Override
	public final void onScroll(final AbsListView absListView, final int first, final int visible, final int count) {}
}
