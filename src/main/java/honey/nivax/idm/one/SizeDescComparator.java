/*
 * Orders downloads by totalSize, largest first, for sortMode 2: a smaller left size returns 1, so
 * 500 sorts before 20; ties return 0.
 */
package honey.nivax.idm.one;

import honey.nivax.idm.one.download.DownloadItem;

import java.util.Comparator;

final class SizeDescComparator implements Comparator {

    final DownloadAdapter adapter;

    SizeDescComparator(DownloadAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public final int compare(Object l, Object r) {
        return ((DownloadItem) l).totalSize < ((DownloadItem) r).totalSize ? 1 : ((DownloadItem) l).totalSize > ((DownloadItem) r).totalSize ? -1 : 0;
    }

}
