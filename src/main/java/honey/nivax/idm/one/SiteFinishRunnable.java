/*
 * Calls finish on the ASite of its SiteFinishListener when the posted delay ends.
 */
package honey.nivax.idm.one;

final class SiteFinishRunnable implements Runnable {

    final SiteFinishListener listener;

    SiteFinishRunnable(SiteFinishListener listener0) {
        listener = listener0;
    }

    public final void run() {
        listener.site.finish();
    }

}
