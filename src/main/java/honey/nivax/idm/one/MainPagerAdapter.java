/*
 * Two-page adapter for the main pager. Each page is an ItemListFragment built with its position.
 * Each title is string s3021 or s3022, followed by the count of DownloadStore entries for that
 * page under Main.typeFilter.
 */
package honey.nivax.idm.one;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import honey.nivax.idm.one.download.DownloadStore;

final class MainPagerAdapter extends FragmentPagerAdapter {
    final Main activity;

    public MainPagerAdapter(final Main activity, final FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    int titleCount;

    @Override
    public final Fragment getItem(final int position) {
        return ItemListFragment.newInstance(position);
    }

    @Override
    public final int getCount() {
        return 2;
    }

    @Override
    public final CharSequence getPageTitle(final int position) {
        // The count is recomputed on every title request; 3 entries give "title (3)", and 0 gives
        // the bare title.
        titleCount = DownloadStore.getList(position, Main.typeFilter).size();
        return String.valueOf(Util.getString(position == 0 ? R.string.s3021 : R.string.s3022))
                + (titleCount != 0 ? (" (" + titleCount + ")") : "");
    }
}
