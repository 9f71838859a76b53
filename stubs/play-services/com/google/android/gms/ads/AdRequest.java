// Stand-in for the Google Mobile Ads request (ad service not rebuilt): every load fails as offline.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {
    // Without a network the listener hears a network error (code 2) on the main thread.
    void failTo(final AdListener listener) {
        if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailedToLoad(2));
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
