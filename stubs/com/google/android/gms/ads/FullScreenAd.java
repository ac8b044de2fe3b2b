/* Stand-in for Google Mobile Ads (not served here): ads load at once and a shown full-screen ad
 * reports shown and dismissed, so the app's own callbacks run. */
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * What the app-open and interstitial ads share: loads are answered on the main thread, and show
 * reports the ad shown and dismissed at once.
 */
public abstract class FullScreenAd {
    private FullScreenContentCallback callback;

    protected static void deliver(Runnable loaded) {
        new Handler(Looper.getMainLooper()).post(loaded);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        if (callback != null) {
            // Dismissal fires at once; a real ad reports it when the user closes it.
            callback.onAdShowedFullScreenContent();
            callback.onAdDismissedFullScreenContent();
        }
    }
}
