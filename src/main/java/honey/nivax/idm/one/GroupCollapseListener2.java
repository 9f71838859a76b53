/*
 * Once a group collapses, records in Web.expandedGroup that no drawer group is expanded (-1).
 */
package honey.nivax.idm.one;

import android.widget.ExpandableListView;

final class GroupCollapseListener2 implements ExpandableListView.OnGroupCollapseListener {
	final Web web;

	GroupCollapseListener2(final Web web) {
		this.web = web;
	}


	@Override
	public final void onGroupCollapse(final int groupPosition) {
		Web.expandedGroup = -1;
	}
}
