/*
 * Runs a timed quiz screen on top of SimuladoBase. It loads the quiz and its history entry by
 * codigoSimulado, restores the question index and remaining time, and shows a countdown in the
 * toolbar. Answers, grading and the first status change are written through App.historico.Save.
 * onPause stores the remaining time and saves, and onResume restarts the countdown from that
 * value. Finishing, by the dialog or when time runs out, grades the quiz and opens the result
 * screen; the back button and "continue later" stop the timer and navigate up to MainActivity.
 */
package com.nornerio.android.icnh.simulado;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.OnBackPressedCallback;

import com.nornerio.android.icnh.simulado.model.Pergunta;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class SimuladoActivity extends SimuladoBase {
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_simulado);

        super.onCreate(savedInstanceState);

        // Back is intercepted to ask for confirmation; only "Sim" leaves, and the remaining time
        // goes into the history item before navigating.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                AlertDialog.Builder builder = new AlertDialog.Builder(SimuladoActivity.this);
                builder.setTitle("Gostaria de voltar para a tela principal?");
                builder.setMessage("Não se preocupe, o seu progresso neste simulado ficará salvo na aba \"Histórico\".");

                builder.setPositiveButton("Sim", (dialog, which) -> {
                    voltarParaTelaPrincipal();
                });
                builder.setNeutralButton("Não", (dialog, which) -> dialog.cancel());

                alertDialog = builder.create();
                alertDialog.show();

                // Both dialogs get the bordered background and no dimming behind them.
                if (alertDialog != null) {
                    Window window = alertDialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawableResource(R.drawable.border_dialog);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    }
                }
            }
        });

        simulado = App.simulados.getClone().getSimulado(codigoSimulado);
        // The correct answers are copied in question order, so position i matches question i.
        respostasCorretas = new String[simulado.getSimulado().size()];
        int cont = 0;
        for (Pergunta pergunta : simulado.getSimulado()) {
            respostasCorretas[cont] = pergunta.getResposta();
            cont++;
        }

        historicoItem = App.historico.getClone().getHistoricoItem(codigoSimulado);

        // Last valid question index, e.g. 30 questions give 29.
        capacidade = simulado.getSimulado().size() - 1;

        // A nonzero time saved in history replaces the default duration when a quiz is resumed.
        if (historicoItem.getTempo() != 0) {
            tempoMax = historicoItem.getTempo();
        }

        // After a configuration change the bundle wins over history for both timer and position.
        if (savedInstanceState != null) {
            tempoMax = savedInstanceState.getLong("Timer");
            index.set(savedInstanceState.getInt("Index"));
        } else {
            index.set(historicoItem.getIndex());
        }
        setTempoMax(tempoMax);
        binding(index.get());
    }

    @Override
    protected void corrigir() {
        super.corrigir();
        App.historico.Save(this, historicoItem);
    }

    @Override
    protected void OnAnswerButtonClickListener(View v) {
        super.OnAnswerButtonClickListener(v);
        App.historico.Save(this, historicoItem);
    }

    @Override
    protected void bindingHistorico(int index) {
        super.bindingHistorico(index);
        // Status moves from 0 to 1 only once, so the extra save happens on the first bind only.
        if (historicoItem.getStatus() == 0) {
            historicoItem.setStatus(1);
            App.historico.Save(this, historicoItem);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        outstate.putLong("Timer", tempoMax);
        outstate.putInt("Index", index.get());
    }

    @Override
    public void onDialogFinalizarClick(DialogFragment dialog) {
        showFinishMenu();
    }

    @Override
    public void onDialogContinuarClick(DialogFragment dialog) {
        continuarMaisTarde();
    }

    private void setTempoMax(long tempoMax) {
        // Ticks once per second, and each tick writes the remaining milliseconds back to tempoMax.
        // onPause, onSaveInstanceState and the exit paths read that value.
        timer = new CountDownTimer(tempoMax, 1000) {
            @Override
            public void onTick(long l) {
                // Minutes are not wrapped into hours: 754000 ms gives 12 min and 754 − 720 = 34 s,
                // so "12:34"; 5400000 ms gives "90:00".
                String hms = String.format(Locale.US, "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(l),
                        TimeUnit.MILLISECONDS.toSeconds(l) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(l)));

                toolbarTitle.setText(hms);
                SimuladoActivity.this.tempoMax = l;
            }

            @Override
            public void onFinish() {
                timer.cancel();
                // Time running out grades and opens the results without asking.
                corrigir();
                goToResultScreen(false);
            }
        }.start();
    }

    private void showFinishMenu() {
        // The count is recomputed before the message is chosen, so it reflects the current
        // answers.
        updateNumberOfUnansweredQuestions();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (historicoItem == null || historicoItem.getNaoRespondidos() == 0) {
            builder.setMessage(R.string.simulado_msg_finalizar_simulado);
        } else {
            builder.setMessage(getString(R.string.simulado_msg_finalizar_simulado_questoes_não_resp, historicoItem.getNaoRespondidos()));
        }

        builder.setPositiveButton(R.string.simulado_msg_sim, (dialog, which) -> {
            timer.cancel();
            corrigir();

            goToResultScreen(true);
        });

        builder.setNegativeButton(R.string.simulado_msg_nao, (dialog, which) -> dialog.cancel());

        alertDialog = builder.create();
        alertDialog.show();

        if (alertDialog != null) {
            Window window = alertDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.border_dialog);
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
    }

    private void updateNumberOfUnansweredQuestions() {
        // Counts null entries in the chosen answers, e.g. [A, null, C, null] gives 2.
        historicoItem.setNaoRespondidos(0);

        for (String resp : historicoItem.getRespostasEscolhidas()) {
            if (resp == null) {
                historicoItem.setNaoRespondidos(historicoItem.getNaoRespondidos() + 1);
            }
        }
    }

    private void goToResultScreen(boolean finalizado) {
        Intent intent = new Intent(SimuladoActivity.this, TelaPosSimuladoActivity.class);
        intent.putExtra(TelaPosSimuladoActivity.ARG_ITEM_ID, codigoSimulado);
        // CLEAR_TOP removes activities above an existing result screen instead of stacking another
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void continuarMaisTarde() {
        timer.cancel();
        // The remaining time is kept but not saved here; saving happens in onPause as the activity
        // leaves.
        historicoItem.setTempo(tempoMax);

        Intent intent = new Intent(SimuladoActivity.this, MainActivity.class);
        navigateUpTo(intent);
    }

    private void voltarParaTelaPrincipal() {
        timer.cancel();
        historicoItem.setTempo(tempoMax);
        Intent intent = new Intent(SimuladoActivity.this, MainActivity.class);
        navigateUpTo(intent);
    }

    @Override
    protected void onPause() {
        // Each pause persists the remaining time and cancels the ticking timer, so no time is
        // counted while the screen is hidden.
        historicoItem.setTempo(tempoMax);

        if (timer != null) {
            timer.cancel();
        }

        App.historico.Save(this, historicoItem);

        super.onPause();
    }

    @Override
    protected void onResume() {
        // A cancelled CountDownTimer cannot be resumed, so a new one is built from the time stored
        // in onPause. The first resume after onCreate restarts with the same stored value.
        if (timer != null) {
            if (historicoItem != null && historicoItem.getTempo() != 0) {
                tempoMax = historicoItem.getTempo();
                timer.cancel();
                setTempoMax(tempoMax);
            }
        }

        super.onResume();
    }
}
