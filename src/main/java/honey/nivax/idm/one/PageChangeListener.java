/*
 * Tracks the ViewPager. Selecting a page that has a slot makes it the current mode, clears the
 * selection, switches itemListAdapter to that slot's adapter and rebuilds the options menu. The
 * scroll state sets resumed to true only while the pager is idle.
 */
package honey.nivax.idm.one;

import android.support.v4.view.ViewPager;

final class PageChangeListener implements ViewPager.OnPageChangeListener {
    final Main activity;
    PageChangeListener(Main activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        // Pages without a slot are ignored, so the previous mode and adapter stay in place.
        if (Main.selectionSlots[position] != null) {
            Main.fullMode = position;
            Main.clearSelection();
            Main.itemListAdapter = Main.selectionSlots[Main.fullMode].adapter;
            try {
                // Failures while rebuilding the options menu are ignored so the page switch still
                // completes.
                activity.invalidateOptionsMenu();
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        Main.resumed = state == ViewPager.SCROLL_STATE_IDLE;
    }
}
