/*
 * Breaks one simulation's answers down by subject and lists them in a RecyclerView.
 * bindingViewValues finds the simulation by code in App.simulados and compares each question's
 * answer with the chosen answer stored in App.historico. It tallies correct, wrong and total
 * counts per subject in arrays indexed by the subject's position in Assunto.Assuntos, then builds
 * one ProgressAssuntoItem per subject into a list that the adapter shares. Tapping a row opens
 * GabaritoActivity for that simulation and subject, but only if the subject had questions.
 */
package com.nornerio.android.icnh.simulado;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.nornerio.android.icnh.simulado.model.Assunto;
import com.nornerio.android.icnh.simulado.model.HistoricoItem;
import com.nornerio.android.icnh.simulado.model.Pergunta;
import com.nornerio.android.icnh.simulado.model.ProgressAssuntoItem;
import com.nornerio.android.icnh.simulado.model.Simulado;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ResultadoPorAssuntoFragment extends Fragment {

    private String codigoSimulado;
    /**
     * The adapter is given this same list object, so it must be filled before the adapter is
     * created.
     */
    private List<ProgressAssuntoItem> progressAssuntoItems = new ArrayList<>();

    /**
     * Per-subject tallies indexed by the position found by binary search in Assunto.Assuntos; six
     * slots, reset on each bind.
     */
    private int[] acertos = { 0, 0, 0, 0, 0, 0 };
    private int[] erros = { 0, 0, 0, 0, 0, 0 };
    private int[] totais = { 0, 0, 0, 0, 0, 0 };

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_resultado_por_assunto, container, false);

        codigoSimulado = getArguments().getString("codigo");

        RecyclerView recyclerAssuntos = view.findViewById(R.id.recyclerAssuntos);

        // Fills the list and tallies before the adapter below is created with the list.
        bindingViewValues( codigoSimulado );

        recyclerAssuntos.setAdapter(new AdapterAssuntos(progressAssuntoItems, getActivity()));

        return view;
    }

    private void bindingViewValues(String codSimulado) {
        // Clearing and zeroing first keeps a repeated call from adding to earlier counts.
        progressAssuntoItems.clear();
        Arrays.fill(acertos, 0);
        Arrays.fill(erros, 0);
        Arrays.fill(totais, 0);

        int totalPerguntas = 0;
        for(Simulado simulado : App.simulados.getSimulados()) {
            if(simulado.getCodigo().equals(codSimulado)) {
                // With no history item, every selectedAnswer stays null, so every question counts
                // as wrong.
                HistoricoItem historicoItem = App.historico.getHistoricoItem( codSimulado );

                int questao = 0;
                for(Pergunta pergunta : simulado.getSimulado()) {
                    String selectedAnswer = null;
                    if( historicoItem != null )
                        selectedAnswer = historicoItem.getRespostasEscolhidas()[questao];

                    // Arrays.binarySearch needs Assunto.Assuntos sorted ascending; the question's
                    // subject is stored as a string and parsed to an int.
                    int position = Arrays.binarySearch(Assunto.Assuntos, Integer.parseInt( pergunta.getAssunto() ));

                    // Case-insensitive match; an unanswered question (null) counts as wrong.
                    if(selectedAnswer != null && pergunta.getResposta().toLowerCase().equals(selectedAnswer.toLowerCase())) {
                        acertos[position]++;
                    } else {
                        erros[position]++;
                    }

                    totalPerguntas++;
                    totais[position]++;
                    questao++;
                }
                // Only the first simulation with a matching code is tallied.
                break;
            }
        }

        // One item per subject, including subjects with no questions, which show 0 correct and 0
        // wrong.
        for(int assunto : Assunto.Assuntos ) {
            int position = Arrays.binarySearch(Assunto.Assuntos, assunto);
            // totalPerguntas is the whole simulation's question count, not the subject's; every
            // item gets the same drawable, and the adapter sets the row icon from
            // Assunto.AssuntosDrawable instead.
            ProgressAssuntoItem progressAssuntoItem = new ProgressAssuntoItem(
                    getString(Assunto.AssuntosResId[position]),
                    assunto,
                    R.drawable.ic_primeiros_socorros,
                    acertos[position],
                    erros[position],
                    totalPerguntas
            );
            progressAssuntoItems.add(progressAssuntoItem);
        }
    }

    private class AdapterAssuntos extends RecyclerView.Adapter {

        private final List<ProgressAssuntoItem> progressAssuntoItems;
        private Context context;
        private List<Integer> selectedAssuntos = new ArrayList<>();

        AdapterAssuntos(List<ProgressAssuntoItem> progressAssuntoItems, Context context) {
            this.progressAssuntoItems = progressAssuntoItems;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rowListItem = LayoutInflater.from(context).inflate(R.layout.progress_assunto_list_item, parent, false);
            return new AssuntoViewHolder(rowListItem);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AssuntoViewHolder pHolder = (AssuntoViewHolder) holder;

            final ProgressAssuntoItem item = getItem( position );

            // Rows whose subject is in selectedAssuntos are highlighted; all others get a
            // transparent background.
            if (selectedAssuntos.contains(item.getAssunto())) {
                pHolder.btnAssunto.setBackgroundColor( getResources().getColor(R.color.selectedLightColor) );
            } else {
                pHolder.btnAssunto.setBackgroundColor( getResources().getColor(android.R.color.transparent) );
            }

            pHolder.descricao.setText(item.getDescricao());
            pHolder.acertos.setText(String.format(Locale.US, "%03d", item.getAcertos()));
            pHolder.erros.setText(String.format(Locale.US, "%03d", item.getErros()));

            // Wrong answers include unanswered ones, so this sum is the subject's question count;
            // e.g. 3 correct of 4 fills 3/4 of the bar and shows 75%.
            int totalRespondidas = item.getAcertos() + item.getErros();
            if (totalRespondidas > 0) {
                pHolder.progressAssunto.setMax(totalRespondidas);
                pHolder.progressAssunto.setSecondaryProgress(totalRespondidas);
                pHolder.progressAssunto.setProgress(item.getAcertos());
                int porcentagem = item.getAcertos() == 0 ? 0 : (item.getAcertos() * 100) / totalRespondidas;
                pHolder.porcentagem.setText(String.format(Locale.US, "%01d%%", porcentagem));
            } else {
                // A subject with no questions shows an empty bar and 0%, which also keeps the
                // division above from running with zero.
                pHolder.progressAssunto.setMax(0);
                pHolder.progressAssunto.setSecondaryProgress(0);
                pHolder.progressAssunto.setProgress(0);
                pHolder.porcentagem.setText(String.format(Locale.US, "%01d%%", 0));
            }

            pHolder.iconAssunto.setImageResource( Assunto.AssuntosDrawable[Arrays.binarySearch(Assunto.Assuntos, item.getAssunto())] );

            pHolder.btnAssunto.setOnClickListener(v -> {
                // The fragment's totais are read at click time, so subjects with no questions
                // ignore taps.
                if (totais[Arrays.binarySearch(Assunto.Assuntos, item.getAssunto())] > 0) {
                    Intent intent = new Intent(getActivity(), GabaritoActivity.class);
                    intent.putExtra(GabaritoActivity.ARG_ITEM_ID, codigoSimulado);
                    intent.putExtra(GabaritoActivity.ARG_ITEM_ASSUNTO, item.getAssunto());
                    if(getActivity() != null)
                        getActivity().startActivity(intent);
                }
            });

        }

        @Override
        public int getItemCount() {
            return progressAssuntoItems.size();
        }

        private ProgressAssuntoItem getItem(int position) {
            return progressAssuntoItems.get(position);
        }

    }

    /**
     * Holds the row's views, found once when the row is inflated and reused on each bind.
     */
    private static class AssuntoViewHolder extends RecyclerView.ViewHolder {

        final ConstraintLayout btnAssunto;
        final AppCompatImageView iconAssunto;
        final AppCompatTextView descricao;
        final AppCompatTextView porcentagem;
        final AppCompatTextView acertos;
        final AppCompatTextView erros;
        final ProgressBar progressAssunto;

        AssuntoViewHolder(View view) {
            super(view);
            btnAssunto = view.findViewById(R.id.btnAssunto);
            iconAssunto = view.findViewById(R.id.iconAssunto);
            descricao = view.findViewById(R.id.txtAssuntoDescricao);
            porcentagem = view.findViewById(R.id.txtPorcentagem);
            acertos = view.findViewById(R.id.txtAssuntoAcertos);
            erros = view.findViewById(R.id.txtAssuntoErros);
            progressAssunto = view.findViewById(R.id.progressAssunto);
        }

    }

}
