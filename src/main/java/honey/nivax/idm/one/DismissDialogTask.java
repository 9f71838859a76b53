/*
 * Posted by PromptDialogs.scheduleDismiss; closes the current prompt dialog.
 */
package honey.nivax.idm.one;

final class DismissDialogTask implements Runnable
{

	@Override
	public final void run()
	{
		PromptDialogs.dismiss();
	}

}
