/*
 * Writes a page icon to a cache file as PNG on its own thread, keeping the disk work off the
 * caller's thread.
 */
package honey.nivax.idm.one;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

final class IconSaveThread2 extends Thread {
	final TitleIconChromeClient client;
	private final File           file;
	private final Bitmap         icon;

	IconSaveThread2(final TitleIconChromeClient client, final File file, final Bitmap icon) {
		super();
		this.client = client;
		this.file = file;
		this.icon = icon;
	}


	@Override
	public final void run() {
		// try-with-resources closes the stream, and any failure is swallowed, so nothing reports a
		// missing or unwritten file.
		try (FileOutputStream stream = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			icon.compress(Bitmap.CompressFormat.PNG, 100, stream);
			stream.flush();
		}
		catch (final Throwable ignored) {}
	}
}
