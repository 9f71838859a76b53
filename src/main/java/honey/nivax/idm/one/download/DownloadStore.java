package honey.nivax.idm.one.download;

import android.content.Intent;

import honey.nivax.idm.one.Back;
import honey.nivax.idm.one.Main;
import honey.nivax.idm.one.Pref;
import honey.nivax.idm.one.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The download list, read from the database on first use. List 0 holds the items that have not
 * ended, list 1 the finished and failed ones (status 2 or 4). Type 7 means every file type.
 * Methods return copies, so callers may iterate while downloads change the list.
 */
public final class DownloadStore {
  private static ArrayList<DownloadItem> items;

  private static int lastId = 1000;

  private static boolean hidden;

  private static ArrayList<DownloadItem> items() {
    if (items == null) load();
    return items;
  }

  static synchronized int nextId() {
    items();
    return ++lastId;
  }

  static synchronized void add(DownloadItem item) {
    if (!items().contains(item)) items.add(item);
  }

  /**
   * Reads the list anew from the database. Items stored while running or waiting come back
   * stopped, since no thread runs them.
   */
  public static synchronized void load() {
    items = new ArrayList<DownloadItem>();
    items.addAll(DownloadCleaner.read());

    for (DownloadItem item : items) lastId = Math.max(lastId, item.notificationId);
  }

  public static synchronized void saveAll() {
    DownloadCleaner.saveAll(items());
  }

  /**
   * Removes the per-item notifications once they must not show: notifications off, the schedule
   * muting them, or the list visible. Only the change to that state clears them.
   */
  public static void refresh() {
    boolean hide = !Pref.noteFlag || Pref.scheduleFlag && Pref.scheduleMode || Main.visible && Main.drawerClosed;

    if (hide && !hidden) clearNotifications();
    hidden = hide;
  }

  public static synchronized void clearNotifications() {
    try {
      Util.prepare();

      for (DownloadItem item : items()) Util.notificationManager.cancel(item.notificationId);
    } catch (Throwable throwable) {
      // ignored
    }
  }

  public static synchronized int count() {
    return items().size();
  }

  public static synchronized int count(int status) {
    int count = 0;

    for (DownloadItem item : items()) if (item.status == status) count++;
    return count;
  }

  public static synchronized DownloadItem get(int index) {
    return items().get(index);
  }

  public static synchronized int indexOf(DownloadItem item) {
    return items().indexOf(item);
  }

  public static synchronized DownloadItem find(String fileName) {
    for (DownloadItem item : items()) if (item.fileName.equalsIgnoreCase(fileName)) return item;
    return null;
  }

  public static synchronized DownloadItem findByUrl(String url) {
    for (DownloadItem item : items()) if (item.url.equals(url)) return item;
    return null;
  }

  public static synchronized ArrayList<String> getSuggestions() {
    ArrayList<String> names = new ArrayList<String>();

    for (DownloadItem item : items()) names.add(item.fileName);
    return names;
  }

  public static synchronized ArrayList<DownloadItem> getAll() {
    return new ArrayList<DownloadItem>(items());
  }

  public static synchronized ArrayList<DownloadItem> getCurrent() {
    ArrayList<DownloadItem> list = new ArrayList<DownloadItem>();

    for (DownloadItem item : items()) if (item.status == 1) list.add(item);
    return list;
  }

  public static synchronized ArrayList<DownloadItem> getList(int list, int type) {
    ArrayList<DownloadItem> result = new ArrayList<DownloadItem>();

    for (DownloadItem item : items()) {
      boolean ended = item.status == 2 || item.status == 4;
      if (ended == (list == 1) && (type == 7 || item.category == type)) result.add(item);
    }
    return result;
  }

  /**
   * The items of a list whose name contains the query (already lower-cased by the caller), with
   * their percent updated for sorting.
   */
  public static synchronized ArrayList<DownloadItem> getItems(int list, int type, String query) {
    ArrayList<DownloadItem> result = getList(list, type);

    for (int i = result.size() - 1; i >= 0; i--) {
      DownloadItem item = result.get(i);

      if (query != null && !item.fileName.toLowerCase().contains(query)) result.remove(i);
      else if (item.totalSize != 0L) item.percent = (int) (100L * item.segments.getDownloadedBytes() / item.totalSize);
    }
    return result;
  }

  public static synchronized ArrayList selectAll(int list, int type) {
    return getList(list, type);
  }

  public static synchronized ArrayList invertSelection(int list, int type, ArrayList selection) {
    ArrayList<DownloadItem> result = getList(list, type);

    result.removeAll(selection);
    return result;
  }

  public static synchronized void moveUp(int list, int type, ArrayList selection, boolean toEnd) {
    move(items(), getList(list, type), selection, true, toEnd);
  }

  public static synchronized void moveDown(int list, int type, ArrayList selection, boolean toEnd) {
    move(items(), getList(list, type), selection, false, toEnd);
  }

