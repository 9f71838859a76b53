/*
 * Orders downloads by percent, highest first, for sortMode 5: a smaller left percent returns 1, so
 * 80 sorts before 20; equal percents return 0.
 */
package honey.nivax.idm.one;

import honey.nivax.idm.one.download.DownloadItem;

import java.util.Comparator;

final class PercentDescComparator implements Comparator {
    
    final DownloadAdapter adapter;

    PercentDescComparator(DownloadAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public final int compare(Object l, Object r) {
        return ((DownloadItem) l).percent < ((DownloadItem) r).percent ? 1 : ((DownloadItem) l).percent > ((DownloadItem) r).percent ? -1 : 0;
    }

}
