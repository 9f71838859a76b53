/*
 * Polling loop for the Main activity. Every 50 ms the background loop publishes progress, and on
 * the UI thread each tick refreshes the visible rows. A full refresh happens every fifth tick in
 * normal mode and every third tick during multi-selection, using separate counters. The loop runs
 * while Main.busy and Main.visible hold and the task is not cancelled. After it ends, the activity
 * is finished if Main.busy is false.
 */
package honey.nivax.idm.one;

import android.os.AsyncTask;

final class ProgressUpdateTask extends AsyncTask {
    final Main activity;

    @Override
    protected final Object doInBackground(final Object... params) {
        return runLoop();
    }

    @Override
    protected final void onProgressUpdate(final Object... values) {
        super.onProgressUpdate((Void[]) values);
        if (Main.itemListAdapter != null)
            if (Main.selectedItems.size() == 0) {
                if (this.slowTick == 4) {
                    Main.itemListAdapter.refreshAll();
                    this.slowTick = 0;
                } else {
                    Main.itemListAdapter.refreshVisibleItems();
                    this.slowTick++;
                }
            } else if (this.fastTick == 2) {
                Main.itemListAdapter.refreshAll();
                this.fastTick = 0;
            } else {
                Main.itemListAdapter.refreshVisibleItems();
                this.fastTick++;
            }
        else if (Main.selectionSlots[Main.fullMode] != null) {
            Main.clearSelection();
            Main.itemListAdapter = Main.selectionSlots[Main.fullMode].adapter;
        }
    }

    ProgressUpdateTask(final Main activity) {
        super();
        this.activity = activity;
    }

    private int slowTick = 0;
    private int fastTick = 0;
    ProgressUpdateTask(final Main activity, final byte animate) {
        this(activity);
    }

    private Void runLoop() {
        while (Main.busy && !this.isCancelled() && Main.visible) {
            try {
                Thread.sleep(50L);
            } catch (final InterruptedException e) {
                break;
            }
            publishProgress(new Void[0]);
        }
        if (!Main.busy)
            this.activity.finish();
        return null;
    }
}
