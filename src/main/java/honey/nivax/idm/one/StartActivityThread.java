/*
 * Starts the given intent as a new task from the application context after a 100 ms pause on its
 * own thread, ignoring any failure.
 */
package honey.nivax.idm.one;

import android.content.Intent;

final class StartActivityThread extends Thread {
    private final Intent intent;

    StartActivityThread(final Intent intent) {
        this.intent = intent;
    }

    @Override
    public final void run() {
        Util.sleep(100L);
        try {
            Util.appContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Throwable ignored) {
        }
    }
}
