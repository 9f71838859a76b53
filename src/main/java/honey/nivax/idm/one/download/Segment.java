/*
 * Mutable state for one byte range: start, next write position, inclusive end (-1 open-ended),
 * status code and per-cycle throughput budget.
 */
package honey.nivax.idm.one.download;

public final class Segment {
  public volatile int status;
  public volatile int type;
  public volatile int budgetMillis;
  public volatile int count;

  public Segment parent;

  public volatile long start = 0L;
  public volatile long position = 0L;
  public volatile long end = 0L;
  public volatile long lastUpdate = 0L;
}
