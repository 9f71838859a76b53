package honey.nivax.idm.one.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import honey.nivax.idm.one.Util;

import java.util.ArrayList;

/**
 * Stores the download items in the app's one SQLite database, which also holds the site rules
 * (DownloadHistory) and the bookmark lists (DownloadQueue). An item is one row keyed by its
 * notification id, with its segments as SegmentManager.serialize() gives them.
 */
public final class DownloadCleaner {
  static final String NAME = "lists.db";

  private static SQLiteOpenHelper helper;

  /**
   * Opens the database on first use, and again after stop() closed it.
   */
  static synchronized SQLiteDatabase database() {
    if (helper == null) {
      helper =
          new SQLiteOpenHelper(Util.appContext, NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
              db.execSQL(
                  "CREATE TABLE items (id INTEGER PRIMARY KEY, position INTEGER, url TEXT, fileName TEXT,"
                      + " path TEXT, savePath TEXT, statusText TEXT, cookies TEXT, referrer TEXT, cookieHeader TEXT,"
                      + " backupUrl TEXT, segments TEXT, status INTEGER, category INTEGER, partStart INTEGER,"
                      + " partEnd INTEGER, partCount INTEGER, maxSegments INTEGER, totalSize INTEGER,"
                      + " elapsedMillis INTEGER, speed INTEGER)");
              db.execSQL(
                  "CREATE TABLE sites (host TEXT, user TEXT, password TEXT, folder TEXT, kind INTEGER,"
                      + " load INTEGER, threads INTEGER, speed INTEGER)");
              db.execSQL("CREATE TABLE books (mode INTEGER, url TEXT, title TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
          };
    }

    return helper.getWritableDatabase();
  }

  public static void start() {
    database();
  }

  public static synchronized void stop() {
    if (helper != null) helper.close();
  }

  /**
   * Writes the given items over their rows. Items no longer in the list are skipped, so a late
   * save cannot bring a removed item back.
   */
  public static void save(ArrayList list) {
    write("items", rows(list), false);
  }

  /**
   * Replaces all rows with the given list.
   */
  static void saveAll(ArrayList list) {
    write("items", rows(list), true);
  }

  /**
   * The rows are built before the transaction starts, so no database lock is held while the list
   * is asked for positions.
   */
  private static ArrayList<ContentValues> rows(ArrayList list) {
    ArrayList<ContentValues> rows = new ArrayList<ContentValues>();

    for (Object _e : list) {
      DownloadItem item = (DownloadItem) _e;
      int position = DownloadStore.indexOf(item);
      if (position == -1) continue;

      ContentValues values = new ContentValues();
      values.put("id", item.notificationId);
      values.put("position", position);
      values.put("url", item.url);
      values.put("fileName", item.fileName);
      values.put("path", item.path);
      values.put("savePath", item.savePath);
      values.put("statusText", item.statusText);
      values.put("cookies", item.userAgent);
      values.put("referrer", item.categoriesFlag);
      values.put("cookieHeader", item.cookieHeader);
      values.put("backupUrl", item.pageUrl);
      values.put("segments", item.segments.serialize().toString());
      values.put("status", item.status);
      values.put("category", item.category);
      values.put("partStart", item.partStart);
      values.put("partEnd", item.threadLimit);
      values.put("partCount", item.speedLimit);
      values.put("maxSegments", item.maxSegments);
      values.put("totalSize", item.totalSize);
      values.put("elapsedMillis", item.elapsedMillis);
      values.put("speed", item.speed);
      rows.add(values);
    }

    return rows;
  }

  /**
   * Writes the rows over those of the table, in one transaction; clear empties the table first.
   */
  static void write(String table, ArrayList<ContentValues> rows, boolean clear) {
    SQLiteDatabase db = database();
    db.beginTransaction();

    try {
      if (clear) db.delete(table, null, null);
      for (ContentValues values : rows) db.replace(table, null, values);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  public static void clean(ArrayList list) {
    for (Object _e : list) {
      database().delete("items", "id=?", new String[] {String.valueOf(((DownloadItem) _e).notificationId)});
    }
  }

  /**
   * Reads the items in list order. Segments are parsed back from "status<i>type<i>start<i>
   * position<i>end<t>" records; a running or waiting item, and a running segment, come back
   * stopped, so the next start resumes them where they stood.
   */
  static ArrayList<DownloadItem> read() {
    ArrayList<DownloadItem> list = new ArrayList<DownloadItem>();
    Cursor cursor =
        database()
            .query("items",
                new String[] {"id", "url", "fileName", "path", "savePath", "statusText", "cookies", "referrer",
                    "cookieHeader", "backupUrl", "segments", "status", "category", "partStart", "partEnd",
                    "partCount", "maxSegments", "totalSize", "elapsedMillis", "speed"},
                null, null, null, null, "position");

    while (cursor.moveToNext()) {
      DownloadItem item = new DownloadItem();
      item.notificationId = cursor.getInt(0);
      item.url = cursor.getString(1);
      item.fileName = cursor.getString(2);
      item.path = cursor.getString(3);
      item.savePath = cursor.getString(4);
      item.statusText = cursor.getString(5);
      item.userAgent = cursor.getString(6);
      item.categoriesFlag = cursor.getString(7);
      item.cookieHeader = cursor.getString(8);
      item.pageUrl = cursor.getString(9);
      item.status = cursor.getInt(11);
      item.category = cursor.getInt(12);
      item.partStart = cursor.getInt(13);
      item.threadLimit = cursor.getInt(14);
      item.speedLimit = cursor.getInt(15);
      item.maxSegments = cursor.getInt(16);
      item.totalSize = cursor.getLong(17);
      item.elapsedMillis = cursor.getLong(18);
      item.speed = cursor.getLong(19);

      if (item.status == 1 || item.status == 3) item.status = 0;

      for (String record : cursor.getString(10).split("<t>")) {
        String[] value = record.split("<i>");
        if (value.length != 5) continue;

        Segment segment = new Segment();
        segment.status = Integer.parseInt(value[0]);
        segment.type = Integer.parseInt(value[1]);
        segment.start = Long.parseLong(value[2]);
        segment.position = Long.parseLong(value[3]);
        segment.end = Long.parseLong(value[4]);

        if (segment.status == 1) segment.status = 0;
        item.segments.addSegment(segment);
      }

      item.downloadedBytes = item.segments.getDownloadedBytes();
      list.add(item);
    }

    cursor.close();
    return list;
  }
}
