/*
 * Shows the result of one finished simulation, found by its code in App.historico: the correct,
 * wrong and unanswered counts, the time spent, and an arc that animates up to the percentage score
 * and reads pass or fail at 70. As the arc animates, onProgressValueChanged compares each frame
 * with the previous one, kept in valorAnterior, to recolour and pop the arc when the value crosses
 * 1, 70 and 100. When a FirebaseApp exists, Remote Config is given settings and defaults, then
 * fetched and activated. On completion, setShowDoYouLikeThisAppDialog may set a SharedPreferences
 * flag for a rating dialog, based on the number of passed simulations and this simulation's score.
 */
package com.nornerio.android.icnh.simulado;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.nornerio.android.icnh.simulado.model.HistoricoItem;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ResultadoFragment extends Fragment {

    /**
     * Code of the simulation to show, from the "codigo" argument; it stays null when the fragment
     * has no arguments.
     */
    private String codigoSimulado;

    private TextView txtErros;
    private TextView txtAcertos;
    private TextView txtTempo;
    private TextView txtNaoResp;

    private ArcProgress barResultado;
    /** The progress value of the animation's previous frame. */
    private int valorAnterior;

    /**
     * Stays null when no FirebaseApp is initialised, and then fetchRemoteConfig does nothing.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * SharedPreferences file read and written by all the rating-dialog helpers below.
     */
    private final String PREFS = "MySimuladoPrefs";

    /**
     * Set to true by setShowDoYouLikeThisAppDialog; this class only writes it and reads it back to
     * avoid setting it twice.
     */
    private final String IS_SHOW_LIKE_APP_DIALOG_STRING = "isShowDoYouLikeThisAppDialog";
    private final String IS_USER_RATE_THIS_APP = "isUserRateThisApp";
    /**
     * Multiplier for the remote step value; read with a default of 1.
     */
    private final String TIMES_THAT_SHOW_LIKE_APP_DIALOG = "TimesThatShowLikeAppDialog";

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_resultado, container, false);
        txtErros = view.findViewById(R.id.txtErros);
        txtAcertos = view.findViewById(R.id.txtAcertos);
        txtNaoResp = view.findViewById(R.id.txtNaoResp);
        txtTempo = view.findViewById(R.id.txtTempo);

        barResultado = view.findViewById(R.id.arc_progress);
        // Progress starts at 0 so the animation grows the arc from empty.
        barResultado.setProgress(0);
        barResultado.setArcAngle(290);


        if(getArguments() != null) {
            codigoSimulado = getArguments().getString("codigo");
        }


        AppCompatButton btnGabarito = view.findViewById(R.id.btnGabarito);
        // The lambda reads the field when clicked, so it gets the code read from the arguments
        // below.
        btnGabarito.setOnClickListener(view1 -> goToGabarito( codigoSimulado ) );

        // Runs only after the views are looked up, because it writes to them and starts the arc
        // animation.
        setResultado( codigoSimulado );

        // Get Remote Config instance.
        if (getActivity() != null && !FirebaseApp.getApps(getActivity()).isEmpty()) {
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

            // Fetch at most once a day, with an 8 second timeout.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(TimeUnit.HOURS.toSeconds(24))
                    .setFetchTimeoutInSeconds(8)
                    .build();
            // One fetch per 24 hours (86,400 seconds), and a fetch that takes longer than 8
            // seconds fails.
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

            // Set default Remote Config parameter values.
            HashMap<String, Object> sDefaults = new HashMap<>();
            // Defaults are strings because the values are read with getString and then parsed as
            // ints.
            sDefaults.put("step_for_rate_this_app", "3");
            sDefaults.put("simulate_score_for_rate_this_app", "70");
            mFirebaseRemoteConfig.setDefaultsAsync(sDefaults);
        }

        fetchRemoteConfig();

        return view;
    }

    private void setShowDoYouLikeThisAppDialog() {
        SharedPreferences sharedPreferences = null;
        if (getActivity() != null) {
            sharedPreferences = getActivity().getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
        }

        // An empty remote value falls back to the same defaults as those set in onCreateView;
        // Integer.parseInt throws on a non-numeric value.
        String stepKey = mFirebaseRemoteConfig.getString("step_for_rate_this_app").isEmpty() ? "3" : mFirebaseRemoteConfig.getString("step_for_rate_this_app");
        String simulateScoreKey = mFirebaseRemoteConfig.getString("simulate_score_for_rate_this_app").isEmpty() ? "70" : mFirebaseRemoteConfig.getString("simulate_score_for_rate_this_app");
        // Example: step 3 and times 1 set the flag when the 3rd, 6th, 9th… passed simulation
        // exists and this simulation scored at least 70; with times 2 the counts become 6, 12…
        if (sharedPreferences != null
                && mFirebaseRemoteConfig != null
                && !isShowDoYouLikeThisAppDialog()
                && !isUserRateThisApp()
                && isApprovedSimulatesModOf(Integer.parseInt(stepKey) * getTimesShowLikeAppDialog())
                && getSimulateScore(codigoSimulado) >= Integer.parseInt(simulateScoreKey)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(IS_SHOW_LIKE_APP_DIALOG_STRING, true);
            editor.apply();
        }
    }

    private int getTimesShowLikeAppDialog() {
        SharedPreferences sharedPreferences = null;
        if (getActivity() != null) {
            sharedPreferences = getActivity().getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
        }
        // Defaults to 1 both when the key is missing and when no activity is attached.
        return sharedPreferences != null ? sharedPreferences.getInt(TIMES_THAT_SHOW_LIKE_APP_DIALOG, 1) : 1;
    }

    private boolean isShowDoYouLikeThisAppDialog() {
        SharedPreferences sharedPreferences = null;
        if (getActivity() != null) {
            sharedPreferences = getActivity().getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
        }

        // Reads false when no activity is attached.
        return sharedPreferences != null && sharedPreferences.getBoolean(IS_SHOW_LIKE_APP_DIALOG_STRING, false);
    }

    private boolean isUserRateThisApp() {
        SharedPreferences sharedPreferences = null;
        if (getActivity() != null) {
            sharedPreferences = getActivity().getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
        }

        // Reads false when no activity is attached.
        return sharedPreferences != null && sharedPreferences.getBoolean(IS_USER_RATE_THIS_APP, false);
    }

    private void goToGabarito(String codigo) {
        Intent intent = new Intent(getActivity(), GabaritoActivity.class);
        intent.putExtra(GabaritoActivity.ARG_ITEM_ID, codigo);
        // The Intent is built first, but it is only started while the fragment is attached.
        if(getActivity() != null)
            getActivity().startActivity(intent);
    }

    private int getSimulateScore(String codSimulado) {
        int porcentagem = 0;
        for(HistoricoItem itemHistorico : App.historico.getHistorico()) {
            if(itemHistorico.getCodigo().equals(codSimulado)) {
                // Integer percentage of correct answers over all questions, e.g. 14 correct, 5
                // wrong, 1 unanswered gives 1400 / 20 = 70; zero correct gives 0 without dividing.
                // It returns 0 when no item matches.
                porcentagem = itemHistorico.getAcertos() != 0 ? (itemHistorico.getAcertos() * 100) / (itemHistorico.getAcertos() + itemHistorico.getErros() + itemHistorico.getNaoRespondidos()) : 0;
                break;
            }
        }
        return porcentagem;
    }

    private boolean isApprovedSimulatesModOf(int mod) {
        int quantity = getQuantityOfApprovedSimulates();
        // Zero passed simulations never counts as a multiple, so the check needs at least one
        // pass.
        return quantity != 0 && (quantity % mod == 0);
    }

    private int getQuantityOfApprovedSimulates() {
        int quantity = 0;
        for(HistoricoItem itemHistorico : App.historico.getHistorico()) {
            // Same formula as getSimulateScore, but with a fixed pass mark of 70 rather than the
            // remote threshold.
            int porcentagem = itemHistorico.getAcertos() != 0 ? (itemHistorico.getAcertos() * 100) / (itemHistorico.getAcertos() + itemHistorico.getErros() + itemHistorico.getNaoRespondidos()) : 0;
            if (porcentagem >= 70) {
                quantity += 1;
            }
        }
        return quantity;
    }

    private void setResultado(String codSimulado) {
        int porcentagem = 0;

        for(HistoricoItem itemHistorico : App.historico.getHistorico()) {
            if(itemHistorico.getCodigo().equals(codSimulado)) {
                txtAcertos.setText(String.format(Locale.US, "%03d", itemHistorico.getAcertos()));
                txtErros.setText(String.format(Locale.US, "%03d", itemHistorico.getErros()));
                txtNaoResp.setText(String.format(Locale.US, "%03d", itemHistorico.getNaoRespondidos()));

                // The string resource is parsed as milliseconds, and getTempo() is subtracted from
                // it to give the time spent.
                long tempoGasto = Long.parseLong( getString( R.string.tempo_maximo_simulado ) ) - itemHistorico.getTempo();

                // Seconds are the remainder after whole minutes, e.g. 125,000 ms gives 2 minutes
                // and 125 − 120 = 5 seconds.
                txtTempo.setText(getResources().getString(R.string.tempo_formatado,
                        TimeUnit.MILLISECONDS.toMinutes(tempoGasto),
                        TimeUnit.MILLISECONDS.toSeconds(tempoGasto) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(tempoGasto))
                ));
                porcentagem = itemHistorico.getAcertos() != 0 ? (itemHistorico.getAcertos() * 100) / (itemHistorico.getAcertos() + itemHistorico.getErros() + itemHistorico.getNaoRespondidos()) : 0;
                break;
            }
        }

        if(barResultado == null) return;

        // 70 percent is the pass mark for the label and text colour.
        if(porcentagem >= 70) {
            barResultado.setBottomText(getString(R.string.resultado_aprovado));
            barResultado.setTextColor(getResources().getColor(R.color.correctColor));
        } else {
            barResultado.setBottomText(getString(R.string.resultado_reprovado));
            barResultado.setTextColor(getResources().getColor(R.color.wrongColor));
        }

        startValueProgressAnimation(porcentagem);
        // This runs before the animation's 500 ms start delay ends, so the arc looks empty until
        // the listener sets the wrong colour at value 1.
        barResultado.setFinishedStrokeColor(barResultado.getUnfinishedStrokeColor());
    }

    private void fetchRemoteConfig() {
        // Once the remote values are active, decide whether the rating dialog should be shown.
        if (mFirebaseRemoteConfig != null && getActivity() != null) mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(getActivity(), task -> setShowDoYouLikeThisAppDialog());
    }

    /**
     * Runs on every animation frame. Each effect runs on the frame that reaches or passes its
     * value, once, though a value may last several frames or be skipped. At 1 the arc turns the
     * wrong colour. At 70 it pops and fades to the correct colour. At 100 it pops again.
     */
    public void onProgressValueChanged(ValueAnimator valueAnimator) {
        Activity activity = getActivity();
        // A missing animator or value is treated as 0.
        int value = valueAnimator != null && valueAnimator.getAnimatedValue() != null ? (int) valueAnimator.getAnimatedValue() : 0;
        // The previous value is saved before the branches, so each threshold fires on the frame
        // that crosses it rather than on every frame at or above it.
        int anterior = valorAnterior;
        valorAnterior = value;
        // Only one branch runs per frame, checked in this order.
        if(value == 0) {
            barResultado.setFinishedStrokeColor(barResultado.getUnfinishedStrokeColor());
        } else if (anterior < 1 && value >= 1 && activity!= null) {
            barResultado.setFinishedStrokeColor(activity.getResources().getColor(R.color.wrongColor));
        } else if (anterior < 70 && value >= 70 && activity!= null) {
            startScaleAnimation();
            startColorAnimation(activity);
        } else if (anterior < 100 && value == 100) {
            startScaleAnimation();
        }
    }

    private void startValueProgressAnimation(int progress) {
        // "Progress" makes ObjectAnimator call the arc's setProgress on each frame.
        final ObjectAnimator resultAnimation = ObjectAnimator.ofInt(barResultado, "Progress", progress);
        // Duration grows with the score, e.g. 70 gives 2500 × 70 / 100 = 1750 ms, and 0 gives 0
        // ms.
        resultAnimation.setDuration(2500L * progress / 100L);
        resultAnimation.setStartDelay(500);
        resultAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        // Reset so that crossings in onProgressValueChanged are measured from 0 for this run.
        valorAnterior = 0;
        // Each frame is passed to onProgressValueChanged, which drives the colour and scale
        // effects.
        resultAnimation.addUpdateListener(this::onProgressValueChanged);
        resultAnimation.start();
    }

    private void startScaleAnimation() {
        // Scales and fades the arc in from zero, with overshoot.
        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1f);
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1f);
        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f);
        ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(barResultado, scaleXHolder, scaleYHolder, alphaHolder);
        scaleAnimator.setInterpolator(new OvershootInterpolator());
        scaleAnimator.start();
    }

    private void startColorAnimation(Activity activity) {
        ObjectAnimator colorAnimation = ObjectAnimator.ofInt(barResultado, "FinishedStrokeColor", activity.getResources().getColor(R.color.wrongColor), activity.getResources().getColor(R.color.correctColor));
        // ArgbEvaluator blends each colour channel separately; interpolating the packed int
        // directly would pass through unrelated colours.
        colorAnimation.setEvaluator(new ArgbEvaluator());
        colorAnimation.setDuration(500);
        colorAnimation.start();
    }

}
