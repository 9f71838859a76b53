/*
 * Writes a page icon to a file as PNG on a background thread; WebChromeHandler starts it when a
 * host's icon is not yet on disk.
 */
package honey.nivax.idm.one;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

final class IconSaveThread extends Thread {
	final WebChromeHandler owner;
	private final Bitmap bitmap;
	private final File file;

	IconSaveThread(final WebChromeHandler owner, final File file, final Bitmap bitmap){
		this.owner = owner;
		this.file = file;
		this.bitmap = bitmap;
	}

	@Override
	public final void run(){
		try (FileOutputStream stream = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			stream.flush();
		} catch (final Throwable e) {}
	}
}
