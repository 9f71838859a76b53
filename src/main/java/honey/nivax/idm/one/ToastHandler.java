package honey.nivax.idm.one;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * Shows the bundle's "text" entry as a short toast prefixed with the app name. Display errors are
 * ignored.
 */
final class ToastHandler extends Handler {
    // Bound to the main looper, so messages may be sent from any thread.
    ToastHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public final void handleMessage(Message msg) {
        String text = msg.getData().getString("text");
        try {
            Toast.makeText(Util.appContext, Util.getString(R.string.app_main) + ": " + text, Toast.LENGTH_SHORT).show();
        } catch (Throwable ignored) {
        }
    }
}
