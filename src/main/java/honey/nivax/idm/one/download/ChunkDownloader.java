package honey.nivax.idm.one.download;

import android.os.SystemClock;
import android.util.Base64;

import honey.nivax.idm.one.ANote;
import honey.nivax.idm.one.Pref;
import honey.nivax.idm.one.R;
import honey.nivax.idm.one.Util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

/**
 * Downloads one segment with an HTTP Range request (bytes=position-end) and writes it through the
 * download thread. A probe segment (status 5) reads only the response headers: the size, the
 * server's file name, the type and whether ranges work. Failures are retried up to
 * Pref.getErrors() times, and without count while the network is away; a 4xx answer is final.
 */
public final class ChunkDownloader extends Thread {
  private DownloadItem task;
  private DownloadThread thread;
  private Segment segment;

  public ChunkDownloader(DownloadItem item, DownloadThread thread, Segment segment) {
    this.task = item;
    this.thread = thread;
    this.segment = segment;
  }

  @Override
  public final void run() {
    int status = segment.status;

    for (int errors = 0; ; ) {
      HttpURLConnection connection = null;

      try {
        connection = connect(task.url);
        int code = connection.getResponseCode();

        // Redirects between http and https are followed here, the others by the connection
        for (int i = 0; i < 5 && code / 100 == 3 && connection.getHeaderField("Location") != null; i++) {
          URL location = new URL(connection.getURL(), connection.getHeaderField("Location"));
          connection.disconnect();
          code = (connection = connect(location.toString())).getResponseCode();
        }

        // Nothing left past the position of an open-ended segment: it is complete
        if (code == 416 && segment.end == -1L && status == 1) {
          segment.status = 2;
        } else if (code >= 500) {
          throw new IOException(code + " " + connection.getResponseMessage());
        } else if (code >= 400) {
          // The link no longer works: noted once, and not retried
          if (status == 1) ANote.checkNote(thread.badLinkNote);
          throw new ProtocolException(code + " " + connection.getResponseMessage());
        } else if (status == 5) {
          readHeaders(connection, code);
          segment.status = 2;
        } else {
          transfer(connection, code);
        }
      } catch (Throwable throwable) {
        if (segment.status == status
            && task.status == 1
            && !(throwable instanceof ProtocolException)
            && (!Util.isNetworkAvailable() || ++errors <= Pref.getErrors())) {
          Util.sleep(1000L);
          continue;
        }

        if (segment.status == status && (task.status == 1 || task.synchronous)) {
          String error = throwable.getMessage();

          task.statusText = Util.getString(R.string.down1) + (error != null ? " (" + error + ")" : "");
          segment.status = 4;

          // A failed size probe fails the download
          if (status == 5 && !task.synchronous) task.status = 4;
        }
      } finally {
        if (connection != null) connection.disconnect();
      }

      break;
    }

    // The asynchronous probe is not one of the item's segments
    if ((segment.status == 2 || segment.status == 4) && (status == 1 || task.synchronous)) {
      task.segments.handleSegmentStatus(thread, segment);
    }
  }

  /**
   * Sets the item's User-Agent (its own, its site rule's or the preferred one), cookies, page as
   * referrer, stored login and the range.
   */
  private HttpURLConnection connect(String address) throws IOException {
    URL url = new URL(address);
    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    DownloadEntry site = CredentialStore.find(Util.host(task.url));
    DownloadEntry login = CredentialStore.find(url.getHost(), 1);

    connection.setConnectTimeout(Pref.getTimeout() * 1000);
    connection.setReadTimeout(Pref.getTimeout() * 1000);
    String agent = site != null && site.user.length() != 0 ? site.user : Util.defaultUserAgent();
    connection.setRequestProperty("User-Agent", task.userAgent.length() != 0 ? task.userAgent : agent);
    connection.setRequestProperty("Accept-Encoding", "identity");
    connection.setRequestProperty(
        "Range", "bytes=" + segment.position + "-" + (segment.end != -1L ? segment.end : ""));

    if (task.cookieHeader.length() != 0) connection.setRequestProperty("Cookie", task.cookieHeader);
    if (task.pageUrl.length() != 0) connection.setRequestProperty("Referer", task.pageUrl);
    if (login != null) {
      String credentials = Base64.encodeToString((login.user + ":" + login.password).getBytes(), Base64.NO_WRAP);
      connection.setRequestProperty("Authorization", "Basic " + credentials);
    }

    return connection;
  }

