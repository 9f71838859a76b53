package honey.nivax.idm.one.download;

import android.app.Notification;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;

import honey.nivax.idm.one.AEditor;
import honey.nivax.idm.one.ANote;
import honey.nivax.idm.one.Back;
import honey.nivax.idm.one.Note;
import honey.nivax.idm.one.Main;
import honey.nivax.idm.one.Pref;
import honey.nivax.idm.one.R;
import honey.nivax.idm.one.Util;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * Runs one download item. It owns the output file that all segment downloaders write through, and
 * holds Wi-Fi and wake locks that each exit path of run() releases.
 */
public final class DownloadThread extends Thread {
  /**
   * Static, so the no-network toast in run() appears once per process, not once per download.
   */
  private static boolean wifiWarned = true;

  private long startTime;

  private File saveDir;

  private Notification.Builder notificationBuilder;
  private StringBuilder statusText = new StringBuilder();

  private File targetFile;
  public Note bigSizeNote = new Note(1);
  public Note badLinkNote = new Note(2);
  private DownloadItem task;
  private WifiManager.WifiLock wifiLock;
  private PowerManager.WakeLock wakeLock;
  public RandomAccessFile file;

  public DownloadThread(DownloadItem item) {
    this.task = item;
    item.thread = this;
  }

  /**
   * Returns null if the builder cannot be created, so every caller checks for null before using
   * the result.
   */
  private Notification.Builder createNotification(int iconId) {
    Notification.Builder builder = null;

    try {
      Util.prepare();

      builder =
          new Notification.Builder(Util.appContext)
              .setWhen(startTime)
              .setSmallIcon(iconId)
              .setContentIntent(Util.contentIntent)
              .setOnlyAlertOnce(true);
    } catch (Throwable throwable) {
      // ignored, no notification is shown
    }

    return builder;
  }

