/*
 * Sets up shared app state when the process starts. It loads the question database from a JSON
 * asset into the static simulados, and only then builds or updates the two saved histories (per
 * exam and per subject) from it, since both read simulados. It also sets up banner and app-open
 * ads. Banners need the saved IsAdsOn preference; app-open ads also need a Remote Config flag, and
 * only then does the class listen to activity and process lifecycle events. Other code reads the
 * static fields and getContext, and calls loadBanner and showAdIfAvailable to place the banner.
 */
package com.nornerio.android.icnh.simulado;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.nornerio.android.icnh.simulado.model.Assunto;
import com.nornerio.android.icnh.simulado.model.Historico;
import com.nornerio.android.icnh.simulado.model.HistoricoItem;
import com.nornerio.android.icnh.simulado.model.Pergunta;
import com.nornerio.android.icnh.simulado.model.Simulado;
import com.nornerio.android.icnh.simulado.model.Simulados;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class App extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver{
    /**
     * Created by loadBanner and moved into a caller's container by
     * showAdIfAvailable(LinearLayout); it stays null until loadBanner runs.
     */
    public AdManagerAdView adView;
    /**
     * Holds the Application itself, set in onCreate, so static callers and getContext can reach a
     * context.
     */
    private static Context mContext;
    public static Simulados simulados = new Simulados();
    public static Historico historico;
    public static Historico historicoPorAssunto;
    /**
     * Last seen screen orientation; onActivityCreated compares against it to notice a rotation.
     */
    private static int orientation;
    private static AppOpenAdManager appOpenAdManager;
    /**
     * The activity an app-open ad is shown over; it is only updated while no ad is showing.
     */
    private Activity currentActivity;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Guards initializeMobileAdsSdk so the SDK start in it runs only on the first call.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    /**
     * Public so other code can mark when the layout is ready; initializeMobileAdsSdk only loads a
     * banner when this is already true.
     */
    public final AtomicBoolean initialLayoutComplete = new AtomicBoolean(false);

    /**
     * Read once from preferences in onCreate, defaulting to true when the key was never saved.
     */
    private boolean mIsAdsOn;

    @Override
    public void onCreate() {
        super.onCreate();
        // aapt1 links the RecyclerView attrs under other ids than the checked-in
        // androidx.recyclerview.R holds; give RecyclerView the linked ones before any inflation.
        System.arraycopy(R.styleable.RecyclerView, 0, androidx.recyclerview.R.styleable.RecyclerView, 0, R.styleable.RecyclerView.length);

        mContext = this;
        // Stored before any activity exists so the first rotation check in onActivityCreated has a
        // value to compare with.
        orientation = getResources().getConfiguration().orientation;

        // Obtendo instância do SharedPreferences
        SharedPreferences prefs = this.getSharedPreferences("MySimuladoPrefs", Context.MODE_PRIVATE);
        mIsAdsOn = prefs.getBoolean("IsAdsOn", true);

        // Iniciando configuracao para verificar se o app pode exibir propagandas vindo do Firebase Remote config
        initRemoteConfigForOpenAppAds();
        // The Remote Config fetch started just above completes asynchronously, so this check reads
        // whatever values are active at this moment, or the default false.
        if (isOpenAppAdsEnabled()) {
            // Só inicializa propagandas (App open Ads) se o flag no Firebase Remote Config estiver ligado
            initOpenAppAds();
        }

        historico = new Historico(this, "historicoSave");
        historicoPorAssunto = new Historico(this, "historicoPorAssuntoSave");

        // Must run before the two Prepare calls, which walk simulados; if loading fails, simulados
        // keeps its initial empty Simulados object.
        LoadDatabase(this);
        PrepareHistorico();
        PrepareHistoricoPorAssunto(this);


        initializeMobileAdsSdk();
    }

    private void initializeMobileAdsSdk() {
        // Only with ads on, and only once.
        if (!mIsAdsOn || isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });

        // Load an ad once the initial layout is complete.
        if (initialLayoutComplete.get()) {
            // Reached from onCreate, the flag is still false unless other code set it earlier, so
            // the banner is normally loaded later by an explicit loadBanner call.
            loadBanner();
        }
    }


    /** Load a banner ad. */
    public void loadBanner() {
        // Create a new ad view.
        adView = new AdManagerAdView(mContext);
        // Each call builds a new view, replacing any earlier adView reference.
        adView.setAdUnitId(mContext.getResources().getString(R.string.id_banner));
        adView.setAdSize(getAdSize());

        // Create an ad request.
        AdManagerAdRequest adRequest =
                new AdManagerAdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }
    private AdSize getAdSize() {
        // Use the full screen width, in dp, as the ad width.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        float density = displayMetrics.density;
        // Converts pixels to dp, e.g. 1080 px at density 2.625 gives 411 dp after the cast drops
        // the fraction.
        int adWidthPixels = (int) (displayMetrics.widthPixels / density) ;
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mContext, adWidthPixels);
    }
    public void showAdIfAvailable(LinearLayout banner_wrap) {

        if (mIsAdsOn) {
            // Remove the banner view from its parent
            if (adView != null) {
                // A view can have only one parent, so addView below would throw if the banner were
                // still attached to an earlier container.
                if (adView.getParent() != null)
                    ((ViewGroup) adView.getParent()).removeView(adView);
                banner_wrap.setVisibility(LinearLayout.VISIBLE);
                banner_wrap.addView(adView);
                adView.resume();
            }
        } else {
            banner_wrap.setVisibility(LinearLayout.GONE);
        }
    }

    private void initRemoteConfigForOpenAppAds() {
        // Remote Config is only set up when a FirebaseApp exists; otherwise the field stays null
        // and isOpenAppAdsEnabled returns false.
        if ((mContext != null) && !FirebaseApp.getApps(mContext).isEmpty()) {
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

            // Allows one fetch per 24 hours and gives up on a fetch after 5 seconds.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(TimeUnit.HOURS.toSeconds(24)).setFetchTimeoutInSeconds(5).build();
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

            Map<String, Object> remoteConfigDefaults = new HashMap<>();
            remoteConfigDefaults.put("open_app_ads_enabled", false);
            mFirebaseRemoteConfig.setDefaultsAsync(remoteConfigDefaults);
        }

        if ((mFirebaseRemoteConfig != null) && (mContext != null)) {
            // The listener's result is discarded; fetchAndActivate makes the new values active for
            // later calls to isOpenAppAdsEnabled.
            mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(task -> isOpenAppAdsEnabled());
        }
    }

    public boolean isOpenAppAdsEnabled() {
        return (mFirebaseRemoteConfig != null) && mFirebaseRemoteConfig.getBoolean("open_app_ads_enabled");
    }

    private void initOpenAppAds() {

        if (mIsAdsOn && isOpenAppAdsEnabled()) {
            // Registering here, where appOpenAdManager is also set, means the lifecycle callbacks
            // that use the manager only run once it exists.
            registerActivityLifecycleCallbacks(this);

            // Initialize the Mobile Ads SDK.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {}
            });

            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

            appOpenAdManager = new AppOpenAdManager();
        }
    }
    public static Context getContext(){
        return mContext;
    }


    /**
     * The first block runs only when nothing was saved yet and builds one item per subject. The
     * second block runs every time and updates each item's question codes to match the current
     * database.
     */
    private void PrepareHistoricoPorAssunto(Context context) {

        if(!historicoPorAssunto.isHistoricoSalvo()){
            historicoPorAssunto.setHistorico(new ArrayList<HistoricoItem>());
            List<Pergunta> assunto1 = new ArrayList<Pergunta>();
            List<Pergunta> assunto2 = new ArrayList<Pergunta>();
            List<Pergunta> assunto3 = new ArrayList<Pergunta>();
            List<Pergunta> assunto4 = new ArrayList<Pergunta>();
            List<Pergunta> assunto5 = new ArrayList<Pergunta>();
            List<Pergunta> assunto6 = new ArrayList<Pergunta>();
            List<Pergunta>[] arrayAssuntos = new List[]{assunto1, assunto2, assunto3, assunto4, assunto5, assunto6};

            for (Simulado simulado : simulados.getSimulados()) {

                for (Pergunta pergunta : simulado.getSimulado()) {
                    int codigo = Integer.parseInt(pergunta.getAssunto());
                    // binarySearch only works because Assunto.Assuntos is searched as a sorted
                    // array; a code not in it gives a negative index and this line throws.
                    arrayAssuntos[Arrays.binarySearch(Assunto.Assuntos, codigo)].add(pergunta);

                }
            }
            int contAssuntos = 0;
            int maxRespostas;
            for (List<Pergunta> assunto : arrayAssuntos) {
                // Each of the six subjects must have at least one question, or get(0) throws.
                Pergunta pergunta = assunto.get(0);
                // A missing fifth answer E means 4 choices per question, otherwise 5.
                maxRespostas = pergunta.getRespostas().getE() == null ? 4 : 5;

                HistoricoItem historicoItem = new HistoricoItem(assunto.size(), maxRespostas);

                // Codes come from Assunto.Assuntos by position, matching the index binarySearch
                // used to fill arrayAssuntos.
                historicoItem.setCodigo(Assunto.Assuntos[contAssuntos++] + "");
                historicoItem.setModoResultadoNoFinal(false);
                historicoItem.setStatus(0);

                for (Pergunta perg : assunto) {
                    historicoItem.getCodigoQuestoes()[0] = perg.getCodigo();
                }
                historicoPorAssunto.getHistorico().add(historicoItem);
            }
            historicoPorAssunto.Save(mContext);
        }


        for(HistoricoItem historicoItem: historicoPorAssunto.getHistorico()){
            List<String> codigoPerguntas =  new ArrayList<String>();
            // true when some question code is still empty
            boolean temCodigoVazio = false;
            for(String codigo: historicoItem.getCodigoQuestoes()){
                // Reassigned on each code, so after the loop it is true only if the loop stopped
                // on a null; an empty array leaves it false.
                temCodigoVazio = (codigo == null);
                if(temCodigoVazio){
                    break;
                }
            }

            for (Simulado simulado : simulados.getSimulados()) {
                for (Pergunta pergunta : simulado.getSimulado()) {
                    // Matches by string, so the subject text must be written exactly as the
                    // decimal number stored in the item's code.
                    if(historicoItem.getCodigo().equals(pergunta.getAssunto())){
                        codigoPerguntas.add(pergunta.getCodigo());
                    }
                }
            }

            // One choice count, taken from the first question of the first exam, is used for every
            // subject here.
            int maxRespostas = App.simulados.getSimulados().get(0).getSimulado().get(0).getRespostas().getE() == null ? 4 : 5;
            // Example: the item has 30 slots and the database now has 32 questions for the
            // subject, so the second branch resizes to 32. With equal counts, codes are only
            // replaced when a slot is still null.
            if((codigoPerguntas.size() == historicoItem.getCodigoQuestoes().length) && temCodigoVazio){
                historicoItem.setCodigoQuestoes(codigoPerguntas.toArray(new String[0]));
            }else if(codigoPerguntas.size() > historicoItem.getCodigoQuestoes().length){
                historicoItem.ResizeArrays(codigoPerguntas.size(), maxRespostas);
                historicoItem.setCodigoQuestoes(codigoPerguntas.toArray(new String[0]));
            }else if(codigoPerguntas.size() < historicoItem.getCodigoQuestoes().length){
                historicoItem.ResizeArrays(codigoPerguntas.size(), maxRespostas);
                historicoItem.setCodigoQuestoes(codigoPerguntas.toArray(new String[0]));
            }
        }

        historicoPorAssunto.Save(mContext);

    }

    private void PrepareHistorico(){
        // Runs only when the number of history items differs from the number of exams, e.g. 10
        // exams and 8 items adds the two missing ones. Existing items are kept.
        if(historico.getHistorico().size() != simulados.getSimulados().size()){
            if(!historico.isHistoricoSalvo()){
                historico.setHistorico(new ArrayList<HistoricoItem>());
            }
            for(Simulado s: simulados.getSimulados()){
                boolean isIn = false;
                for(HistoricoItem i: historico.getHistorico()){
                    if(i.getCodigo().equals(s.getCodigo())){
                        isIn = true;
                        break;
                    }
                }
                if(!isIn){
                    // The answer count is read from the exam's first question, so an exam with no
                    // questions throws here.
                    int maxRespostas = s.getSimulado().get(0).getRespostas().getE() == null ? 4 : 5;
                    HistoricoItem historicoItem = new HistoricoItem(s.getSimulado().size(), maxRespostas);
                    historicoItem.setCodigo(s.getCodigo());
                    historicoItem.setStatus(0);
                    historico.getHistorico().add(historicoItem);
                }
            }
            historico.Save(mContext);
        }
    }

    private void LoadDatabase(Context context){
        InputStream is;
        Gson gson = new Gson();
        BufferedReader reader = null;
        try {
            is = context.getAssets().open("database.json");
            // Gson maps the asset's JSON onto Simulados; any failure is printed and leaves
            // simulados unchanged.
            reader = new BufferedReader(new InputStreamReader(is));
            simulados = gson
                    .fromJson(reader, Simulados.class);

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    // Closing the reader also closes the asset stream wrapped inside it.
                    reader.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

    }


    /**
     * Only registered as an observer in initOpenAppAds, after appOpenAdManager is created.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        // Show the ad (if available) when the app moves to foreground.
        appOpenAdManager.showAdIfAvailable(currentActivity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Only runs when the callbacks were registered in initOpenAppAds. A changed orientation
        // counts as a rotation, and the new value is stored so the next activity compares against
        // it.
        if (mIsAdsOn && (orientation != getResources().getConfiguration().orientation)) { // verifica se a tela foi rotacionada
            initializeMobileAdsSdk();
            orientation = getResources().getConfiguration().orientation;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Updating the currentActivity only when an ad is not showing.
        if (!appOpenAdManager.isShowingAd) {
            currentActivity = activity;
        }
    }

    public void showAdIfAvailable(final Activity activity,
                                  final OnShowAdCompleteListener onShowAdCompleteListener) {
        // When app-open ads are off the manager is null, and the listener is never called from
        // here.
        if (appOpenAdManager != null)
            appOpenAdManager.showAdIfAvailable(activity, onShowAdCompleteListener);
    }

    /** Interface definition for a callback to be invoked when an app open ad is complete. */
    public interface OnShowAdCompleteListener {
        /**
         * Called when the app-open ad flow passed to showAdIfAvailable has finished.
         */
        void onShowAdComplete();
    }


    /**
     * This and the callbacks below are required by ActivityLifecycleCallbacks and do nothing.
     */
    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
