/* Stand-in for Google Mobile Ads (not served here): ads load at once and a shown full-screen ad
 * reports shown and dismissed, so the app's own callbacks run. */
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdRequest;

public class AdManagerAdRequest extends AdRequest {
    public static class Builder {
        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