  /**
   * Rebuilds the status line and posts the notification. Error, finished, size and preallocation
   * states get a new builder on each call. Running and restarting reuse the cached field so the
   * ongoing notification keeps its start time.
   */
  private void updateNotification() {
    if (!Pref.noteFlag) return;
    if (Pref.scheduleFlag && Pref.scheduleMode) return;

    // find resource id
    int iconId;
    if (Build.VERSION.SDK_INT >= 19) iconId = R.drawable.stat_start_white;
    else iconId = R.drawable.stat_start;

    // create a new notification if needed
    if (task.notificationBuilder == null) {
      // Both references share one builder, so the running and restarting branches update the same
      // notification.
      task.notificationBuilder = notificationBuilder = createNotification(iconId);
    }

    // no notification while the app is visible
    if (Main.visible && Main.drawerClosed) task.notificationBuilder = null;

    // Update notifications
    if (task.notificationBuilder == null) return;
    // Reused on every call. Branches that start items with the five-character "  |  " separator
    // strip it at the end.
    statusText.setLength(0);

    // Error notification
    if (task.status == 4) {
      task.notificationBuilder =
          createNotification((Build.VERSION.SDK_INT >= 19) ? R.drawable.stat_error_white : R.drawable.stat_error);

      if (task.notificationBuilder != null) {
        task.notificationBuilder.setWhen(System.currentTimeMillis());
        task.notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
      }

      statusText.append(task.statusText);
    }

    // Finished notification
    else if (task.status == 2) {
      task.notificationBuilder =
          createNotification(
              (Build.VERSION.SDK_INT >= 19) ? R.drawable.stat_full_white : R.drawable.stat_full);

      if (task.notificationBuilder != null) {
        task.notificationBuilder.setWhen(System.currentTimeMillis());
        task.notificationBuilder.setContentIntent(
            Util.createPendingIntent("ACTN_OPEN", task.fileName));

        try {
          task.notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
          task.notificationBuilder.setAutoCancel(true);
        } catch (Throwable throwable) {
          // ignored
        }
      }

      if (Pref.noteWinow3 || Pref.noteWinow4) {
        statusText.append("  |  ");

        statusText.append(
            Util.formatSize(
                task.totalSize != 0L ? task.totalSize : task.segments.getDownloadedBytes()));
      }

      if (Pref.noteWinow2) {
        statusText.append("  |  ");
        statusText.append(Util.formatSpeed(task.speed));
      }

      if (Pref.noteWinow5 || Pref.noteWinow6) {
        statusText.append("  |  ");
        statusText.append(Util.formatTime(task.elapsedMillis));
      }

      // Drops the leading "  |  ". If no option added anything, delete clamps to the empty length
      // and the text stays empty.
      statusText.delete(0, 5);
    }

    // Resolving file size notification
    else if (task.stage == 10) {
      task.notificationBuilder =
          createNotification((Build.VERSION.SDK_INT >= 19) ? R.drawable.stat_size_white : R.drawable.stat_size);

      if (task.notificationBuilder != null) {
        task.notificationBuilder.setOngoing(true);
        task.notificationBuilder.setProgress(0, 0, true);
      }

      statusText.append(Util.getString(task.networkWaiting ? R.string.s2511 : R.string.s2496));
    }

    // Preallocating file notification
    else if (task.stage == 11) {
      task.notificationBuilder =
          createNotification((Build.VERSION.SDK_INT >= 19) ? R.drawable.stat_card_white : R.drawable.stat_card);

      if (task.notificationBuilder != null) {
        task.notificationBuilder.setOngoing(true);
        task.notificationBuilder.setProgress(0, 0, true);
      }

      statusText.append(Util.getString(R.string.down8));
    }

    // Restarting notification
    else if (task.stage == 18) {
      if (notificationBuilder == null) {
        notificationBuilder = createNotification(iconId);
      }

      task.notificationBuilder = notificationBuilder;

      if (task.notificationBuilder != null) {
        task.notificationBuilder.setOngoing(true);
        task.notificationBuilder.setProgress(0, 0, true);
      }

      statusText.append(Util.getString(R.string.s3433));
      statusText.append(" ");
      statusText.append(task.retryCountdown);
      statusText.append(" ");
      statusText.append(Util.getString(R.string.setb4));
    }

    // Running notification
    else if (task.status == 1) {
      if (notificationBuilder == null) {
        notificationBuilder = createNotification(iconId);
      }

      task.notificationBuilder = notificationBuilder;

      if (task.networkWaiting) {
        if (task.notificationBuilder != null) {
          task.notificationBuilder.setOngoing(true);
          task.notificationBuilder.setProgress(0, 0, true);
        }

        statusText.append(Util.getString(R.string.s2511));
      } else {
        if (task.notificationBuilder != null) {
          task.notificationBuilder.setOngoing(true);

          // indeterminate progress while the size is unknown
          if (task.totalSize == 0L) {
            task.notificationBuilder.setProgress(0, 0, true);
          } else {
            // Scaled to KiB so the values fit an int. For example, 3 GiB gives a maximum of
            // 3145728.
            task.notificationBuilder.setProgress(
                (int) (task.totalSize / 1024L), (int) (task.downloadedBytes / 1024L), false);
          }
        }

        if (Pref.noteWinow1 && task.totalSize != 0L) {
          try {
            statusText.append("  |  ");
            statusText.append(Util.percentOf(task));
            statusText.append("%");
          } catch (Throwable throwable) {
            // ignored
          }
        }

        if (Pref.noteWinow3) {
          statusText.append("  |  ");
          statusText.append(Util.formatSize(task.segments.getDownloadedBytes()));
        }

        if (Pref.noteWinow4 && task.totalSize != 0L) {
          // With both options on, downloaded and total form one item, e.g. "1.2 MB/5 MB".
          statusText.append(Pref.noteWinow3 ? "/" : "  |  ");
          statusText.append(Util.formatSize(task.totalSize));
        }

        if (Pref.noteWinow2) {
          statusText.append("  |  ");
          statusText.append(Util.formatSpeed(task.speed));
        }

        if (Pref.noteWinow5) {
          statusText.append("  |  ");
          statusText.append(Util.formatTime(task.elapsedMillis));
        }

        if (Pref.noteWinow6 && task.totalSize != 0L) {
          statusText.append(Pref.noteWinow5 ? "/" : "  |  ");
          statusText.append(Util.formatTime(task.remainingTime));
        }

        statusText.delete(0, 5);
      }
    }

    // Update notifications
    if (Back.running && task.notificationBuilder != null) {
      try {
        Util.prepare();

        task
            .notificationBuilder
            .setContentTitle(task.fileName)
            .setContentText(statusText);

        Util.notificationManager.notify(
            task.notificationId, task.notificationBuilder.getNotification());
      } catch (Throwable throwable) {
        // ignored
      }
    }
  }

