/*
 * InterstitialAdListener posts this half a second after an ad closes, and running it exits the app
 * through Main.exitApp.
 */
package honey.nivax.idm.one;

final class ExitAfterAdRunnable implements Runnable {
    final InterstitialAdListener listener;

    ExitAfterAdRunnable(InterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        Main.exitApp();
    }
}
