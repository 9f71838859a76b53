/*
 * Finishes the Web activity it was built with when run.
 */
package honey.nivax.idm.one;

final class FinishWebRunnable implements Runnable {
	final Web web;

	FinishWebRunnable(final Web web){
		this.web = web;
	}

	@Override
	public final void run(){
		web.finish();
	}
}
