/*
 * Tracks the segments of one download and moves them between numeric states: 0 paused, 1
 * downloading, 2 done, 3 waiting, 4 failed. Every member locks the segment list, so the per-item
 * DownloadThread and its ChunkDownloader threads can share it. Each second the download thread
 * calls rebalance, which starts or stops segments to fit the thread limit and then splits the
 * speed limit into per-segment budgets. When a segment ends as done or failed, handleSegmentStatus
 * decides whether to restart another segment or to set the whole item's status.
 */
package honey.nivax.idm.one.download;

import honey.nivax.idm.one.ItemHolder;
import honey.nivax.idm.one.Pref;
import honey.nivax.idm.one.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class SegmentManager {
  /**
   * Also the monitor for every member here; the lock is reentrant, so countWithStatus can lock it
   * again inside rebalance.
   */
  ArrayList segments = new ArrayList();

  /**
   * Decides which waiting segments rebalance restarts first.
   */
  private Comparator segmentOrder = new SegmentComparator(this);

  DownloadItem task;

  SegmentManager(DownloadItem item) {
    this.task = item;
  }

  public final void addSegment(Segment segment) {
    synchronized (segments) {
      segments.add(segment);
    }
  }

  public final void removeSegment(Segment segment) {
    synchronized (segments) {
      segments.remove(segment);
    }
  }

  public final void clearSegments() {
    synchronized (segments) {
      segments.clear();
    }
  }

  public final int getSegmentCount() {
    synchronized (segments) {
      return segments.size();
    }
  }

  /**
   * Sums position minus start over all segments, e.g. 0→100 and 500→600 give 200; writeChunk
   * clamps a finished segment to end+1, so it counts its full length.
   */
  public final long getDownloadedBytes() {
    synchronized (segments) {
      long total = 0L;

      for (Object _e : segments) {
        Segment segment = (Segment) _e;
        total += (segment.position - segment.start);
      }
      return total;
    }
  }

  /**
   * Fields are separated by "<i>" and each segment ends with "<t>", e.g. status 1, type 0, start
   * 0, position 100, end -1 gives "1<i>0<i>0<i>100<i>-1<t>".
   */
  public final StringBuilder serialize() {
    StringBuilder builder = new StringBuilder();

    synchronized (segments) {
      for (Object _e : segments) {
        Segment segment = (Segment) _e;
        builder.append(segment.status);
        builder.append("<i>");
        builder.append(segment.type);
        builder.append("<i>");
        builder.append(segment.start);
        builder.append("<i>");
        builder.append(segment.position);
        builder.append("<i>");
        builder.append(segment.end);
        builder.append("<t>");
      }
    }

    return builder;
  }

  public final void drawProgress(ItemHolder holder) {
    synchronized (segments) {
      for (Object _e : segments) {
        Segment segment = (Segment) _e;
        // Total size provided
        if (task.totalSize != 0L) {
          // Draw segment to bitmap
          holder.barCanvas.drawRect(
              (ItemHolder.barWidth * segment.start) / task.totalSize,
              0,
              (ItemHolder.barWidth * segment.position) / task.totalSize,
              1,
              (segment.status == 3) ? holder.donePaint : holder.idlePaint);
        }
      }
    }
  }

  /**
   * On a done segment, the first failed or waiting segment in list order is restarted; if an
   * active one comes first, only the queue is topped up. The item counts as finished only when no
   * segment is failed, waiting or active.
   */
  public final void handleSegmentStatus(DownloadThread thread, Segment segment) {
    if (segment.status == 2) {
      boolean finished = true;

      // search for new segment
      synchronized (segments) {
        for (Object _e : segments) {
          Segment item = (Segment) _e;
          if (item.status == 4 || item.status == 3) {
            // Start unfinished segment
            item.status = 1;
            new ChunkDownloader(task, thread, item).start();
            finished = false;
            break;
          }

          // anything is downloading
          else if (item.status == 1) {
            // Add new segment
            if (Pref.getAlgorithm() == 1) startQueued(thread);
            finished = false;
            break;
          }
        }
      }

      if (finished || task.synchronous) task.status = 2;

    } else if (segment.status == 4) {
      boolean finished = true;

      // anything is downloading
      synchronized (segments) {
        for (Object _e : segments) {
          Segment item = (Segment) _e;
          if (item.status == 1) {
            finished = false;
            break;
          }
        }
      }

      if (finished || task.synchronous) {
        task.status = 4;
      }

      // either downloading or paused
      else if (Pref.getAlgorithm() == 1) {
        // Is parent segment and no data was downloaded
        if (segment.parent != null && segment.start == segment.position) {
          // Increase parent segment end value
          segment.parent.end = segment.end;

          synchronized (segments) {
            segments.remove(segment);
          }
        }
      }
    }
  }

  /**
   * Restarts paused and failed segments, each on a new ChunkDownloader; waiting (3) segments are
   * left to rebalance.
   */
  public final void resumeSegments(DownloadThread thread) {
    synchronized (segments) {
      Segment segment;

      // get each segment status
      for (Object _e : segments) {
        segment = (Segment) _e;

        if (segment.status == 0 || segment.status == 4) {
          // start downloading
          segment.status = 1;
          new ChunkDownloader(task, thread, segment).start();
        }
      }
    }
  }

  /**
   * Only flips status from 1 to 0; the running downloaders are not stopped here directly.
   */
  public final void pauseSegments() {
    synchronized (segments) {
      Segment segment;

      // get each segment status
      for (Object _e : segments) {
        segment = (Segment) _e;

        if (segment.status == 1) {
          // pause the segment
          segment.status = 0;
        }
      }
    }
  }

  /**
   * Needs at least one segment; get(0) throws on an empty list.
   */
  public final void unlimitFirst() {
    synchronized (segments) {
      Segment segment = (Segment) segments.get(0);
      segment.end = -1;
    }
  }

  /**
   * Keeps ranges contiguous with inclusive ends: a new start of 5000 caps the previous last
   * segment at 4999. Needs a non-empty list.
   */
  public final void appendSegment(Segment segment) {
    synchronized (segments) {
      // Limit the old last segment to end before the new one
      Segment item = (Segment) segments.get(segments.size() - 1);
      item.end = segment.start - 1L;

      // Add segment to list
      segments.add(segment);
    }
  }

  private int countWithStatus(int status) {
    int count = 0;

    synchronized (segments) {
      for (Object _e : segments) {
        Segment segment = (Segment) _e;
        if (segment.status == status) {
          count++;
        }
      }
    }

    return count;
  }

  /**
   * Below the limit, waiting segments are started in segmentOrder until the limit is reached;
   * above it, active segments are set to waiting from the end of the list, so the latest ones stop
   * first.
   */
  public final void rebalance(DownloadThread thread) {
    int active = 0;
    int pending = 0;

    synchronized (segments) {

      for (Object _e : segments) {
        Segment segment = (Segment) _e;
        if (segment.status == 1) {
          active++;
        } else if (segment.status == 3) {
          pending++;
        }
      }

      // get maximum allowed threads
      int limit = CredentialStore.getThreadLimit(task);

      // substitute below than maximum threads
      if (active < limit && pending != 0) {
        // Sorting a copy keeps the list's own order, which appendSegment and the backward scan
        // rely on.
        ArrayList clonedList = (ArrayList) segments.clone();

        Collections.sort(clonedList, segmentOrder);

        for (Object _e : clonedList) {
          Segment segment = (Segment) _e;
          if (segment.status == 3) {
            // allow maximum threads
            if (countWithStatus(1) >= limit) {
              break;
            }

            // activate segment
            segment.status = 1;
            new ChunkDownloader(task, thread, segment).start();
          }
        }
      }

      // stop redundant threads
      else if (active > limit) {
        for (int i = segments.size() - 1; i != -1; i--) {
          Segment segment = (Segment) segments.get(i);
          if (segment.status == 1) {
            if (countWithStatus(1) <= limit) {
              break;
            }

            // stop segment
            segment.status = 3;
          }
        }
      }

      // count active segments again
      active = 0;

      for (Object _e : segments) {
        Segment segment = (Segment) _e;
        if (segment.status == 1) {
          active++;
        } else if (segment.status == 3) {
          // do nothing
        }
      }

      // find bytes from download limit
      if (active != 0) {
        int level = CredentialStore.getSpeedLimit(task);

        // limit with order of inf. units
        int bytesPerSecond = Util.speedLimitBytes(level);

        for (Object _e : segments) {
          Segment segment = (Segment) _e;
          if (segment.status == 1) {
            // bytes per cycle
            segment.count = 128 * level / active;

            // Budget is 128 × level / active with a floor of 768. level 64 with 4 active gives
            // 2048, and level 10 gives 320, raised to 768. budgetMillis uses the final count and
            // is 0 when level is 961.
            if (segment.count < 768) segment.count = 768;

            // micro time offset to avoid the remaining fraction
            segment.budgetMillis = ((level == 961) ? 0 : (1000 * segment.count * active / bytesPerSecond));
          }
        }
      }
    }
  }

  /**
   * Reuses waiting segments through rebalance when there are any; otherwise hands off to a
   * QueueStarter.
   */
  public final void startQueued(DownloadThread downloadThread) {
    if (countWithStatus(3) != 0) {
      rebalance(downloadThread);
    } else {
      new QueueStarter(this, downloadThread).start();
    }
  }
}
