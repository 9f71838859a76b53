/*
 * Keeps at most one tracked drawer group open: expanding any group except 4 collapses the
 * previously recorded group, records the new index, and sets showAllCategories only when the new
 * group is 0.
 */
package honey.nivax.idm.one;

import android.widget.ExpandableListView;

final class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {
    final Main activity;
    GroupExpandListener(Main activity) {
        this.activity = activity;
    }

    @Override
    public final void onGroupExpand(int i) {
        if (i != 4) {
            if (Main.categoryIndex != -1 && Main.categoryIndex != i) {
                activity.drawerList.collapseGroup(Main.categoryIndex);
            }
            Main.showAllCategories = i == 0;
            Main.categoryIndex = i;
        }
    }
}
