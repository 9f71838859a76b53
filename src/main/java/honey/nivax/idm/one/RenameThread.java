/*
 * Renames AEditor.outputFile to the given path off the UI thread and, only on success, posts
 * EditorRunnable to nameEdit after 100 ms.
 */
package honey.nivax.idm.one;

import java.io.File;

final class RenameThread extends Thread {
	final AEditor editor;
	private final String path;

	RenameThread(final AEditor editor, final String path){
		this.editor = editor;
		this.path = path;
	}

	@Override
	public final void run(){
		if (AEditor.outputFile.renameTo(new File(path)))
			AEditor.nameEdit.postDelayed(new EditorRunnable(this), 100);
	}
}
