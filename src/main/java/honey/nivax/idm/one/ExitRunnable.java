/*
 * Runnable that exits the app through Main.exitApp when run.
 */
package honey.nivax.idm.one;

final class ExitRunnable implements Runnable {
    final Main owner;

    ExitRunnable(final Main owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Main.exitApp();
    }
}
