/*
 * Orders downloads by file name descending, ignoring case, by negating the ascending result; used
 * for sortMode 1. The adapter is unused.
 */
package honey.nivax.idm.one;

import honey.nivax.idm.one.download.DownloadItem;

import java.util.Comparator;

final class NameDescComparator implements Comparator {
    
    final DownloadAdapter adapter;

    NameDescComparator(DownloadAdapter a) {
        super();
        this.adapter = a;
    }

    @Override
    public final int compare(Object l, Object r) {
        return -((DownloadItem)l).fileName.compareToIgnoreCase(((DownloadItem)r).fileName);
    }

}
