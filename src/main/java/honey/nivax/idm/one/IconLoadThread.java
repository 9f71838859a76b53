/*
 * Decodes a cached icon file on a background thread and stores the bitmap on the list entry and in
 * Web.bitmapCache under the given key.
 */
package honey.nivax.idm.one;

import android.graphics.BitmapFactory;

import java.io.File;

import honey.nivax.idm.one.download.ListEntry;

final class IconLoadThread extends Thread {
	private final ListEntry entry;
	private final File file;
	private final String key;

	IconLoadThread(final ListEntry entry, final File file, final String key){
		this.entry = entry;
		this.file = file;
		this.key = key;
	}

	@Override
	public final void run(){
		try {
			// iconLoading is true while the file is decoded; failures are swallowed silently.
			entry.iconLoading = true;
			// decodeFile returns null when the file can't be decoded, and that null is what gets
			// assigned.
			entry.icon = BitmapFactory.decodeFile(file.getAbsolutePath());
			Web.bitmapCache.put(key, entry.icon);
			entry.iconLoading = false;
		} catch (final Throwable e) {}
	}
}
