/*
 * Calls finish on the AFine held by its FinishDelayClickListener when the posted delay ends.
 */
package honey.nivax.idm.one;

final class FinishDelayRunnable implements Runnable {

    final FinishDelayClickListener listener;

    FinishDelayRunnable(FinishDelayClickListener listener0) {
        listener = listener0;
    }

    public final void run() {
        listener.fine.finish();
    }

}
