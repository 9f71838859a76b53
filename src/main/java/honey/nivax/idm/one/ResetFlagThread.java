/*
 * Clears Web.pendingUrl after 3 seconds, reopening WebPageClient's video detection for that page.
 */
package honey.nivax.idm.one;

final class ResetFlagThread extends Thread {
	final WebPageClient owner;

	ResetFlagThread(final WebPageClient owner){
		this.owner = owner;
	}

	@Override
	public final void run(){
		Util.sleep(3000L);
		Web.pendingUrl = null;
	}
}
