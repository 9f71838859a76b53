/*
 * Calls finish on the APath of its PathCancelListener2 when that listener's 50 ms post runs.
 */
package honey.nivax.idm.one;

final class PathCancelFinishRunnable implements Runnable {

    final PathCancelListener2 listener;

    PathCancelFinishRunnable(PathCancelListener2 listener0) {
        listener = listener0;
    }

    public final void run() {
        listener.path.finish();
    }

}
