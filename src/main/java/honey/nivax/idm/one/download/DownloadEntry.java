package honey.nivax.idm.one.download;

/**
 * A site rule (kind 0: user is the User-Agent, with folder, loads, threads and speed level) or an
 * HTTP login (kind 1: user and password) for a host.
 */
public final class DownloadEntry {
  public String host = "";
  public String user = "";
  public String password = "";
  public String folder = "";

  public int load;
  public int threads;
  public int speed;
  public int kind;
}
