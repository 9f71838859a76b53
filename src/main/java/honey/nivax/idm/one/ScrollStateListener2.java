/*
 * Sets Web.resumed to true only while the web list is idle and to false while it is dragged or
 * flung; scroll positions are ignored.
 */
package honey.nivax.idm.one;

import android.widget.AbsListView;

final class ScrollStateListener2 implements AbsListView.OnScrollListener
{
	final WebListFragment owner;

	ScrollStateListener2(final WebListFragment fragment)
	{
		super();

		owner = fragment;
	}

	@Override
	public final void onScroll(AbsListView arg0, int arg1, int arg2, int arg3)
	{}

	@Override
	public final void onScrollStateChanged(AbsListView arg0, int scrollState)
	{
		Web.resumed = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	}
}
