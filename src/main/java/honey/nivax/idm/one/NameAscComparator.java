/*
 * Orders downloads by file name ascending, ignoring case, for sortMode 0; the stored adapter is
 * never used by compare.
 */
package honey.nivax.idm.one;

import honey.nivax.idm.one.download.DownloadItem;

import java.util.Comparator;

final class NameAscComparator implements Comparator {
    
    final DownloadAdapter adapter;

    NameAscComparator(DownloadAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public final int compare(Object l, Object r) {
        return ((DownloadItem)l).fileName.compareToIgnoreCase(((DownloadItem)r).fileName);
    }

}
