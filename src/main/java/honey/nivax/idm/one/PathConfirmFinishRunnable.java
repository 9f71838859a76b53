package honey.nivax.idm.one;

final class PathConfirmFinishRunnable implements Runnable {

    final PathCancelListener listener;

    PathConfirmFinishRunnable(PathCancelListener listener0) {
        listener = listener0;
    }

    /**
     * Finishes APath after PathCancelListener has stored the chosen path.
     */
    public final void run() {
        listener.path.finish();
    }

}
