/* Stand-in for Google Mobile Ads (not served here): ads load at once and a shown full-screen ad
 * reports shown and dismissed, so the app's own callbacks run. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Completes at once, inside this call; the real SDK initializes asynchronously.
        listener.onInitializationComplete(new InitializationStatus());
    }
}