  /**
   * The whole size: the total of Content-Range for a partial answer, else Content-Length. 0 when
   * unknown.
   */
  private static long totalOf(HttpURLConnection connection, int code) {
    String value = connection.getHeaderField(code == 206 ? "Content-Range" : "Content-Length");

    try {
      return Long.parseLong(value.substring(value.lastIndexOf("/") + 1).trim());
    } catch (Throwable throwable) {
      return 0L;
    }
  }

  /**
   * The probe's results. A web page is marked paused, to be opened in the browser. Outside the
   * editor, a name without extension takes the server's name or the extension of the type, and
   * the thread then reopens the file under it.
   */
  private void readHeaders(HttpURLConnection connection, int code) {
    String disposition = connection.getHeaderField("Content-Disposition");
    String type = connection.getContentType();
    Object extension = type != null ? Pref.mimeExtensions.get(type.split(";")[0].trim()) : null;
    int index = disposition != null ? disposition.toLowerCase().indexOf("filename=") : -1;

    task.totalSize = totalOf(connection, code);
    task.threadCount = task.maxSegments = code == 206 ? CredentialStore.getThreadLimit(task) : 1;
    task.paused = type != null && type.startsWith("text/html");
    task.serverName = index != -1 ? disposition.substring(index + 9).split(";")[0].replace("\"", "").trim() : "";

    if (!task.synchronous && Util.extensionLength(task.fileName) == 0) {
      if (Util.extensionLength(task.serverName) != 0) task.fileName = task.serverName;
      else if (extension != null) task.fileName += "." + extension;
    }
  }

  /**
   * Reads the answer into the file until the segment completes, stops or fails. Each read takes
   * at most the segment's byte budget, and under a speed limit the read is stretched to the
   * budget's share of the cycle time in budgetMillis (ms).
   */
  private void transfer(HttpURLConnection connection, int code) throws IOException {
    // The server ignores ranges: the first part starts over, any other hands its range back
    if (code == 200 && segment.position != 0L) {
      if (segment.start != 0L) {
        task.segments.removeSegment(segment);
        task.segments.unlimitFirst();
        segment.status = 0;
        return;
      }

      segment.position = 0L;
    }

    if (task.totalSize == 0L) task.totalSize = totalOf(connection, code);
    if (code == 206 && segment.end == -1L && task.totalSize != 0L && task.segments.getSegmentCount() == 1) {
      split();
    }

    // The speed limit's byte budget holds from the first read, not only from the thread's next cycle
    if (segment.count == 0) task.segments.rebalance(thread);

    InputStream input = connection.getInputStream();
    byte[] buffer = new byte[65536];

    while (segment.status == 1 && task.status == 1) {
      long time = SystemClock.elapsedRealtime();
      int count = input.read(buffer, 0, Math.min(buffer.length, segment.count > 0 ? segment.count : buffer.length));

      if (count == -1) {
        // An open-ended segment ends with the answer, unless bytes of a known size are missing
        if (segment.end != -1L || task.totalSize != 0L && segment.position < task.totalSize) {
          throw new EOFException();
        }

        segment.status = 2;
        break;
      }

      if (!thread.writeChunk(segment, buffer, count)) {
        task.statusText = Util.getString(R.string.down1);
        segment.status = 4;
        break;
      }

      if (segment.count > 0) {
        long delay = segment.budgetMillis * (long) count / segment.count - (SystemClock.elapsedRealtime() - time);
        if (delay > 0L) Util.sleep(delay);
      }
    }
  }

  /**
   * Splits the one open-ended segment when the first answer shows ranges work. Algorithm 0 cuts
   * the rest into as many waiting parts as threads are allowed, none under Pref.getMinSize() KiB,
   * for rebalance to start; algorithm 1 lets QueueStarter halve the largest part per free thread.
   */
  private void split() {
    if (Pref.getAlgorithm() == 1) {
      task.segments.startQueued(thread);
      return;
    }

    long rest = task.totalSize - segment.position;
    long minimum = Math.max(1L, Pref.getMinSize() * 1024L);
    int parts = (int) Math.max(1L, Math.min(CredentialStore.getThreadLimit(task), rest / minimum));

    for (int i = 1; i < parts; i++) {
      Segment part = new Segment();
      part.status = 3;
      part.start = part.position = segment.position + rest / parts * i;
      part.end = -1L;
      task.segments.appendSegment(part);
    }
  }
}
