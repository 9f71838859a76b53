/*
 * Supplies the rows of one of two entry lists from BookStore.list and lets a tap on a row toggle
 * that entry in the shared Web.selectedEntries collection. Which list it shows depends on whether
 * this adapter is the one registered in Web.slots[0]. tick() limits refreshes: it reloads both
 * slot adapters and the pager only when Web.resumed is true or after enough skipped calls. getView
 * binds each ListEntry into a recycled row and tags the row with its entry, so onClick can find
 * that entry without a position.
 */
package honey.nivax.idm.one;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import honey.nivax.idm.one.download.BookStore;
import honey.nivax.idm.one.download.ListEntry;

import java.util.ArrayList;

final class BookAdapter extends BaseAdapter implements View.OnClickListener {
	private LayoutInflater inflater;
	/**
	 * Counts calls since the last refresh; each refresh resets it to 0.
	 */
	public  int            tickCount = 0;
	private ArrayList      items     = new ArrayList();
	/**
	 * The entry bound by the latest getView call; it is only read within that call.
	 */
	private ListEntry      current;

	public final void tick() {
		// Example: with Web.resumed false, calls 1 to 41 only count up, and the 42nd sees
		// tickCount 41 > 40 and forces a refresh. Setting resumed to true here makes every later
		// call refresh until a listener sets it false again.
		if (Web.resumed || (tickCount > 40)) {
			Web.resumed = true;
			tickCount = 0;
			Web.slots[0].adapter.notifyDataSetChanged();
			Web.slots[1].adapter.notifyDataSetChanged();

			if (Web.pagerAdapter != null)
				Web.pagerAdapter.notifyDataSetChanged();

		}
		else
			tickCount++;
	}


	@Override
	public final void notifyDataSetChanged() {
		// Reloads on every notify. The adapter registered as Web.slots[0] gets list 0 and any
		// other adapter gets list 1, so slot 0 must already be set.
		items = BookStore.list((this != Web.slots[0].adapter) ? 1 : 0);
		super.notifyDataSetChanged();
	}


	@Override
	public final View getView(final int pos, View view, final ViewGroup parent) {
		if (inflater == null)
			inflater = Web.activity.getLayoutInflater();

		try {
			current = (ListEntry) items.get(pos);
			ViewHolder holder = null;

			if (view != null)
				holder = (ViewHolder) view.getTag();

			// A recycled view with no ViewHolder tag, such as the empty fallback row, is dropped
			// and rebuilt.
			if (holder == null)
				view = null;

			if (view == null) {
				view = inflater.inflate(R.layout.item_book, null);
				holder = new ViewHolder();
				holder.iconView = (ImageView) view.findViewById(R.id.book_icon);
				holder.linkView = (TextView) view.findViewById(R.id.book_link);
				holder.nameView = (TextView) view.findViewById(R.id.book_name);
				holder.linkView.setTextColor(Pref.nameTextColor);
				holder.nameView.setTextColor(Pref.nameTextColor);
				holder.rowLayout = (RelativeLayout) view.findViewById(R.id.relativeView01);
				view.setTag(holder);
				holder.rowLayout.setOnClickListener(this);
			}

			// Stores the entry on the row so onClick can read it back.
			holder.rowLayout.setTag(R.id.check_back1, current);
			// The row's activated state mirrors whether its entry is currently selected.
			view.setActivated(Web.selectedEntries.contains(current));
			Web.setTextIfChanged(holder.nameView, current.title);
			Web.setTextIfChanged(holder.linkView, current.url);
			Web.showIcon(holder.iconView, current);
		}
		catch (final Throwable ignore) {
			// Any failure, including pos outside items, yields the empty row layout instead.
			view = inflater.inflate(R.layout.item_empty, null);
		}

		return view;
	}


	@Override
	public final void onClick(final View view) {
		final ListEntry current = (ListEntry) view.getTag(R.id.check_back1);

		// The first addition starts selection mode, and removing the last entry ends it.
		if (!Web.selectedEntries.contains(current)) {
			if (Web.selectedEntries.size() == 0)
				Web.startSelectionMode();

			Web.selectedEntries.add(current);
		}
		else {
			Web.selectedEntries.remove(current);

			if (Web.selectedEntries.size() == 0)
				Web.clearSelection();
		}
		Web.notifyWebAdapter();
	}


	@Override
	public final int getCount() {
		return items.size();
	}


	@Override
	public final Object getItem(final int pos) {
		// Returns null for positions at or beyond the end.
		return (items.size() > pos) ? items.get(pos) : null;
	}


	@Override
	public final long getItemId(final int pos) {
		return pos;
	}
}
