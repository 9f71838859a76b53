/*
 * Keeps at most one drawer group open by collapsing the previously expanded group when a different
 * one expands.
 */
package honey.nivax.idm.one;

import android.widget.ExpandableListView;

final class GroupExpandListener2 implements ExpandableListView.OnGroupExpandListener {
	final Web web;

	GroupExpandListener2(final Web web) {
		this.web = web;
	}


	@Override
	public final void onGroupExpand(final int groupPosition) {
		if ((Web.expandedGroup != -1) && (Web.expandedGroup != groupPosition))
			web.drawerList.collapseGroup(Web.expandedGroup);

		// Assigned after collapseGroup so that any reset to -1 from a collapse callback is
		// overwritten. Example: with group 0 open, expanding group 1 leaves the field at 1.
		Web.expandedGroup = groupPosition;
	}
}
