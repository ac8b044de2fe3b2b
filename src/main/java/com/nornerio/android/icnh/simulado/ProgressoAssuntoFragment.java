/*
 * Shows a summary of the user's exam results for one exam, or for all of them, split by subject.
 * The numbers come from App.simulados and App.historico. onCreateView reads every exam's questions
 * and the matching history entry. For finished entries it counts right and wrong answers per
 * subject, plus average score and average time. It then fills the progress bars and labels. The
 * subject bars are kept in fields so that onClick can later check whether a subject has answered
 * questions before it opens GabaritoActivity with that subject's code.
 */
package com.nornerio.android.icnh.simulado;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.nornerio.android.icnh.simulado.model.Assunto;
import com.nornerio.android.icnh.simulado.model.HistoricoItem;
import com.nornerio.android.icnh.simulado.model.Pergunta;
import com.nornerio.android.icnh.simulado.model.Simulado;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The host Activity must implement OnFragmentInteractionListener, or onAttach throws.
 */
public class ProgressoAssuntoFragment extends Fragment {

  /**
   * Serves both as the argument key and as a sentinel: a code equal to this literal text disables
   * the per-exam filter in onCreateView.
   */
  private static final String COD_SIMULADO = "COD_SIMULADO";
  /**
   * Assigned in onCreateView and read again in onClick, so onClick depends on the view having been
   * created first.
   */
  ProgressBar progressPrimSocorros;
  ProgressBar progressMecBasica;
  ProgressBar progressLegislacao;
  ProgressBar progressDirDefensiva;
  ProgressBar progressPlacaTransito;
  ProgressBar progressMeioAmbiente;
  ProgressBar progressNota;
  ProgressBar progressTempo;
  ProgressBar progressGeral;

  private String mCodigo;
  private OnFragmentInteractionListener mListener;

  public ProgressoAssuntoFragment() {
    // Required empty public constructor
  }

