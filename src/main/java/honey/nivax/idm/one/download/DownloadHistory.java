/*
 * Loads and stores the per-host rules and logins held in CredentialStore.entries, one
 * DownloadEntry per row of the "sites" table. init fills that shared list only once, under the
 * CredentialStore class lock, in rowid order. add and remove change single rows, while save hands
 * every in-memory entry of both kinds to DownloadCleaner.write.
 */
package honey.nivax.idm.one.download;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * Stores the CredentialStore entries in the "sites" table of the database.
 */
public final class DownloadHistory {
  /**
   * Reads the entries unless they are already in memory.
   */
  public static void init() {
    synchronized (CredentialStore.class) {
      // Checking inside the lock means concurrent callers read the table only once.
      if (CredentialStore.entries != null) return;

      ArrayList<DownloadEntry> list = new ArrayList<DownloadEntry>();
      // The column order here fixes the cursor indexes 0 to 7 read below.
      Cursor cursor =
          DownloadCleaner.database()
              .query("sites", new String[] {"host", "user", "password", "folder", "kind", "load", "threads", "speed"},
                  null, null, null, null, "rowid");

      while (cursor.moveToNext()) {
        DownloadEntry entry = new DownloadEntry();
        entry.host = cursor.getString(0);
        entry.user = cursor.getString(1);
        entry.password = cursor.getString(2);
        entry.folder = cursor.getString(3);
        entry.kind = cursor.getInt(4);
        entry.load = cursor.getInt(5);
        entry.threads = cursor.getInt(6);
        entry.speed = cursor.getInt(7);
        list.add(entry);
      }

      cursor.close();
      // The list is assigned only after the cursor is drained, so it is never seen half-filled.
      CredentialStore.entries = list;
    }
  }

  private static ContentValues values(DownloadEntry entry) {
    ContentValues values = new ContentValues();
    values.put("host", entry.host);
    values.put("user", entry.user);
    values.put("password", entry.password);
    values.put("folder", entry.folder);
    values.put("kind", entry.kind);
    values.put("load", entry.load);
    values.put("threads", entry.threads);
    values.put("speed", entry.speed);
    return values;
  }

  public static void add(DownloadEntry entry) {
    DownloadCleaner.database().insert("sites", null, values(entry));
  }

  public static void remove(DownloadEntry entry) {
    // Every row with this host and kind is deleted, duplicates included.
    DownloadCleaner.database()
        .delete("sites", "host=? AND kind=?", new String[] {entry.host, String.valueOf(entry.kind)});
  }

  /**
   * Rewrites all rows, so edits made in place on the entries are kept too.
   */
  public static void save() {
    ArrayList<ContentValues> rows = new ArrayList<ContentValues>();

    // Rows are collected kind 0 first, then kind 1.
    for (int kind = 0; kind < 2; kind++) {
      for (DownloadEntry entry : CredentialStore.getEntries(kind)) rows.add(values(entry));
    }
    DownloadCleaner.write("sites", rows, true);
  }
}
