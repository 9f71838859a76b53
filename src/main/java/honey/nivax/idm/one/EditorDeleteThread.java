/*
 * Deletes AEditor.outputFile off the UI thread and, only if deletion succeeds, hides the repeat
 * layout 100 ms later.
 */
package honey.nivax.idm.one;

final class EditorDeleteThread extends Thread
{
	final AEditor editor;

	EditorDeleteThread(final AEditor activity)
	{
		super();

		editor = activity;
	}

	@Override
	public final void run()
	{
		if (AEditor.outputFile.delete()) AEditor.nameEdit.postDelayed(new EditorDeleteRunnable(this), 100);
	}
}
