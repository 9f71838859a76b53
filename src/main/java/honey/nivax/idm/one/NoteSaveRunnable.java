/*
 * Checks the URL-browser note while notes are enabled; a false result turns them off.
 */
package honey.nivax.idm.one;

final class NoteSaveRunnable implements Runnable
{
	final AEditor editor;

	NoteSaveRunnable(final AEditor activity)
	{

		editor = activity;
	}

	@Override
	public final void run()
	{
		if (AEditor.enabled) AEditor.enabled = ANote.checkNote(AEditor.urlBrowserNote);
	}
}