  /**
   * Passes the code through the arguments Bundle, so onCreate can restore it when the system
   * recreates the fragment.
   */
  public static ProgressoAssuntoFragment newInstance(String codigo) {
    ProgressoAssuntoFragment fragment = new ProgressoAssuntoFragment();
    Bundle args = new Bundle();
    args.putString(COD_SIMULADO, codigo);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without arguments mCodigo stays null, which onCreateView treats as "all exams".
    if (getArguments() != null) {
      mCodigo = getArguments().getString(COD_SIMULADO);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_progresso_assunto, container, false);

    View btnPriSoc = rootView.findViewById(R.id.btnPriSoc);
    View btnMecBas = rootView.findViewById(R.id.btnMecBas);
    View btnLegTra = rootView.findViewById(R.id.btnLegTra);
    View btnDirDef = rootView.findViewById(R.id.btnDirDef);
    View btnPlaTra = rootView.findViewById(R.id.btnPlaTra);
    View btnMeiCid = rootView.findViewById(R.id.btnMeiCid);

    // Each button passes a subject code, not an array index; onClick maps the code to a position
    // with a binary search.
    btnPriSoc.setOnClickListener(view -> onClick(1));
    btnMecBas.setOnClickListener(view -> onClick(2));
    btnLegTra.setOnClickListener(view -> onClick(3));
    btnDirDef.setOnClickListener(view -> onClick(4));
    btnPlaTra.setOnClickListener(view -> onClick(5));
    btnMeiCid.setOnClickListener(view -> onClick(6));

    // Indexed by the subject's position in Assunto.Assuntos, so these arrays need as many slots as
    // there are subjects, here six.
    int[] acertosAssunto = {0, 0, 0, 0, 0, 0};
    int[] errosAssunto = {0, 0, 0, 0, 0, 0};
    int[] totalAssunto = {0, 0, 0, 0, 0, 0};

    long tempoMaximo = Long.parseLong(getResources().getString(R.string.tempo_maximo_simulado));
    // True only for a real exam code; null or the key literal itself means every exam is counted.
    boolean filtrarPorSimulado = mCodigo != null && !mCodigo.equals(COD_SIMULADO);
    int acertosGeral = 0, errosGeral = 0, totalGeral = 0, simFinalizados = 0, simNotas = 0;
    long simTempo = 0;
    HistoricoItem historicoSimulado;
    String respostaEscolhida;
    for (Simulado simulado : App.simulados.getSimulados()) {
      if (!filtrarPorSimulado || simulado.getCodigo().equals(mCodigo)) {
        historicoSimulado = null;
        // Every matching history entry adds to the time, count and score totals, but
        // historicoSimulado keeps only the clone of the last match for the per-question pass.
        for (HistoricoItem itemHistorico : App.historico.getHistorico()) {
          if (simulado.getCodigo().equals(itemHistorico.getCodigo())) {
            historicoSimulado = itemHistorico.getClone();
            // Statuses 2, 3 and 4 are the only ones counted as finished, both here and when
            // scoring each question below.
            if (historicoSimulado.getStatus() == 2 ||
                historicoSimulado.getStatus() == 4 ||
                historicoSimulado.getStatus() == 3) {
              // Adds the maximum time minus the entry's stored time. Both values are in
              // milliseconds, as the formatting below shows.
              simTempo += (tempoMaximo - historicoSimulado.getTempo());
              simFinalizados++;
              // Integer percentage of correct answers over the number of stored answers, for
              // example 21 of 30 gives 70. Zero correct skips the division.
              simNotas += (historicoSimulado.getAcertos() == 0) ? 0 :
                  ((historicoSimulado.getAcertos() * 100) / historicoSimulado.getRespostasEscolhidas().length);
            }
          }
        }
        int contadorPerguntas = 0;
        for (Pergunta pergunta : simulado.getSimulado()) {
          if (historicoSimulado != null) {
            // The stored answers line up with the exam's questions by position, so the answer
            // array must be at least as long as the question list.
            respostaEscolhida = historicoSimulado.getRespostasEscolhidas()[contadorPerguntas];
          } else {
            respostaEscolhida = null;
          }

          // Binary search needs Assunto.Assuntos sorted, and the subject code must be present,
          // because the result is used directly as an array index.
          int itemAssunto = Arrays.binarySearch(Assunto.Assuntos, Integer.parseInt(pergunta.getAssunto()));
          if (historicoSimulado != null && (historicoSimulado.getStatus() == 2 || historicoSimulado.getStatus() == 4 || historicoSimulado.getStatus() == 3)) {
            // The comparison ignores case. A missing answer (null) counts as an error.
            if (respostaEscolhida != null && pergunta.getResposta().toLowerCase().equals(respostaEscolhida.toLowerCase())) {
              acertosAssunto[itemAssunto]++;
              acertosGeral++;
            } else {
              errosAssunto[itemAssunto]++;
              errosGeral++;
            }
          }
          // Totals grow for every question, whether or not the exam was finished, so the overall
          // bar's maximum includes unanswered questions.
          totalGeral++;
          totalAssunto[itemAssunto]++;
          contadorPerguntas++;
        }
      }
    }

    AppCompatImageView icNotaMedia = rootView.findViewById(R.id.icNotaMedia);
    progressNota = rootView.findViewById(R.id.progressNotaMedia);
    progressTempo = rootView.findViewById(R.id.progressTempoMedio);
    progressGeral = rootView.findViewById(R.id.progressAssunto);

    progressPrimSocorros = rootView.findViewById(R.id.progressPrimSocorros);
    progressMecBasica = rootView.findViewById(R.id.progressMecBasica);
    progressLegislacao = rootView.findViewById(R.id.progressLegislacao);
    progressDirDefensiva = rootView.findViewById(R.id.progressDirDefensiva);
    progressPlacaTransito = rootView.findViewById(R.id.progressPlacaTransito);
    progressMeioAmbiente = rootView.findViewById(R.id.progressMeioAmbiente);

    AppCompatTextView txtAssuntoDescricao = rootView.findViewById(R.id.txtAssuntoDescricao);
    AppCompatTextView txtNotaMedia = rootView.findViewById(R.id.txtNotaMedia);
    AppCompatTextView txtTempoMedio = rootView.findViewById(R.id.txtTempoMedio);
    AppCompatTextView txtAssuntoAcertos = rootView.findViewById(R.id.txtAssuntoAcertos);
    AppCompatTextView txtAssuntoErros = rootView.findViewById(R.id.txtAssuntoErros);

    AppCompatTextView txtPriSocPer = rootView.findViewById(R.id.txtPriSocPer);
    AppCompatTextView txtMecBasPer = rootView.findViewById(R.id.txtMecBasPer);
    AppCompatTextView txtLegTraPer = rootView.findViewById(R.id.txtLegTraPer);
    AppCompatTextView txtDirDefPer = rootView.findViewById(R.id.txtDirDefPer);
    AppCompatTextView txtPlaTraPer = rootView.findViewById(R.id.txtPlaTraPer);
    AppCompatTextView txtMeiCidPer = rootView.findViewById(R.id.txtMeiCidPer);
    AppCompatTextView txtPriSocTitle = rootView.findViewById(R.id.txtPriSocTitle);
    AppCompatTextView txtMecBasTitle = rootView.findViewById(R.id.txtMecBasTitle);
    AppCompatTextView txtLegTraTitle = rootView.findViewById(R.id.txtLegTraTitle);
    AppCompatTextView txtDirDefTitle = rootView.findViewById(R.id.txtDirDefTitle);
    AppCompatTextView txtPlaTraTitle = rootView.findViewById(R.id.txtPlaTraTitle);
    AppCompatTextView txtMeiCidTitle = rootView.findViewById(R.id.txtMeiCidTitle);

    // The denominator is the size of the whole history, not only the filtered exam.
    txtAssuntoDescricao.setText(getString(R.string.progresso_simulados_finalizados, simFinalizados, App.historico.getHistorico().size()));
    // Average of the per-exam percentages, for example scores 80 and 60 give 140 / 2 = 70. Integer
    // division rounds down.
    int notaMedia = (simNotas == 0) ? 0 : (simNotas / simFinalizados);

    progressNota.setMax(100);
    // A score of 70 or more fills the primary bar and tints the icon with the correct color. A
    // lower nonzero score uses the secondary bar and the wrong color. Zero leaves the bar and icon
    // as they are.
    if (notaMedia >= 70) {
      progressNota.setProgress(notaMedia);
      icNotaMedia.setColorFilter(getResources().getColor(R.color.correctColor), PorterDuff.Mode.SRC_IN);
    } else if (notaMedia != 0) {
      progressNota.setSecondaryProgress(notaMedia);
      icNotaMedia.setColorFilter(getResources().getColor(R.color.wrongColor), PorterDuff.Mode.SRC_IN);
    }

    txtNotaMedia.setText(String.format(Locale.US, "%d%%", notaMedia));

    // simTempo is only added to for finished entries, so dividing by their count gives the mean
    // time. With none, the result stays 0.
    long tempoMedio = (simFinalizados != 0 ? (simTempo / simFinalizados) : 0);

    progressTempo.setMax((int) tempoMaximo);
    progressTempo.setProgress((int) tempoMedio);

    // Splits milliseconds into minutes and remaining seconds, for example 125000 ms becomes "02min
    // 05s".
    txtTempoMedio.setText(String.format(Locale.US, "%02dmin %02ds",
        TimeUnit.MILLISECONDS.toMinutes(tempoMedio),
        TimeUnit.MILLISECONDS.toSeconds(tempoMedio) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(tempoMedio))));

