/*
 * Works in two phases on the editor's shared path and name fields: if the path differs, the file
 * is renamed into place, or copied and the original deleted when renaming fails; then, if the name
 * differs, the file is renamed inside its current folder. Each success updates item.path, and a
 * status-2 item is registered as false under its old path and true under its new one. Failures put
 * the original path back and show a message.
 */
package honey.nivax.idm.one;

import honey.nivax.idm.one.download.DownloadItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Moves the item's file to currentPath, then renames it, updating path and stage; it may
 * restart the item at the end.
 */
final class FileMoveThread extends Thread
{
	private final boolean startAfter;
	private final DownloadItem item;
	final AEditor editor;

	FileMoveThread(final AEditor activity, final DownloadItem downloadItem, final boolean start)
	{
		super();

		editor = activity;
		item = downloadItem;
		startAfter = start;
	}

	@Override
	public final void run()
	{
		// Labelled block so that a failed stream open can skip straight to the rename phase with
		// break move.
		move:
		if (editor.currentPath.compareToIgnoreCase(editor.originalPath) != 0)
		{
			// Creates the destination folder, taken as everything before the last "/", e.g.
			// "/sd/dl/a.zip" gives "/sd/dl".
			new File(editor.currentPath.substring(0, editor.currentPath.lastIndexOf("/"))).mkdirs();

			final File file1 = new File(editor.originalPath);
			final File file2 = new File(editor.currentPath);

			// A plain rename works only within one filesystem; when it fails the code falls back
			// to copying.
			if (file1.renameTo(file2))
			{
				// item.path is set to the old path for the false call and to the new path for the
				// true call.
				if (item.status == 2)
				{
					item.path = editor.originalPath.substring(0);

					Util.registerItem(item, false);

					item.path = editor.currentPath.substring(0);

					Util.registerItem(item, true);
				}
				else item.path = editor.currentPath.substring(0);

				Util.showMessage(new StringBuilder(Util.getString(R.string.new10)).append(" ").append(item.fileName).toString(), true);
			}
			else
			{
				// fileLength is reused to hold the source size; an empty or missing source skips
				// the copy and leaves item.path unchanged.
				item.fileLength = file1.length();

				if (item.fileLength != 0)
				{
					// The copy is refused when the target folder has less free space than the file
					// needs.
					if (Util.freeSpace(file2.getParent()) < item.fileLength)
					{
						Util.showMessage(new StringBuilder(Util.getString(R.string.s3171)).append(" ").append(item.fileName).toString(), true);

						item.path = editor.originalPath.substring(0);
					}
					else
					{
						// Rename failed, so copy the file and delete the original
						InputStream fileInputStream = null;
						OutputStream fileOutputStream;

						try
						{
							fileInputStream = new FileInputStream(file1);
							fileOutputStream = new FileOutputStream(file2);
						}
						catch (Throwable th)
						{
							// If the input open itself failed, fileInputStream is still null and
							// the exception from this close is swallowed.
							try {fileInputStream.close();} catch (Throwable th2) {}

							Util.showMessage(new StringBuilder(Util.getString(R.string.new13)).append(" ").append(item.fileName).toString(), true);

							item.path = editor.originalPath.substring(0);

							break move;
						}

						// stage is 15 while copying, 16 once done, and 17 after an abort or
						// failure; preallocPos counts copied bytes.
						item.stage = 15;

						// Copies in 64 KiB chunks.
						final byte[] bs = new byte[65536];
						int i;

						item.preallocPos = 0;

						try
						{

							while (true)
							{
								// At end of stream both streams close, the path switches, stage
								// becomes 16, and only then is the source deleted.
								if ((i = fileInputStream.read(bs)) == -1)
								{
									try {fileInputStream.close();} catch (Throwable th2) {}
									fileOutputStream.flush(); fileOutputStream.close();

									if (item.status == 2)
									{
										item.path = editor.originalPath.substring(0);

										Util.registerItem(item, false);

										item.path = editor.currentPath.substring(0);

										Util.registerItem(item, true);
									}
									else item.path = editor.currentPath.substring(0);

									item.stage = 16;

									file1.delete();

									break;
								}

								fileOutputStream.write(bs, 0, i);

								item.preallocPos += i;

								// A 10 ms pause per 64 KiB chunk caps the copy at about 100
								// chunks, roughly 6.4 MiB, per second.
								Util.sleep(10);

								// Setting stage to 17 from elsewhere aborts the copy at the
								// next chunk.
								if (item.stage == 17) throw new Throwable();
							}
						}
						catch (Throwable th1)
						{
							try {fileInputStream.close();} catch (Throwable th2) {}
							try {fileOutputStream.close();} catch (Throwable th2) {}

							// A deliberate abort (stage already 17) shows no error; any other
							// failure does.
							if (item.stage != 17) Util.showMessage(new StringBuilder(Util.getString(R.string.new13)).append(" ").append(item.fileName).toString(), true);

							item.path = editor.originalPath.substring(0);

							item.stage = 17;

							// Removes the partial copy; the source file stays in place.
							file2.delete();
						}
					}
				}
			}
		}

		// Names are compared ignoring case, so changing only letter case renames nothing; the same
		// holds for the path check above.
		if (editor.currentName.compareToIgnoreCase(editor.originalName) != 0)
		{
			// Stage 13 marks the rename phase.
			item.stage = 13;

			// The folder comes from item.path, which by now is the moved location, or the original
			// one if the move failed.
			final String valueOf = item.path.substring(0, item.path.lastIndexOf("/"));

			editor.originalPath = new StringBuilder(valueOf).append("/").append(editor.originalName).toString();
			editor.currentPath = new StringBuilder(valueOf).append("/").append(editor.currentName).toString();

			final File file1 = new File(editor.originalPath);
			final File file2 = new File(editor.currentPath);

			// An empty or missing file is not renamed; path is set to the old name in the current
			// folder.
			if (file1.length() == 0)
			{
				item.path = editor.originalPath.substring(0);
			}
			else if (file1.renameTo(file2))
			{
				if (item.status == 2)
				{
					item.path = editor.originalPath.substring(0);

					Util.registerItem(item, false);

					item.path = editor.currentPath.substring(0);

					Util.registerItem(item, true);
				}
				else item.path = editor.currentPath.substring(0);
			}
			else
			{
				// On failure both the path and the item's name go back to the original name.
				Util.showMessage(new StringBuilder(Util.getString(R.string.new14)).append(" ").append(item.fileName).toString(), true);

				item.path = editor.originalPath.substring(0);
				item.setUrlAndName(item.url, editor.originalName);
			}
		}

		// stage -1 marks the end; only non-type-2 items are restarted, and only when
		// startAfter is set.
		item.stage = -1;

		if (startAfter && item.status != 2) item.start();
	}
}
