/*
 * Backs the download list views. notifyDataSetChanged reloads items from DownloadStore for this
 * adapter's slot, the type filter and the search query, then sorts them by Main.sortMode. getView
 * fills recycled rows through an ItemHolder and paints a one-pixel progress bitmap that matches
 * the item's stage or status. onClick toggles an item in Main.selectedItems and starts or ends
 * action mode. refreshVisibleItems and refreshAll are repeated refresh entries gated by
 * Main.resumed and idleTicks: the first redraws only changing rows of slot 0 in place, the second
 * reloads both slots and syncs the drawer, menu and scroll position.
 */
package honey.nivax.idm.one;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import honey.nivax.idm.one.download.DownloadItem;
import honey.nivax.idm.one.download.DownloadStore;

import java.util.ArrayList;
import java.util.Collections;

final class DownloadAdapter extends BaseAdapter implements View.OnClickListener {
    private LayoutInflater inflater;
    /**
     * Indexed by currentItem.category, so a category outside 0 to 6 throws in getView and that row
     * becomes emptyView.
     */
    private int[] extIcons = new int[] { R.drawable.ext_other,
            R.drawable.ext_archive, R.drawable.ext_program,
            R.drawable.ext_video, R.drawable.ext_music, R.drawable.ext_image,
            R.drawable.ext_text };
    /**
     * The filtered, sorted list that notifyDataSetChanged replaces and that getView, getCount,
     * getItem and refreshAll read.
     */
    private ArrayList items = new ArrayList();
    /**
     * 0 until refreshAll first records the network type, then 1 on mobile and 2 otherwise;
     * newSpeedMode holds the fresh reading for comparison.
     */
    private int speedMode = 0;
    private int newSpeedMode = 0;
    /**
     * Counts refreshAll passes after speedMode is set; on the sixth the network type is read again
     * and the counter restarts.
     */
    private int refreshTicks = 0;
    /**
     * Counts refresh calls skipped while Main.resumed is false; both refresh methods share it.
     */
    public int idleTicks = 0;
    /**
     * visibleItem and currentItem are working fields that each call overwrites.
     */
    private DownloadItem visibleItem;
    private DownloadItem currentItem;
    /**
     * Size of the full download list at the last refreshAll, not of the filtered list.
     */
    public int itemCount = 0;
    /**
     * Index of the pending item in items from the last refreshAll, or -1 when it was not found.
     */
    public int selectedPosition = 0;

    DownloadAdapter() {
        super();
    }

    /**
     * The byte argument is ignored; this only runs the no-argument constructor.
     */
    DownloadAdapter(byte unused) {
        this();
    }

    public final void refreshVisibleItems() {
        // Work runs while resumed is set. Otherwise each call counts up idleTicks, and after
        // more than 60 skipped calls resumed is switched back on.
        if (Main.resumed || idleTicks > 60) {
            Main.resumed = true;
            idleTicks = 0;
            // getChildAt(i - f) maps a list position to its on-screen child: with positions 10 to
            // 14 visible, position 12 is child 2.
            int f = Main.selectionSlots[0].listView.getFirstVisiblePosition();
            int l = Main.selectionSlots[0].listView.getLastVisiblePosition();
            for (int i = f; i <= l; ++i) {
                visibleItem = (DownloadItem) Main.selectionSlots[0].listView
                        .getItemAtPosition(i);
                // Only rows whose display changes while they run are redrawn: status 1 or stage 11
                // or 15. Passing the existing child as convertView makes getView rebind it in
                // place without a data-set change.
                if (visibleItem != null
                        && (visibleItem.status == 1 || (visibleItem.stage == 11 || visibleItem.stage == 15))) {
                    Main.selectionSlots[0].adapter.getView(i,
                            Main.selectionSlots[0].listView.getChildAt(i - f),
                            Main.selectionSlots[0].listView);
                }
            }
        } else {
            ++idleTicks;
        }
    }

