/*
 * Builds a review quiz from every question answered wrong in main history items with status 2, 3
 * or 4. It carries over answers already given in that review from a separate Historico stored
 * under HIST_ERROS_STRING. onCreate collects the wrong questions with their codes and option
 * orders in three parallel lists. It matches saved answers by question code and overwrites the
 * stored review with one fresh item before binding the first or saved index. Taps store and save
 * the chosen answer, a menu item clears all answers, and back or up returns to MainActivity.
 */
package com.nornerio.android.icnh.simulado;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.nornerio.android.icnh.simulado.model.Historico;
import com.nornerio.android.icnh.simulado.model.HistoricoItem;
import com.nornerio.android.icnh.simulado.model.Pergunta;
import com.nornerio.android.icnh.simulado.model.Simulado;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SimuladoPorErradasActivity extends SimuladoBase {
    public static final String HIST_ERROS_STRING = "HIST_ERROS_STRING";
    private Historico historicoErradas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_simulado_por_erros);
        super.onCreate(savedInstanceState);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        this.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                SimuladoPorErradasActivity.this.navigateUpTo(new Intent(SimuladoPorErradasActivity.this, MainActivity.class));
            }
        });

        ArrayList<Pergunta> errado = new ArrayList<>();
        ArrayList<String> perguntasCorrespondentes = new ArrayList<>();
        ArrayList<String> ordensCorrespondentes = new ArrayList<>();
        List<HistoricoItem> hist = App.historico.getClone().getHistorico();

        // Walks history from the last item to the first. A question wrong in several attempts is
        // added once per attempt.
        for (int j = hist.size() - 1; j >= 0; j--) {
            if (hist.get(j).getStatus() == 2 || hist.get(j).getStatus() == 3 || hist.get(j).getStatus() == 4) {
                for (Simulado sim : App.simulados.getClone().getSimulados()) {
                    if (sim.getCodigo().equals(hist.get(j).getCodigo())) {
                        int posicao = 0;
                        for (Pergunta pergunta : sim.getSimulado()) {
                            // A question left unanswered counts as wrong, since
                            // String.equals(null) is false.
                            if (!pergunta.getResposta().equals(hist.get(j).getRespostasEscolhidas()[posicao])) {
                                errado.add(pergunta);
                                perguntasCorrespondentes.add(pergunta.getCodigo());
                                // The option order recorded for that attempt is kept at the same
                                // list position as its question.
                                ordensCorrespondentes.add(hist.get(j).getOrdemRespostas()[posicao]);
                            }
                            posicao++;
                        }
                    }
                }
            }
        }

        simulado = new Simulado();
        simulado.setSimulado(errado);
        //Previously saved answers
        historicoErradas = new Historico(this, HIST_ERROS_STRING);

        //Errado contains the questions answered wrong
        int nRespostas = errado.get(0).getRespostas().getE() != null ? 5 : 4;
        historicoItem = new HistoricoItem(errado.size(), nRespostas);
        String[] ordensRespostas = ordensCorrespondentes.toArray(new String[0]);
        String[] codigosPerguntas = perguntasCorrespondentes.toArray(new String[0]);
        String[] respostasEscolhidas = new String[perguntasCorrespondentes.size()];

        // Each current question code is looked up among the codes of the saved item, and the
        // answer at the matching position is copied. With current codes [A, B], saved codes [B, C]
        // and saved answers [x, y], the result is [null, x]. If a code repeats in the saved item,
        // the last match wins.
        if (historicoErradas.getHistorico().size() > 0) {
            int i = 0;
            for (String codigoPergunta : codigosPerguntas) {
                int j = 0;
                for (String codigoSalvo : historicoErradas.getHistorico().get(0).getCodigoQuestoes()) {
                    if (codigoPergunta != null && codigoPergunta.equals(codigoSalvo)) {
                        respostasEscolhidas[i] = historicoErradas.getHistorico().get(0).getRespostasEscolhidas()[j];
                    }
                    j++;
                }
                i++;
            }
        }

        historicoItem.setCodigo("COD_QUESTOES_N_RESP");
        historicoItem.setOrdemRespostas(ordensRespostas);
        historicoItem.setCodigoQuestoes(codigosPerguntas);
        historicoItem.setRespostasEscolhidas(respostasEscolhidas);
        historicoItem.setModoResultadoNoFinal(false);

        ArrayList<HistoricoItem> historicoLista = new ArrayList<>();
        historicoLista.add(historicoItem);
        // The saved list is replaced by this single item, so get(0) above finds it on the next
        // launch.
        historicoErradas.setHistorico(historicoLista);
        historicoErradas.Save(this, historicoItem);

        // respostasCorretas is filled at the same positions as the question list.
        respostasCorretas = new String[errado.size()];
        int i = 0;
        for (Pergunta p : errado) {
            respostasCorretas[i++] = p.getResposta();
        }

        if (savedInstanceState != null) {
            index.set(savedInstanceState.getInt("Index"));
        } else {
            index.set(historicoItem.getIndex());
        }

        // capacidade must be set before binding, which reads the question at the current index.
        capacidade = this.simulado.getSimulado().size() - 1;
        binding(index.get());
        bindingHistorico(index.get());
    }

    @Override
    protected void setToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void bindingHistorico(int index) {
        super.bindingHistorico(index);

        if (getSupportActionBar() != null)
            getSupportActionBar().setSubtitle(
                    String.format(Locale.US, getString(R.string.simualdo_index_toolbar),
                            index + 1, capacidade + 1));
    }

    @Override
    protected void OnAnswerButtonClickListener(View view) {
        int i = index.get();
        int j = 0;
        for (RadioButton rd : answerButtons) {
            if (rd.equals(view)) {
                // The clicked button's position selects the answer text to store. No correction
                // runs here; the choice is only saved.
                historicoItem.getRespostasEscolhidas()[i] = respostas[j];
                break;
            }
            j++;
        }
        historicoItem.setIndex(i);
        applyBackColorInAnswersButtons((RadioButton) view);
        historicoErradas.Save(this, historicoItem);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("Index", index.get());
    }

    @Override
    protected void onPause() {
        historicoErradas.Save(this, historicoItem);
        super.onPause();
    }

    @Override
    public void showExitMenuDialog(String[] respostasEscolhidas, String[] respostasCorretas, boolean[] buttonsVisibility, boolean isModoResultadoNoFinal) {
        // The caller's visibility flags and result mode are replaced with fixed values.
        super.showExitMenuDialog(respostasEscolhidas, respostasCorretas, new boolean[]{false, true, true}, false);

    }

    @Override
    public void onDialogContinuarClick(DialogFragment dialog) {
        navigateUpTo(new Intent(this, MainActivity.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.refazer_erro_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // menuItemReiniciar comes from refazer_erro_menu, inflated in onCreateOptionsMenu.
        if (id == R.id.menuItemReiniciar) {
            showClearAllAnswerMenu();
            return true;
        } else if (id == android.R.id.home) {
            navigateUpTo(new Intent(this, MainActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showClearAllAnswerMenu() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.message_apagar_respostas)
                .setPositiveButton(getString(R.string.message_apagar_sim), (dialog1, which) -> {
                    // The all-null array is sized by the question codes, so every question becomes
                    // unanswered before the quiz rebinds at index 0.
                    historicoItem.setRespostasEscolhidas(new String[historicoItem.getCodigoQuestoes().length]);
                    historicoErradas.Save(this, historicoItem);
                    index.set(0);
                    binding(index.get());
                    bindingHistorico(index.get());
                })
                .setNegativeButton(getString(R.string.message_apagar_nao), (dialog12, which) -> dialog12.dismiss())
                .create();
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            // The dialog gets the bordered background and no dimming behind it. The window exists
            // only after show(), so these calls come afterwards.
            window.setBackgroundDrawableResource(R.drawable.border_dialog);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }
}
