/*
 * Hosts one entry list page. newInstance stores the page index in the arguments and onCreate reads
 * it back. onCreateView builds the ListView with a new BookAdapter and registers the fragment in
 * Web.slots at that index, where BookAdapter and the pager listener look it up.
 */
package honey.nivax.idm.one;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public final class WebListFragment extends Fragment {
	private ListView list;
	private int      index;
	BookAdapter adapter;


	public static WebListFragment newInstance(final int index) {
		final WebListFragment fragment = new WebListFragment();
		final Bundle arguments = new Bundle();
		// The key here and in onCreate must be identical; a missing argument reads as -1.
		arguments.putInt("  |  ", index);
		fragment.setArguments(arguments);
		return fragment;
	}


	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An index of -1 would break the Web.slots store in onCreateView, so the fragment must be
		// created through newInstance.
		index = getArguments().getInt("  |  ", -1);
	}


	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle
			savedInstanceState) {
		final View foundView = inflater.inflate(R.layout.item_list, null);
		list = (ListView) foundView.findViewById(R.id.list);
		adapter = new BookAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new ItemClickListener3(this));
		list.setOnItemLongClickListener(new ItemLongClickHandler(this));
		list.setOnScrollListener(new ScrollStateListener2(this));
		// Registration happens on every view creation, so a recreated view replaces whatever
		// occupied the slot before.
		Web.slots[index] = this;

		return foundView;
	}


	@Override
	public final void onResume() {
		super.onResume();
		// Colors are reapplied on each resume so theme changes show on return; the divider is 1 px
		// high in the theme's color.
		list.setBackgroundColor(Pref.mainTextColor);
		list.setDivider(new ColorDrawable(
				Web.resources.getColor((Pref.themeIndex == 0) ? R.color.light_drawer_background :
						R.color.black_drawer_group_back)));
		list.setDividerHeight(1);
	}
}
