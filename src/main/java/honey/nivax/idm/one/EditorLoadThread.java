/*
 * After a one-second wait, saves the editor's item, passing true when Pref.editAuto is set or mode
 * is 1, and on success shows a message ending in the file name; its text depends on whether
 * pendingItem is null, and errors while showing it are swallowed.
 */
package honey.nivax.idm.one;

final class EditorLoadThread extends Thread
{
	final AEditor editor;

	EditorLoadThread(final AEditor activity)
	{
		super();

		editor = activity;
	}

	@Override
	public final void run()
	{
		Util.sleep(1000);

		if (AEditor.saveItem(editor, Pref.editAuto || editor.mode == 1))
		{
			try
			{
				Util.showMessage(new StringBuilder(Util.getString(AEditor.pendingItem == null ? R.string.s2245 : R.string.s2497)).append(" ").append(AEditor.fileName).toString(), true);
			}
			catch (Throwable e) {}
		}
	}
}
