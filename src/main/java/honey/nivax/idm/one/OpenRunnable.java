/*
 * Finishes the editor after the open click's delay, swallowing any error from finish.
 */
package honey.nivax.idm.one;

final class OpenRunnable implements Runnable
{
	final OpenClickListener owner;

	OpenRunnable(final OpenClickListener listener)
	{
		super();

		owner = listener;
	}

	@Override
	public final void run()
	{
		try {owner.editor.finish();} catch (Throwable e) {}
	}
}
