/*
 * Keeps a floating window and an ongoing notification up to date while Main.busy holds.
 * doInBackground ticks once a second on a worker thread, and each tick publishes progress, saves
 * download state on a fixed schedule, counts idle seconds toward an automatic stop and watches the
 * clipboard for newly copied links. onProgressUpdate runs on the UI thread for each tick,
 * redrawing up to five rows of the top window and rebuilding the notification from DownloadStore
 * and Pref settings. Tick counters, views and the notification builder are shared through Back's
 * static fields, and the owner's stopSelf is called once busy is cleared.
 */
package honey.nivax.idm.one;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import honey.nivax.idm.one.download.DownloadCleaner;
import honey.nivax.idm.one.download.DownloadItem;
import honey.nivax.idm.one.download.DownloadStore;

import java.util.Date;

public final class NotificationUpdateTask extends AsyncTask<Void, Void, Void> {
    final Back owner;
    /**
     * The download matched for the notification this tick, or null when none matched.
     */
    DownloadItem item;
    /**
     * Reused text buffer for both the top-window rows and the notification text, emptied with
     * setLength(0) before each use.
     */
    StringBuilder content = new StringBuilder();
    String title;
    int count;
    int activeCount;
    int finishedCount;
    /**
     * Row position shared by the top-window loop and the notification loop; each loop resets it
     * before use.
     */
    int index;

    public NotificationUpdateTask(Back back) {
        this.owner = back;
    }

