/*
 * Handles clicks on children of drawer group 0 only: child 0 selects type 7 and child n selects
 * type n−1 (child 3 selects type 2), then adapters refresh and the drawer closes after 50 ms.
 * Returning false leaves the click unconsumed.
 */
package honey.nivax.idm.one;

import android.view.View;
import android.widget.ExpandableListView;

final class ChildClickListener implements ExpandableListView.OnChildClickListener {
    final Main activity;
    ChildClickListener(Main activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        if (groupPosition == 0) {
            Main.setTitleForType(childPosition == 0 ? 7 : childPosition - 1);
            Main.notifyAllAdapters();
            Main.closeDrawerDelayed(50);
        }
        return false;
    }
}
