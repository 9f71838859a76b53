/*
 * Collapsing any drawer group other than 4 clears showAllCategories and resets categoryIndex to
 * -1, meaning no tracked group is open; group 4 is outside this tracking.
 */
package honey.nivax.idm.one;

import android.widget.ExpandableListView;

final class GroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
    final Main activity;
    GroupCollapseListener(Main activity) {
        this.activity = activity;
    }

    @Override
    public final void onGroupCollapse(int i) {
        if (i != 4) {
            Main.showAllCategories = false;
            Main.categoryIndex = -1;
        }
    }
}
