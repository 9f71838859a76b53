/*
 * Sets Main.resumed to true only while the list is idle and to false during touch scroll or fling,
 * the same flag PageChangeListener drives for the pager; onScroll does nothing.
 */
package honey.nivax.idm.one;

import android.widget.AbsListView;

final class ScrollStateListener implements AbsListView.OnScrollListener {
    final Main activity;
    ScrollStateListener(Main activity) {
        this.activity = activity;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        Main.resumed = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
