package honey.nivax.idm.one.download;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * A bookmark, history entry or saved folder (url is then the folder), or a browser tab.
 */
public final class ListEntry {
  public String url = "";
  public String title = "";
  public Bitmap icon;
  public WebView webView;
  public volatile boolean iconLoading;

  int mode;

  public ListEntry() {}

  /**
   * Puts the new entry first in the BookStore list of the mode and stores it.
   */
  public ListEntry(int mode, String url, String title) {
    this.mode = mode;
    with(url, title);
    BookStore.list(mode).add(0, this);
    DownloadQueue.add(this);
  }

  public final ListEntry with(String url, String title) {
    this.url = url;
    this.title = title;

    return this;
  }
}
