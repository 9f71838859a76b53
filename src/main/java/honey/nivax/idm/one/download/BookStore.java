package honey.nivax.idm.one.download;

import java.util.ArrayList;

/**
 * The lists of ListEntry by mode, newest first: 0 bookmarks, 1 history, 2 saved folders. They are
 * read from the database on first use.
 */
public final class BookStore {
  static ArrayList<ListEntry>[] lists;

  public static synchronized ArrayList<ListEntry> list(int mode) {
    if (lists == null) DownloadQueue.init();
    return lists[mode];
  }

  public static synchronized ListEntry find(int mode, String url) {
    for (ListEntry entry : list(mode)) if (entry.url.equals(url)) return entry;
    return null;
  }

  /**
   * The bookmark or history entry of an address-bar suggestion.
   */
  public static synchronized ListEntry find(String url) {
    ListEntry entry = find(0, url);
    return entry != null ? entry : find(1, url);
  }

  /**
   * The addresses of the bookmarks and the history, each once.
   */
  public static synchronized ArrayList<String> getSuggestions() {
    ArrayList<String> urls = new ArrayList<String>();

    for (int mode = 0; mode < 2; mode++) {
      for (ListEntry entry : list(mode)) if (!urls.contains(entry.url)) urls.add(entry.url);
    }
    return urls;
  }

  public static synchronized void removeEntry(ListEntry entry) {
    list(entry.mode).remove(entry);
  }

  public static synchronized void removeEntries(ArrayList selection) {
    for (Object _e : selection) {
      removeEntry((ListEntry) _e);
      DownloadQueue.removeEntry((ListEntry) _e);
    }
  }

  public static synchronized void moveUp(int mode, ArrayList selection, boolean toEnd) {
    DownloadStore.move(list(mode), new ArrayList(list(mode)), selection, true, toEnd);
  }

  public static synchronized void moveDown(int mode, ArrayList selection, boolean toEnd) {
    DownloadStore.move(list(mode), new ArrayList(list(mode)), selection, false, toEnd);
  }

  public static synchronized ArrayList selectAll(int mode) {
    return new ArrayList(list(mode));
  }

  public static synchronized ArrayList invertSelection(int mode, ArrayList selection) {
    ArrayList result = new ArrayList(list(mode));

    result.removeAll(selection);
    return result;
  }

  /**
   * Empties the saved folders.
   */
  public static synchronized void clearFolders() {
    list(2).clear();
    DownloadQueue.save();
  }
}
