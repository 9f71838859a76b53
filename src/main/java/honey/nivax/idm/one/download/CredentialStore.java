package honey.nivax.idm.one.download;

import honey.nivax.idm.one.Pref;
import honey.nivax.idm.one.Util;

import java.util.ArrayList;

/**
 * The site rules and HTTP logins, read from the database on first use, and the settings an item
 * gets from its own overrides, its site rule or the preferences, in that order.
 */
public final class CredentialStore {
  static ArrayList<DownloadEntry> entries;

  private static ArrayList<DownloadEntry> entries() {
    if (entries == null) DownloadHistory.init();
    return entries;
  }

  public static DownloadEntry find(String key) {
    return find(key, 0);
  }

  /**
   * The entry of that kind whose host equals the key ignoring case, else the longest host the key
   * ends with ("example.com" for "dl.example.com"), else null.
   */
  public static synchronized DownloadEntry find(String key, int kind) {
    DownloadEntry found = null;

    for (DownloadEntry entry : entries()) {
      if (entry.kind != kind || entry.host.length() == 0) continue;
      if (entry.host.equalsIgnoreCase(key)) return entry;

      if (key.toLowerCase().endsWith(entry.host.toLowerCase())
          && (found == null || entry.host.length() > found.host.length())) found = entry;
    }
    return found;
  }

  public static synchronized void add(DownloadEntry entry) {
    entries().add(entry);
  }

  public static synchronized void remove(DownloadEntry entry) {
    entries().remove(entry);
  }

  public static synchronized ArrayList<DownloadEntry> getEntries(int kind) {
    ArrayList<DownloadEntry> list = new ArrayList<DownloadEntry>();

    for (DownloadEntry entry : entries()) if (entry.kind == kind) list.add(entry);
    return list;
  }

  /**
   * Keeps the login for the host, replacing an earlier one, and stores it.
   */
  public static synchronized void saveCredentials(String host, String user, String password) {
    DownloadEntry entry = find(host, 1);

    if (entry == null || !entry.host.equalsIgnoreCase(host)) {
      entries().add(entry = new DownloadEntry());
      entry.host = host;
      entry.kind = 1;
    }

    entry.user = user;
    entry.password = password;
    DownloadHistory.save();
  }

  /**
   * The folder of an item: the folder of its chosen path, the folder of its site rule, the
   * remembered folder, or the download folder (with the category folder when categories are on,
   * either by the item's flag or by the preference).
   */
  public static String getSavePath(DownloadItem item) {
    if (item.savePath.lastIndexOf("/") > 0) return item.savePath.substring(0, item.savePath.lastIndexOf("/"));

    DownloadEntry entry = find(Util.host(item.url));
    if (entry != null && entry.folder.length() != 0) return entry.folder;

    if (Pref.rememberFlag && Pref.rememberPath.length() != 0) return Pref.rememberPath;

    boolean categories = item.categoriesFlag.length() == 0 ? Pref.categoriesFlag : item.categoriesFlag.equals("true");
    return Util.formatPath(categories, Pref.downloadDirs, item.category, "/");
  }

  public static int getThreadLimit(DownloadItem item) {
    DownloadEntry entry = find(Util.host(item.url));

    return item.threadLimit != 0 ? item.threadLimit : entry != null && entry.threads != 0 ? entry.threads : Pref.getThreads();
  }

  /**
   * A speed level 16..961, where 961 means no limit.
   */
  public static int getSpeedLimit(DownloadItem item) {
    DownloadEntry entry = find(Util.host(item.url));

    return item.speedLimit != 0 ? item.speedLimit : entry != null && entry.speed != 0 ? entry.speed : Pref.getSpeed();
  }
}
