/* Stand-in for Google Mobile Ads (not served here): ads load at once and a shown full-screen ad
 * reports shown and dismissed, so the app's own callbacks run. */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
