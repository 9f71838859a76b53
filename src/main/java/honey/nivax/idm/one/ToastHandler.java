package honey.nivax.idm.one;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Shows the bundle's "text" entry as a short toast prefixed with the app name. Display errors are
 * ignored.
 */
final class ToastHandler extends Handler {
    @Override
    public final void handleMessage(Message msg) {
        String text = msg.getData().getString("text");
        try {
            Toast.makeText(AppGlobals.appContext, AppGlobals.getString(R.string.app_main) + ": " + text, Toast.LENGTH_SHORT).show();
        } catch (Throwable ignored) {
        }
    }
}
