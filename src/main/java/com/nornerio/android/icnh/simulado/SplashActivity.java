/*
 * Shows a splash screen and decides whether an app-open ad may run before the main screen opens.
 * onCreate reads the ads flag and the splash length from shared preferences and starts a remote
 * config fetch that writes a new length back to those preferences. When ads are on and App reports
 * app-open ads enabled, the logo scales in and a countdown runs. At the end App is asked to show
 * an ad, and MainActivity starts once it completes. In any other case MainActivity starts at once.
 */
package com.nornerio.android.icnh.simulado;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SplashActivity extends AppCompatActivity {

    /**
     * Length in seconds, used when nothing is stored yet or the fetched value is 0.
     */
    private static final long DEFAULT_SPLASH_DURATION = 3;
    private static final String LOG_TAG = "SplashActivity";
    /**
     * Set in onCreate. The remote config setup below is skipped while it is null.
     */
    private Context mContext;
    /**
     * Static, but read again from preferences on each onCreate.
     */
    private static long splashDurationInSeconds;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private long secondsRemaining;
    private CountDownTimer countDownTimer;
    SharedPreferences settings;
    String PREFS = "MySimuladoPrefs";

    private boolean mIsAdsOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mContext = this;
        settings = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        mIsAdsOn = settings.getBoolean("IsAdsOn", true);
        // The duration is read before the fetch starts, so a fetched value takes effect only on a
        // later launch.
        splashDurationInSeconds = settings.getLong("SplashDuration", DEFAULT_SPLASH_DURATION);

        initRemoteConfigForSplashDuration();

        Application application = getApplication();
        try {
            if (mIsAdsOn && application instanceof App && (((App) application).isOpenAppAdsEnabled())) {
                ImageView logoImageView = findViewById(R.id.splash_activity_image);
                startScaleAnimation(logoImageView);
                createTimer(splashDurationInSeconds);
            } else {
                startMainActivity();
            }
        } catch (ClassCastException e) {
            startMainActivity();
        }
    }

    private void initRemoteConfigForSplashDuration() {
        // Remote config is set up only when a FirebaseApp exists for this context. Otherwise
        // mFirebaseRemoteConfig stays null and the fetch below is skipped.
        if (mContext != null && !FirebaseApp.getApps(mContext).isEmpty()) {
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

            FirebaseRemoteConfigSettings remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(TimeUnit.HOURS.toSeconds(24)) // Intervalo mínimo de busca
                    .setFetchTimeoutInSeconds(5) // Timeout para a busca
                    .build();

            mFirebaseRemoteConfig.setConfigSettingsAsync(remoteConfigSettings);

            Map<String, Object> remoteConfigDefaults = new HashMap<>();
            remoteConfigDefaults.put("splash_screen_duration", DEFAULT_SPLASH_DURATION);
            mFirebaseRemoteConfig.setDefaultsAsync(remoteConfigDefaults);
        }

        if (mFirebaseRemoteConfig != null && mContext != null) {
            // The listener runs whether or not the fetch succeeded; getLong then reads the active
            // value or the default set above.
            mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
                if (mFirebaseRemoteConfig != null) {
                    SharedPreferences.Editor editor = this.settings.edit();
                    // A fetched value of 0 is replaced by the default.
                    editor.putLong("SplashDuration", mFirebaseRemoteConfig.getLong("splash_screen_duration") == 0 ? DEFAULT_SPLASH_DURATION : mFirebaseRemoteConfig.getLong("splash_screen_duration"));
                    editor.apply();
                }
            });
        }
    }

    private void createTimer(long seconds) {
        TextView titleText = findViewById(R.id.splash_activity_title);
        // The title shows the app name and the current year on two lines.
        String text = getString(R.string.app_name) + "\n" + Calendar.getInstance().get(Calendar.YEAR);
        titleText.setText(text);

        // Runs for seconds * 1000 ms, ticking once per second. secondsRemaining rounds up, so 2400
        // ms left gives 3.
        countDownTimer = new CountDownTimer(seconds * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                secondsRemaining = ((millisUntilFinished / 1000) + 1);
            }

            public void onFinish() {
                secondsRemaining = 0;

                Application application = getApplication();
                if (!(application instanceof App)) {
                    Log.e(LOG_TAG, "Failed to cast application to App.");
                    startMainActivity();
                    return;
                }

                ((App) application).showAdIfAvailable(
                        SplashActivity.this,
                        new App.OnShowAdCompleteListener() {
                            @Override
                            public void onShowAdComplete() {
                                startMainActivity();
                            }
                        });
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        // A splash left before the countdown ends shows no ad and opens no main screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * finish() removes the splash, so back from the main screen does not return here.
     */
    public void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The logo grows from 0 to full size with an overshoot after a 500 ms delay, while alpha stays
     * at 1.
     */
    private void startScaleAnimation(Object logoImageView) {
        ObjectAnimator scaleAnimation = ObjectAnimator.ofPropertyValuesHolder(
                logoImageView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.0f, 1.0f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.0f, 1.0f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f, 1.0f));

        scaleAnimation.setInterpolator(new OvershootInterpolator());
        scaleAnimation.setStartDelay(500L);
        scaleAnimation.start();
    }
}
