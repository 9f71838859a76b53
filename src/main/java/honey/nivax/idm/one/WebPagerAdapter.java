/*
 * Pager adapter with two tabs, each a WebListFragment for its position. A title is one of two
 * strings plus, when non-zero, the number of entries BookStore lists for that position in
 * parentheses, e.g. "Title (3)".
 */
package honey.nivax.idm.one;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import honey.nivax.idm.one.download.BookStore;

final class WebPagerAdapter extends FragmentPagerAdapter
{
	final Web web;
	/**
	 * Count from the most recent title request.
	 */
	int tabSize;

	public WebPagerAdapter(final Web activity, final FragmentManager fm)
	{
		super(fm);

		web = activity;
	}

	@Override
	public final Fragment getItem(int position)
	{
		return WebListFragment.newInstance(position);
	}

	@Override
	public final int getCount()
	{
		return 2;
	}

	@Override
	public final CharSequence getPageTitle(int position)
	{
		tabSize = BookStore.list(position).size();

		return new StringBuilder(Util.getString(position == 0 ? R.string.s3071 : R.string.s3072)).append(tabSize != 0 ? " (" + tabSize + ")" : "").toString();
	}
}
