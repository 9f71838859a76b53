package honey.nivax.idm.one;

/**
 * Wraps Main.exitApp so it can be scheduled as a Runnable.
 */
final class UpdateRunnable implements Runnable {
    final Main activity;
    UpdateRunnable(Main activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Main.exitApp();
    }
}
