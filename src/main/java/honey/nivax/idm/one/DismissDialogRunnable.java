/*
 * Closes and clears the DialogHolder dialog when run, after dismissDelayed's delay.
 */
package honey.nivax.idm.one;

final class DismissDialogRunnable implements Runnable {

    public final void run() {
        DialogHolder.dismiss();
    }

}
