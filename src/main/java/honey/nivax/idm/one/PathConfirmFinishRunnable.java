package honey.nivax.idm.one;

final class PathConfirmFinishRunnable implements Runnable {

    final PathConfirmListener listener;

    PathConfirmFinishRunnable(PathConfirmListener listener0) {
        listener = listener0;
    }

    /**
     * Finishes APath after PathConfirmListener has stored the chosen path.
     */
    public final void run() {
        listener.path.finish();
    }

}
