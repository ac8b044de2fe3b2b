package com.nornerio.android.icnh.simulado;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

/**
 * Loads and shows app open ads.
 */
public class AppOpenAdManager {
	private static final String LOG_TAG = "AppOpenAdManager";

	private AppOpenAd appOpenAd = null;
	private boolean isLoadingAd = false;
	public boolean isShowingAd = false;
	private long loadTime = 0;

	private void loadAd(final Context context) {

		// Avoids starting a second load while one is pending, and keeps a cached ad while it is
		// under four hours old.
		if (this.isLoadingAd || this.isAdAvailable()) {
			return;
		}

		String idAd = context.getString(R.string.id_banner_open_app);

		this.isLoadingAd = true;
		AdRequest request = new AdRequest.Builder().build();

		AppOpenAd.load(context,
				idAd,
				request,
				AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
				new AppOpenAd.AppOpenAdLoadCallback() {

					@Override
					public void onAdLoaded(@NonNull AppOpenAd ad) {
						appOpenAd = ad;
						isLoadingAd = false;
						loadTime = (new Date()).getTime();

						Log.d(LOG_TAG, "onAdLoaded.");
					}

					@Override
					public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
						// Cleared on failure as well, otherwise every later loadAd call would
						// return early.
						isLoadingAd = false;
						Log.d(LOG_TAG, "onAdFailedToLoad: " + loadAdError.getMessage());
					}
				});
	}

	/**
	 * Check if ad was loaded less than n hours ago.
	 */
	private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
		long dateDifference = (new Date()).getTime() - this.loadTime;
		long numMilliSecondsPerHour = 3600000;
		return (dateDifference < (numMilliSecondsPerHour * numHours));
	}

	/**
	 * Check if ad exists and can be shown.
	 */
	private boolean isAdAvailable() {
		// An ad four hours old or older counts as unavailable. For example, loaded at 0 ms and
		// checked at 14,400,000 ms gives false, and a new load follows.
		return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
	}

	/**
	 * Show the ad if one isn't already showing.
	 */
	public void showAdIfAvailable(final Activity activity) {
		// Same behaviour with a completion listener that does nothing.
		this.showAdIfAvailable(
				activity,
				new App.OnShowAdCompleteListener() {
					@Override
					public void onShowAdComplete() {
					}
				});
	}

	/**
	 * Show the ad if one isn't already showing.
	 */
	public void showAdIfAvailable(
			@NonNull final Activity activity,
			@NonNull final App.OnShowAdCompleteListener onShowAdCompleteListener) {
		// If the app open ad is already showing, do not show the ad again.
		if (this.isShowingAd) {
			Log.d(LOG_TAG, "The app open ad is already showing.");
			return;
		}

		// If the app open ad is not available yet, invoke the callback then load the ad.
		if (!isAdAvailable()) {
			Log.d(LOG_TAG, "The app open ad is not ready yet.");
			// The caller is released at once instead of waiting for the load that starts next.
			onShowAdCompleteListener.onShowAdComplete();
			loadAd(activity);
			return;
		}

		Log.d(LOG_TAG, "Will show ad.");
		this.appOpenAd.setFullScreenContentCallback(
				new FullScreenContentCallback() {
					@Override
					public void onAdDismissedFullScreenContent() {
						// Set the reference to null so isAdAvailable() returns false.
						appOpenAd = null;
						isShowingAd = false;

						Log.d(LOG_TAG, "onAdDismissedFullScreenContent.");
						onShowAdCompleteListener.onShowAdComplete();
						// A replacement ad is preloaded after dismissal so the next call can show
						// it.
						loadAd(activity);
					}

					@Override
					public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
						// Set the reference to null so isAdAvailable() returns false.
						appOpenAd = null;
						isShowingAd = false;

						Log.d(LOG_TAG, "onAdFailedToShowFullScreenContent: " + adError.getMessage());
						onShowAdCompleteListener.onShowAdComplete();
						loadAd(activity);
					}

					@Override
					public void onAdShowedFullScreenContent() {
						Log.d(LOG_TAG, "onAdShowedFullScreenContent.");
					}
				});
		// Set before show() so that a call made while the ad is on screen returns early.
		this.isShowingAd = true;
		this.appOpenAd.show(activity);
	}
}
