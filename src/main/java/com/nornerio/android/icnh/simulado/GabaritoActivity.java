/*
 * Shows a finished exam's questions as an answer key, marking each stored answer as correct, wrong
 * or blank, and lets the user narrow the list by those three categories. In onCreate and after
 * each filter change, the question list and history entry are loaded first, either one exam's
 * history or questions of one subject gathered across history. Then setFilter narrows both in
 * step, capacidade is derived, and the current question is bound. The filter flags in
 * mSelectedItems are shared by the filter dialog and saved instance state. Leaving the screen may
 * start a chain of stored-preference dialogs that leads to a store rating or a feedback e-mail.
 */
package com.nornerio.android.icnh.simulado;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.ScrollView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.nornerio.android.icnh.simulado.model.HistoricoItem;
import com.nornerio.android.icnh.simulado.model.Pergunta;
import com.nornerio.android.icnh.simulado.model.Simulado;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class GabaritoActivity extends SimuladoBase {

    /**
     * Subject code taken from the launching intent; 0 means the whole exam named by codigoSimulado
     * is shown instead of a subject collection.
     */
    private int mAssuntoSimulado = 0;
    /**
     * Snapshot of the filter flags taken when the filter dialog opens, so Cancel or a dismissal
     * can restore them.
     */
    private boolean[] mSelectedItemsTemp;
    /**
     * Filter flags in the order correct, wrong, blank, matching the checks in setFilter; all true
     * keeps every question.
     */
    private boolean[] mSelectedItems = { true, true, true};

    public static final String ARG_ITEM_ASSUNTO = "item_assunto";

    /**
     * Preferences file shared by every flag and counter this screen reads or writes.
     */
    private final String PREFS = "MySimuladoPrefs";
    private final String IS_SHOW_LIKE_APP_DIALOG_STRING = "isShowDoYouLikeThisAppDialog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_gabarito);

        super.onCreate(savedInstanceState);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Back is intercepted: while the stored prompt flag is set, the counter is bumped and the
        // prompt shown instead of closing; otherwise the screen finishes at once.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if(isShowDoYouLikeThisAppDialog()) {
                    incrementTimesThatShowLikeAppDialog();
                    showDoYouLikeThisAppDialog();
                } else {
                    finish();
                }
            }
        });

        AppCompatTextView errorFoundButton = findViewById(R.id.btnQuestionErrorFound);

        CardView cardView = findViewById(R.id.cardQuestionErrorFound);
        cardView.setVisibility(View.VISIBLE);

        // The report subject carries the code of the question now on screen, so the current index
        // must point inside the filtered list.
        errorFoundButton.setOnClickListener(v -> {
            DialogInterface.OnClickListener listener = (dialog, which) -> {
                switch (which){
                    case AlertDialog.BUTTON_POSITIVE:
                        // Fills app name, exam name, question code and app version into the
                        // subject pattern, in that order.
                        showSendEmailForm("%s - %s - (Questão: %s) - Ver.%s",
                                getResources().getString(R.string.app_name),
                                getResources().getString(R.string.simulado_cnh),
                                simulado.getSimulado().get(index.get()).getCodigo(),
                                getVersion());
                        break;
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.mensagem_enviar_email_problema))
                    .setTitle(getResources().getString(R.string.error_found_relatar_um_problema))
                    .setPositiveButton(getResources().getString(R.string.error_found_enviar_email), listener)
                    .setNegativeButton(getResources().getString(R.string.error_found_cancelar), listener);

            // The window exists only after show(), so the border and the removal of the dim flag
            // are applied after showing.
            AlertDialog dialog = builder.create();
            dialog.show();

            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.border_dialog);
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        });

        // Restores position and filter; the restored flags are applied by setFilter below, so a
        // rotated screen keeps the same narrowed list.
        if (savedInstanceState != null) {
            index.set(savedInstanceState.getInt("Index"));
            mSelectedItems = savedInstanceState.getBooleanArray("SelectedItems");
        }

        mAssuntoSimulado = getIntent().getIntExtra(ARG_ITEM_ASSUNTO, 0);

        // Either collects one subject's questions from history, or loads the full exam and a
        // private copy of its history entry; setFilter needs both simulado and historicoItem set
        // first.
        if(mAssuntoSimulado != 0) {
            getSimuladoPorAssunto(mAssuntoSimulado,  codigoSimulado);
        } else {
            simulado = App.simulados.getSimulado(codigoSimulado);
            getHistoricoByFilter();
        }

        setFilter(mSelectedItems);

        // Last valid index, e.g. 30 questions gives 29; the subtitle shows capacidade + 1 as the
        // total.
        capacidade = simulado.getSimulado().size() - 1;

        binding(index.get());
        bindingHistorico(index.get());
    }

    /**
     * Returns the installed versionName, or an empty string when the package lookup fails.
     */
    public String getVersion(){
        PackageManager manager = getPackageManager();
        PackageInfo info = null;

        try {
            info = manager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return info != null ? info.versionName : "";
    }

    /**
     * ACTION_SENDTO with a bare mailto: URI limits handlers to e-mail apps; the address comes from
     * resources and the subject from the format and arguments.
     */
    private void showSendEmailForm(@NonNull String format, Object... args){
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.email_contact)});
        intent.putExtra(Intent.EXTRA_SUBJECT, String.format(format, args));

        // The report flag is written before launching, so it is recorded even when no e-mail app
        // is found.
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (sharedPreferences != null){
            boolean userEnterReportProblem = sharedPreferences.getBoolean("userEnterReportProblem", false);
            if (!userEnterReportProblem){
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("userEnterReportProblem", true);
                editor.apply();
            }
        }

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no e-mail app installed, the failure is only logged and the screen stays open.
            Log.e("SEND_EMAIL", e.getMessage() != null ? e.getMessage() : "");
        }
    }

    /**
     * Walks history in stored order and stops right after the entry whose code equals codigo, so
     * entries before it are included too; if none matches, all entries are scanned. Only entries
     * with status 2, 3 or 4 contribute.
     */
    private void getSimuladoPorAssunto(int assunto, String codigo){
        List<Pergunta> perguntas = new ArrayList<>();
        List<String> respostas = new ArrayList<>();
        List<String> ordens = new ArrayList<>();

        boolean foundAtLeastOne = false;

        for (HistoricoItem item: App.historico.getHistorico()) {
            if(item.getCodigo().equals(codigo)){
                foundAtLeastOne = true;
            }
            // For a matching exam, the position i of each question links it to the answer and
            // option order stored at the same position in the history entry.
            if(item.getStatus() == 2 || item.getStatus() == 3 || item.getStatus() == 4) {
                for (Simulado simulado : App.simulados.getSimulados()) {
                    if (simulado.getCodigo().equals(item.getCodigo())) {
                        int i = 0;
                        for (Pergunta pergunta : simulado.getSimulado()) {
                            // Subjects are stored as text and parsed here; a non-numeric subject
                            // throws NumberFormatException.
                            if (Integer.parseInt(pergunta.getAssunto()) == assunto) {
                                perguntas.add(pergunta);
                                respostas.add(item.getRespostasEscolhidas()[i]);
                                ordens.add(item.getOrdemRespostas()[i]);
                            }
                            i = i + 1;
                        }
                    }
                }
            }
            if(foundAtLeastOne){
                break;
            }
        }

        // When no question of the subject is found, simulado and historicoItem keep their previous
        // values.
        if(perguntas.size() != 0) {
            simulado = new Simulado(perguntas);
            // The built entry gets code "0" and its arrays line up one-to-one with perguntas,
            // which setFilter relies on.
            HistoricoItem item = new HistoricoItem(respostas.size(), ordens.get(0).length());

            item.setCodigo("0");
            item.setRespostasEscolhidas(respostas.toArray(new String[0]));
            item.setOrdemRespostas(ordens.toArray(new String[0]));
            item.setModoResultadoNoFinal(false);
            historicoItem = item;
        }
    }

    /**
     * Takes the first history entry with the exam's code and copies it, so the setters called
     * later by setFilter act on the copy, not on the entry in App.historico. With no match,
     * historicoItem is left as it was.
     */
    private void getHistoricoByFilter(){
        for (HistoricoItem item: App.historico.getHistorico()) {
            if(!item.getCodigo().equals(codigoSimulado)){
                continue;
            }
            // Reading the first option order assumes the entry holds at least one question; an
            // empty array throws here.
            HistoricoItem i = new HistoricoItem(item.getRespostasEscolhidas().length, item.getOrdemRespostas()[0].length());

            i.setCodigo(item.getCodigo());
            i.setRespostasEscolhidas(item.getRespostasEscolhidas());
            i.setOrdemRespostas(item.getOrdemRespostas());
            i.setModoResultadoNoFinal(item.IsModoResultadoNoFinal());
            historicoItem = i;
            break;
        }
    }

    /**
     * Each question falls in exactly one category: a matching answer is correct, a non-null
     * different answer is wrong, null is blank. The order of the questions is kept.
     */
    private void setFilter(@NonNull boolean[] selectedItems){
        // Only the field is reset here; the parameter still holds three false flags, so nothing is
        // selected below and the full list stays.
        if(!selectedItems[0] && !selectedItems[1] && !selectedItems[2]){
            mSelectedItems = new boolean[] { true, true, true};
        }

        List<Pergunta> perguntas = new ArrayList<>();
        List<String> respostas = new ArrayList<>();
        List<String> ordens = new ArrayList<>();

        String[] respostasEscolhidas = historicoItem.getRespostasEscolhidas();

        int i = 0;
        for (String escolhida: respostasEscolhidas) {
            // Example: answers A (correct), B (wrong), null with flags false, true, true keep the
            // second and third questions, in that order.
            if(simulado.getSimulado().get(i).getResposta().equals(escolhida)){
                if(selectedItems[0]) { // Acertou a questão
                    perguntas.add(simulado.getSimulado().get(i));
                    respostas.add(escolhida);
                    ordens.add(historicoItem.getOrdemRespostas()[i]);
                }
            }

            if(escolhida != null) {
                if (!simulado.getSimulado().get(i).getResposta().equals(escolhida)) {
                    if(selectedItems[1]) { // Errou a questão
                        perguntas.add(simulado.getSimulado().get(i));
                        respostas.add(escolhida);
                        ordens.add(historicoItem.getOrdemRespostas()[i]);
                    }
                }
            }

            if(escolhida == null){
                if(selectedItems[2]) { // Em Branco (null)
                    perguntas.add(simulado.getSimulado().get(i));
                    respostas.add(null);
                    ordens.add(historicoItem.getOrdemRespostas()[i]);
                }
            }

            i = i + 1;
        }

        // When nothing matches, the lists stay whole and the flags go back to all true, so the
        // screen never shows an empty exam.
        if(perguntas.size() != 0){
            this.simulado = new Simulado(perguntas);
            historicoItem.setRespostasEscolhidas(respostas.toArray(new String[0]));
            historicoItem.setOrdemRespostas(ordens.toArray(new String[0]));
        } else {
            mSelectedItems = new boolean[] { true, true, true};
        }

        // Rebuilt from the narrowed list so each correct answer stays at the same position as its
        // question.
        respostasCorretas = new String[simulado.getSimulado().size()];

        i = 0;
        for (Pergunta questao: simulado.getSimulado()) {
            respostasCorretas[i] = questao.getResposta();
            i = i + 1;
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys read back in onCreate; the flags are saved as they are at this moment, including
        // any unconfirmed dialog toggles.
        outState.putInt("Index", index.get());
        outState.putBooleanArray("SelectedItems", mSelectedItems);
    }

    @Override
    protected void bindingHistorico(int index) {
        // Answer letters must be one of "A" to "E"; respostas is sorted, so binarySearch returns
        // the button index ("C" gives 2). Any other letter gives a negative index and the array
        // access throws.
        RadioButton correctAnswerRadioButton = answerButtons[Arrays.binarySearch(SimuladoBase.respostas, simulado.getSimulado().get(index).getResposta())];

        // The chosen answer is compared to the correct one through their buttons, both found by
        // the same binarySearch on the sorted letters.
        if(historicoItem.getRespostasEscolhidas()[index] != null) { // Questões respondidas
            RadioButton chosenAnswerRadioButton = answerButtons[Arrays.binarySearch(SimuladoBase.respostas, historicoItem.getRespostasEscolhidas()[index])];
            if(correctAnswerRadioButton.equals(chosenAnswerRadioButton)) { // Acertou esta questão
                if(getSupportActionBar() != null){
                    // With index 4 and capacidade 29 the subtitle starts "Questão 05/30";
                    // Locale.US keeps the digits ASCII.
                    getSupportActionBar().setSubtitle(String.format(Locale.US, "Questão %02d/%02d - %s", index + 1, capacidade + 1,
                            getResources().getString(R.string.voce_acertou_esta_questao)));
                }
                chosenAnswerRadioButton.setBackgroundColor(getResources().getColor(R.color.correctColor));
                radioGroup.check(chosenAnswerRadioButton.getId());
            } else { // Errou esta questão
                if(getSupportActionBar() != null){
                    getSupportActionBar().setSubtitle(String.format(Locale.US, "Questão %02d/%02d - %s", index + 1, capacidade + 1,
                            getResources().getString(R.string.voce_errou_esta_questao)));
                }
                chosenAnswerRadioButton.setBackgroundColor(getResources().getColor(R.color.wrongColor));
                correctAnswerRadioButton.setBackgroundColor(getResources().getColor(R.color.correctColor));
                correctAnswerRadioButton.setTextColor(getResources().getColor(R.color.primaryTextColor));
                radioGroup.check(chosenAnswerRadioButton.getId());
            }
            chosenAnswerRadioButton.setTextColor(getResources().getColor(R.color.primaryTextColor));
            // The override below ignores its argument, so the buttons end up disabled either way.
            setEnabledAllAnswerButtons(false);
        } else { // Questões não respondidas
            if(getSupportActionBar() != null){
                getSupportActionBar().setSubtitle(String.format(Locale.US, "Questão %02d/%02d - %s", index + 1, capacidade + 1,
                        getResources().getString(R.string.voce_nao_respondeu_esta_questao)));
            }
            correctAnswerRadioButton.setBackgroundColor(getResources().getColor(R.color.secondaryDarkColor));
            correctAnswerRadioButton.setTextColor(getResources().getColor(R.color.primaryTextColor));
        }

        // Each newly bound question starts scrolled to the top.
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    @Override
    protected void setToolbar() {
        // Enables the up arrow, which onOptionsItemSelected handles like the back button.
        setSupportActionBar(findViewById(R.id.toolbar));

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gabarito_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // Up follows the same path as the back callback, so both exits show the prompt while its
        // flag is set.
        if (id == android.R.id.home){
            if(isShowDoYouLikeThisAppDialog()) {
                incrementTimesThatShowLikeAppDialog();
                showDoYouLikeThisAppDialog();
            } else {
                finish();
            }

            return true;
        }

        if(id == R.id.menuItemFiltrar) {
            // The window exists only after show(), hence the styling afterwards.
            Dialog dialog = onCreateFilterDialog();
            dialog.show();

            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.border_dialog);
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A missing counter reads as 1, so the first call stores 2; each later call adds one.
     */
    private void incrementTimesThatShowLikeAppDialog(){
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int times = sharedPreferences.getInt("TimesThatShowLikeAppDialog", 1);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("TimesThatShowLikeAppDialog", ++times);
        editor.apply();
    }

    /**
     * Defaults to false when the key was never stored, so the prompt appears only after the flag
     * is written as true.
     */
    private boolean isShowDoYouLikeThisAppDialog() {
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(this.IS_SHOW_LIKE_APP_DIALOG_STRING, false);
    }

    /**
     * Default true makes a missing key count as set, so the stored false is written even the first
     * time; the prompt is then not shown again.
     */
    private void setFalseToShowDoYouLikeThisAppDialog(){
        SharedPreferences sharedPreferences = getSharedPreferences(this.PREFS, Context.MODE_PRIVATE);

        if (sharedPreferences != null){
            if (sharedPreferences.getBoolean(this.IS_SHOW_LIKE_APP_DIALOG_STRING, true)){
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(this.IS_SHOW_LIKE_APP_DIALOG_STRING, false);
                editor.apply();
            }
        }
    }

    private void setTrueToUserRateThisApp() {
        SharedPreferences sharedPreferences = getSharedPreferences(this.PREFS, Context.MODE_PRIVATE);

        if (sharedPreferences != null){
            if (!sharedPreferences.getBoolean("isUserRateThisApp", false)){
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("isUserRateThisApp", true);
                editor.apply();
            }
        }
    }

    private void showDoYouLikeThisAppDialog() {

        // Both answers clear the flag before opening the next dialog; other button codes finish
        // the screen.
        DialogInterface.OnClickListener doYouLikeThisAppDialogListener = (dialog, which) -> {
            switch (which) {
                case Dialog.BUTTON_NEGATIVE:
                    setFalseToShowDoYouLikeThisAppDialog();
                    showFeedbackAppDialog();
                    break;
                case Dialog.BUTTON_POSITIVE:
                    setFalseToShowDoYouLikeThisAppDialog();
                    showRateAppDialog();
                    break;
                default:
                    finish();
                    break;
            }
        };

        // Any dismissal, including after a button press, clears the flag, so the prompt appears at
        // most once per flag setting.
        DialogInterface.OnDismissListener dismissListener = dialog -> setFalseToShowDoYouLikeThisAppDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.do_you_like_this_app))
                .setOnDismissListener(dismissListener)
                .setPositiveButton(getResources().getString(R.string.do_you_like_this_app_GOOD), doYouLikeThisAppDialogListener)
                .setNegativeButton(getResources().getString(R.string.do_you_like_this_app_BAD), doYouLikeThisAppDialogListener);
        AlertDialog dialog = builder.create();
        dialog.show();

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.border_dialog);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    private void showRateAppDialog() {

        // Yes marks the app as rated and opens the store page; the neutral button marks it rated
        // and closes; the negative button closes without marking.
        DialogInterface.OnClickListener rateThisAppDialogListener = (dialog, which) -> {
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:
                    setTrueToUserRateThisApp();
                    goToRateThisAppPage();
                    break;
                case AlertDialog.BUTTON_NEGATIVE:
                    finish();
                    break;
                case AlertDialog.BUTTON_NEUTRAL:
                    setTrueToUserRateThisApp();
                    finish();
                    break;
            }
        };

        AlertDialog.Builder builderForRate = new AlertDialog.Builder(this);
        // The custom layout is inflated with no parent, the dialog supplies its own container.
        builderForRate.setView(getLayoutInflater().inflate(R.layout.dialog_rate_this_app, null))
                .setPositiveButton(getResources().getString(R.string.rate_app_yes), rateThisAppDialogListener)
                .setNeutralButton(getResources().getString(R.string.rate_app_no), rateThisAppDialogListener)
                .setNegativeButton(getResources().getString(R.string.rate_app_later), rateThisAppDialogListener);

        AlertDialog dialog = builderForRate.create();
        dialog.show();

        Window window = dialog.getWindow();

        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.border_dialog);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    private void showFeedbackAppDialog() {
        // The positive button opens an e-mail with a support subject; the negative button closes
        // the screen.
        DialogInterface.OnClickListener feedbackAppDialogListener = (dialog, which) -> {
            switch (which){
                case AlertDialog.BUTTON_POSITIVE:
                    showSendEmailForm("%s - %s - Suporte",
                            getResources().getString(R.string.app_name),
                            getResources().getString(R.string.simulado_cnh));
                    break;
                case AlertDialog.BUTTON_NEGATIVE:
                    finish();
                    break;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.enviar_email_message))
                .setTitle(R.string.enviar_email_message_TITLE)
                .setPositiveButton(getResources().getString(R.string.enviar_email_message_ENVIAR_EMAIL), feedbackAppDialogListener)
                .setNegativeButton(getResources().getString(R.string.enviar_email_message_CANCELAR), feedbackAppDialogListener);

        AlertDialog dialog = builder.create();
        dialog.show();

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.border_dialog);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /**
     * Registered at construction time, as the Activity Result API needs registration before the
     * activity starts; the returned result is ignored.
     */
    ActivityResultLauncher<Intent> mStartForResult = GabaritoActivity.this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> { });

    private void goToRateThisAppPage() {
        try {
            // The market: scheme is handled by an installed store app; with none, launching throws
            // ActivityNotFoundException, which is only logged.
            Uri uri = Uri.parse("market://details?id=" + getBaseContext().getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // Opens the store in a separate task document and keeps it out of the history stack
            // once left.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

            mStartForResult.launch(goToMarket);
        } catch (ActivityNotFoundException e) {
            Log.e("RATE_THIS_APP_MAIN", e.getMessage() != null ? e.getMessage() : "");
        }
    }

    /**
     * Checkbox toggles write straight into mSelectedItems, so the clone taken here is the only
     * copy of the flags in effect before the dialog opened.
     */
    private Dialog onCreateFilterDialog() {
        if(mSelectedItems == null) {
            mSelectedItems = new boolean[] { true, true, true};
        }

        mSelectedItemsTemp = mSelectedItems.clone();

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.filtrar_title_dialog)
                .setMultiChoiceItems(R.array.filterArray, mSelectedItems, ( dialog, which, isChecked) -> mSelectedItems[which] = isChecked)
                .setPositiveButton(R.string.filtrar, (dialog, id) -> {
                    // All three unchecked means nothing could match, so every category is
                    // re-enabled.
                    if(!mSelectedItems[0] && !mSelectedItems[1] && !mSelectedItems[2]) {
                        mSelectedItems = new boolean[] { true, true, true};
                    }

                    // setFilter narrowed simulado and historicoItem earlier, so both are rebuilt
                    // from the source before the new flags are applied; without this, a filter
                    // could only shrink the list further.
                    if(mAssuntoSimulado != 0) { // É Simulado por Assunto?
                        getSimuladoPorAssunto(mAssuntoSimulado, codigoSimulado);
                    } else {
                        simulado = App.simulados.getSimulado(codigoSimulado); // Reseta todas as perguntas
                        getHistoricoByFilter(); // Reseta o histórico
                    }

                    setFilter(mSelectedItems);
                    capacidade = simulado.getSimulado().size() - 1;

                    // The old position may lie past the end of the narrowed list, so the view
                    // restarts at the first question.
                    index.set(0);
                    binding(index.get());
                    bindingHistorico(index.get());

                    // The dismiss listener runs after this button too and restores the snapshot,
                    // so the snapshot is updated here to keep the new flags.
                    mSelectedItemsTemp = mSelectedItems.clone();
                })
                .setNegativeButton(R.string.cancelar, (dialog, id) -> {
                    // Puts back the flags in effect before the dialog opened, undoing any toggles.
                    if(mSelectedItemsTemp != null) {
                        mSelectedItems = mSelectedItemsTemp.clone();
                    }
                    dialog.dismiss();
                })
                .setOnDismissListener(dialog -> {
                    // Covers closing by back or touch outside as well, again restoring the flags
                    // that were in effect.
                    if(mSelectedItemsTemp != null) {
                        mSelectedItems = mSelectedItemsTemp.clone();
                    }
                });

        return builder.create();
    }

    @Override
    public void showExitMenuDialog(String[] items, String[] values, boolean[] checkedItems, boolean isVisibleOption) {
        // The caller's checked items and visibility are ignored; this screen always passes its own
        // fixed flags and false.
        super.showExitMenuDialog(items, values, new boolean[] {false, false, true}, false);
    }

    @Override
    protected void setEnabledAllAnswerButtons(boolean b) {
        // The argument is ignored, so even a call passing true leaves every option disabled in
        // this read-only view.
        super.setEnabledAllAnswerButtons(false); // Desativa todas as alternativas no gabarito
    }

}
