package honey.nivax.idm.one;

/**
 * Wraps Main.exitApp so it can be scheduled as a Runnable.
 */
final class MenuExitRunnable implements Runnable {
    final Main activity;
    MenuExitRunnable(Main activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Main.exitApp();
    }
}
