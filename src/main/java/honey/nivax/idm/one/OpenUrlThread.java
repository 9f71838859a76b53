package honey.nivax.idm.one;

import android.content.Intent;
import android.net.Uri;

final class OpenUrlThread extends Thread {
    private final int resId;

    OpenUrlThread(final int resId) {
        this.resId = resId;
    }

    @Override
    public final void run() {
        final String url = Util.getString(resId);
        Util.sleep(100L);
        try {
            Util.appContext.startActivity((new Intent(Intent.ACTION_VIEW, Uri.parse(url))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Throwable ignored) {
            try {
                Util.appContext.startActivity((new Intent(Intent.ACTION_VIEW, Uri.parse(url.replace("market://", "https://play.google.com/store/apps/")))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Throwable ignored1) {
            }
        }
    }
}
