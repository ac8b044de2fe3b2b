/*
 * Runs the app under Robolectric to check its ad and purchase flows end to end. It covers the
 * splash screen and app-open ads driven by remote config values, banners on the pre-test screen
 * following the ads flag, the interstitial wait, the remove-ads purchase screen, and the two menu
 * dialogs. Shown app-open ads are counted from log lines. Each test moves between screens by
 * reading the next activity a screen started. Time is advanced with idleFor, and the millisecond
 * values below are the waits each assertion relies on.
 */
package com.nornerio.android.icnh.simulado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class AdsTest extends AppTestBase {
    /**
     * Product id used both to offer the purchase and to record it as bought.
     */
    private static final String NORMAL = "com.nornerio.android.icnh.simulado.pr.normal";

    /**
     * Counts every log line under the AppOpenAdManager tag whose text is exactly this message. The
     * count covers the whole test, so it only grows.
     */
    private int adsShown() {
        int shown = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppOpenAdManager")) {
            shown += item.msg.equals("onAdShowedFullScreenContent.") ? 1 : 0;
        }
        return shown;
    }

    /** A new launch of the app after the server turned the app-open ads on. */
    private void relaunchWithOpenAppAds(int splashSeconds) {
        startProviders();
        // The server values are set before App.onCreate runs again, so the relaunch sees ads
        // enabled and this splash length.
        Map<String, Object> server = new HashMap<>();
        server.put("open_app_ads_enabled", true);
        server.put("splash_screen_duration", splashSeconds);
        FirebaseRemoteConfig.getInstance().setServerValuesForTest(server);
        ((App) context).onCreate();
        idle();
    }

    @Test
    public void splashWithTheRemoteFlagCountsDownThenShowsTheAppOpenAdAndMain() {
        relaunchWithOpenAppAds(0);
        Activity splash = launch();
        // The splash title is the app name, a newline and the current year.
        assertEquals(splash.getString(R.string.app_name) + "\n" + Calendar.getInstance().get(Calendar.YEAR),
                ((TextView) splash.findViewById(R.id.splash_activity_title)).getText().toString());
        // Peeking leaves the queue untouched; nothing has started before the countdown ends.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        idleFor(3000);
        assertEquals(1, adsShown());
        MainActivity main = follow(splash);
        // Reads MySimuladoPrefs, the same preferences file Historico uses, and expects a stored
        // splash length of 3.
        assertEquals(3, context.getSharedPreferences("MySimuladoPrefs", Context.MODE_PRIVATE).getLong("SplashDuration", 0));

        // Back in the foreground after leaving the app, the app-open ad shows again.
        leaveAppAndReturnTo(main);
        assertEquals(2, adsShown());

        // A splash left before its countdown ends shows no ad and opens no main screen.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash is paused, stopped and destroyed before its countdown ends. The 4000 ms wait
        // outlasts the countdown, yet the count must stay at 2.
        left.pause().stop().destroy();
        idleFor(4000);
        assertEquals(2, adsShown());
        // getNextStartedActivity removes what it returns; null means the destroyed splash started
        // nothing.
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void withoutTheFlagTheMainScreenOpensAtOnceAndBannersFollowIsAdsOn() {
        Activity splash = launch();
        // Without the remote flag, the splash starts MainActivity right away.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        MainActivity main = openMain();
        TelaPreSimuladoActivity pre = follow(clickFirstRow(main));
        LinearLayout banner = pre.findViewById(R.id.banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner's first child is the ad view itself.
        assertTrue(banner.getChildAt(0) instanceof AdManagerAdView);

        // Ads are turned off, then App.onCreate runs again before the pre-test screen is opened
        // anew.
        setAdsOn(false);
        ((App) context).onCreate();
        pre = follow(clickFirstRow(main));
        assertEquals(View.GONE, ((View) pre.findViewById(R.id.banner)).getVisibility());
    }

    /**
     * Taps the first history row and returns main, so follow can take the screen it started.
     */
    private MainActivity clickFirstRow(MainActivity main) {
        clickRow(main.findViewById(R.id.historical_list), 0);
        return main;
    }

    @Test
    public void backDuringTheInterstitialWaitOpensNoTest() {
        TelaPreSimuladoActivity pre = follow(clickFirstRow(openMain()));
        // 2500 ms pass on the pre-test screen before its main button is pressed. Back is then
        // pressed during the wait, and 3000 ms later no test has started.
        idleFor(2500);
        pre.findViewById(R.id.btPrincipal).performClick();
        pre.getOnBackPressedDispatcher().onBackPressed();
        idleFor(3000);
        assertNull(shadowOf(pre).getNextStartedActivity());
    }

    @Test
    public void removeAdsIsUnpaidUntilAPurchaseThenItsSwitchTurnsAdsOff() {
        MainActivity main = openMain();
        selectMenu(main, R.id.menuRemoverAds);
        RemoverAdsActivity unpaid = follow(main);
        // Before any product is known, the switch is shown on but can't be changed.
        assertFalse(unpaid.findViewById(R.id.switchRemoverAds).isEnabled());
        assertTrue(((SwitchCompat) unpaid.findViewById(R.id.switchRemoverAds)).isChecked());

        // Offers the product with this price text, which the button shows through
        // remover_ads_donate.
        BillingClient.addProductForTest(NORMAL, "R$ 5,00");
        selectMenu(main, R.id.menuRemoverAds);
        RemoverAdsActivity screen = follow(main);
        TextView normal = screen.findViewById(R.id.btnNormal);
        assertEquals(screen.getString(R.string.remover_ads_donate, "R$ 5,00"), normal.getText().toString());
        // A tap with no purchase recorded leaves the switch locked.
        normal.performClick();
        assertFalse(screen.findViewById(R.id.switchRemoverAds).isEnabled());

        // Once a purchase is recorded, the same tap shows a thank-you dialog, hides the button and
        // unlocks the switch.
        BillingClient.addPurchaseForTest(NORMAL);
        normal.performClick();
        idle();
        AlertDialog thanks = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.remover_ads_purchase_success),
                ((TextView) thanks.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.GONE, normal.getVisibility());
        SwitchCompat ads = screen.findViewById(R.id.switchRemoverAds);
        assertTrue(ads.isEnabled());
        ads.setChecked(false);
        // Unchecking the switch stores IsAdsOn as false, and the next pre-test screen hides its
        // banner.
        assertFalse(context.getSharedPreferences("MySimuladoPrefs", Context.MODE_PRIVATE).getBoolean("IsAdsOn", true));
        TelaPreSimuladoActivity pre = follow(clickFirstRow(main));
        assertEquals(View.GONE, ((View) pre.findViewById(R.id.banner)).getVisibility());
    }

    @Test
    public void instructionsAndPrivacyDialogsOpenFromTheMenuAndClose() {
        MainActivity main = openMain();
        // Each row holds a menu item, the expected text, and the tag MainActivity shows the dialog
        // under.
        Object[][] dialogs = {{R.id.menuInstrucoes, R.string.instrucoes_texto, "InstrucoesDialogFragment"},
                {R.id.menuPrivacidade, R.string.privacy_term, "PrivacyFragment"}};
        for (Object[] dialog : dialogs) {
            selectMenu(main, (int) dialog[0]);
            // show commits its transaction later, so pending work is run before the fragment is
            // looked up.
            main.getFragmentManager().executePendingTransactions();
            android.app.Fragment shown = main.getFragmentManager().findFragmentByTag((String) dialog[2]);
            // The view's toString becomes the failure message.
            assertTrue(shown.getView().toString(), hasText(shown.getView(), main.getString((int) dialog[1])));
            shown.getView().findViewById(R.id.btnFechar).performClick();
            main.getFragmentManager().executePendingTransactions();
            assertNull(main.getFragmentManager().findFragmentByTag((String) dialog[2]));
        }
        // Their close buttons tell the listener once.
        idle();
        // One-slot array, so the lambdas can change the count.
        int[] closes = {0};
        InstrucoesDialogFragment.newInstance(() -> closes[0]++).show(main.getFragmentManager(), "instrucoes");
        PrivacyFragment.newInstance(() -> closes[0]++).show(main.getFragmentManager(), "privacidade");
        main.getFragmentManager().executePendingTransactions();
        for (String tag : new String[]{"instrucoes", "privacidade"}) {
            main.getFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.btnFechar).performClick();
            idle();
        }
        // Expects two closes in total from the two dialogs.
        assertEquals(2, closes[0]);
    }

    /**
     * Depth-first search for a TextView whose text equals the string. contentEquals compares
     * characters, so styled text still matches.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (hasText(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
