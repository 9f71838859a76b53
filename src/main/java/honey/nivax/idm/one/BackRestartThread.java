/*
 * Waits two seconds on its own thread, then starts the Back service through the application
 * context with a "pos" extra of -2.
 */
package honey.nivax.idm.one;

import android.content.Intent;

final class BackRestartThread extends Thread {

    final AEditor editor;

    BackRestartThread(AEditor edit) {
        editor = edit;
    }

    public final void run() {

        Util.sleep(2000);

        Intent intent2 = new Intent(Util.appContext, Back.class);
        intent2.putExtra("pos", -2);
        Util.appContext.startService(intent2);

    }

}
