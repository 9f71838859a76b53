/*
 * Builds the drawer's expandable list with two groups. Group 0 lists the open tabs from Web.tabs,
 * with a close button on each tab except the first. Group 1 holds a single row of five browser
 * toggles backed by Pref fields and the default SharedPreferences. One onClick serves both groups:
 * a toggle view flips its Pref field and saves it, and any other view is treated as a tab close
 * button. getChildView reuses onClick with ViewHolder.applyChanges false to paint the toggles from
 * the current values, and rows are recycled by the ViewTag kind stored on each one.
 */
package honey.nivax.idm.one;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import honey.nivax.idm.one.download.ListEntry;

public final class WebListAdapter extends BaseExpandableListAdapter implements View.OnClickListener {
	final Web web;
	/**
	 * Taken lazily from Web.activity on the first view request.
	 */
	private LayoutInflater inflater;

	public WebListAdapter(final Web web) {
		super();
		this.web = web;
	}


	@Override
	public final void notifyDataSetChanged() {
		// Exceptions raised while observers refresh are swallowed.
		try {
			super.notifyDataSetChanged();
		}
		catch (final Throwable ignore) {
		}
	}


	@Override
	public final View getChildView(final int groupPosition, final int childPosition, final boolean lastChild, View view,
			final ViewGroup parent) {
		if (inflater == null)
			inflater = Web.activity.getLayoutInflater();

		// Group 0 rows are tabs and group 1 is the toggle row; any other group, or a caught
		// failure, ends at the placeholder view.
		if (groupPosition == 0)
			try {
				final ListEntry frame = (ListEntry) Web.tabs.get(childPosition);
				ViewTag subItem = null;

				if (view != null)
					subItem = (ViewTag) view.getTag();

				// A recycled view with no tag, or of the other kind, is discarded so that tab and
				// toggle layouts never mix.
				if ((subItem == null) || (subItem.kind != 0))
					view = null;

				if (view == null) {
					view = inflater.inflate(R.layout.drawer_web, null);
					view.setBackgroundResource((Pref.themeIndex == 0) ? R.color.light_drawer_background :
							R.color.black_drawer_background);
					subItem = new ViewTag(web, (byte) 0);
					subItem.kind = 0;
					subItem.title = (TextView) view.findViewById(R.id.win_title);
					subItem.icon = (ImageView) view.findViewById(R.id.win_icon);
					subItem.close = (ImageView) view.findViewById(R.id.win_close);
					subItem.close.setOnClickListener(this);
					// A focusable child would keep the row from receiving list clicks, so the
					// close button is made non-focusable and tab rows still reach onChildClick.
					subItem.close.setFocusable(false);
					view.setTag(subItem);
				}

				// The default branch of onClick reads this entry to know which tab to close.
				subItem.close.setTag(R.id.win_close, frame);

				// The first tab gets no close button, so it cannot be removed from the drawer.
				if (childPosition == 0)
					subItem.close.setVisibility(View.GONE);
				else {
					Web.setImageIfChanged(subItem.close, (Pref.themeIndex == 0) ? R.drawable.menu_stop :
							R.drawable.menu_stop_black);
					subItem.close.setVisibility(View.VISIBLE);
				}

				// Marks the displayed tab by bold text in theme 0 and by the selected color in any
				// other theme.
				if (Pref.themeIndex == 0) {
					Web.setTextColorIfChanged(subItem.title,
							ViewHolder.normalColor);
					Web.setBoldIfChanged(subItem.title,
							Web.webView == frame.webView);
				}
				else
					Web.setTextColorIfChanged(subItem.title, (
							(Web.webView == frame.webView) ?
									ViewHolder.selectedColor : ViewHolder.normalColor));

				Web.setTextIfChanged(subItem.title, frame.title);
				Web.showIcon(subItem.icon, frame);

				return view;
			}
			catch (final Throwable ignored) {}
		else if (groupPosition == 1)
			try {
				ViewTag subItem = null;

				if (view != null)
					subItem = (ViewTag) view.getTag();

				// Same recycling rule as for tabs, keyed on kind 1.
				if ((subItem == null) || (subItem.kind != 1))
					view = null;

				if (view == null) {
					view = inflater.inflate(R.layout.drawer_webcheck, null);
					view.setBackgroundResource((Pref.themeIndex == 0) ? R.color.light_drawer_background :
							R.color.black_drawer_background);
					// Themed backgrounds and label colors are applied only at inflate time, so
					// recycled rows keep the styling they were built with.
					final int backResId =
							((Pref.themeIndex == 0) ? R.color.light_drawer_check_back :
									R.color.black_drawer_check_back);
					((RelativeLayout) view.findViewById(R.id.check_back_w1)).setBackgroundResource(backResId);
					((RelativeLayout) view.findViewById(R.id.check_back_w2)).setBackgroundResource(backResId);
					((RelativeLayout) view.findViewById(R.id.check_back_w3)).setBackgroundResource(backResId);
					((RelativeLayout) view.findViewById(R.id.check_back_w4)).setBackgroundResource(backResId);
					((RelativeLayout) view.findViewById(R.id.check_back_w5)).setBackgroundResource(backResId);
					((TextView) view.findViewById(R.id.check_text_w1)).setTextColor(ViewHolder.normalColor);
					((TextView) view.findViewById(R.id.check_text_w2)).setTextColor(ViewHolder.normalColor);
					((TextView) view.findViewById(R.id.check_text_w3)).setTextColor(ViewHolder.normalColor);
					((TextView) view.findViewById(R.id.check_text_w4)).setTextColor(ViewHolder.normalColor);
					((TextView) view.findViewById(R.id.check_text_w5)).setTextColor(ViewHolder.normalColor);
					subItem = new ViewTag(web, (byte) 0);
					subItem.kind = 1;
					subItem.count1 = (TextView) view.findViewById(R.id.check_count_w1);
					subItem.count2 = (TextView) view.findViewById(R.id.check_count_w2);
					subItem.count3 = (TextView) view.findViewById(R.id.check_count_w3);
					subItem.count4 = (TextView) view.findViewById(R.id.check_count_w4);
					subItem.count5 = (TextView) view.findViewById(R.id.check_count_w5);
					view.setTag(subItem);
					// All five counts share this adapter as listener, and onClick tells them apart
					// by view id.
					subItem.count1.setOnClickListener(this);
					subItem.count2.setOnClickListener(this);
					subItem.count3.setOnClickListener(this);
					subItem.count4.setOnClickListener(this);
					subItem.count5.setOnClickListener(this);
				}

				// Refresh the check rows without toggling or saving the preferences
				ViewHolder.applyChanges = false;
				onClick(subItem.count1);
				onClick(subItem.count2);
				onClick(subItem.count3);
				onClick(subItem.count4);
				onClick(subItem.count5);
				ViewHolder.applyChanges = true;

				return view;
			}
			catch (final Throwable ignored) {}

		// Reached after a caught failure or for a group other than 0 or 1.
		return ViewHolder.placeholderView;
	}


