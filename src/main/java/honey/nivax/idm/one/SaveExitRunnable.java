/*
 * Finishes the editor once SaveExitClickListener's 50 ms delay has passed.
 */
package honey.nivax.idm.one;

final class SaveExitRunnable implements Runnable
{

	final SaveExitClickListener owner;

	SaveExitRunnable(final SaveExitClickListener listener)
	{
		super();

		owner = listener;
	}

	@Override
	public final void run()
	{
		owner.editor.finish();
	}
}