    txtAssuntoAcertos.setText(String.format(Locale.US, "%03d", acertosGeral));
    txtAssuntoErros.setText(String.format(Locale.US, "%03d", errosGeral));

    // Green part is correct answers, the secondary part adds wrong ones, and the rest of
    // totalGeral is questions not yet answered in a finished exam.
    progressGeral.setMax(totalGeral);
    progressGeral.setProgress(acertosGeral);
    progressGeral.setSecondaryProgress(acertosGeral + errosGeral);

    int percentual;

    ProgressBar[] listaProgressos = {progressPrimSocorros, progressMecBasica, progressLegislacao, progressDirDefensiva, progressPlacaTransito, progressMeioAmbiente};
    AppCompatTextView[] listaPercentuais = {txtPriSocPer, txtMecBasPer, txtLegTraPer, txtDirDefPer, txtPlaTraPer, txtMeiCidPer};
    AppCompatTextView[] listaTitulos = {txtPriSocTitle, txtMecBasTitle, txtLegTraTitle, txtDirDefTitle, txtPlaTraTitle, txtMeiCidTitle};

    for (int codigo : Assunto.Assuntos) {
      // Searching for the code in its own sorted array gives back that code's position, which
      // matches the order of the three view arrays above.
      int itemAssunto = Arrays.binarySearch(Assunto.Assuntos, codigo);
      // The subject bars are scaled to the answered questions only, unlike the overall bar, so a
      // subject with nothing answered gets a maximum of 0.
      listaProgressos[itemAssunto].setMax(acertosAssunto[itemAssunto] + errosAssunto[itemAssunto]);
      listaProgressos[itemAssunto].setProgress(acertosAssunto[itemAssunto]);
      listaProgressos[itemAssunto].setSecondaryProgress(acertosAssunto[itemAssunto] + errosAssunto[itemAssunto]);

      // For example 7 correct and 3 wrong gives 700 / 10 = 70%. The zero check also covers the
      // case of no answers, where the sum is 0.
      percentual = (acertosAssunto[itemAssunto] == 0 ? 0 : ((acertosAssunto[itemAssunto] * 100) / (acertosAssunto[itemAssunto] + errosAssunto[itemAssunto])));

      listaPercentuais[itemAssunto].setText(String.format(Locale.US, "%d%%", percentual));

      // Labels turn white only for subjects with at least one counted answer.
      if (acertosAssunto[itemAssunto] + errosAssunto[itemAssunto] > 0) {
        listaPercentuais[itemAssunto].setTextColor(Color.WHITE);
        listaTitulos[itemAssunto].setTextColor(Color.WHITE);
      }
    }

