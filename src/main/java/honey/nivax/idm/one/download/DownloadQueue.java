package honey.nivax.idm.one.download;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * Stores the BookStore lists in the "books" table of the database. Newer rows come first.
 */
public final class DownloadQueue {
  /**
   * Reads the lists unless they are already in memory.
   */
  public static void init() {
    synchronized (BookStore.class) {
      if (BookStore.lists != null) return;

      ArrayList<ListEntry>[] lists = new ArrayList[] {new ArrayList(), new ArrayList(), new ArrayList()};
      Cursor cursor =
          DownloadCleaner.database()
              .query("books", new String[] {"mode", "url", "title"}, null, null, null, null, "rowid DESC");

      while (cursor.moveToNext()) {
        ListEntry entry = new ListEntry().with(cursor.getString(1), cursor.getString(2));
        entry.mode = cursor.getInt(0);
        lists[entry.mode].add(entry);
      }

      cursor.close();
      BookStore.lists = lists;
    }
  }

  private static ContentValues values(ListEntry entry) {
    ContentValues values = new ContentValues();
    values.put("mode", entry.mode);
    values.put("url", entry.url);
    values.put("title", entry.title);
    return values;
  }

  static void add(ListEntry entry) {
    DownloadCleaner.database().insert("books", null, values(entry));
  }

  public static void removeEntry(ListEntry entry) {
    DownloadCleaner.database()
        .delete("books", "mode=? AND url=?", new String[] {String.valueOf(entry.mode), entry.url});
  }

  /**
   * Rewrites all rows in list order, oldest first, so edited and moved entries are kept.
   */
  public static void save() {
    ArrayList<ListEntry> list = new ArrayList<ListEntry>();

    synchronized (BookStore.class) {
      for (int mode = 2; mode >= 0; mode--) list.addAll(BookStore.list(mode));
    }

    ArrayList<ContentValues> rows = new ArrayList<ContentValues>();

    for (int i = list.size() - 1; i >= 0; i--) rows.add(values(list.get(i)));
    DownloadCleaner.write("books", rows, true);
  }
}
