package honey.nivax.idm.one.download;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.webkit.MimeTypeMap;

import honey.nivax.idm.one.AEditor;
import honey.nivax.idm.one.R;
import honey.nivax.idm.one.Util;

import java.io.File;

/**
 * One download. Like Segment's, the fields are read by the screens and written by the download
 * threads without a lock. Status: 0 stopped, 1 running, 2 finished, 3 queued, 4 failed, 5 probe.
 */
public final class DownloadItem {
  public volatile int status;
  public volatile int stage = -1;
  public int category;
  public volatile int retryCountdown;
  public int retryLevel;
  public int threadCount;
  public int maxSegments;
  public int notificationId;
  public int partStart;
  public int threadLimit;
  public int speedLimit;
  public int percent;

  public String url = "";
  public String fileName = "";
  public String path = "";
  public String savePath = "";
  public volatile String statusText = "";
  public String userAgent = "";
  public String categoriesFlag = "";
  public String cookieHeader = "";
  public String pageUrl = "";
  public String serverName = "";

  public volatile long totalSize;
  public volatile long downloadedBytes;
  public long elapsedMillis;
  public long remainingTime;
  public volatile long preallocPos;
  public long fileLength;
  public long speed;
  public long lastProgressBytes;
  public long existingSize;

  public volatile boolean networkWaiting;
  public boolean synchronous;
  public boolean wifiWaiting;
  public boolean paused;
  public boolean styled;

  public SegmentManager segments;
  public Notification.Builder notificationBuilder;
  public DownloadThread thread;

  public DownloadItem() {
    notificationId = DownloadStore.nextId();
    segments = new SegmentManager(this);
  }

  /**
   * Unlike the plain constructor, this one adds the item to the download list.
   */
  public DownloadItem(String url, String fileName) {
    this();
    setUrlAndName(url, fileName);
    DownloadStore.add(this);
  }

  public final DownloadItem setUrlAndName(String url, String fileName) {
    this.url = url;
    this.fileName = fileName;
    category = Util.getPathIndex(fileName);

    return this;
  }

  /**
   * Starts a download thread, or queues the item (status 3) while the load limit is reached.
   */
  public final void start() {
    DownloadStore.start(this);
  }

  /**
   * Opens the finished file in the app the system picks for its type.
   */
  public final void open() {
    String extension = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
    String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

    try {
      // A file:// address would otherwise be refused when it leaves the app.
      StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

      Util.appContext.startActivity(
          new Intent(Intent.ACTION_VIEW)
              .setDataAndType(Uri.fromFile(new File(path)), type != null ? type : "*/*")
              .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    } catch (Throwable throwable) {
      Util.showToast(R.string.down1);
    }
  }

  /**
   * Returns false without opening the editor while the item runs, waits or is being moved.
   */
  public final boolean openEditor() {
    if (status == 1 || status == 3 || stage != -1) return false;

    Util.startActivity(new Intent(Util.appContext, AEditor.class).putExtra("pos", DownloadStore.indexOf(this)));
    return true;
  }

  /**
   * Called by the download thread as it ends. A finished download of unknown size takes the
   * downloaded length as its size, and a waiting item may take the free place.
   */
  public final void finishDownload() {
    if (status == 2 && totalSize == 0L) totalSize = segments.getDownloadedBytes();

    DownloadStore.onLoadsChanged();
  }

  /**
   * Starts the next stopped item after this one.
   */
  public final void startNextStopped() {
    DownloadStore.startAfter(this, 0);
  }

  /**
   * Starts the next failed item after this one.
   */
  public final void startNextFailed() {
    DownloadStore.startAfter(this, 4);
  }
}
