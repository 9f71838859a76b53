/*
 * Drives a navigation drawer built as an expandable list with four fixed groups (category filter,
 * sort order, download tuning, on/off switches) and an optional ads group. notifyDataSetChanged
 * recounts the stored downloads per category into counts, which the category rows read. The
 * adapter is also the click, touch and seek-bar listener for the child views it inflates. onClick
 * flips and saves a preference on a real tap, and getChildView replays it with ItemHolder.enabled
 * cleared so that it only repaints labels from the current state. Views are recycled through an
 * ItemViewHolder tag whose mode records which group built the view.
 */
package honey.nivax.idm.one;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import honey.nivax.idm.one.download.DownloadItem;
import honey.nivax.idm.one.download.DownloadStore;

public final class DrawerAdapter extends BaseExpandableListAdapter implements
		View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * Group positions. The ads group sits at index 4, after the four fixed groups, and exists only
	 * while activity.showAdsGroup is set.
	 */
	private static final int GROUP_CAT = 0;
	private static final int GROUP_SORT = 1;
	private static final int GROUP_LOAD = 2;
	private static final int GROUP_CHECK = 3;
	private static final int GROUP_ADS = 4;
	private static final int GROUP_COUNT = 4;

	/**
	 * Download counts indexed by DownloadItem.category; slot 7 also receives one for every listed
	 * item, so it holds the total.
	 */
	private int[] counts;
	private LayoutInflater inflater;
	/**
	 * Loop counter kept as a field; only notifyDataSetChanged uses it.
	 */
	private int i;
	/**
	 * Read for showAdsGroup and clickCount, and handed to every ItemViewHolder and to the two ads
	 * listeners.
	 */
	final Main activity;

	public DrawerAdapter(Main activity_) {
		counts = new int[8];
		activity = activity_;
	}

	@Override
	public final void notifyDataSetChanged() {
		// Counts are cleared first so that repeated refreshes do not add up across calls.
		for (i = 0; i < 8; i++)
			counts[i] = 0;
		// Each item adds one to slot 7 and one to its own category slot; a category outside 0 to 7
		// would throw here, before the base refresh runs.
		for (DownloadItem item : DownloadStore.getList(Main.fullMode, 7)) {
			counts[7]++;
			counts[item.category]++;
		}
		// Any Throwable from the base refresh is swallowed, and the counts are already recomputed
		// by then.
		try {
			super.notifyDataSetChanged();
		} catch (Throwable e) {
		}
	}

	/**
	 * Builds the one child row for groups 0 to 3, and each row of the category group. Each branch
	 * keeps the recycled view only if its holder's mode matches the group, otherwise it inflates
	 * and wires a new one, and then it always refreshes the row's state from Pref and Main. A
	 * Throwable anywhere, or a group with no branch, returns ItemHolder.emptyView.
	 */
	@Override
	public final View getChildView(int gp, final int cp, boolean islast,
			View view, ViewGroup arg4) {
		// Taken lazily, on the first view request, from Main.mainActivity.
		if (inflater == null) {
			inflater = Main.mainActivity.getLayoutInflater();
		}
		ItemViewHolder h;
		try {
			if (gp == GROUP_CAT) {
				h = view != null ? (ItemViewHolder) view.getTag() : null;
				// A view without a holder, or one built for another group, is dropped so that a
				// foreign layout is never filled in.
				if ((h == null) || (h != null && h.mode != GROUP_CAT)) {
					view = null;
				}
				if (view == null) {
					view = inflater.inflate(R.layout.drawer_child, null);
					view.setBackgroundResource(Pref.themeIndex != 0 ?
						R.color.black_drawer_background : R.color.light_drawer_background);
					h = new ItemViewHolder(activity);
					h.mode = GROUP_CAT;
					h.subtitle = (TextView) view.findViewById(R.id.child_count);
					h.title = (TextView) view.findViewById(R.id.child_title);
					h.icon = (ImageView) view.findViewById(R.id.child_image);
					view.setTag(h);
				}
				// cp indexes Main.extensionItems, so that list needs at least 8 entries;
				// item.level picks the counts slot, so level 7 shows the total.
				ResourceEntry item = Main.extensionItems.get(cp);
				int size;
				// A zero count hides the subtitle instead of showing "0".
				if ((size = this.counts[item.level]) > 0) {
					Main.applyText(h.subtitle, "" + size);
					h.subtitle.setVisibility(View.VISIBLE);
				} else {
					h.subtitle.setVisibility(View.GONE);
				}
				// The row whose level equals Main.typeFilter is the selected one: the dark theme
				// marks it with the accent colour, the light theme with bold text; the toggles
				// below follow the same pattern.
				if (Pref.themeIndex != 0) {
					Main.applyTextColor(h.title,
							Main.typeFilter == item.level ? 
							ItemHolder.accentColor : ItemHolder.textColor);
				} else {
					Main.applyTextColor(h.title, ItemHolder.textColor);
					Main.setBoldIfChanged(h.title, Main.typeFilter == item.level);
				}
				Main.applyText(h.title, item.label);
				Main.setImageIfChanged(h.icon, item.code);
				return view;
			}
			if (gp == GROUP_SORT) {
				h = view != null ? (ItemViewHolder) view.getTag() : null;
				if ((h == null) || (h != null && h.mode != GROUP_SORT)) {
					view = null;
				}
				if (view == null) {
					view = inflater.inflate(
							Pref.themeIndex != 0 ?
							R.layout.drawer_sort_black : R.layout.drawer_sort,
							null);
					view.setBackgroundResource(Pref.themeIndex != 0 ?
						R.color.black_drawer_background : R.color.light_drawer_background);
					// All six sort buttons go to the default branch of onClick, which sets
					// Main.sortMode from the button id.
					view.findViewById(R.id.sort_name_down).setOnClickListener(this);
					view.findViewById(R.id.sort_name_up).setOnClickListener(this);
					view.findViewById(R.id.sort_size_down).setOnClickListener(this);
					view.findViewById(R.id.sort_size_up).setOnClickListener(this);
					view.findViewById(R.id.sort_time_down).setOnClickListener(this);
					view.findViewById(R.id.sort_time_up).setOnClickListener(this);
					h = new ItemViewHolder(activity);
					h.mode = GROUP_SORT;
					// The six highlight rows are stored in rowName through rowProxy in sortMode
					// order 0 to 5, and the highlight step below depends on that order.
					h.rowName = (RelativeLayout) view.findViewById(R.id.sort_name_down_select);
					h.rowSize = (RelativeLayout) view.findViewById(R.id.sort_name_up_select);
					h.rowSpeed = (RelativeLayout) view.findViewById(R.id.sort_size_down_select);
					h.rowDate = (RelativeLayout) view.findViewById(R.id.sort_size_up_select);
					h.rowLimit = (RelativeLayout) view.findViewById(R.id.sort_time_down_select);
					h.rowProxy = (RelativeLayout) view.findViewById(R.id.sort_time_up_select);
					view.setTag(h);
				}
				// Only the row whose index equals Main.sortMode gets the selected drawable and
				// every other row gets the transparent one; a sortMode outside 0 to 5 highlights
				// none.
				int drawable = Pref.themeIndex != 0 ? R.drawable.back_select_black
						: R.drawable.back_select;
				int trans = R.drawable.back_select_trans;
				Main.setBackgroundIfChanged(h.rowName, Main.sortMode == 0 ? drawable : trans);
				Main.setBackgroundIfChanged(h.rowSize, Main.sortMode == 1 ? drawable : trans);
				Main.setBackgroundIfChanged(h.rowSpeed, Main.sortMode == 2 ? drawable : trans);
				Main.setBackgroundIfChanged(h.rowDate, Main.sortMode == 3 ? drawable : trans);
				Main.setBackgroundIfChanged(h.rowLimit, Main.sortMode == 4 ? drawable : trans);
				Main.setBackgroundIfChanged(h.rowProxy, Main.sortMode == 5 ? drawable : trans);
				return view;
			}
			if (gp == GROUP_LOAD) {
				h = view != null ? (ItemViewHolder) view.getTag() : null;
				if (h == null || (h != null && h.mode != GROUP_LOAD)) {
					view = null;
				}
				if (view == null) {
					int color_;
					view = inflater.inflate(R.layout.drawer_load, null);
					view.setBackgroundResource(Pref.themeIndex != 0 ?
							R.color.black_drawer_background : R.color.light_drawer_background);
					color_ = Pref.themeIndex != 0 ? R.color.black_drawer_check_back
							: R.color.light_drawer_check_back;
					// The folder row opens the path picker through the click_folder case of
					// onClick.
					view.findViewById(R.id.click_folder).setOnClickListener(this);
					view.findViewById(R.id.check_back1).setBackgroundResource(color_);
					view.findViewById(R.id.check_back7).setBackgroundResource(color_);
					((TextView) view.findViewById(R.id.check_text1))
							.setTextColor(ItemHolder.textColor);
					((TextView) view.findViewById(R.id.check_text7))
							.setTextColor(ItemHolder.textColor);
					((TextView) view.findViewById(R.id.title_folder))
							.setTextColor(ItemHolder.textColor);
					((TextView) view.findViewById(R.id.path_folder))
							.setTextColor(ItemHolder.textColor);
					TextView sTitle1;
					TextView sTitle2;
					TextView sTitle3;
					sTitle1 = (TextView) view.findViewById(R.id.title_loads);
					sTitle2 = (TextView) view.findViewById(R.id.title_threads);
					sTitle3 = (TextView) view.findViewById(R.id.title_speed);
					sTitle1.setTextColor(ItemHolder.textColor);
					sTitle2.setTextColor(ItemHolder.textColor);
					sTitle3.setTextColor(ItemHolder.textColor);
					TextView sValue1;
					TextView sValue2;
					TextView sValue3;
					sValue1 = (TextView) view.findViewById(R.id.count_loads);
					sValue2 = (TextView) view.findViewById(R.id.count_threads);
					sValue3 = (TextView) view.findViewById(R.id.count_speed);
					sValue1.setTextColor(ItemHolder.textColor);
					sValue2.setTextColor(ItemHolder.textColor);
					sValue3.setTextColor(ItemHolder.textColor);
					h = new ItemViewHolder(activity);
					h.mode = GROUP_LOAD;
					h.seekLoads = (SeekBar) view.findViewById(R.id.seekbar_loads);
					h.seekThreads = (SeekBar) view.findViewById(R.id.seekbar_threads);
					h.seekSpeed = (SeekBar) view.findViewById(R.id.seekbar_speed);
					h.valueName = (TextView) view.findViewById(R.id.check_count1);
					h.valueSize = (TextView) view.findViewById(R.id.check_count7);
					h.valueSpeed = (TextView) view.findViewById(R.id.path_folder);
					view.setTag(h);
					// Each bar's tag is its count label, which onProgressChanged reads back to
					// write the value text.
					h.seekLoads.setTag(sValue1);
					h.seekThreads.setTag(sValue2);
					h.seekSpeed.setTag(sValue3);
					// The touch listener keeps the enclosing list from taking over drags that
					// start on a bar.
					h.seekLoads.setOnTouchListener(this);
					h.seekThreads.setOnTouchListener(this);
					h.seekSpeed.setOnTouchListener(this);
					h.seekLoads.setOnSeekBarChangeListener(this);
					h.seekThreads.setOnSeekBarChangeListener(this);
					h.seekSpeed.setOnSeekBarChangeListener(this);
					// Progress is zero-based with fixed offsets: loads 0 to 2 stand for 1 to 3,
					// threads 0 to 8 for 1 to 9, and speed 0 to 945 for 16 to 961 as passed to
					// Pref.setSpeed.
					h.seekLoads.setMax(2);
					h.seekThreads.setMax(8);
					h.seekSpeed.setMax(945);
					h.valueName.setOnClickListener(this);
					h.valueSize.setOnClickListener(this);
				}
				// Pref values are one-based, so getThreads() of 5 puts the bar at 4.
				h.seekLoads.setProgress(Pref.getLoads() - 1);
				h.seekThreads.setProgress(Pref.getThreads() - 1);
				// With Pref.getSpeed() at 16, speed is 0, so the bar is first set to 945 and then
				// to 0.
				int speed = Pref.getSpeed() - 16;
				// set a different value first so the change listener always fires
				h.seekSpeed.setProgress(speed == 0 ? 945 : 0);
				h.seekSpeed.setProgress(speed);
				// The path_folder label is held in valueSpeed and shows Pref.downloadDirs.
				h.valueSpeed.setText(Pref.downloadDirs);
				// With enabled false, onClick neither flips nor saves anything; it only paints the
				// two labels from the current prefs, and enabled is restored for real taps.
				ItemHolder.enabled = false;
				onClick(h.valueName);
				onClick(h.valueSize);
				ItemHolder.enabled = true;
				return view;
			}
			if (gp == GROUP_CHECK) {
				h = view != null ? (ItemViewHolder) view.getTag() : null;
				if (h == null || (h != null && h.mode != GROUP_CHECK)) {
					view = null;
				}
				if (view == null) {
					int color_;
					view = inflater.inflate(R.layout.drawer_check, null);
					view.setBackgroundResource(
						Pref.themeIndex != 0 ? R.color.black_drawer_background
								: R.color.light_drawer_background);
					color_ = Pref.themeIndex != 0 ? R.color.black_drawer_check_back
							: R.color.light_drawer_check_back;
					view.findViewById(R.id.check_back2).setBackgroundResource(color_);
					view.findViewById(R.id.check_back3).setBackgroundResource(color_);
					view.findViewById(R.id.check_back4).setBackgroundResource(color_);
					view.findViewById(R.id.check_back5).setBackgroundResource(color_);
					view.findViewById(R.id.check_back6).setBackgroundResource(color_);
					view.findViewById(R.id.check_back8).setBackgroundResource(color_);
					((TextView) view.findViewById(R.id.check_text2))
							.setTextColor(ItemHolder.textColor);
					((TextView) view.findViewById(R.id.check_text3))
							.setTextColor(ItemHolder.textColor);
					((TextView) view.findViewById(R.id.check_text4))
							.setTextColor(ItemHolder.textColor);
					((TextView) view.findViewById(R.id.check_text5))
							.setTextColor(ItemHolder.textColor);
					((TextView) view.findViewById(R.id.check_text6))
							.setTextColor(ItemHolder.textColor);
					((TextView) view.findViewById(R.id.check_text8))
							.setTextColor(ItemHolder.textColor);
					h = new ItemViewHolder(activity);
					h.mode = GROUP_CHECK;
					// The holder slots are just handles; onClick picks the behaviour from the view
					// id, not from the slot a view sits in.
					h.valueSize = (TextView) view.findViewById(R.id.check_count2);
					h.valueSpeed = (TextView) view.findViewById(R.id.check_count3);
					h.valueLimit = (TextView) view.findViewById(R.id.check_count4);
					h.valueProxy = (TextView) view.findViewById(R.id.check_count5);
					h.valueName = (TextView) view.findViewById(R.id.check_count6);
					h.valueDate = (TextView) view.findViewById(R.id.check_count8);
					view.setTag(h);
					h.valueSize.setOnClickListener(this);
					h.valueSpeed.setOnClickListener(this);
					h.valueLimit.setOnClickListener(this);
					h.valueProxy.setOnClickListener(this);
					h.valueName.setOnClickListener(this);
					h.valueDate.setOnClickListener(this);
				}
				// Same replay as in the load group: all six switch labels are repainted from Pref
				// without changing any value.
				ItemHolder.enabled = false;
				onClick(h.valueSize);
				onClick(h.valueSpeed);
				onClick(h.valueLimit);
				onClick(h.valueProxy);
				onClick(h.valueName);
				onClick(h.valueDate);
				ItemHolder.enabled = true;
				return view;
			}
		} catch (Throwable e) {
		}
		return ItemHolder.emptyView;
	}

	/**
	 * Handles the switch labels, the folder row and the sort buttons. When ItemHolder.enabled is
	 * set, each switch flips its Pref field and queues the new value in one shared-preferences
	 * editor, which is committed once at the end; otherwise edit stays null and only the label is
	 * repainted. Each switch label shows one of two strings and, on the dark theme, the accent
	 * colour or, on the light theme, bold text while its flag is on.
	 */
	@Override
	public final void onClick(View v) {
		boolean yesNo;
		SharedPreferences.Editor edit = null;
		if (ItemHolder.enabled) {
			edit = PreferenceManager.getDefaultSharedPreferences(Util.appContext)
					.edit();
		}
		// Any id not matched below falls into the default branch, which leaves sortMode as it is
		// but still refreshes every adapter and closes the drawer.
		int id = v.getId();
		switch (id) {
		case R.id.check_count8:
			if (ItemHolder.enabled) {
				Pref.noteMessage = !Pref.noteMessage;
				edit.putBoolean("NOTE_MESS", Pref.noteMessage);
			}
			if (Pref.themeIndex != 0) {
				Main.setAccentColorIfChanged((TextView) v, Pref.noteMessage);
			} else {
				Main.resetTextColor((TextView) v);
				Main.setBoldIfChanged((TextView) v, Pref.noteMessage);
			}
			Main.applyTextRes((TextView) v,
					Pref.noteMessage ? R.string.s3346 : R.string.s3347);
			break;

		case R.id.check_count3:
			if (ItemHolder.enabled) {
				Pref.noteFlag = !Pref.noteFlag;
				edit.putBoolean("NOTE_FLAG", Pref.noteFlag);
			}
			if (Pref.themeIndex != 0) {
				Main.setAccentColorIfChanged((TextView) v, Pref.noteFlag);
			} else {
				Main.resetTextColor((TextView) v);
				Main.setBoldIfChanged((TextView) v, Pref.noteFlag);
			}
			Main.applyTextRes((TextView) v,
					Pref.noteFlag ? R.string.s3346 : R.string.s3347);
			// Notifications are cleared whenever the flag is off, on repaints as well as on taps.
			if (!Pref.noteFlag)
				DownloadStore.clearNotifications();
			break;

		case R.id.check_count4:
			if (ItemHolder.enabled) {
				// Back.started is reset on a tap, before topWindowFlag is flipped.
				Back.started = false;
				Pref.topWindowFlag = !Pref.topWindowFlag;
				edit.putBoolean("TOPW_FLAG", Pref.topWindowFlag);
			}
			if (Pref.themeIndex != 0) {
				Main.setAccentColorIfChanged((TextView) v, Pref.topWindowFlag);
			} else {
				Main.resetTextColor((TextView) v);
				Main.setBoldIfChanged((TextView) v, Pref.topWindowFlag);
			}
			Main.applyTextRes((TextView) v, Pref.topWindowFlag ? R.string.s3346
					: R.string.s3347);
			break;

		case R.id.check_count2:
			if (ItemHolder.enabled) {
				Pref.wifiFlag = !Pref.wifiFlag;
				edit.putBoolean("WIFI_FLAG", Pref.wifiFlag);
			}
			if (Pref.themeIndex != 0) {
				Main.setAccentColorIfChanged((TextView) v, Pref.wifiFlag);
			} else {
				Main.resetTextColor((TextView) v);
				Main.setBoldIfChanged((TextView) v, Pref.wifiFlag);
			}
			Main.applyTextRes((TextView) v,
					Pref.wifiFlag ? R.string.s3346 : R.string.s3347);
			break;

		case R.id.check_count5:
			if (ItemHolder.enabled) {
				Pref.scheduleFlag = !Pref.scheduleFlag;
				edit.putBoolean("SCHD_FLAG", Pref.scheduleFlag);
			}
			if (Pref.themeIndex != 0) {
				Main.setAccentColorIfChanged((TextView) v, Pref.scheduleFlag);
			} else {
				Main.resetTextColor((TextView) v);
				Main.setBoldIfChanged((TextView) v, Pref.scheduleFlag);
			}
			Main.applyTextRes((TextView) v, Pref.scheduleFlag ? R.string.s3346
					: R.string.s3347);
			break;

		case R.id.check_count6:
			if (ItemHolder.enabled) {
				Pref.categoriesFlag = !Pref.categoriesFlag;
				edit.putBoolean("CATS_FLAG", Pref.categoriesFlag);
			}
			if (Pref.themeIndex != 0) {
				Main.setAccentColorIfChanged((TextView) v, Pref.categoriesFlag);
			} else {
				Main.resetTextColor((TextView) v);
				Main.setBoldIfChanged((TextView) v, Pref.categoriesFlag);
			}
			Main.applyTextRes((TextView) v, Pref.categoriesFlag ? R.string.s3346
					: R.string.s3347);
			break;

		// Runs whether or not enabled is set: APath's static fields are set before its activity
		// starts, opening it read-only at the current download folder.
		case R.id.click_folder:
			APath.readOnly = true;
			APath.useDatabase = true;
			APath.currentDir = Pref.downloadDirs.substring(0);
			Util.startActivity(new Intent(Util.appContext, APath.class));
			break;

		case R.id.check_count1:
			// No boolean is stored here: a tap compares getAlgorithm() to 0 and a repaint compares
			// it to 1. A tap at 0 gives true and sets 1, a tap at 1 gives false and sets 0, and a
			// repaint at 1 gives true, so the label is on exactly when the algorithm ends at 1.
			// The value is saved by Pref.setAlgorithm, not by the editor.
			yesNo = Pref.getAlgorithm() == (ItemHolder.enabled ? 0 : 1);
			if (ItemHolder.enabled) {
				Pref.setAlgorithm(!yesNo ? 0 : 1);
			}
			if (Pref.themeIndex != 0) {
				Main.setAccentColorIfChanged((TextView) v, yesNo);
			} else {
				Main.resetTextColor((TextView) v);
				Main.setBoldIfChanged((TextView) v, yesNo);
			}
			Main.applyTextRes((TextView) v, yesNo ? R.string.s3346 : R.string.s3347);
			break;

		case R.id.check_count7:
			if (ItemHolder.enabled) {
				Pref.downloadRestart = !Pref.downloadRestart;
				edit.putBoolean("DOWN_RESTART", Pref.downloadRestart);
			}
			if (Pref.themeIndex != 0) {
				Main.setAccentColorIfChanged((TextView) v, Pref.downloadRestart);
			} else {
				Main.resetTextColor((TextView) v);
				Main.setBoldIfChanged((TextView) v, Pref.downloadRestart);
			}
			Main.applyTextRes((TextView) v, Pref.downloadRestart ? R.string.s3346
					: R.string.s3347);
			break;

		default:
			switch (id) {
			case R.id.sort_name_down:
				Main.sortMode = 0;
				break;
			case R.id.sort_size_down:
				Main.sortMode = 2;
				break;
			case R.id.sort_time_down:
				Main.sortMode = 4;
				break;
			case R.id.sort_name_up:
				Main.sortMode = 1;
				break;
			case R.id.sort_size_up:
				Main.sortMode = 3;
				break;
			case R.id.sort_time_up:
				Main.sortMode = 5;
				break;
			}
			// allActivate is true only for the duration of this refresh.
			Main.allActivate = true;
			Main.notifyAllAdapters();
			Main.allActivate = false;
			Main.closeDrawerDelayed(150);
			break;
		}
		// edit is non-null here because it was created under the same check.
		if (ItemHolder.enabled) {
			edit.commit();
		}
	}

	/**
	 * On ACTION_DOWN the parent is told not to intercept, so the drawer list does not scroll while
	 * a bar is dragged; ACTION_UP lets it intercept again. The event is then passed to the bar
	 * itself and reported as consumed.
	 */
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.getParent().requestDisallowInterceptTouchEvent(true);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			v.getParent().requestDisallowInterceptTouchEvent(false);
		}
		v.onTouchEvent(event);
		return true;
	}

	/**
	 * Fires while the bar is dragged and also on calls to setProgress, so the labels follow both.
	 * The fromUser parameter, value, is overwritten in the speed case and otherwise unused. Loads
	 * are highlighted above 1 and threads above 5; for example threads progress 4 shows "5"
	 * without highlight. Any other bar id returns without touching a label.
	 */
	@Override
	public final void onProgressChanged(SeekBar seek, int progress,
			boolean value) {
		String result = null;
		TextView title = (TextView) seek.getTag();
		switch (seek.getId()) {
		case R.id.seekbar_loads:
			if (Pref.themeIndex != 0) {
				Main.setAccentColorIfChanged(title, progress > 0);
			} else {
				Main.resetTextColor(title);
				Main.setBoldIfChanged(title, progress > 0);
			}
			result = "" + (progress + 1);
			break;
		case R.id.seekbar_threads:
			if (Pref.themeIndex != 0) {
				Main.setAccentColorIfChanged(title, progress > 4);
			} else {
				Main.resetTextColor(title);
				Main.setBoldIfChanged(title, progress > 4);
			}
			result = "" + (progress + 1);
			break;
		case R.id.seekbar_speed:
			// Highlighted when the byte limit for progress+16 is above 2097151.
			value = Util.speedLimitBytes(progress + 16) > 2097151;
			if (Pref.themeIndex != 0) {
				Main.setAccentColorIfChanged(title, value);
			} else {
				Main.resetTextColor(title);
				Main.setBoldIfChanged(title, value);
			}
			// The top of the range, 945, shows "MAX"; any other position is formatted from
			// progress+16.
			result = progress == 945 ? "MAX" : Util.formatLimit(progress + 16);
			break;
		default:
			return;
		}
		title.setText(result);
	}

	@Override
	public final void onStartTrackingTouch(SeekBar arg0) {
	}

	/**
	 * Values are saved only when a drag ends, so dragging changes just the label, and setProgress
	 * from getChildView never saves. A change in loads is also reported to DownloadStore.
	 */
	@Override
	public final void onStopTrackingTouch(SeekBar seek) {
		switch (seek.getId()) {
		case R.id.seekbar_loads:
			Pref.setLoads(seek.getProgress() + 1);
			DownloadStore.onLoadsChanged();
			break;
		case R.id.seekbar_threads:
			Pref.setThreads(seek.getProgress() + 1);
			break;
		case R.id.seekbar_speed:
			Pref.setSpeed(seek.getProgress() + 16);
			break;
		}
	}

	/**
	 * Builds the group headers. The ads group is inflated with its listeners once and then
	 * returned as it is; every other group shares a plain header, tagged mode 0, whose title comes
	 * from Main.titles and whose arrow icon follows the expanded state and the theme. Any
	 * Throwable returns ItemHolder.emptyView.
	 */
	@Override
	public final View getGroupView(int gp, boolean isFold, View view,
			ViewGroup arg3) {
		if (inflater == null) {
			inflater = Main.mainActivity.getLayoutInflater();
		}
		try {
			if (gp == GROUP_ADS) {
				ItemViewHolder h = null;
				h = view != null ? (ItemViewHolder) view.getTag() : null;
				if ((h == null) || (h != null && h.mode != GROUP_ADS)) {
					view = null;
				}
				if (view == null) {
					int colorId;
					view = inflater.inflate(R.layout.drawer_ads, null);
					view.setBackgroundResource(Pref.themeIndex != 0 ? R.color.black_drawer_group_back
							: R.color.light_drawer_group_back);
					colorId = Pref.themeIndex != 0 ? R.color.black_divider : R.color.light_divider;
					view.findViewById(R.id.ads_divider_1).setBackgroundResource(colorId);
					view.findViewById(R.id.ads_divider_2).setBackgroundResource(colorId);
					// A tap on the ads row goes to AdsClickListener and a tap on its close button
					// to AdsCloseListener, and both are given this adapter.
					view.setOnClickListener(new AdsClickListener(this));
					ImageButton close = (ImageButton) view.findViewById(R.id.ads_close);
					// The close button stays hidden until clickCount reaches 4. It is set only
					// when the view is inflated.
					close.setVisibility(activity.clickCount < 4 ? View.GONE : View.VISIBLE);
					close.setImageResource(
							Pref.themeIndex != 0 ? R.drawable.menu_stop_black : R.drawable.menu_stop);
					close.setOnClickListener(new AdsCloseListener(this));
					((TextView) view.findViewById(R.id.ads_title))
							.setTextColor(ItemHolder.textColor);
					h = new ItemViewHolder(activity);
					h.mode = GROUP_ADS;
					view.setTag(h);
				}
				return view;
			} else {
				ItemViewHolder h;
				h = view != null ? (ItemViewHolder) view.getTag() : null;
				// Mode 0 marks a plain group header here, so an ads view is never reused for one.
				if ((h == null) || (h != null && h.mode != 0)) {
					view = null;
				}
				if (view == null) {
					view = inflater.inflate(R.layout.drawer_group, null);
					view.setBackgroundResource(Pref.themeIndex != 0 ?
						R.color.black_drawer_group_back : R.color.light_drawer_group_back);
					h = new ItemViewHolder(activity);
					h.mode = 0;
					h.title = (TextView) view.findViewById(R.id.group_title);
					h.icon = (ImageView) view.findViewById(R.id.group_image);
					h.title.setTextColor(ItemHolder.textColor);
					view.setTag(h);
				}
				Main.applyText(h.title, Main.titles.get(gp));
				Main.setImageIfChanged(h.icon, isFold ? Pref.themeIndex != 0 ?
						R.drawable.group_open_black : R.drawable.group_open :
							Pref.themeIndex != 0 ? R.drawable.group_close_black : R.drawable.group_close);
				return view;
			}
		} catch (Throwable e) {
		}
		return ItemHolder.emptyView;
	}

	/**
	 * Four fixed groups plus the ads group while activity.showAdsGroup is set; after that flag
	 * changes, the list needs notifyDataSetChanged, as AdsCloseListener calls.
	 */
	@Override
	public final int getGroupCount() {
		return GROUP_COUNT + (activity.showAdsGroup ? 1 : 0);
	}

	/**
	 * Returns null; row content is read from static state in Main and Pref, not from group
	 * objects.
	 */
	@Override
	public final Object getGroup(int pos) {
		return null;
	}

	@Override
	public final long getGroupId(int pos) {
		return pos;
	}

	/**
	 * Returns null for the same reason as getGroup.
	 */
	@Override
	public final Object getChild(int ex, int cp) {
		return null;
	}

	/**
	 * With at most 8 children per group, cp stays below 10 and the ids do not collide: group 0
	 * child 7 gives 7, group 3 child 0 gives 30.
	 */
	@Override
	public final long getChildId(int ex, int cp) {
		return ex * 10 + cp;
	}

	/**
	 * The category group has 8 rows, the ads group none, and each other group a single row holding
	 * all its controls.
	 */
	@Override
	public final int getChildrenCount(int gp) {
		return gp == GROUP_CAT ? 8 : gp == GROUP_ADS ? 0 : 1;
	}

	@Override
	public final boolean hasStableIds() {
		return false;
	}

	/**
	 * Only category rows can be selected; the other rows hold their own clickable controls.
	 */
	@Override
	public final boolean isChildSelectable(int gp, int cp) {
		return gp == GROUP_CAT;
	}
}
