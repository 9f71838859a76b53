/*
 * Runnable that dismissLater posts; running it closes the shared dialog.
 */
package honey.nivax.idm.one;

final class DismissTask implements Runnable {

    @Override
    public final void run() {
        DialogHelper2.dismiss();
    }
}