    @Override
    protected final Void doInBackground(Void... params) {
        // These counters are Back statics, so each new run resets them instead of carrying values
        // over from an earlier task.
        Back.saveCount = 0;
        Back.saveTicks = 0;
        Back.noteTicks = 0;
        Back.noteIndex = 0;
        Back.idleSeconds = 0;
        CharSequence clip;
        // Clipboard text at start; later ticks act only on text that differs from this, so a link
        // copied before the task started is not opened.
        String clipStr = "";
        if (Back.clipboardManager != null) {
            try {
                if (Back.clipboardManager.hasText()) {
                    clip = Back.clipboardManager.getText();
                    if (clip != null) {
                        clipStr = clip.toString();
                    }
                }
            } catch (Throwable ignored) {
                // If the clipboard cannot be read, the manager is dropped and clipboard checks
                // stop for the rest of the run.
                Back.clipboardManager = null;
            }
        }
        // Each iteration sleeps one second, so the tick counts below are seconds; an interrupt
        // ends the loop early.
        while (Main.busy && !this.isCancelled()) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException ignored) {
                break;
            }
            this.publishProgress();
            // Every ninth tick saves the current downloads, and every third save (ticks 27, 54 and
            // so on) saves all downloads instead.
            if (++Back.saveTicks == 9) {
                Back.saveTicks = 0;
                if (++Back.saveCount == 3) {
                    Back.saveCount = 0;
                    DownloadCleaner.save(DownloadStore.getAll());
                } else {
                    DownloadCleaner.save(DownloadStore.getCurrent());
                }
            }
            // When serviceStop is non-zero and no schedule is active, idle seconds count up while
            // the main screen is hidden and count(1) is zero. serviceStop is in minutes, so a
            // value of 2 clears Main.busy after 120 idle seconds.
            if (Pref.serviceStop != 0 && !Pref.scheduleFlag) {
                if (Main.visible || DownloadStore.count(1) != 0) {
                    Back.idleSeconds = 0;
                } else {
                    if (++Back.idleSeconds >= Pref.serviceStop * 60) {
                        Main.busy = false;
                    }
                }
            }
            // When Pref.introFlag is set, only text of at least seven characters that differs,
            // ignoring case, from the last seen text is examined.
            if (Pref.introFlag && Back.clipboardManager != null) {
                try {
                    if (Back.clipboardManager.hasText()) {
                        clip = Back.clipboardManager.getText();
                        if (clip != null && clip.length() >= 7) {
                            String clipText = clip.toString();
                            if (clipText.compareToIgnoreCase(clipStr) != 0) {
                                // The text is remembered with a trailing space and written back to
                                // the clipboard that way when it is a link, so the next tick sees
                                // it as already handled.
                                clipStr = clipText + " ";
                                // Only the first line is tested as a URL: for "a\nb", pos is 1 and
                                // clipUrl becomes "a"; a text that starts with a newline is tested
                                // whole.
                                String clipUrl = clipText.replace("\r", "");
                                int pos = clipUrl.indexOf("\n");
                                if (pos > 0) {
                                    clipUrl = clipUrl.substring(0, pos).trim();
                                }
                                if (Util.isUrl(clipUrl) && Util.getPathIndex(Util.fileNameFromUrl(clipUrl)) != 0) {
                                    Back.clipboardManager.setText(clipStr);
                                    // The editor is launched with the link only when neither the
                                    // main screen nor the editor is in front.
                                    if (!Main.visible && !AEditor.isResumed) {
                                        Intent editorIntent = new Intent(Util.appContext, AEditor.class);
                                        editorIntent.putExtra("android.intent.extra.TEXT", clipUrl);
                                        Util.startActivityLater(editorIntent);
                                    }
                                }
                            }
                        }
                    }
                } catch (Throwable ignored) {
                    Back.clipboardManager = null;
                }
            }
        }
        // Only a cleared busy flag stops the owner; cancellation or an interrupt ends the loop
        // without stopping it.
        if (!Main.busy) {
            this.owner.stopSelf();
        }
        return null;
    }

    @Override
    protected final void onProgressUpdate(Void... values) {
        // Runs on the UI thread once for each published tick.
        if (Pref.topWindowFlag && Back.topWindowView != null) {
            // Back.started makes the preference-driven setup of the five rows and the window
            // position run once. It is cleared below when a row's bitmap or canvas is missing, so
            // the setup repeats on the next tick.
            if (!Back.started) {
                Back.started = true;
                for (index = 0; index < 5; ++index) {
                    Back.topTexts[index].setWidth(Pref.topWindowWidth);
                    Back.topTexts[index].setTextSize(Pref.topWindowSize);
                    Back.topTexts[index].setTextColor(Pref.topWindowTextColor);
                    // Each bar is a one-pixel-high bitmap as wide as the window, stretched to the
                    // row height by FIT_XY.
                    Back.topBitmaps[index] = Bitmap.createBitmap(Pref.topWindowWidth, 1, Bitmap.Config.ARGB_8888);
                    Back.topCanvases[index] = new Canvas(Back.topBitmaps[index]);
                    Back.topBars[index].setMaxWidth(Pref.topWindowWidth);
                    Back.topBars[index].setMinimumWidth(Pref.topWindowWidth);
                    Back.topBars[index].setScaleType(ImageView.ScaleType.FIT_XY);
                    Back.topPaint.setColor(Pref.topWindowBackColor);
                    Back.topPaintAlt.setColor(Pref.topWindowProgColor);
                }
                Back.topWindowParams.gravity = (Pref.topWindowHorizontal == 0 ? Gravity.LEFT : Gravity.RIGHT) | (Pref.topWindowVertical == 0 ? Gravity.TOP : Gravity.BOTTOM);
                // Pref.topWindowAlpha is a percentage, so 80 becomes an alpha of 0.8.
                Back.topWindowParams.alpha = ((float) Pref.topWindowAlpha) / 100;
                Back.topWindowParams.x = Pref.topWindowX;
                Back.topWindowParams.y = Pref.topWindowY;
                Back.windowManager.updateViewLayout(Back.topWindowView, Back.topWindowParams);
            }
            index = 0;
            for (DownloadItem item : DownloadStore.getCurrent()) {
                if (Back.topBitmaps[index] == null || Back.topCanvases[index] == null) {
                    Back.started = false;
                    index = 0;
                    break;
                }
                content.setLength(0);
                // The background rectangle is painted first, and the progress fill for stage -1
                // items is drawn over it.
                Back.topCanvases[index].drawRect(0, 0, Pref.topWindowWidth - 1, 1, Back.topPaint);
                // Only stage -1 items get statistics and a progress fill; other stages show just
                // the file name.
                if (item.stage == -1) {
                    if (Pref.topWindowOption1 && item.totalSize != 0) {
                        try {
                            content.append(" ");
                            content.append(Util.percentOf(item));
                            content.append("%");
                        } catch (Throwable ignored) {
                        }
                    }
                    if (Pref.topWindowOption3) {
                        content.append(" ");
                        content.append(Util.formatSize(item.segments.getDownloadedBytes()));
                    }
                    if (Pref.topWindowOption4 && item.totalSize != 0) {
                        // With both downloaded size and total enabled, the total follows a slash
                        // to read downloaded/total; otherwise it gets its own leading space.
                        content.append(Pref.topWindowOption3 ? "/" : " ");
                        content.append(Util.formatSize(item.totalSize));
                    }
                    if (Pref.topWindowOption2) {
                        content.append(" ");
                        content.append(Util.formatSpeed(item.speed));
                    }
                    if (Pref.topWindowOption5) {
                        content.append(" ");
                        content.append(Util.formatTime(item.elapsedMillis));
                    }
                    if (Pref.topWindowOption6 && item.totalSize != 0) {
                        content.append(Pref.topWindowOption5 ? "/" : " ");
                        content.append(Util.formatTime(item.remainingTime));
                    }
                    if (item.totalSize != 0) {
                        try {
                            // The fill width scales with progress: a width of 201 with 50 of 200
                            // bytes done gives 200 * 50 / 200 = 50 pixels.
                            Back.topCanvases[index].drawRect(0, 0, (Pref.topWindowWidth - 1) * item.downloadedBytes / item.totalSize, 1, Back.topPaintAlt);
                        } catch (Throwable ignored) {
                        }
                    }
                }
                Back.topBars[index].setMinimumHeight(Pref.topWindowHeight);
                Back.topBars[index].setMaxHeight(Pref.topWindowHeight);
                Back.topBars[index].setImageBitmap(Back.topBitmaps[index]);
                Back.topTexts[index].setHeight(Pref.topWindowHeight);
                content.append(" ");
                content.append(item.fileName);
                Back.topTexts[index].setText(content);
                // At most five rows exist, so any further downloads are not drawn.
                if (++index == 5) {
                    break;
                }
            }
            // The window is hidden when no row was filled, or while the main screen is visible and
            // drawerClosed is set.
            if (index == 0 || (Main.visible && Main.drawerClosed)) {
                Back.topWindowView.setVisibility(View.INVISIBLE);
            } else {
                // Unfilled rows are emptied and collapsed to zero height so the window shrinks to
                // the filled rows.
                while (index != 5) {
                    Back.topTexts[index].setText(null);
                    Back.topTexts[index].setHeight(0);
                    Back.topBars[index].setMaxHeight(0);
                    Back.topBars[index].setMinimumHeight(0);
                    Back.topBars[index].setImageBitmap(null);
                    ++index;
                }
                Back.topWindowView.setVisibility(View.VISIBLE);
            }
        } else {
            // With the window disabled, it is hidden once, reusing started as the done-once flag.
            if (!Back.started && Back.topWindowView != null) {
                Back.started = true;
                Back.topWindowView.setVisibility(View.INVISIBLE);
            }
        }
        // The notification is rebuilt from scratch each tick; the title defaults to the app title
        // and count starts as DownloadStore.count(1).
        if (Pref.serviceFlag && Back.notificationBuilder != null) {
            item = null;
            content.setLength(0);
            title = Back.appTitle.substring(0);
            count = DownloadStore.count(1);
            // Schedule mode shows the current clock time with the configured start and stop.
            // noteTicks 5 and noteIndex 0 make rotation restart at the first download on the next
            // tick that shows one.
            if (Pref.scheduleFlag) {
                Back.noteTicks = 5;
                Back.noteIndex = 0;
                content.append(Util.clockFormat.format(new Date()));
                content.append("  |  ");
                content.append(Pref.scheduleStart);
                content.append("  |  ");
                content.append(Pref.scheduleStop);
            } else {
                // Summary mode shows the getList(0, 7) and getList(1, 7) counts, or the service
                // text when both are zero, and zeroes count so setNumber receives 0.
                if (Pref.noteFlag || count == 0) {
                    Back.noteTicks = 5;
                    Back.noteIndex = 0;
                    count = 0;
                    activeCount = DownloadStore.getList(0, 7).size();
                    finishedCount = DownloadStore.getList(1, 7).size();
                    if (activeCount == 0 && finishedCount == 0) {
                        content.append(Back.serviceText);
                    }
                    if (activeCount != 0) {
                        content.append(Util.getString(R.string.s3021) + ": " + activeCount);
                    }
                    if (finishedCount != 0) {
                        if (activeCount != 0) {
                            content.append("  |  ");
                        }
                        content.append(Util.getString(R.string.s3022) + ": " + finishedCount);
                    }
                } else {
                    // Each download is shown for five ticks before switching to the next one
                    if (++Back.noteTicks > 5) {
                        Back.noteTicks = 1;
                        ++Back.noteIndex;
                    }
                    // Wraps after the last download: with count 3, noteIndex runs 1, 2, 3 and then
                    // 4 resets to 1.
                    if (Back.noteIndex > count) {
                        Back.noteIndex = 1;
                    }
                    index = 0;
                    for (DownloadItem item : DownloadStore.getCurrent()) {
                        ++index;
                        if (index == Back.noteIndex) {
                            this.item = item;
                            title = item.fileName;
                            // The position prefix, as in "2. name", is added only when count is
                            // not 1.
                            if (count != 1) {
                                title = index + ". " + title;
                            }
                            if (item.stage == -1) {
                                if (item.networkWaiting) {
                                    Back.notificationBuilder.setProgress(0, 0, true);
                                    content.append(Util.getString(R.string.s2511));
                                } else {
                                    if (item.totalSize == 0) {
                                        Back.notificationBuilder.setProgress(0, 0, true);
                                    } else {
                                        // Progress is given in KiB so large files fit an int:
                                        // 3,221,225,472 bytes becomes 3,145,728.
                                        Back.notificationBuilder.setProgress((int) (this.item.totalSize / 1024), (int) (this.item.downloadedBytes / 1024), false);
                                    }
                                    // Each enabled field is preceded by a "  |  " separator and
                                    // sits in its own try, so one failing formatter drops only its
                                    // own field.
                                    if (Pref.noteWinow1 && item.totalSize != 0) {
                                        try {
                                            content.append("  |  ");
                                            content.append(Util.percentOf(item));
                                            content.append("%");
                                        } catch (Throwable ignored) {
                                        }
                                    }
                                    if (Pref.noteWinow3) {
                                        try {
                                            content.append("  |  ");
                                            content.append(Util.formatSize(item.segments.getDownloadedBytes()));
                                        } catch (Throwable ignored) {
                                        }
                                    }
                                    if (Pref.noteWinow4 && item.totalSize != 0) {
                                        try {
                                            content.append(Pref.noteWinow3 ? "/" : "  |  ");
                                            content.append(Util.formatSize(item.totalSize));
                                        } catch (Throwable ignored) {
                                        }
                                    }
                                    if (Pref.noteWinow2) {
                                        try {
                                            content.append("  |  ");
                                            content.append(Util.formatSpeed(item.speed));
                                        } catch (Throwable ignored) {
                                        }
                                    }
                                    if (Pref.noteWinow5) {
                                        try {
                                            content.append("  |  ");
                                            content.append(Util.formatTime(item.elapsedMillis));
                                        } catch (Throwable ignored) {
                                        }
                                    }
                                    if (Pref.noteWinow6 && item.totalSize != 0) {
                                        try {
                                            content.append(Pref.noteWinow5 ? "/" : "  |  ");
                                            content.append(Util.formatTime(item.remainingTime));
                                        } catch (Throwable ignored) {
                                        }
                                    }
                                    // Removes the five-character separator before the first field;
                                    // on an empty buffer the end is clamped and nothing is
                                    // removed.
                                    content.delete(0, 5);
                                }
                            } else {
                                // Stages 10, 11 and 18 show a fixed status with an indeterminate
                                // bar, and stage 18 puts item.retryCountdown between two strings.
                                if (item.stage == 10) {
                                    Back.notificationBuilder.setProgress(0, 0, true);
                                    content.append(Util.getString(item.networkWaiting ? R.string.s2511 : R.string.s2496));
                                } else if (item.stage == 11) {
                                    Back.notificationBuilder.setProgress(0, 0, true);
                                    content.append(Util.getString(R.string.down8));
                                } else if (item.stage == 18) {
                                    Back.notificationBuilder.setProgress(0, 0, true);
                                    content.append(Util.getString(R.string.s3433) + " " + item.retryCountdown + " " + Util.getString(R.string.setb4));
                                }
                            }
                            break;
                        }
                        // Only the first five current downloads are scanned for the matching
                        // position.
                        if (index == 5) {
                            break;
                        }
                    }
                }
            }
            Back.notificationBuilder.setContentTitle(title).setContentText(content).setNumber(count);
            // Summary, schedule and empty states clear any progress bar left from an earlier tick.
            if (count == 0 || Pref.noteFlag || Pref.scheduleFlag) {
                Back.notificationBuilder.setProgress(0, 0, false);
            }
            // The notification is posted only while Back.running is set, after Util.prepare, and
            // any failure is ignored.
            if (Back.running) {
                try {
                    Util.prepare();
                    Util.notificationManager.notify(Util.notificationId, Back.notificationBuilder.getNotification());
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
