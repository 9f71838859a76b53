/*
 * Waits 800 ms on its own thread, then sets Pref.wifiFlag to true.
 */
package honey.nivax.idm.one;

final class DelayedStartThread extends Thread {
    final Back back;

    DelayedStartThread(final Back back) {
        this.back = back;
    }

    @Override
    public final void run() {
        Util.sleep(800L);
        Pref.wifiFlag = true;
    }
}