  /**
   * Each release is guarded separately, so a failure on one lock still releases the other. A lock
   * that failed to acquire is null and skipped.
   */
  private void releaseLocks() {
    // release wifi lock
    if (wifiLock != null) {
      try {
        wifiLock.release();
      } catch (Throwable throwable) {
        // ignored
      }
    }

    // release wakelock
    if (wakeLock != null) {
      try {
        wakeLock.release();
      } catch (Throwable throwable) {
        // ignored
      }
    }
  }

  /**
   * Leaves the field null. A later writeChunk then returns false, because synchronizing on null
   * throws inside its try.
   */
  private void closeFile() {
    try {
      file.close();
    } catch (Throwable throwable) {
      // ignored
    }

    file = null;
  }

  /**
   * Seek and write happen under the file's monitor, so concurrent segments cannot interleave one
   * writer's seek with another's write. Returns false on any write failure without advancing the
   * position.
   */
  public final boolean writeChunk(Segment seg, byte[] data, int count) {
    try {
      synchronized (file) {
        file.seek(seg.position);
        file.write(data, 0, count);
      }
    } catch (Throwable throwable) {
      return false;
    }

    seg.position += count;

    // end is inclusive and -1 means open-ended. With end 255 and start 0, writing 256 bytes makes
    // position 256, so 255 >= 255 and the segment completes with position clamped to 256.
    if (seg.end != -1L && seg.position - 1L >= seg.end) {
      seg.position = seg.end + 1;
      seg.status = 2;

      task.statusText = Util.getString(R.string.down6);
    }

    return true;
  }

  @Override
  public final void run() {
    // Create wi-fi lock
    try {
      WifiManager wifiManager = (WifiManager) Util.appContext.getSystemService(Context.WIFI_SERVICE);

      // The notification id doubles as the lock tag.
      wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, String.valueOf(task.notificationId));

      wifiLock.acquire();
    } catch (Throwable throwable) {
      wifiLock = null;
    }

