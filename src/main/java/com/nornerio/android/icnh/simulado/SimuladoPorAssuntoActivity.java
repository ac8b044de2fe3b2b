/*
 * Builds a practice quiz from every stored question whose subject matches codigoSimulado and keeps
 * the user's progress in the per-subject history. onCreate gathers the matching questions in
 * stored order and fills respostasCorretas in parallel with them. It then reuses the matching
 * history item, or replaces it when its length no longer fits the question count. The start index
 * comes from saved state or that item before the question, subject title and position subtitle are
 * bound. Each answer is stored, corrected at once and saved, and back or up returns to
 * TelaPreSimuladoPorAssuntoActivity.
 */
package com.nornerio.android.icnh.simulado;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.nornerio.android.icnh.simulado.model.Assunto;
import com.nornerio.android.icnh.simulado.model.HistoricoItem;
import com.nornerio.android.icnh.simulado.model.Pergunta;
import com.nornerio.android.icnh.simulado.model.Simulado;
import com.nornerio.android.icnh.simulado.model.SubAssunto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class SimuladoPorAssuntoActivity extends SimuladoBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base setup already runs with this
        // screen's views inflated.
        setContentView(R.layout.activity_simulado_por_assunto);
        super.onCreate(savedInstanceState);

        this.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                SimuladoPorAssuntoActivity.this.navigateUpTo(new Intent(SimuladoPorAssuntoActivity.this, TelaPreSimuladoPorAssuntoActivity.class));
            }
        });


        List<Pergunta> tempSimulado = new ArrayList<>();
        simulado = new Simulado();

        // Questions keep their order, simulado by simulado, so position i in tempSimulado,
        // respostasCorretas and the history arrays all refer to the same question.
        for (Simulado d : App.simulados.getClone().getSimulados()) {
            tempSimulado.addAll(d.getSimulado()
                    .stream()
                    .filter(p -> p.getAssunto().equals(codigoSimulado))
                    .collect(Collectors.toList()));
        }

        simulado.setSimulado(tempSimulado);
        respostasCorretas = new String[tempSimulado.size()];

        int i = 0;
        for (Pergunta p : tempSimulado) {
            respostasCorretas[i++] = p.getResposta();
        }

        boolean apagarRespostas = false;
        int idHistorico = 0;
        // A history item is reused only when its answer-order array has exactly one entry per
        // collected question. Otherwise a blank item replaces it, with five options when the first
        // question has an E answer and four when it has none.
        for (HistoricoItem h : App.historicoPorAssunto.getClone().getHistorico()) {
            if (h.getCodigo().equals(codigoSimulado)) {
                if (h.getOrdemRespostas().length == tempSimulado.size()) {
                    historicoItem = h;
                } else {
                    int numeroRespostas = tempSimulado.get(0).getRespostas().getE() != null ? 5 : 4;
                    HistoricoItem hist = new HistoricoItem(tempSimulado.size(), numeroRespostas);
                    // The code goes through Integer.parseInt and back to text, so a subject "07"
                    // is stored as "7".
                    hist.setCodigo(Integer.parseInt(tempSimulado.get(0).getAssunto()) + "");
                    hist.setModoResultadoNoFinal(false);
                    hist.setStatus(0);

                    // idHistorico counts the entries before the first one with this code. For
                    // codes [1, 3, 7] matching 7, it ends at 2, the slot that is overwritten
                    // below.
                    for (HistoricoItem t : App.historicoPorAssunto.getClone().getHistorico()) {
                        if (!t.getCodigo().equals(h.getCodigo()))
                            idHistorico++;
                        else
                            break;
                    }
                    historicoItem = hist;
                    apagarRespostas = true;
                }
            }
        }

        if (apagarRespostas) {
            // The replacement is written into App.historicoPorAssunto itself, not into the clone
            // iterated above, and then persisted.
            App.historicoPorAssunto.getHistorico().set(idHistorico, historicoItem);
            App.historicoPorAssunto.Save(this);
        }

        // capacidade is the last valid index, so 30 questions give 29.
        capacidade = this.simulado.getSimulado().size() - 1;

        if (savedInstanceState != null) {
            tempoMax = savedInstanceState.getLong("Timer");
            index.set(savedInstanceState.getInt("Index"));
        } else {
            // A stored index past the end restarts at 0; with capacidade 29, an index of 30
            // becomes 0.
            index.set(historicoItem.getIndex() <= capacidade ? historicoItem.getIndex() : 0);
        }

        setToolbarTitle();
        binding(index.get());
        bindingHistorico(index.get());
    }

    private void setToolbarTitle() {
        // Arrays.binarySearch needs Assunto.Assuntos sorted ascending. The title is set only when
        // the result is not -1.
        final int posicao = Arrays.binarySearch(Assunto.Assuntos, Integer.parseInt(codigoSimulado));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null && posicao != -1)
            getSupportActionBar().setTitle(getResources().getString(Assunto.AssuntosResId[posicao]));
    }

    @Override
    protected void bindingHistorico(int index) {
        super.bindingHistorico(index);
        // Shows a one-based position: index 4 of 30 questions formats 5 and 30 with Locale.US.
        if (getSupportActionBar() != null)
            getSupportActionBar().setSubtitle(
                    String.format(Locale.US, getString(R.string.simualdo_index_toolbar), index + 1, capacidade + 1));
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
    protected void OnAnswerButtonClickListener(View view) {
        int i = index.get();
        int j = 0;
        // j is the clicked button's position, so respostas[j] is the answer text shown on it. That
        // text is stored for question i.
        for (RadioButton rd : answerButtons) {
            if (rd.equals(view)) {
                historicoItem.getRespostasEscolhidas()[i] = respostas[j];
                break;
            }
            j++;
        }
        historicoItem.setIndex(i);
        applyBackColorInAnswersButtons((RadioButton) view);
        // Answers are checked right away and then saved, so each tap persists the choice and the
        // last index.
        corrigir();
        App.historicoPorAssunto.Save(this, historicoItem);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // tempoMax and the index are read back in onCreate when the activity is recreated.
        outState.putLong("Timer", tempoMax);
        outState.putInt("Index", index.get());
    }

    @Override
    protected void onPause() {
        // Saving on pause keeps progress when the user leaves without answering again.
        App.historicoPorAssunto.Save(this, historicoItem);
        super.onPause();
    }

    @Override
    public void showExitMenuDialog(String[] respostasEscolhidas, String[] respostasCorretas, boolean[] buttonsVisibility, boolean isModoResultadoNoFinal) {
        // The flags passed in are ignored. Finalizar is always hidden and the answers are shown as
        // right or wrong.
        super.showExitMenuDialog(respostasEscolhidas, respostasCorretas, new boolean[]{false, true, true}, false);
    }

    @Override
    public void onDialogContinuarClick(DialogFragment dialog) {
        // Keeps the current timer value in the history item before leaving.
        historicoItem.setTempo(tempoMax);
        navigateUpTo(new Intent(this, TelaPreSimuladoPorAssuntoActivity.class));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            navigateUpTo(new Intent(this, TelaPreSimuladoPorAssuntoActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void binding(int index) {
        super.binding(index);

        // Only the sub-subject lookup below uses the reset index; super.binding has already
        // received the original one.
        if (index > capacidade)
            index = 0;

        String subAssunto = this.simulado.getSimulado().get(index).getSubAssunto();
        // Without a sub-subject, txtAssunto keeps its previous text.
        if (subAssunto != null) {
            final int posicao = Arrays.binarySearch(SubAssunto.SubAssuntos, Integer.parseInt(subAssunto));
            txtAssunto.setText(SubAssunto.SubAssuntoResId[posicao]);
        }
    }
}