    /**
     * Full refresh of both slot adapters, the pager and the drawer, with the same
     * resumed/idleTicks gating as refreshVisibleItems.
     */
    public final void refreshAll() {
        if (Main.resumed || idleTicks > 60) {
            Main.resumed = true;
            idleTicks = 0;
            Main.selectionSlots[0].adapter.notifyDataSetChanged();
            Main.selectionSlots[1].adapter.notifyDataSetChanged();
            if (Main.pagerAdapter != null) {
                Main.pagerAdapter.notifyDataSetChanged();
            }
            // With showAllCategories the drawer refreshes on every pass; otherwise only in
            // category 2 with downloadProFlag, and only when the mobile state changes.
            if (Main.showAllCategories) {
                Main.drawerAdapter.notifyDataSetChanged();
            } else {
                if (Main.categoryIndex == 2
                        && Pref.downloadProFlag) {
                    // The first pass just records the mode. Later passes recheck it on every sixth
                    // call, so a switch from a non-mobile network to mobile reaches the drawer
                    // within six calls.
                    if (speedMode != 0) {
                        ++refreshTicks;
                        if (refreshTicks > 5) {
                            refreshTicks = 0;
                            newSpeedMode = Util.isMobile() ? 1 : 2;
                            if (newSpeedMode != speedMode) {
                                speedMode = newSpeedMode;
                                Main.drawerAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        speedMode = Util.isMobile() ? 1 : 2;
                    }
                }
            }
            itemCount = DownloadStore.getAll().size();
            // downloadCount holds the last count of all downloads, so the menu is invalidated
            // only when that count changes.
            if (Main.downloadCount != itemCount) {
                // The count is stored before the menu call, so a failed invalidate is not retried
                // until the count changes again.
                try {
                    Main.downloadCount = itemCount;
                    Main.mainActivity.invalidateOptionsMenu();
                } catch (Throwable e) {

                }
            }
            // The item waiting to be revealed (primaryItem in mode 0, secondaryItem in mode 1) is
            // looked up in this adapter's items and scrolled to, then cleared whether or not it
            // was found.
            if (Main.fullMode == 0 && Main.primaryItem != null
                    || Main.fullMode == 1 && Main.secondaryItem != null) {
                selectedPosition = items
                        .indexOf(Main.fullMode == 0 ? Main.primaryItem
                                : Main.secondaryItem);
                if (selectedPosition != -1) {
                    Main.selectionSlots[Main.fullMode].listView
                            .setSelection(selectedPosition);
                }
                if (Main.fullMode == 0) {
                    Main.primaryItem = null;
                } else {
                    Main.secondaryItem = null;
                }
            }
        } else {
            ++idleTicks;
        }
    }

    @Override
    public final void notifyDataSetChanged() {
        // Slot 0's adapter asks for list 0 and any other adapter for list 1.
        items = DownloadStore.getItems(this != Main.selectionSlots[0].adapter ? 1 : 0,
                Main.typeFilter, Main.lastSearchQuery);
        // Modes 0 to 3 and 5 sort; any other value keeps the order getItems returned.
        switch (Main.sortMode) {
        case 0:
            Collections.sort(items, new NameAscComparator(this));
            break;
        case 1:
            Collections.sort(items, new NameDescComparator(this));
            break;
        case 2:
            Collections.sort(items, new SizeDescComparator(this));
            break;
        case 3:
            Collections.sort(items, new SizeAscComparator(this));
            break;
        case 5:
            Collections.sort(items, new PercentDescComparator(this));
            break;
        }
        // Errors thrown by registered observers are swallowed, so a reload never fails its caller.
        try {
            super.notifyDataSetChanged();
        } catch (Throwable e) {

        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (inflater == null) {
            // The inflater is taken from the main activity on the first call.
            inflater = Main.mainActivity.getLayoutInflater();
        }
        // A position past the end, for example after items shrank, gets the shared emptyView.
        if (position >= items.size()) {
            view = ItemHolder.emptyView;
        } else {
            try {
                currentItem = (DownloadItem) items.get(position);
                ItemHolder holder = null;
                // A convertView is reused only when it carries a holder; otherwise a new row is
                // inflated and given one.
                if (convertView != null) {
                    holder = (ItemHolder) convertView.getTag();
                }
                if (holder != null) {
                    view = convertView;
                }
                if (view == null) {
                    view = inflater.inflate(R.layout.item_down, null);
                    holder = new ItemHolder();
                    holder.nameView = (TextView) view
                            .findViewById(R.id.textView1);
                    holder.sizeView = (TextView) view
                            .findViewById(R.id.textView2);
                    holder.speedView = (TextView) view
                            .findViewById(R.id.textView3);
                    holder.timeView = (TextView) view
                            .findViewById(R.id.textView4);
                    holder.progressIcon = (ImageView) view
                            .findViewById(R.id.progressBar1);
                    holder.statusIcon = (ImageView) view
                            .findViewById(R.id.imageView01);
                    holder.typeIcon = (ImageView) view
                            .findViewById(R.id.imageView02);
                    holder.rowLayout = (RelativeLayout) view
                            .findViewById(R.id.relativeView01);
                    holder.actionLayout = (RelativeLayout) view
                            .findViewById(R.id.relativeView02);
                    // One pixel high and barWidth + 1 wide; FIT_XY stretches it across the
                    // progress view.
                    holder.barBitmap = Bitmap.createBitmap(ItemHolder.barWidth + 1, 1,
                            Bitmap.Config.ARGB_8888);
                    holder.barCanvas = new Canvas(holder.barBitmap);
                    holder.progressIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                    view.setTag(holder);
                    // Clearing styled makes the color block below run for the new row.
                    currentItem.styled = false;
                    holder.rowLayout.setOnClickListener(this);
                    holder.actionLayout.setOnClickListener(this);
                }
                // Colors are applied to an item's row only while its styled flag is false; the
                // flag is cleared again each time a new row is inflated.
                if (!currentItem.styled) {
                    currentItem.styled = true;
                    Main.applyTextColor(holder.nameView, Pref.nameTextColor);
                    Main.applyTextColor(holder.sizeView, Pref.infoTextColor);
                    Main.applyTextColor(holder.speedView, Pref.infoTextColor);
                    Main.applyTextColor(holder.timeView, Pref.infoTextColor);
                    holder.barPaint.setColor(Pref.backColor);
                    holder.idlePaint.setColor(Pref.progressColor);
                    holder.donePaint.setColor(Pref.cretColor);
                }
                // Both click areas carry the item so onClick can read it back from the view.
                holder.rowLayout.setTag(R.id.check_back1, currentItem);
                holder.actionLayout.setTag(R.id.check_back1, currentItem);
                // Activated state mirrors membership in Main.selectedItems.
                if (Main.selectedItems.contains(currentItem)) {
                    view.setActivated(true);
                } else {
                    view.setActivated(false);
                }
                Main.applyText(holder.nameView, currentItem.fileName);
                Main.setImageIfChanged(holder.typeIcon, extIcons[currentItem.category]);
                // The whole bar is painted in barPaint first; each state then draws its fill over
                // it.
                holder.barCanvas.drawRect(0, 0, ItemHolder.barWidth, 1, holder.barPaint);
                // Stage checks win over status: stages 10, 12 or 14, 15 to 17, 11 and 13 are
                // tested first, then status 3, 4 and 2, and everything else falls to the last
                // branch.
                if (currentItem.stage == 10) {
                    Main.setImageIfChanged(holder.statusIcon, R.drawable.stat_size);
                    Main.applyTextRes(holder.speedView,
                            currentItem.networkWaiting ? R.string.s2511 : R.string.s2496);
                    Main.applyText(holder.sizeView, "");
                    Main.applyText(holder.timeView, "");
                } else if (currentItem.stage == 12 || currentItem.stage == 14) {
                    Main.setImageIfChanged(holder.statusIcon, R.drawable.stat_card);
                    Main.applyTextRes(holder.speedView, R.string.down9);
                    Main.applyText(holder.sizeView, "");
                    Main.applyText(holder.timeView, "");
                } else if (currentItem.stage == 15
                        || currentItem.stage == 16
                        || currentItem.stage == 17) {
                    // Stages 15 to 17 show preallocPos against fileLength, but only stage 15 fills
                    // the bar.
                    Main.applyText(holder.sizeView, Util.formatSize(currentItem.preallocPos));
                    Main.applyText(holder.timeView, Util.formatSize(currentItem.fileLength));
                    if (currentItem.stage == 15) {
                        Main.setImageIfChanged(holder.statusIcon, R.drawable.stat_card);
                        Main.applyTextRes(holder.speedView, R.string.new06);
                        // The filled width is preallocPos over fileLength: barWidth 200 with 50 of
                        // 400 fills 25 pixels.
                        holder.barCanvas.drawRect(0, 0, ItemHolder.barWidth * currentItem.preallocPos
                                / currentItem.fileLength, 1, holder.donePaint);
                    } else if (currentItem.stage == 16) {
                        Main.setImageIfChanged(holder.statusIcon, R.drawable.stat_card);
                        Main.applyTextRes(holder.speedView, R.string.new07);
                    } else if (currentItem.stage == 17) {
                        Main.setImageIfChanged(holder.statusIcon, R.drawable.stat_card);
                        Main.applyTextRes(holder.speedView, R.string.new08);
                    }
                } else if (currentItem.stage == 11) {
                    Main.setImageIfChanged(holder.statusIcon, R.drawable.stat_card);
                    Main.applyTextRes(holder.speedView, R.string.down8);
                    Main.applyText(holder.sizeView, Util.formatSize(currentItem.preallocPos));
                    Main.applyText(holder.timeView, Util.formatSize(currentItem.totalSize));
                    // Same ratio against totalSize: 300 of 1200 with barWidth 200 fills 50 pixels.
                    holder.barCanvas.drawRect(0, 0, ItemHolder.barWidth * currentItem.preallocPos
                            / currentItem.totalSize, 1, holder.donePaint);
                } else if (currentItem.stage == 13) {
                    Main.setImageIfChanged(holder.statusIcon, R.drawable.stat_card);
                    Main.applyTextRes(holder.speedView, R.string.new05);
                    Main.applyText(holder.sizeView, "");
                    Main.applyText(holder.timeView, "");
                } else if (currentItem.status == 3) {
                    Main.setImageIfChanged(holder.statusIcon, R.drawable.stat_pause);
                    Main.applyTextRes(holder.speedView, R.string.down10);
                    Main.applyText(holder.sizeView, "");
                    Main.applyText(holder.timeView, "");
                } else if (currentItem.status == 4) {
                    Main.setImageIfChanged(holder.statusIcon, R.drawable.stat_error);
                    // An empty statusText falls back to the generic error string.
                    if (currentItem.statusText.length() == 0) {
                        Main.applyTextRes(holder.speedView, R.string.down17);
                    } else {
                        Main.applyText(holder.speedView, currentItem.statusText);
                    }
                    Main.applyText(holder.sizeView, "");
                    Main.applyText(holder.timeView, "");
                } else if (currentItem.status == 2) {
                    Main.setImageIfChanged(holder.statusIcon, R.drawable.stat_full);
                    Main.applyText(holder.speedView,
                            Util.formatSpeed(currentItem.speed));
                    Main.applyText(holder.sizeView,
                            Util.formatSize(currentItem.totalSize));
                    Main.applyText(holder.timeView,
                        Util.formatTime(currentItem.elapsedMillis).toString());
                    // A finished item shows a full bar in idlePaint with its speed, total size and
                    // elapsed time.
                    holder.barCanvas.drawRect(0, 0, ItemHolder.barWidth, 1,
                            holder.idlePaint);
                } else {
                    // Status 0 gets the stop icon and 1 the start icon; any other status keeps the
                    // icon the recycled row already showed.
                    if (currentItem.status == 0) {
                        Main.setImageIfChanged(holder.statusIcon, R.drawable.stat_stop);
                    } else if (currentItem.status == 1) {
                        Main.setImageIfChanged(holder.statusIcon, R.drawable.stat_start);
                    }
                    // A running item that is waiting for the network shows only the waiting text,
                    // with size and time blank.
                    if (currentItem.networkWaiting && currentItem.status == 1) {
                        Main.applyTextRes(holder.speedView, R.string.s2511);
                        Main.applyText(holder.sizeView, "");
                        Main.applyText(holder.timeView, "");
                    } else if (currentItem.stage == 18) {
                        // Stage 18 shows the retry countdown between two strings.
                        Main.applyText(holder.speedView, Util.getString(R.string.s3433) + " " + currentItem.retryCountdown + " " + Util.getString(R.string.setb4));
                        Main.applyText(holder.sizeView, "");
                        Main.applyText(holder.timeView, "");
                    } else {
                        Main.applyText(holder.speedView,
                                Util.formatSpeed(currentItem.speed));
                        // With totalSize 0 the row shows only downloaded bytes and elapsed time
                        // and no fill, so no ratio is computed.
                        if (currentItem.totalSize == 0) {
                            Main.applyText(holder.sizeView, Util.formatSize(currentItem.segments.getDownloadedBytes()));
                            Main.applyText(holder.timeView,
                                Util.formatTime(currentItem.elapsedMillis).toString());
                        } else {
                            // Errors while formatting or drawing are swallowed, which leaves the
                            // background-only bar.
                            try {
                                Main.applyText(holder.sizeView,
                                        Util.formatSize(currentItem.segments.getDownloadedBytes()) + "/"
                                                + Util.formatSize(currentItem.totalSize));
                                Main.applyText(holder.timeView,
                                        Util.formatTime(currentItem.elapsedMillis) + "/"
                                                + Util.formatTime(currentItem.remainingTime));
                                // a single bar when there are no parts, otherwise the parts draw themselves
                                if (currentItem.segments.getSegmentCount() == 0) {
                                    // With no segments, one fill stands for all bytes: 250 of 1000
                                    // with barWidth 200 fills 50 pixels.
                                    holder.barCanvas.drawRect(0, 0, ItemHolder.barWidth
                                            * currentItem.segments.getDownloadedBytes() / currentItem.totalSize,
                                            1, holder.idlePaint);
                                } else {
                                    // With segments, drawing of the fill is handed to
                                    // segments.drawProgress, which receives this holder.
                                    currentItem.segments.drawProgress(holder);
                                }
                            } catch (Throwable e) {

                            }
                        }
                    }
                }
                // The bitmap is drawn in place each time, so it is set again to show the new
                // pixels.
                holder.progressIcon.setImageBitmap(holder.barBitmap);
            } catch (Throwable e) {
                // Any failure while binding replaces the row with emptyView.
                view = ItemHolder.emptyView;
            }
        }
        return view;
    }

    @Override
    public final void onClick(View v) {
        DownloadItem item = (DownloadItem) v.getTag(R.id.check_back1);
        if (!Main.selectedItems.contains(item)) {
            // Selecting the first item starts action mode; removing the last ends it through
            // clearSelection.
            if (Main.selectedItems.size() == 0) {
                Main.startContextActionMode();
            }
            Main.selectedItems.add(item);
        } else {
            Main.selectedItems.remove(item);
            if (Main.selectedItems.size() == 0) {
                Main.clearSelection();
            }
        }
        Main.notifyAllAdapters();
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        // Returns null past the end; refreshVisibleItems reads items through the list's
        // getItemAtPosition.
        return items.size() > position ? items.get(position)
                : null;
    }

    @Override
    public final long getItemId(final int position) {
        // Ids are positions, so they are not stable across reloads or sorts.
        return position;
    }
}
