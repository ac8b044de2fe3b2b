/*
 * Drives the screen shown before a simulado: it finds the stored history entry for the code passed
 * in the intent, offers a switch for the result-at-the-end mode, and sets the two buttons by the
 * entry's status. The main button saves the chosen mode and opens SimuladoActivity, or opens
 * GabaritoActivity once the status is past 1. With ads on, an interstitial is shown first and
 * navigation moves into its callbacks. A long press on the secondary button resets the entry and
 * clears this simulado's questions from the wrong-answers history. Banner and interstitial both
 * depend on the "IsAdsOn" preference, which defaults to true.
 */
package com.nornerio.android.icnh.simulado;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.nornerio.android.icnh.simulado.model.Historico;
import com.nornerio.android.icnh.simulado.model.HistoricoItem;
import com.nornerio.android.icnh.simulado.model.Pergunta;
import com.nornerio.android.icnh.simulado.model.Simulado;

import java.util.concurrent.atomic.AtomicBoolean;

public class TelaPreSimuladoActivity extends AppCompatActivity {
    public static final String ARG_ITEM_ID = "item_id";
    private String codigoSimulado;
    private final String PREFS = "MySimuladoPrefs";
    /**
     * Makes MobileAds.initialize run at most once per activity instance.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    /**
     * Set on the first layout pass; initializeAds checks it to decide whether to load the banner
     * itself.
     */
    public final AtomicBoolean initialLayoutComplete = new AtomicBoolean(false);
    private boolean mIsAdsOn;
    private LinearLayout adContainerView;
    private AdManagerAdView adView;
    private AdManagerInterstitialAd mInterstitialAd;

    /**
     * Created during construction on the main thread, so the delayed runnables below run on the UI
     * thread.
     */
    private final Handler handler = new Handler();

    /**
     * Set by the back callback; both interstitial callbacks check it so they do not open
     * SimuladoActivity after the user has left.
     */
    private boolean isBackPressed = false;
    /**
     * Once a long press has happened, later short taps stop showing the hold hint.
     */
    private boolean isReiniciarPressed = false;

    private SwitchCompat switchResultadoNoFinal;
    private TextView txtModo;
    private TextView txtModoDescricao;
    private CircularProgressIndicator progressIndicator;
    private FrameLayout buttonPrincipal;
    private AppCompatButton buttonSecundario;
    private TextView buttonPrincipalText;
    private ProgressBar buttonPrincipalProgressBar;