    // Create wake lock
    try {
      PowerManager powerManager;
      powerManager = (PowerManager) Util.appContext.getSystemService(Context.POWER_SERVICE);
      this.wakeLock =
          powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, String.valueOf(task.notificationId));
      this.wakeLock.acquire();
    } catch (Throwable throwable) {
      this.wakeLock = null;
    }

    // Check URL address and file name
    if (task.url == null
        || task.fileName == null
        || task.url.length() == 0
        || task.fileName.length() == 0) {
      // Nothing to download. The status is reset and only the locks are released, before any field
      // is reset or file opened.
      task.status = 0;
      this.releaseLocks();

      return;
    }

    // Initialize fields
    task.statusText = "";
    task.threadCount = 0;
    task.wifiWaiting = false;
    task.notificationBuilder = null;

    // Single threading
    if (task.synchronous) {
      // Synchronous mode runs one fixed-range segment on this thread via run(), not start(). No
      // output file is opened here.
      Segment segment = new Segment();
      segment.status = task.status;
      segment.type = 0;
      segment.start = 0;
      segment.position = 0;
      segment.end = 255;

      // Download the file
      new ChunkDownloader(task, this, segment).run();

      // Update the editor if it shows this item
      if (AEditor.isResumed && AEditor.runningItem == task) AEditor.postUiUpdate();
      this.releaseLocks();

      return;
    }

    // Create directories
    String name;
    // The mkdirs result is ignored. A directory that cannot be created shows up as the open
    // failure below.
    saveDir = new File(CredentialStore.getSavePath(task));
    saveDir.mkdirs();

    // Replace invalid characters in file name
    name = Util.sanitizeName(task.fileName.trim());

    // The sanitized name is written back only if it differs.
    if (task.fileName.compareTo(name) != 0) {
      task.fileName = name;
    }

    // Open output file
    targetFile = new File(saveDir, task.fileName);
    task.path = targetFile.getAbsolutePath();
    task.fileLength = targetFile.length();
    file = null;

    // Loops only while the task is running, with at most one retry under an alternate name. If the
    // status is not 1 on entry, file stays null and the download section is skipped.
    for (boolean retry = false; task.status == 1; ) {
      try {
        // Try to open the file as read-write
        file = new RandomAccessFile(targetFile, "rw");

        // On a successful retry, the alternate name becomes the task's name.
        if (retry && file != null) {
          task.fileName = name;
          task.path = targetFile.getAbsolutePath();
          task.fileLength = targetFile.length();
        }

        break;
      } catch (Throwable throwable) {
        String error = throwable.getMessage();

        // The alternate name is tried only once, and only if it differs. Otherwise the failure is
        // reported.
        if (!retry) {
          // Try an alternative file name
          name = Util.alternateName(task.fileName);

          if (task.fileName.compareTo(name) != 0) {
            retry = true;

            // Full path
            targetFile = new File(saveDir, name);
            continue;
          }
        }

        // Access denied error
        if (Build.VERSION.SDK_INT >= 19 && error != null && error.contains("EACCES")) {
          // Access denied error message
          task.statusText = Util.getString(R.string.s3431);
        }

        // Other error
        else {
          // Error message
          task.statusText = Util.getString(R.string.down1);

          // Add exception detail
          if (error != null && error.length() != 0) {
            // Keeps the text of the last parenthesised group. "open failed: ENOENT (No such file
            // or directory)" appends " (No such file or directory)". A message without one appends
            // nothing.
            int position1 = -1;
            int position2 = error.lastIndexOf("(");

            if (position2 >= 0) position1 = error.indexOf(")", position2);

            task.statusText += (position1 > position2) ? " (" + error.substring(position2 + 1, position1) + ")" : "";
          }
        }

        task.status = 4;
        file = null;
        break;
      }
    }

    // Notification time
    startTime = System.currentTimeMillis();
    // startTime was set just above so the notification's "when" marks the start of this run.
    long lastSize;
    long startBytes;
    long startMillis;

    if (file != null) {
      // Update notification
      updateNotification();

      // Prepare a dummy segment for checking file size
      if (task.totalSize == 0L) {
        // Create a new segment
        Segment segment = new Segment();
        // Status 5 marks a probe that fetches only the first bytes to learn the size. The loop
        // polls every 250 ms until the downloader changes that status.
        segment.status = 5;
        segment.type = 0;
        segment.start = 0L;
        segment.position = 0L;
        segment.end = 255L;

        // Fetch file size
        task.stage = 10;
        new ChunkDownloader(task, this, segment).start();
        do {
          updateNotification();
          Util.sleep(250L);

          // A stop during the probe closes the file. The null file then skips every later download
          // step.
          if (task.status != 1) {
            task.totalSize = 0;
            closeFile();
            break;
          }

          task.networkWaiting = !Util.isNetworkAvailable();
        } while (segment.status == 5);

        task.stage = -1;
        task.networkWaiting = false;
      }

      // 2147483648 bytes is 2 GiB. Files at least that large trigger the note check.
      if (task.totalSize >= 2147483648L) {
        ANote.checkNote(bigSizeNote);
      }

      // File name changed while fetching the size, reopen the output file
      if (name.compareToIgnoreCase(task.fileName) != 0) {
        // name still holds the name the file was opened under. If the probe changed the task name,
        // the old file is dropped if empty and the new name is opened.
        try {
          closeFile();
          if (targetFile.exists() && targetFile.length() == 0L) {
            targetFile.delete();
          }

          // Calculate existing file length
          task.existingSize = Util.getFileLength(task.fileName);

          // Open alternative file
          task.path = "";

          // Full path
          saveDir = new File(CredentialStore.getSavePath(task));

          // Create directories
          saveDir.mkdirs();
          targetFile = new File(saveDir, task.fileName);
          file = new RandomAccessFile(targetFile, "rw");
          task.path = targetFile.getAbsolutePath();
          task.fileLength = targetFile.length();
        } catch (Throwable throwable) {
          task.statusText = Util.getString(R.string.down1);
          task.status = 4;
          file = null;
        }
      }

      // File preallocation
      if (file != null
          & task.totalSize > 10485760L
          && CredentialStore.getThreadLimit(task) > 1
          && Pref.downloadFileNew) {

        // Preallocate only a new file without segments
        boolean reserve;

        // Preallocation needs a known size over 10485760 bytes (10 MiB), more than one thread and
        // the option on. It applies only to a fresh, empty file with no saved segments.
        if (task.segments.getSegmentCount() != 0) {
          reserve = false;
        } else {
          reserve = (task.fileLength == 0L);
        }

        if (reserve) {
          if (Util.freeSpace(targetFile.getPath()) >= task.totalSize) {
            byte[] buffer = new byte[1];

            // shows a progress bar
            task.preallocPos = 0;
            task.stage = 11;

            updateNotification();

            do {
              // Writes one byte every 294912 bytes (288 KiB) to grow the file, ending at totalSize
              // - 1. For 600000 bytes it writes at 294912, 589824, then 599999, and the loop
              // stops. The 10 ms sleep spaces out the writes.
              task.preallocPos += 294912L;

              if (task.preallocPos >= task.totalSize) {
                task.preallocPos = task.totalSize - 1L;
              }

              try {
                file.seek(task.preallocPos);
                file.write(buffer, 0, 1);
              } catch (Throwable throwable) {
                // Set error message
                task.statusText = Util.getString(R.string.down1);
                task.status = 4;
              }

              // Stop preallocation and remove dummy contents
              if (task.status != 1) {
                // A stop or write error deletes the partly grown file and closes it.
                task.stage = 12;
                targetFile.delete();
                closeFile();
                break;
              }

              Util.sleep(10L);

            } while (task.preallocPos != (task.totalSize - 1L));

            task.stage = -1;
          } else {
            // not enough free space
            task.statusText = Util.getString(R.string.s3171);
            // Not enough free space fails the task before any download starts.
            task.status = 4;
            closeFile();
          }
        }
      }
    }

    // finds appropriate segments and start downloading
    if (file != null) {
      // resumes or starts a specific segment, if there are no segments create one
      if (task.segments.getSegmentCount() == 0) {
        // create a new segment
        Segment segment = new Segment();
        // With no saved segments, one open-ended segment from 0 resumes at the existing file
        // length. downloadedBytes therefore starts equal to that length.
        segment.status = 1;
        segment.type = 0;
        segment.start = 0L;
        segment.position = task.fileLength;
        segment.end = -1L;

        // creates a new segment and start downloading
        task.downloadedBytes = task.fileLength;
        task.segments.addSegment(segment);
        new ChunkDownloader(task, this, segment).start();
      }

      // resumes pre-built segments
      else {
        task.segments.resumeSegments(this);
      }

      // clock properties
      long previousTime;
      // Monotonic clock, so cycle timing is unaffected by wall-clock changes.
      long lastTime = SystemClock.elapsedRealtime();
      lastSize = task.downloadedBytes;
      startBytes = task.downloadedBytes;
      startMillis = task.elapsedMillis;

      // Restart properties
      task.lastProgressBytes = 0;
      // Retry level 2 is the baseline. The first automatic restart raises it to 3, an 8-second
      // countdown.
      task.retryLevel = 2;

      // speed algorithm
      ArrayList<Long> speeds = new ArrayList<Long>();

      // warn once if the network is unavailable
      if (wifiWarned && Pref.wifiFlag && !Util.isNetworkAvailable()) {
        // Shown only if the Wi-Fi option is set and the network is down at start. The static flag
        // then suppresses it for later downloads.
        Util.showToast(R.string.set81);
        wifiWarned = false;
      }

      // keep downloading
      while (true) {
        // update notification
        updateNotification();
        // One cycle per second drives speed, elapsed time and rebalancing.
        Util.sleep(1000L);

        // refresh the download list
        DownloadStore.refresh();

        // rebalance segments
        task.segments.rebalance(this);

        // exits thread
        if (!Back.running) {
          // Service shutdown pauses segments and leaves without finishDownload, so the item stays
          // resumable.
          task.segments.pauseSegments();
          closeFile();
          this.releaseLocks();

          return;
        }

        // elapsed time since the last cycle
        previousTime = lastTime;
        lastTime = SystemClock.elapsedRealtime();
        long changeOfTime = lastTime - previousTime;

        // count elapsed download time
        if (task.stage == -1) task.elapsedMillis += changeOfTime;

        // Elapsed time above counts only outside special stages, so probe and countdown time are
        // excluded.
        task.downloadedBytes = task.segments.getDownloadedBytes();
        long currentSize = task.downloadedBytes;

        // prevent negative counter on download resumption
        if (currentSize < lastSize) {
          // The total dropped, so the baselines restart from zero to keep the deltas non-negative.
          lastSize = 0L;
          startBytes = 0L;
        }

        long changeOfSize = currentSize - lastSize;
        long runBytes = task.downloadedBytes - startBytes;
        long runMillis = task.elapsedMillis - startMillis;

        // unknown size of file
        if (task.totalSize == 0) {
          // calculate speed (average from file start)
          if (runMillis != 0) task.speed = (runBytes * 1000L) / runMillis;
        }
        // known size of file
        else {
          // calculate download speed
          if (changeOfTime != 0) task.speed = (changeOfSize * 1000L) / changeOfTime;

          // estimate remaining time
          if (runBytes != 0) {
            // Without a known size, speed is the average since this run began. With a size, speed
            // is bytes over the last cycle, e.g. 512000 bytes in 1000 ms gives 512000 B/s.
            // Remaining ms = bytes left × elapsed ms / bytes since start: 10 MB left at 5 MB per
            // 20000 ms gives 40000 ms.
            task.remainingTime =
                ((task.totalSize - task.downloadedBytes) * runMillis) / runBytes;
          }
        }

        // ******************************** Smooth speed start ********************************
        if (Pref.smoothSpeed) {
          long total = 0L;

          // speeds keeps at most the last 9 samples. The shown speed is their mean, e.g. 100, 200,
          // 300 gives 200.
          speeds.add(task.speed);

          if (speeds.size() > 9) speeds.remove(0);

          for (Long value : speeds) total += value;

          task.speed = total / speeds.size();
        }
        // ******************************** Smooth speed finish ********************************

        // network failure check
        while (true) {
          // Blocks here while the network is down and the task still runs, refreshing once a
          // second.
          task.networkWaiting = !Util.isNetworkAvailable();

          if (!task.networkWaiting || task.status != 1) {
            break;
          }

          // refresh screen
          updateNotification();
          DownloadStore.refresh();
          Util.sleep(1000L);
        }

        // retrying failed download
        if (Pref.downloadRestart
            && task.status == 4
            && task.totalSize != 0L
            && task.downloadedBytes != 0L) {

          // Reset restart counter
          if (task.lastProgressBytes != task.downloadedBytes) {
            // Progress since the last restart resets the level, so only restarts without progress
            // count toward the limit.
            task.lastProgressBytes = task.downloadedBytes;
            task.retryLevel = 2;

            // Show message
            Util.showMessage(
                Util.getString(R.string.s3433)
                    + " 8 "
                    + Util.getString(R.string.setb4)
                    + " "
                    + task.fileName,
                false);
          }

          // Retry while the limit is not reached
          if (task.retryLevel != 5) {
            // Increase retry counter
            task.retryLevel++;

            // Start retry counter
            task.retryCountdown = (int) Math.pow(2, task.retryLevel);
            // The countdown is 2^level seconds: 8, 16 and 32 for levels 3 to 5. After three
            // restarts without progress, level 5 stops further retries. A stop during the
            // countdown cancels the resume.
            task.stage = 18;
            task.status = 1;

            do {
              // Update notification
              updateNotification();

              // Refresh the download list
              DownloadStore.refresh();
              Util.sleep(1000L);

              // Decrease count-down counter
              task.retryCountdown--;

            } while (task.retryCountdown != 0 && task.status == 1);

            // Countdown finished
            task.stage = -1;

            // Start download
            if (task.status == 1) task.segments.resumeSegments(this);
          }
        }

        // check if download is stopped
        if (task.status != 1) {
          // The final speed is the run average rather than the last cycle.
          task.networkWaiting = false;

          if (task.totalSize != 0 && runMillis != 0) {
            task.speed = (runBytes * 1000L) / runMillis;
          }

          task.segments.pauseSegments();
          closeFile();

          break;
        }

        // Updated only after a full cycle, so the next delta covers exactly one cycle.
        lastSize = currentSize;
      }
    }

    // Download finished
    task.finishDownload();

    // Show message
    if (task.status == 2 || task.status == 4) {
      // Update notification
      updateNotification();

      // Show message
      Util.showMessage(task.statusText + " " + task.fileName, false);

      // Play sound and vibrate
      if (task.status == 2) {
        Util.vibrate(Pref.vibrateFull);
        Util.playSound(Pref.soundFull);
      } else {
        Util.vibrate(Pref.vibrateError);
        Util.playSound(Pref.soundError);
      }
    }

    // Finished successfully
    if (task.status == 2) {
      // Mark the item as finished
      Util.registerItem(task, true);

      // Start next primary queue item
      if (Pref.downloadNext1) task.startNextStopped();

      // Start next secondary queue item
      if (Pref.downloadNext2) task.startNextFailed();

      // Run specific tasks
      if (Pref.downloadNext4 || Pref.downloadNext5 || Pref.downloadNext3) {
        // We have no pending items
        if (DownloadStore.count(1) + DownloadStore.count(3) == 0) {
          // Radio and keep-running shutdowns happen only when no item is left in state 1 or 3.
          if (Pref.downloadNext4) Util.setWifiEnabled(false);
          if (Pref.downloadNext5) Util.setMobileDataEnabled(false);
          if (Pref.downloadNext3) Main.busy = false;
        }
      }
    }

    // Save the download list
    Back.saveTicks = 8;
    Back.saveCount = 2;
    // Stage 14 skips saving the list.
    if (task.stage != 14) DownloadStore.saveAll();

    // Remove an empty output file
    if (targetFile.exists() && targetFile.length() == 0L) {
      // A zero-length output file is removed on every finish path that reaches here.
      targetFile.delete();
    }

    Main.secondaryItem = task;
    this.releaseLocks();
  }
}
