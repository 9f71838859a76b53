package honey.nivax.idm.one.download;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Xml;

import honey.nivax.idm.one.Util;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * Backup and restore of the database and of the settings, and the import of an address list.
 * Each returns false when the file cannot be written or read.
 */
public final class BackupFiles {
  /**
   * Saves the list and copies the closed database to the file.
   */
  public static boolean backupDatabase(String file) {
    try {
      DownloadStore.saveAll();
      DownloadCleaner.stop();
      Util.copy(new FileInputStream(Util.appContext.getDatabasePath(DownloadCleaner.NAME)), new File(file));
      return true;
    } catch (Throwable throwable) {
      return false;
    }
  }

  /**
   * Stops the downloads, copies the file over the database and reads every list anew from it.
   */
  public static boolean restoreDatabase(String file) {
    try {
      DownloadStore.pauseAll();
      DownloadCleaner.stop();

      File database = Util.appContext.getDatabasePath(DownloadCleaner.NAME);
      new File(database.getPath() + "-wal").delete();
      new File(database.getPath() + "-shm").delete();
      Util.copy(new FileInputStream(file), database);

      DownloadStore.load();
      CredentialStore.entries = null;
      BookStore.lists = null;
      return true;
    } catch (Throwable throwable) {
      return false;
    }
  }

  /**
   * Writes the default preferences in the XML form Android keeps them in.
   */
  public static boolean backupSettings(String file) {
    try {
      OutputStream output = new FileOutputStream(file);
      XmlSerializer serializer = Xml.newSerializer();
      serializer.setOutput(output, "UTF-8");
      serializer.startDocument("UTF-8", true);
      serializer.startTag(null, "map");

      Map<String, ?> preferences = PreferenceManager.getDefaultSharedPreferences(Util.appContext).getAll();

      for (Map.Entry<String, ?> entry : preferences.entrySet()) {
        Object value = entry.getValue();
        String tag =
            value instanceof String ? "string"
                : value instanceof Boolean ? "boolean"
                : value instanceof Integer ? "int"
                : value instanceof Long ? "long"
                : value instanceof Float ? "float" : null;
        if (tag == null) continue;

        serializer.startTag(null, tag).attribute(null, "name", entry.getKey());
        if (value instanceof String) serializer.text((String) value);
        else serializer.attribute(null, "value", String.valueOf(value));
        serializer.endTag(null, tag);
      }

      serializer.endTag(null, "map");
      serializer.endDocument();
      output.close();
      return true;
    } catch (Throwable throwable) {
      return false;
    }
  }

  /**
   * Replaces the default preferences with those of the file.
   */
  public static boolean restoreSettings(String file) {
    try {
      InputStream input = new FileInputStream(file);
      XmlPullParser parser = Xml.newPullParser();
      parser.setInput(input, "UTF-8");
      SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(Util.appContext).edit().clear();

      for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
        if (event != XmlPullParser.START_TAG) continue;

        String tag = parser.getName();
        String name = parser.getAttributeValue(null, "name");
        String value = parser.getAttributeValue(null, "value");

        if (tag.equals("string")) editor.putString(name, parser.nextText());
        else if (tag.equals("boolean")) editor.putBoolean(name, Boolean.parseBoolean(value));
        else if (tag.equals("int")) editor.putInt(name, Integer.parseInt(value));
        else if (tag.equals("long")) editor.putLong(name, Long.parseLong(value));
        else if (tag.equals("float")) editor.putFloat(name, Float.parseFloat(value));
      }

      input.close();
      return editor.commit();
    } catch (Throwable throwable) {
      return false;
    }
  }

  /**
   * Adds each valid address of the text file, one a line, as a stopped download, unless the list
   * has it already.
   */
  public static boolean importText(String file) {
    try {
      BufferedReader reader = new BufferedReader(new FileReader(file));

      for (String line; (line = reader.readLine()) != null; ) {
        line = line.trim();
        if (Util.isUrl(line) && DownloadStore.findByUrl(line) == null) {
          new DownloadItem(line, Util.fileNameFromUrl(line));
        }
      }

      reader.close();
      DownloadStore.saveAll();
      return true;
    } catch (Throwable throwable) {
      return false;
    }
  }

  public static String pathOf(File file) {
    return file.getAbsolutePath();
  }
}