    private HistoricoItem historicoItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_pre_simulado);
        Context context = this.getBaseContext();

        switchResultadoNoFinal = findViewById(R.id.switchResultadoFinal);
        txtModo = findViewById(R.id.txtModo);
        txtModoDescricao = findViewById(R.id.txtModoDescricao);

        progressIndicator = findViewById(R.id.progress_indicator);
        buttonPrincipal = findViewById(R.id.btPrincipal);
        buttonSecundario = findViewById(R.id.btSecundario);
        buttonPrincipalText = findViewById(R.id.btPrincipalText);
        buttonPrincipalProgressBar = findViewById(R.id.btPrincipalProgress);

        // Both buttons stay hidden behind the progress indicator until setButtonsState reveals
        // them.
        buttonPrincipal.setVisibility(View.GONE);
        buttonSecundario.setVisibility(View.GONE);

        // Starts the interstitial load early; mInterstitialAd stays null until onAdLoaded runs,
        // and nothing loads when the preference is off.
        loadInterstitialAd();
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                isBackPressed = true;
                // Dropping the interstitial means a pending delayed showIntersticialAd finds null
                // and does nothing.
                mInterstitialAd = null;
                Intent intent = new Intent(context, MainActivity.class);
                navigateUpTo(intent);
            }
        });

        codigoSimulado = getIntent().getStringExtra(ARG_ITEM_ID);
        // Later code calls methods on historicoItem without a null check, so App.historico must
        // already hold an entry with this code.
        getHistoricoItem(codigoSimulado);

        switchResultadoNoFinal.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                txtModo.setText(R.string.correcao_final_ligado);
                txtModoDescricao.setText(R.string.correcao_final_ligado_msg);
            } else {
                txtModo.setText(R.string.correcao_final_desligado);
                txtModoDescricao.setText(R.string.correcao_final_desligado_msg);
            }
        });
        // Toggle both ways so the listener fires and the mode labels get refreshed
        switchResultadoNoFinal.setChecked(true);
        switchResultadoNoFinal.setChecked(false);

        // When the stored mode is false the switch is already off, so this call fires no listener;
        // the labels were set by the false toggle just above.
        switchResultadoNoFinal.setChecked(historicoItem.IsModoResultadoNoFinal());
        // Only status 0 leaves the switch editable, so the mode cannot change once a simulado has
        // started.
        setSwitchState();

        buttonPrincipal.setOnClickListener(v -> {
            // Statuses 0 and 1 lead into the simulado; any other status opens the answer key
            // instead.
            if (historicoItem.getStatus() == 0 || historicoItem.getStatus() == 1) {
                // The mode is saved before any navigation, so SimuladoActivity finds it in the
                // history.
                historicoItem.setModoResultadoNoFinal(switchResultadoNoFinal.isChecked());
                App.historico.Save(TelaPreSimuladoActivity.this, historicoItem);
                if (mIsAdsOn && mInterstitialAd != null) {
                    buttonPrincipalText.setText("Aguarde ...");
                    buttonPrincipalProgressBar.setVisibility(View.VISIBLE);
                    // Blocks further taps during the delay before the interstitial. Navigation
                    // then happens in the FullScreenContentCallback when the ad is dismissed or
                    // fails to show, which also lifts the block.
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    // Show the interstitial after a short delay
                    handler.postDelayed(this::showIntersticialAd, 2500);
                } else {
                    Intent intent = new Intent(TelaPreSimuladoActivity.this, SimuladoActivity.class);
                    intent.putExtra(ARG_ITEM_ID, codigoSimulado);
                    // If a SimuladoActivity already sits in the task, the activities above it are
                    // cleared and it is reused.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent(TelaPreSimuladoActivity.this, GabaritoActivity.class);
                intent.putExtra(ARG_ITEM_ID, codigoSimulado);
                startActivity(intent);
            }
        });

        // A short tap only explains that the reset needs a long press.
        buttonSecundario.setOnClickListener(view -> {
            if (!isReiniciarPressed) {
                Toast.makeText(this, R.string.pressione_e_segure, Toast.LENGTH_LONG).show();
            }
        });

        buttonSecundario.setOnLongClickListener(view -> {
            isReiniciarPressed = true;
            // Builds a fresh entry of the same shape as the old one: for example, 30 chosen
            // answers and a first order string of length 4 give new HistoricoItem(30, 4). This
            // needs at least one element in getOrdemRespostas.
            HistoricoItem item = new HistoricoItem(historicoItem.getRespostasEscolhidas().length, historicoItem.getOrdemRespostas()[0].length());
            item.setCodigo(historicoItem.getCodigo());
            item.setStatus(0);
            // Resets the switch to on; setSwitchState below enables it again because the new
            // status is 0.
            switchResultadoNoFinal.setChecked(true);
            historicoItem = item;
            // The new entry carries the old code, so the lookup finds the same simulado.
            clearHistoricoErros(getSimulado(historicoItem));
            App.historico.Save(this, historicoItem);
            setSwitchState();
            setButtonsState();
            Vibrate(25);
            // Returning false leaves the long press unconsumed, so the click listener still runs
            // on release; isReiniciarPressed, set first, stops that click from showing the toast.
            return false;
        });

        // Any exception while reading the preference falls back to showing the buttons at once.
        try {
            SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            boolean isAdsOn = prefs.getBoolean("IsAdsOn", true);
            if (isAdsOn) {
                // Keep the loading indicator visible for a moment
                handler.postDelayed(this::setButtonsState, 2500);
            } else {
                setButtonsState();
            }
        } catch (Exception e) {
            setButtonsState();
        }
        // mIsAdsOn must be set before initializeAds, which returns early when it is false, and
        // before any tap reads it in the main button listener.
        SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        mIsAdsOn = prefs.getBoolean("IsAdsOn", true);
        adContainerView = findViewById(R.id.banner);

        // During onCreate the first layout has not run yet, so loading the banner is normally left
        // to the layout listener below.
        initializeAds();

        adContainerView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // Load the banner once, after the first layout pass
            if (!initialLayoutComplete.getAndSet(true)) {

                loadBanner();
                showAdIfAvailable();
            }
        });

    }

    /**
     * Nothing happens when the ad is null, for example after a back press cleared it during the
     * delay.
     */
    private void showIntersticialAd() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
        }
    }

    /**
     * With ads on, the SDK is initialized on the first call. With ads off, it is not initialized.
     */
    private void initializeAds() {
        // Skip when ads are off or initialization was already requested
        if (!mIsAdsOn || isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }
        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, (InitializationStatus initializationStatus) -> {
        });

        // Load the banner if the layout is already done.
        if (initialLayoutComplete.get()) {
            loadBanner();
        }
    }

    private void loadBanner() {

        // Each call builds a new ad view and replaces whatever the container held.
        adView = new AdManagerAdView(this);
        adView.setAdUnitId(getResources().getString(R.string.id_banner_inline));
        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        // The anchored size from getAdSize supplies only the width in dp, which is reused for an
        // inline adaptive size fitted to the current orientation.
        AdSize adSize = AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(this, getAdSize().getWidth());

        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    private void loadInterstitialAd() {
        SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        boolean isAdsOn = prefs.getBoolean("IsAdsOn", true);
        if (!isAdsOn) {
            return;
        }
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        AdManagerInterstitialAdLoadCallback adLoadCallback = new AdManagerInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull AdManagerInterstitialAd interstitialAd) {
                // Kept in the field; the callback set here does the navigation that the main
                // button deferred.
                mInterstitialAd = interstitialAd;
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        // Releases the touch block and resets the button before SimuladoActivity
                        // opens, so this screen is usable when the user comes back.
                        endAdWait();
                        if (!isBackPressed) {
                            Intent intent = new Intent(TelaPreSimuladoActivity.this, SimuladoActivity.class);
                            intent.putExtra(ARG_ITEM_ID, codigoSimulado);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        // Cleared so that later taps on the main button skip the ad and navigate
                        // directly.
                        mInterstitialAd = null;
                        endAdWait();
                        if (!isBackPressed) {
                            Intent intent = new Intent(TelaPreSimuladoActivity.this, SimuladoActivity.class);
                            intent.putExtra(ARG_ITEM_ID, codigoSimulado);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }

                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // With no ad loaded, the main button goes straight to SimuladoActivity.
                mInterstitialAd = null;
            }
        };
        AdManagerInterstitialAd.load(this, getResources().getString(R.string.id_intersticial), adRequest, adLoadCallback);
    }

    /**
     * The wait for the interstitial is over: this screen takes touches again and its buttons show
     * their status.
     */
    private void endAdWait() {
        // Removes the FLAG_NOT_TOUCHABLE set by the main button listener.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        buttonPrincipalProgressBar.setVisibility(View.GONE);
        // Replaces the "Aguarde ..." text with the label for the current status.
        setButtonsState();
    }

    /**
     * Shows the banner if ads are on; otherwise hides its container.
     */
    public void showAdIfAvailable() {
        // Only show ad if ads are on
        if (mIsAdsOn) {
            // adView is null until loadBanner has run. removeAllViews first detaches adView if it
            // is already in this container, since adding a view that still has a parent throws.
            if (adContainerView != null && adView != null) {
                adContainerView.setVisibility(View.VISIBLE);
                adContainerView.removeAllViews();
                adContainerView.addView(adView);
                adView.resume();
            }
        } else {
            if (adContainerView != null) {
                adContainerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Converts the screen width from pixels to dp: for example, 1080 px at density 2.625 gives 411
     * dp after the int cast truncates.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    protected void onResume() {
        // Made visible first; showAdIfAvailable hides the container again when ads are off.
        if (adContainerView != null) {
            adContainerView.setVisibility(View.VISIBLE);
        }
        showAdIfAvailable();
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        if (adContainerView != null) {
            adContainerView.setVisibility(View.GONE);
        }
        super.onPause();
    }

    /**
     * Takes the first entry whose code matches; historicoItem keeps its earlier value when none
     * does.
     */
    private void getHistoricoItem(String codigo) {
        for (HistoricoItem h : App.historico.getHistorico()) {
            if (h.getCodigo().equals(codigo)) {
                historicoItem = h;
                break;
            }
        }
    }

    protected void Vibrate(long milliseconds) {
        Vibrator vibrator = null;
        if (this.getBaseContext() != null) {
            vibrator = (Vibrator) this.getBaseContext().getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (vibrator != null)
            vibrator.vibrate(milliseconds);
    }

    /**
     * Linear search by code; returns null when no simulado matches, which clearHistoricoErros
     * treats as nothing to clear.
     */
    private Simulado getSimulado(HistoricoItem h) {
        for (Simulado item : App.simulados.getSimulados()) {
            if (item.getCodigo().equals(h.getCodigo())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Only the first entry of the wrong-answers history is used. Each of its positions whose
     * question code appears in this simulado has its chosen answer set to null, and the entry is
     * then saved. For example, with codes [A, B, C] and a simulado containing B, index 1 is
     * cleared.
     */
    private void clearHistoricoErros(Simulado simulado) {
        if (simulado == null) {
            return;
        }
        Historico historicoErros = new Historico(TelaPreSimuladoActivity.this, SimuladoPorErradasActivity.HIST_ERROS_STRING);
        if (historicoErros.getHistorico().size() > 0) {
            for (Pergunta item : simulado.getSimulado()) {
                int idx = 0;
                for (String code : historicoErros.getHistorico().get(0).getCodigoQuestoes()) {
                    // Null questions in the simulado are skipped.
                    if (item != null && item.getCodigo().equals(code)) {
                        historicoErros.getHistorico().get(0).getRespostasEscolhidas()[idx] = null;
                    }
                    idx++;
                }
            }
            historicoErros.Save(TelaPreSimuladoActivity.this, historicoErros.getHistorico().get(0));
        }
    }

    /**
     * Hides the indicator and always shows the main button. Status 0 hides the secondary button;
     * statuses 1 to 4 show it, and statuses 2 to 4 point the main button to the answer key. A
     * status outside 0 to 4 leaves the labels and secondary visibility as they were.
     */
    private void setButtonsState() {
        this.progressIndicator.setVisibility(View.GONE);
        this.buttonPrincipal.setVisibility(View.VISIBLE);
        switch (historicoItem.getStatus()) {
            case 0:
                this.buttonSecundario.setVisibility(View.GONE);
                this.buttonPrincipalText.setText(R.string.iniciar_simulado);
                break;
            case 1:
                this.buttonSecundario.setVisibility(View.VISIBLE);
                this.buttonPrincipalText.setText(R.string.continuar_simulado);
                this.buttonSecundario.setText(R.string.refazer_simulado);
                break;
            case 2:
                this.buttonSecundario.setVisibility(View.VISIBLE);
                this.buttonPrincipalText.setText(R.string.gabarito);
                this.buttonSecundario.setText(R.string.refazer_simulado);
                break;
            case 3:
            case 4:
                this.buttonSecundario.setVisibility(View.VISIBLE);
                this.buttonPrincipalText.setText(R.string.gabarito);
                this.buttonSecundario.setText(R.string.refazer_simulado);
                break;
        }
    }

    /**
     * Status 0 enables the switch and statuses 1 to 4 disable it; any other value leaves it
     * unchanged.
     */
    private void setSwitchState() {
        switch (historicoItem.getStatus()) {
            case 0:
                this.switchResultadoNoFinal.setEnabled(true);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                this.switchResultadoNoFinal.setEnabled(false);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            Intent intent = new Intent(this, MainActivity.class);
            navigateUpTo(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
