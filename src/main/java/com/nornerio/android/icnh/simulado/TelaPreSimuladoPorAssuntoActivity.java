/*
 * Shows one row per subject with its correct and wrong answer counts and hit percentage, for the
 * exam type picked in a spinner whose position is kept in SharedPreferences. bindingViewValues
 * rebuilds the shared progressAssuntoItems list from App.historicoPorAssunto, and AdapterAssuntos
 * holds that same list, so a notifyDataSetChanged call is enough to redraw it. A tap on a row
 * opens SimuladoPorAssuntoActivity for that subject. A long press or the restart menu item starts
 * an action mode for picking several subjects, and its delete action resets their history and
 * rebuilds the list. The activity owns selectedAssuntos and hands the adapter a copy through
 * setSelectedAssuntos after each change.
 */
package com.nornerio.android.icnh.simulado;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.nornerio.android.icnh.simulado.model.Assunto;
import com.nornerio.android.icnh.simulado.model.HistoricoItem;
import com.nornerio.android.icnh.simulado.model.ProgressAssuntoItem;
import com.nornerio.android.icnh.simulado.model.TipoProva;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TelaPreSimuladoPorAssuntoActivity extends AppCompatActivity implements ActionMode.Callback {
    /**
     * Name of the preferences file that holds "tipoProvaIndexSelected"; every read and write of
     * that key goes through it.
     */
    private final String PREFS = "MySimuladoPrefs";
    /**
     * Created once and never reassigned: bindingViewValues clears and refills it in place because
     * the adapter keeps this same reference, so a new list would leave the adapter showing stale
     * rows.
     */
    private final List<ProgressAssuntoItem> progressAssuntoItems;
    Menu menu;
    private AdapterAssuntos adapterAssuntos;
    /**
     * Non-null only while the selection action mode is on screen; onDestroyActionMode sets it back
     * to null.
     */
    private ActionMode actionMode;
    /**
     * While true, a tap toggles a row's selection instead of opening the quiz.
     */
    private boolean isMultiSelect = false;
    /**
     * Holds subject codes, not row positions, so a selection survives a rebuild of the list; it is
     * replaced, not cleared, each time selection mode starts or ends.
     */
    private List<Integer> selectedAssuntos = new ArrayList<>();

    public TelaPreSimuladoPorAssuntoActivity() {
        progressAssuntoItems = new ArrayList<>();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_pre_simulado_por_assunto);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The back gesture only closes this screen.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recyclerAssuntos);
        // The spinner is bound first so its saved position is restored before the list is built
        // from the same stored index.
        bindingSpinnerTipoProva();
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS, MODE_PRIVATE);
        // Falls back to index 0 when nothing has been stored yet.
        int tipoProvaIndexSelected = sharedPreferences.getInt("tipoProvaIndexSelected", 0);
        // Fills progressAssuntoItems before the adapter is created, so the first layout already
        // has rows.
        bindingViewValues(tipoProvaIndexSelected);
        adapterAssuntos = new AdapterAssuntos(progressAssuntoItems, TelaPreSimuladoPorAssuntoActivity.this);
        recyclerView.setAdapter(adapterAssuntos);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Outside selection mode taps are handled by each row's own click listener set in
                // onBindViewHolder.
                if (isMultiSelect) {
                    multiSelect(position); // While multiple selection is enabled, a single click toggles the item.
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // The first long press starts selection mode with an empty selection, a short
                // vibration and the action mode; later long presses only toggle, through the call
                // below.
                if (!isMultiSelect) {
                    selectedAssuntos = new ArrayList<>();
                    isMultiSelect = true;
                    Vibrate();

                    if (actionMode == null) {
                        actionMode = startActionMode(TelaPreSimuladoPorAssuntoActivity.this);
                    }
                }
                multiSelect(position);
            }
        }));

    }

    /**
     * Toggles the subject at a row position and updates the action mode title. A negative
     * position, as the restart menu item passes with -1, selects nothing and only shows the prompt
     * title. Nothing changes while actionMode is null.
     */
    private void multiSelect(int position) {
        ProgressAssuntoItem data;
        if (position >= 0) {
            data = adapterAssuntos.getItem(position);
        } else {
            data = null;
        }
        if (data != null) {
            if (actionMode != null) {
                if (selectedAssuntos.contains(data.getAssunto())) {
                    // Integer.valueOf makes remove drop the value rather than an index: removing
                    // code 5 from [5] with a plain int would target index 5 and throw.
                    selectedAssuntos.remove(Integer.valueOf(data.getAssunto()));
                } else {
                    selectedAssuntos.add(Integer.valueOf(data.getAssunto()));
                }

                // The title shows the count, for example "2" after picking two subjects, or the
                // prompt once the last one is deselected.
                if (selectedAssuntos.size() > 0) {
                    actionMode.setTitle(String.valueOf(selectedAssuntos.size()));
                } else {
                    actionMode.setTitle(R.string.selecionar_assuntos);
                }

                adapterAssuntos.setSelectedAssuntos(selectedAssuntos);
            }
        } else {
            if (actionMode != null) {
                actionMode.setTitle(R.string.selecionar_assuntos);
            }
        }
    }


    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_select, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        // Resets each selected subject that is in the current list, then closes the mode and
        // rebuilds the rows from the history for the stored exam type. The loop must run before
        // mode.finish(), because onDestroyActionMode swaps selectedAssuntos for an empty list.
        if (item.getItemId() == R.id.action_delete) {
            for (ProgressAssuntoItem progressAssuntoItem : progressAssuntoItems) {
                if (selectedAssuntos.contains(progressAssuntoItem.getAssunto())) {
                    reiniciarSimulado(progressAssuntoItem.getAssunto());
                }
            }
            if (mode != null) {
                mode.finish();
            }
            SharedPreferences sharedPreferences = getSharedPreferences(PREFS, MODE_PRIVATE);
            int tipoProvaIndexSelected = sharedPreferences.getInt("tipoProvaIndexSelected", 0);
            bindingViewValues(tipoProvaIndexSelected);
            if (adapterAssuntos != null) {
                adapterAssuntos.notifyDataSetChanged();
            }
            return true;

        }
        // Any other action item is left to the framework.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clears every piece of selection state so the next long press or restart starts fresh,
        // and gives the adapter an empty list so row highlights disappear.
        actionMode = null;
        isMultiSelect = false;
        selectedAssuntos = new ArrayList<>();
        adapterAssuntos.setSelectedAssuntos(new ArrayList<>());
    }


    /**
     * Spinner entries follow the order of TipoProva.TiposProvaResId, so a spinner position is also
     * the exam-type index stored in preferences and compared with TipoProva.RENOVACAO.
     */
    private void bindingSpinnerTipoProva() {
        AppCompatSpinner spinner = findViewById(R.id.cboTipoProva);
        ArrayAdapter<String> provaFilter = new ArrayAdapter<>(this, R.layout.my_spinner_style);
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS, MODE_PRIVATE);

        for (int tipoProvaResId : TipoProva.TiposProvaResId) {
            provaFilter.add(getString(tipoProvaResId));
        }

        provaFilter.setDropDownViewResource(R.layout.my_spinner_dropdown_style);
        spinner.setAdapter(provaFilter);
        spinner.setSelection(sharedPreferences.getInt("tipoProvaIndexSelected", 0));

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // apply() updates the in-memory preferences at once, so the read that follows returns
            // pos even before the disk write finishes.
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                SharedPreferences sharedPreferences = getSharedPreferences(PREFS, MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();

                editor.putInt("tipoProvaIndexSelected", pos);
                editor.apply();
                int tipoProvaIndexSelected = sharedPreferences.getInt("tipoProvaIndexSelected", 0);
                bindingViewValues(tipoProvaIndexSelected);
                // The list was changed in place, so the adapter must be told to redraw.
                adapterAssuntos.notifyDataSetChanged();
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

    }

    /**
     * Rebuilds the rows for one exam type: RENOVACAO uses only the defensive-driving and first-aid
     * subjects, and any other index uses all of Assunto.Assuntos. A subject with no history entry
     * gets no row.
     */
    private void bindingViewValues(int tipoProvaIndexSelected) {

        final int[] tipoProvaAssuntos = (tipoProvaIndexSelected != TipoProva.RENOVACAO ? Assunto.Assuntos : new int[]{Assunto.DIRECAO_DEFENSIVA, Assunto.PRIMEIROS_SOCORROS});
        progressAssuntoItems.clear();
        for (int assunto : tipoProvaAssuntos) {
            for (HistoricoItem historicoItem : App.historicoPorAssunto.getHistorico()) {
                // History codes are strings, so subject 3 matches the code "3".
                if (historicoItem.getCodigo().equals("" + assunto)) {
                    // The label is found by binarySearch, which needs Assunto.Assuntos sorted
                    // ascending with AssuntosResId in the same order; a subject missing from
                    // Assuntos gives a negative index and an out-of-bounds error. The last
                    // argument is the number of entries in getOrdemRespostas().
                    ProgressAssuntoItem progressAssuntoItem = new ProgressAssuntoItem(getString(Assunto.AssuntosResId[Arrays.binarySearch(Assunto.Assuntos, assunto)]), assunto,
                            R.drawable.ic_primeiros_socorros,
                            historicoItem.getAcertos(),
                            historicoItem.getErros(),
                            historicoItem.getOrdemRespostas().length);
                    progressAssuntoItems.add(progressAssuntoItem);
                    // Only the first entry whose code matches becomes a row.
                    break;
                }
            }
        }
    }

    private void goToSimulado(int itemId) {
        Intent intent = new Intent(this, SimuladoPorAssuntoActivity.class);
        // The subject code travels as a string extra, for example "3".
        intent.putExtra(SimuladoPorAssuntoActivity.ARG_ITEM_ID, "" + itemId);
        startActivity(intent);
    }


    /**
     * Looks up the row's views once so binding does not repeat findViewById.
     */
    private static class AssuntoViewHolder extends RecyclerView.ViewHolder {
        final ConstraintLayout btnAssunto;
        final AppCompatImageView iconAssunto;
        final AppCompatTextView descricao;
        final AppCompatTextView porcentagem;
        final AppCompatTextView acertos;
        final AppCompatTextView erros;
        final ProgressBar progressAssunto;

        AssuntoViewHolder(View itemView) {
            super(itemView);
            btnAssunto = itemView.findViewById(R.id.btnAssunto);
            iconAssunto = itemView.findViewById(R.id.iconAssunto);
            descricao = itemView.findViewById(R.id.txtAssuntoDescricao);
            porcentagem = itemView.findViewById(R.id.txtPorcentagem);
            acertos = itemView.findViewById(R.id.txtAssuntoAcertos);
            erros = itemView.findViewById(R.id.txtAssuntoErros);
            progressAssunto = itemView.findViewById(R.id.progressAssunto);
        }
    }

    /**
     * Shares the activity's row list but keeps its own copy of the selection, refreshed only
     * through setSelectedAssuntos.
     */
    private class AdapterAssuntos extends RecyclerView.Adapter {

        private final List<ProgressAssuntoItem> progressAssuntoItems;
        private final List<Integer> selectedAssuntos = new ArrayList<>();
        private final Context context;


        AdapterAssuntos(List<ProgressAssuntoItem> progressAssuntoItems, Context context) {
            this.progressAssuntoItems = progressAssuntoItems;
            this.context = context;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.progress_assunto_list_item, parent, false);
            return new AssuntoViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            AssuntoViewHolder ah = (AssuntoViewHolder) holder;
            final ProgressAssuntoItem item = progressAssuntoItems.get(position);


            // Selected subjects get the highlight colour; every other row is reset to transparent
            // because recycled views keep their old background.
            if (selectedAssuntos.contains(item.getAssunto())) {
                ah.btnAssunto.setBackgroundColor(getResources().getColor(R.color.selectedLightColor));
            } else {
                ah.btnAssunto.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }

            ah.descricao.setText(item.getDescricao());
            // Counts are zero-padded to three digits, so 7 shows as "007".
            ah.acertos.setText(String.format(Locale.US, "%03d", item.getAcertos()));
            ah.erros.setText(String.format(Locale.US, "%03d", item.getErros()));
            // With 7 right and 3 wrong: total 10, bar max 10, secondary progress 10, progress 7,
            // and 7 * 100 / 10 gives "70%". Integer division truncates, so 2 of 3 shows "66%".
            final int total = item.getAcertos() + item.getErros();
            if (total > 0) {
                ah.progressAssunto.setMax(total);
                ah.progressAssunto.setSecondaryProgress(total);
                ah.progressAssunto.setProgress(item.getAcertos());
                int porcentagem = (item.getAcertos() == 0 ? 0 : item.getAcertos() * 100 / total);
                ah.porcentagem.setText(String.format(Locale.US, "%01d%%", porcentagem));
            } else {
                // A subject with no answers shows an empty bar and "0%", which also keeps the
                // division above from using a zero total.
                ah.progressAssunto.setMax(0);
                ah.progressAssunto.setSecondaryProgress(0);
                ah.progressAssunto.setProgress(0);
                ah.porcentagem.setText(String.format(Locale.US, "%01d%%", 0));
            }
            // The icon comes from AssuntosDrawable, which has to be in the same order as
            // Assunto.Assuntos for this lookup to work.
            ah.iconAssunto.setImageResource(Assunto.AssuntosDrawable[Arrays.binarySearch(Assunto.Assuntos, item.getAssunto())]);

            // In selection mode a tap only toggles the row, through the touch listener.
            ah.btnAssunto.setOnClickListener(v -> {
                if (!isMultiSelect) goToSimulado(item.getAssunto());
            });
        }

        @Override
        public int getItemCount() {
            return progressAssuntoItems.size();
        }

        private ProgressAssuntoItem getItem(int position) {
            return progressAssuntoItems.get(position);
        }

        /**
         * Copies the list rather than keeping it, so the activity may replace or empty its own
         * list later; then every row is redrawn.
         */
        private void setSelectedAssuntos(List<Integer> selectedAssuntos) {
            this.selectedAssuntos.clear();
            this.selectedAssuntos.addAll(selectedAssuntos);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the first history entry for this subject with a fresh one of the same size. The
     * question count comes from getRespostasEscolhidas(), and maxRespostas from the length of the
     * first getOrdemRespostas() string, so that array must not be empty.
     */
    private void reiniciarSimulado(int assunto) {
        for (HistoricoItem historicoItem : App.historicoPorAssunto.getHistorico()) {
            if (historicoItem.getCodigo().equals("" + assunto)) {
                int quantidadeQuestoes = historicoItem.getRespostasEscolhidas().length;
                int maxRespostas = historicoItem.getOrdemRespostas()[0].length();
                HistoricoItem newHistoricoItem = new HistoricoItem(quantidadeQuestoes, maxRespostas);
                newHistoricoItem.setCodigo("" + assunto);
                newHistoricoItem.setModoResultadoNoFinal(false);
                newHistoricoItem.setStatus(0);
                App.historicoPorAssunto.Save(this, newHistoricoItem);
                // Only the first entry whose code matches is reset.
                break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_pre_assunto_menu, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // The action bar's up arrow closes the screen, the same as back.
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }

        // Enters selection mode without choosing a row; multiSelect(-1) only sets the prompt
        // title. The item then falls through to the superclass handler.
        if (id == R.id.btnRestart) {
            Vibrate();
            if (!isMultiSelect) {
                selectedAssuntos = new ArrayList<>();
                isMultiSelect = true;
                if (actionMode == null) {
                    actionMode = startActionMode(TelaPreSimuladoPorAssuntoActivity.this);
                }
            }
            multiSelect(-1);
        }
        return super.onOptionsItemSelected(item);

    }


    /**
     * Gives a 25 ms buzz as feedback when selection mode is entered. Nothing happens if the base
     * context or the vibrator service is unavailable.
     */
    protected void Vibrate() {
        Vibrator vibrator = null;

        if (this.getBaseContext() != null) {
            vibrator = (Vibrator) this.getBaseContext().getSystemService(VIBRATOR_SERVICE);
        }

        if (vibrator != null) {
            vibrator.vibrate(25);
        }
    }
}