    return rootView;
  }

  /**
   * itemAssunto is a subject code from the button listeners. The subject's results open only when
   * its bar shows correct or wrong answers, so subjects without answers do nothing when tapped.
   */
  public void onClick(int itemAssunto) {
    ProgressBar[] listaProgressos = {progressPrimSocorros, progressMecBasica, progressLegislacao, progressDirDefensiva, progressPlacaTransito, progressMeioAmbiente};
    int itemAssuntoSelecionado = Arrays.binarySearch(Assunto.Assuntos, itemAssunto);
    if (listaProgressos[itemAssuntoSelecionado].getProgress() != 0 || listaProgressos[itemAssuntoSelecionado].getSecondaryProgress() != 0) {
      Intent telaGabarito = new Intent(getActivity(), GabaritoActivity.class);
      telaGabarito.putExtra(GabaritoActivity.ARG_ITEM_ASSUNTO, itemAssunto);
      startActivity(telaGabarito);
    }
  }

  /**
   * Forwards the URI to the host only while the fragment is attached.
   */
  public void onButtonPressed(Uri uri) {
    if (mListener != null) {
      mListener.onFragmentInteraction(uri);
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof OnFragmentInteractionListener) {
      mListener = (OnFragmentInteractionListener) context;
    } else {
      throw new RuntimeException(context.toString()
          + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Drops the host reference so the detached Activity is no longer held.
    mListener = null;
  }

  public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);
  }
}
