package honey.nivax.idm.one.download;

import java.util.Comparator;

/**
 * Orders segments by start offset, so waiting parts are taken up front to back.
 */
public final class SegmentComparator implements Comparator {
  SegmentManager manager;

  SegmentComparator(SegmentManager manager) {
    this.manager = manager;
  }

  @Override
  public final int compare(Object l, Object r) {
    return Long.compare(((Segment) l).start, ((Segment) r).start);
  }
}
