/*
 * Scroll listener whose only effect is on Main.resumed: true when the list comes to rest, false
 * while it scrolls or flings. onScroll does nothing.
 */
package honey.nivax.idm.one;

import android.widget.AbsListView;

final class ScrollListener implements AbsListView.OnScrollListener {
    final ItemListFragment fragment;

    ScrollListener(final ItemListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScrollStateChanged(final AbsListView view, final int scrollState) {
        Main.resumed = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    }

    @Override
    public final void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
            final int totalItemCount) { }
}
