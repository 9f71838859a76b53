package honey.nivax.idm.one.download;

import honey.nivax.idm.one.Pref;

/**
 * Algorithm 1: while fewer parts run than threads are allowed, halves the active part with the
 * most bytes left and starts a downloader on its second half. The new part keeps the old one as
 * parent, which takes the range back if the new part fails before writing. Halves under
 * Pref.getMinSize() KiB are not made.
 */
public final class QueueStarter extends Thread {
  private SegmentManager manager;
  private DownloadThread thread;

  QueueStarter(SegmentManager manager, DownloadThread thread) {
    this.manager = manager;
    this.thread = thread;
  }

  @Override
  public final void run() {
    DownloadItem task = manager.task;

    synchronized (manager.segments) {
      while (true) {
        Segment largest = null;
        long largestRest = 0L;
        int active = 0;

        for (Object _e : manager.segments) {
          Segment segment = (Segment) _e;
          if (segment.status != 1) continue;

          long rest = (segment.end != -1L ? segment.end + 1L : task.totalSize) - segment.position;
          active++;
          if (rest > largestRest) {
            largest = segment;
            largestRest = rest;
          }
        }

        if (largest == null
            || active >= CredentialStore.getThreadLimit(task)
            || largestRest / 2 < Math.max(1L, Pref.getMinSize() * 1024L)) break;

        Segment part = new Segment();
        part.parent = largest;
        part.status = 1;
        part.start = part.position = largest.position + largestRest / 2;
        part.end = largest.end;
        largest.end = part.start - 1L;

        manager.segments.add(part);
        new ChunkDownloader(task, thread, part).start();
      }
    }
  }
}