	@Override
	public final void onClick(final View view) {
		final SharedPreferences.Editor pref;

		// pref stays null when not applying changes, and every later use of pref sits behind the
		// same flag.
		if (ViewHolder.applyChanges)
			pref = PreferenceManager.getDefaultSharedPreferences(Util.appContext).edit();
		else
			pref = null;

		// Each toggle case follows one pattern: flip the Pref field and store it when applying,
		// then style the view and set its on or off text. The styling is normal color plus bold in
		// theme 0, and a highlight otherwise.
		switch (view.getId()) {
			case R.id.check_count_w1:
				if (ViewHolder.applyChanges) {
					Pref.browserFind = !Pref.browserFind;
					pref.putBoolean("BROW_FIND", Pref.browserFind);
				}

				if (Pref.themeIndex == 0) {
					Web.setNormalColorIfChanged((TextView) view);
					Web.setBoldIfChanged((TextView) view, Pref.browserFind);
				}
				else
					Web.setHighlightIfChanged((TextView) view, Pref.browserFind);

				// s3346 is shown when the option is on and s3347 when it is off.
				Web.setTextResIfChanged((TextView) view,
						(Pref.browserFind ? R.string.s3346 : R.string.s3347));
				break;

			case R.id.check_count_w2:
				if (ViewHolder.applyChanges) {
					// Stored under BROW_IMAG in the same way as the find toggle.
					Pref.browserImages = !Pref.browserImages;
					pref.putBoolean("BROW_IMAG",
							Pref.browserImages);
				}

				if (Pref.themeIndex == 0) {
					Web.setNormalColorIfChanged((TextView) view);
					Web.setBoldIfChanged((TextView) view, Pref.browserImages);
				}
				else {
					Web.setHighlightIfChanged((TextView) view, Pref.browserImages);
				}

				Web.setTextResIfChanged((TextView) view,
						(Pref.browserImages ? R.string.s3346 : R.string.s3347));
				break;

			case R.id.check_count_w3:
				if (ViewHolder.applyChanges) {
					// Stored under BROW_JAVA.
					Pref.browserJava = !Pref.browserJava;
					pref.putBoolean("BROW_JAVA",
							Pref.browserJava);
				}

				if (Pref.themeIndex == 0) {
					Web.setNormalColorIfChanged((TextView) view);
					Web.setBoldIfChanged((TextView) view, Pref.browserJava);
				}
				else
					Web.setHighlightIfChanged((TextView) view, Pref.browserJava);

				Web.setTextResIfChanged((TextView) view,
						(Pref.browserJava ? R.string.s3346 : R.string.s3347));
				break;

			case R.id.check_count_w4:
				if (ViewHolder.applyChanges) {
					// Stored under BROW_HIST.
					Pref.browserHistory = !Pref.browserHistory;
					pref.putBoolean("BROW_HIST",
							Pref.browserHistory);
				}

				if (Pref.themeIndex == 0) {
					Web.setNormalColorIfChanged((TextView) view);
					Web.setBoldIfChanged((TextView) view, Pref.browserHistory);
				}
				else
					Web.setHighlightIfChanged((TextView) view, Pref.browserHistory);

				Web.setTextResIfChanged((TextView) view,
						(Pref.browserHistory ? R.string.s3346 : R.string.s3347));
				break;

			case R.id.check_count_w5:
				if (ViewHolder.applyChanges) {
					// Stored under BROW_DESK.
					Pref.browserDesktop = !Pref.browserDesktop;
					pref.putBoolean("BROW_DESK", Pref.browserDesktop);
				}

				if (Pref.themeIndex == 0) {
					Web.setNormalColorIfChanged((TextView) view);
					Web.setBoldIfChanged((TextView) view, Pref.browserDesktop);
				}
				else {
					Web.setHighlightIfChanged((TextView) view, Pref.browserDesktop);
				}

				Web.setTextResIfChanged((TextView) view,
						(Pref.browserDesktop ? R.string.s3346 : R.string.s3347));
				break;

			default:
				// Any view id that is not a toggle is treated as a tab close button, and it must
				// carry the entry tag set in getChildView.
				final ListEntry frame = (ListEntry)view.getTag(R.id.win_close);
				Web.removeTab(frame);

				// Closing the displayed tab clears currentUrl before updateViewState runs.
				if (Web.webView == frame.webView) {
					Web.currentUrl = "";
					Web.updateViewState();
				}
				// When Web.tabs holds one entry after removeTab, the activity is finished.
				if (Web.tabs.size() == 1) Web.finishActivity();
				break;
		}
		// Commits every change in one write; skipped while only painting.
		if (ViewHolder.applyChanges) pref.commit();
	}


