/*
 * Posted by CloseClickListener to finish the owning editor after its 50 ms delay.
 */
package honey.nivax.idm.one;

final class CloseRunnable implements Runnable
{

	final CloseClickListener owner;

	CloseRunnable(final CloseClickListener listener)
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