  /**
   * Moves the selected ones among the visible entries one place, or all the way with toEnd. all
   * holds every entry, so only the visible neighbours trade places in it.
   */
  static void move(ArrayList all, ArrayList visible, ArrayList selection, boolean up, boolean toEnd) {
    if (toEnd) {
      ArrayList moved = new ArrayList(visible);

      moved.retainAll(selection);
      all.removeAll(moved);
      all.addAll(up ? 0 : all.size(), moved);
      return;
    }

    for (int i = up ? 1 : visible.size() - 2; i >= 0 && i < visible.size(); i += up ? 1 : -1) {
      Object item = visible.get(i);
      Object other = visible.get(up ? i - 1 : i + 1);

      if (selection.contains(item) && !selection.contains(other)) {
        Collections.swap(all, all.indexOf(item), all.indexOf(other));
        Collections.swap(visible, i, visible.indexOf(other));
      }
    }
  }

  /**
   * Starts a download thread for the item, or queues it while Pref.getLoads() items run, or the
   * loads of its site rule. The service that keeps downloads alive is started with it. A stopped
   * item whose thread still winds down waits (status 3) until that thread has ended.
   */
  static synchronized void start(final DownloadItem item) {
    add(item);

    final DownloadThread old = item.thread;
    if (old != null && old.isAlive()) {
      if (item.status == 0 || item.status == 4) {
        item.status = 3;
        new Thread() {
          @Override
          public void run() {
            try {
              old.join();
            } catch (Throwable throwable) {
              // ignored
            }
            if (item.status == 3) item.start();
          }
        }.start();
      }
      return;
    }

    item.status = canStart(item) ? 1 : 3;

    if (item.status == 1) {
      new DownloadThread(item).start();

      if (!Back.running) Util.appContext.startService(new Intent(Util.appContext, Back.class));
    }
  }

  private static boolean canStart(DownloadItem item) {
    DownloadEntry entry = CredentialStore.find(Util.host(item.url));
    int running = 0;
    int site = 0;

    for (DownloadItem other : items()) {
      if (other.status != 1) continue;

      running++;
      if (entry != null && entry == CredentialStore.find(Util.host(other.url))) site++;
    }
    return running < Pref.getLoads() && (entry == null || entry.load == 0 || site < entry.load);
  }

  /**
   * Queues the last running items over the load limit, then starts waiting ones while places
   * are free.
   */
  public static synchronized void onLoadsChanged() {
    int running = count(1);

    for (int i = items().size() - 1; i >= 0 && running > Pref.getLoads(); i--) {
      if (items.get(i).status == 1) {
        items.get(i).status = 3;
        running--;
      }
    }

    for (DownloadItem item : getAll()) if (item.status == 3 && canStart(item)) start(item);
  }

  static synchronized void startAfter(DownloadItem item, int status) {
    for (int i = items().indexOf(item) + 1; i < items.size(); i++) {
      if (items.get(i).status == status) {
        start(items.get(i));
        break;
      }
    }
  }

  /**
   * Starts every stopped or failed item of a type.
   */
  public static synchronized void resumeAll(int type) {
    for (DownloadItem item : getAll()) {
      if ((item.status == 0 || item.status == 4) && (type == 7 || item.category == type)) start(item);
    }
  }

  public static void resumeAll() {
    resumeAll(7);
  }

  public static synchronized void pauseAll(int type) {
    for (DownloadItem item : items()) {
      if ((item.status == 1 || item.status == 3) && (type == 7 || item.category == type)) item.status = 0;
    }
  }

  public static void pauseAll() {
    pauseAll(7);
  }

  /**
   * Removes the items of a list and type that have the given status, or all of them for -1.
   */
  public static synchronized void clearWithStatus(int list, int type, int status) {
    ArrayList<DownloadItem> selection = getList(list, type);

    for (int i = selection.size() - 1; i >= 0; i--) {
      if (status != -1 && selection.get(i).status != status) selection.remove(i);
    }
    clear(selection);
  }

  /**
   * Stops the items and removes them from the list and the database.
   */
  public static synchronized void clear(ArrayList selection) {
    for (Object _e : selection) {
      DownloadItem item = (DownloadItem) _e;
      if (item.status == 1 || item.status == 3) item.status = 0;
    }
    remove(selection);
  }

  /**
   * Like clear, and deletes the files as well.
   */
  public static synchronized void delete(ArrayList selection) {
    clear(selection);

    for (Object _e : selection) new File(((DownloadItem) _e).path).delete();
  }

  public static synchronized void remove(ArrayList selection) {
    items().removeAll(selection);
    DownloadCleaner.clean(selection);
  }

  /**
   * Downloads the items anew: each is stopped, its thread awaited, its file deleted and its
   * progress reset before it starts again. The selection is copied, since the screen clears it.
   */
  public static void downloadAgain(ArrayList selected) {
    final ArrayList selection = new ArrayList(selected);

    new Thread() {
      @Override
      public void run() {
        for (Object _e : selection) {
          DownloadItem item = (DownloadItem) _e;
          item.status = 0;

          try {
            if (item.thread != null) item.thread.join();
          } catch (Throwable throwable) {
            // ignored
          }

          new File(item.path).delete();
          item.segments.clearSegments();
          item.totalSize = item.downloadedBytes = item.elapsedMillis = item.speed = 0L;
          item.statusText = "";
          item.start();
        }
      }
    }.start();
  }

  /**
   * Points the items saved under the old download folder at Util.extraDir, before the folder
   * setting changes to it.
   */
  public static synchronized void updateDirs() {
    for (DownloadItem item : items()) {
      if (item.status != 2 && item.savePath.startsWith(Pref.downloadDirs)) {
        item.savePath = Util.extraDir + item.savePath.substring(Pref.downloadDirs.length());
      }
    }
  }
}