	@Override
	public final View getGroupView(final int groupPosition, final boolean expanded, View view, final ViewGroup parent) {
		if (inflater == null)
			inflater = Web.activity.getLayoutInflater();

		try {
			ViewTag subItem = null;

			if (view != null)
				subItem = (ViewTag) view.getTag();

			// Views without a ViewTag are rebuilt; group rows set no kind, so only the tag's
			// presence is checked.
			if (subItem == null)
				view = null;

			if (view == null) {
				view = inflater.inflate(R.layout.drawer_group, null);
				subItem = new ViewTag(web, (byte) 0);
				subItem.icon = (ImageView) view.findViewById(R.id.group_image);
				subItem.title = (TextView) view.findViewById(R.id.group_title);
				subItem.title.setTextColor(Web.resources.getColor(
						(Pref.themeIndex == 0) ? R.color.light_drawer_group_text :
								R.color.black_drawer_group_text));
				view.setBackgroundResource((Pref.themeIndex == 0) ? R.color.light_drawer_group_back :
						R.color.black_drawer_group_back);
				view.setTag(subItem);
			}

			// The group title comes from Web.titles by position, so that list needs one entry per
			// group.
			Web.setTextIfChanged(subItem.title,
					(String) Web.titles.get(groupPosition));
			// The icon shows the open or closed state in the current theme's variant.
			Web.setImageIfChanged(subItem.icon, (
					expanded ? ((Pref.themeIndex == 0) ? R.drawable.group_open :
							R.drawable.group_open_black) :
							((Pref.themeIndex == 0) ? R.drawable.group_close :
									R.drawable.group_close_black)));
		}
		catch (final Throwable ignored) {
			view = ViewHolder.placeholderView;
		}

		return view;
	}


	@Override
	public final int getGroupCount() {
		// The group count is fixed at two: tabs and toggles.
		return 2;
	}


	@Override
	public final Object getGroup(final int groupPosition) {
		// No data objects are exposed; rows read Web and Pref directly.
		return null;
	}


	@Override
	public final int getChildrenCount(final int groupPosition) {
		// Group 1 always has exactly one row, the toggle row.
		return groupPosition == 0 ? Web.tabs.size() : 1;
	}


	@Override
	public final Object getChild(final int groupPosition, final int childPosition) {
		return null;
	}


	@Override
	public final long getGroupId(final int groupPosition) {
		return groupPosition;
	}


	@Override
	public final long getChildId(final int groupPosition, final int childPosition) {
		// Example: group 0 child 3 gives 3, and group 1 child 0 gives 10.
		return (groupPosition * 10) + childPosition;
	}


	@Override
	public final boolean hasStableIds() {
		// Ids are not stable, so the list does not rely on them across data changes.
		return false;
	}


	@Override
	public final boolean isChildSelectable(final int groupPosition, final int childPosition) {
		// Only tab rows are selectable, so onChildClick fires for tabs, while the toggle row
		// reacts only through its own count views.
		return groupPosition == 0;
	}
}
