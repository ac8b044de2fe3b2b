/* Stand-in for Google Mobile Ads (not served here): ads load at once and a shown full-screen ad
 * reports shown and dismissed, so the app's own callbacks run. */
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

/**
 * A banner that shows a plain grey "Anúncio" box of its size once loaded.
 */
public class AdManagerAdView extends TextView {
    private AdSize adSize;

    public AdManagerAdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setAdUnitId(String adUnitId) {
        setContentDescription(adUnitId);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        // Shows a grey placeholder at once; the real view fetches an ad over the network.
        setText("Anúncio");
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        if (adSize != null) {
            setMinHeight((int) (adSize.getHeight() * getResources().getDisplayMetrics().density));
        }
    }

    public void pause() {
    }

    public void resume() {
    }
}
