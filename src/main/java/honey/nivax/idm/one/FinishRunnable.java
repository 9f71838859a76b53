/*
 * When run, calls finish on the fine field of the FineApplyListener given at construction.
 */
package honey.nivax.idm.one;

final class FinishRunnable implements Runnable {

    final FineApplyListener listener;

    FinishRunnable(FineApplyListener listener0) {
        listener = listener0;
    }

    public final void run() {
        listener.fine.finish();
    }

}
