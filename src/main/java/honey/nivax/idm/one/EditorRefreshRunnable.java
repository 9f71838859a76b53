/*
 * Copies the link probe's result from AEditor.runningItem into the editor's static fields and
 * updates the screen: the name button, the size and free-space text, a low-space toast, a status
 * message and the load button label for a paused item. If any needed view is gone it just drops
 * runningItem.
 */
package honey.nivax.idm.one;

import android.view.View;

import honey.nivax.idm.one.download.CredentialStore;

final class EditorRefreshRunnable implements Runnable
{

	@Override
	public final void run()
	{
		if (AEditor.runningItem == null || AEditor.loadButton == null || AEditor.progressBar == null || AEditor.listNameButton == null || AEditor.sizeText == null)
		{
			AEditor.runningItem = null;
		}
		else
		{
			AEditor.totalSize = AEditor.runningItem.totalSize;
			AEditor.threadCount = AEditor.runningItem.threadCount;
			AEditor.maxSegments = AEditor.runningItem.maxSegments;
			AEditor.paused = AEditor.runningItem.paused;
			AEditor.fileName = AEditor.fileName.length() == 0 ? AEditor.getName() : AEditor.fileName;
			// An empty server name falls back to the name derived from the address.
			AEditor.serverName = AEditor.runningItem.serverName.length() == 0 ? Util.fileNameFromUrl(AEditor.getAddress()) : AEditor.runningItem.serverName;

			// The name button shows when the file name differs from either the server's name or
			// the URL's name, e.g. name "a.zip" with server name "b.zip".
			AEditor.listNameButton.setVisibility(AEditor.fileName.compareTo(AEditor.serverName) != 0 || AEditor.fileName.compareTo(Util.fileNameFromUrl(AEditor.getAddress())) != 0 ? View.VISIBLE : View.GONE);

			// The server name replaces the typed name only when the typed one has no extension and
			// the server's has one.
			if (Util.extensionLength(AEditor.getName()) == 0 && Util.extensionLength(AEditor.serverName) != 0) AEditor.setName(AEditor.serverName);

			AEditor.progressBar.setVisibility(View.GONE);

			if (AEditor.totalSize != 0)
			{
				Main.shouldShowInterstitial(500);

				final long i = Util.freeSpace(CredentialStore.getSavePath(AEditor.runningItem));

				// When free space comes back as Long.MAX_VALUE the "/free" part is left out,
				// giving " (size)" instead of " (size/free)".
				AEditor.sizeText.setText(new StringBuilder(" (").append(Util.formatSize(AEditor.totalSize)).append(i != Long.MAX_VALUE ? "/" + Util.formatSize(i) : "").append(")").toString());
				AEditor.sizeText.setVisibility(View.VISIBLE);


				// Warns when the reported size is larger than the free space in the save folder.
				if (AEditor.totalSize > i) Util.showToast(R.string.s3171);
			}

			if (AEditor.runningItem.status == 4) Util.showMessage(AEditor.runningItem.statusText, true);

			if (AEditor.runningItem.paused)
			{
				AEditor.loadButton.setText(Util.getString(R.string.s2463));

				// enabled stays true only while checkNote returns true, so once it turns false the
				// note is never checked again here.
				if (AEditor.enabled) AEditor.enabled = ANote.checkNote(AEditor.setBrowserNote);
			}
		}
	}
}
