/*
 * Posted once the output file is deleted; hides the editor's file-repeat layout on the UI thread.
 */
package honey.nivax.idm.one;

final class EditorDeleteRunnable implements Runnable
{
	final EditorDeleteThread thread;

	EditorDeleteRunnable(final EditorDeleteThread deleteThread)
	{

		thread = deleteThread;
	}

	@Override
	public final void run()
	{
		AEditor.hideRepeatLayout(AEditor.fileRepeatLayout);
	}
}
