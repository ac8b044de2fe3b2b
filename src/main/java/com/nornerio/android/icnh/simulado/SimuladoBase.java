/*
 * Runs a multiple-choice exam screen. It shows one question at a time from simulado, lets the user
 * step through the questions in a circle with the bottom navigation bar, records each chosen
 * letter in historicoItem and scores the whole attempt. binding is the central step: it rebuilds
 * the answer radio buttons in that question's display order, restores any earlier choice through
 * bindingHistorico, and fills in the text, subject and sign images. A click on an answer is
 * matched back to its letter by the answer text stored in the button tag, then colored neutrally
 * or as right or wrong, depending on whether results are shown only at the end. simulado,
 * historicoItem and respostasCorretas are never assigned in this class, yet binding and the click
 * path read them directly, so they must be in place before the first navigation or binding call.
 */
package com.nornerio.android.icnh.simulado;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.nornerio.android.icnh.simulado.model.Assunto;
import com.nornerio.android.icnh.simulado.model.HistoricoItem;
import com.nornerio.android.icnh.simulado.model.Pergunta;
import com.nornerio.android.icnh.simulado.model.Simulado;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class SimuladoBase extends AppCompatActivity implements FinalizarDialogFragment.IFinalizarDialogListener {

    public static final String ARG_ITEM_ID = "item_id";
    /**
     * Letters are in ascending order because Arrays.binarySearch over this array turns a letter
     * into its position, e.g. "C" into 2; any other order would give wrong positions.
     */
    protected static final String[] respostas = {"A", "B", "C", "D", "E"};
    /**
     * Highest valid question index, not the number of questions: navigation wraps at this value
     * and the toolbar shows capacidade + 1 as the total.
     */
    protected int capacidade = 0;
    protected String[] respostasCorretas;
    protected AppCompatImageView animatedImage;
    protected boolean firstOpen;
    protected String codigoSimulado;
    protected HistoricoItem historicoItem;
    protected TextView toolbarTitle, toolbarSubTitle;
    protected Toolbar toolbar;
    protected long tempoMax;
    protected CountDownTimer timer;
    /**
     * Indexed by answer letter position (0 for A), not by screen order, so answerButtons[2] is
     * always the button showing answer C wherever it appears on screen.
     */
    protected RadioButton[] answerButtons;
    protected NestedScrollView scrollView;
    protected Simulado simulado;
    protected AnswerImageGetter answerImageGetter;
    protected QuestionImageGetter questionImageGetter;
    protected LinearLayout imgPlacas;
    /**
     * Current question position, shared by navigation, the dialog jump and binding; increment and
     * decrement change it only inside synchronized methods.
     */
    protected volatile AtomicInteger index;
    protected TextView txtCodigo, txtPergunta, txtAssunto;
    RadioGroup radioGroup;
    /**
     * Indexed by screen position and kept between questions; it is rebuilt only when the number of
     * answers changes.
     */
    private RadioButton[] answerButtonArray;
    private LinearLayout adContainerView;
    private boolean mIsAdsOn;
    private App app;
    /**
     * Returning true marks the item as handled. The finish item opens the dialog with all three of
     * its button flags set to visible.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener =
            item -> {
                int itemId = item.getItemId();
                if (itemId == R.id.nav_anterior) {
                    goToPreviousQuestion();
                    return true;
                }
                if (itemId == R.id.nav_finaliza) {
                    showExitMenuDialog(historicoItem.getRespostasEscolhidas(),
                            respostasCorretas, new boolean[]{true, true, true},
                            historicoItem.IsModoResultadoNoFinal());
                    return true;
                }
                if (itemId == R.id.nav_proximo) {
                    goToNextQuestion();
                    return true;
                }
                return false;
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adContainerView = findViewById(R.id.banner);
        index = new AtomicInteger(0);
        // The time limit comes from a string resource parsed as a long, so a non-numeric value
        // throws NumberFormatException here.
        tempoMax = Long.parseLong(getResources().getString(R.string.tempo_maximo_simulado));
        firstOpen = true;
        // This TextView is never added to a layout; it only holds the code of the question on
        // screen, so the answer click handler can find that question.
        txtCodigo = new TextView(this);

        txtPergunta = findViewById(R.id.txtPergunta);
        txtAssunto = findViewById(R.id.txtAssunto);
        imgPlacas = findViewById(R.id.containerPlacas);
        animatedImage = findViewById(R.id.animatedImage);
        scrollView = findViewById(R.id.scrollView);

        BottomNavigationView navView = findViewById(R.id.navigation);

        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        setToolbar();

        Intent intent = getIntent();
        codigoSimulado = intent.getStringExtra(ARG_ITEM_ID);
        questionImageGetter = new QuestionImageGetter();
        answerImageGetter = new AnswerImageGetter();

        SharedPreferences sharedPreferences = getSharedPreferences("MySimuladoPrefs", MODE_PRIVATE);
        mIsAdsOn = sharedPreferences.getBoolean("IsAdsOn", true);

            app = (App) getApplication();
            adContainerView
                    .getViewTreeObserver()
                    .addOnGlobalLayoutListener(
                            () -> {
                                // The flag lives on the application object, so getAndSet lets only
                                // the first layout pass that reaches it load the banner; later
                                // passes, here or in any screen sharing that flag, skip the load.
                                if (!app.initialLayoutComplete.getAndSet(true)) {
                                // The variable is false the first time through
                                app.loadBanner();
                                app.showAdIfAvailable(adContainerView);
                                }
                            });

    }

    @Override
    protected void onResume() {
        if(adContainerView!= null) {
            adContainerView.setVisibility(View.VISIBLE);
        }
        // app is set in onCreate, which runs before onResume, so it is available here each time
        // the screen returns and the container is shown again.
        app.showAdIfAvailable(adContainerView);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Make sure to call pause for each AdView
        if (app.adView != null) {
            app.adView.pause();
        }
        if(adContainerView!= null) {
            // Hiding the container while paused matches the visibility onResume restores.
            adContainerView.setVisibility(View.GONE);
        }
        super.onPause();
    }

    protected void setToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_timer);
        toolbarSubTitle = toolbar.findViewById(R.id.toolbar_index);
    }

    /**
     * Moves forward in a circle: at capacidade the index goes back to 0, e.g. with capacidade 29
     * the step after question 30 shows question 1.
     */
    private synchronized void increment() {
        if (index.get() >= capacidade) {
            index.set(0);
        } else {
            index.incrementAndGet();
        }
    }

    /**
     * Moves backward in a circle: from 0 it jumps to capacidade, so going back from the first
     * question shows the last.
     */
    private synchronized void decrement() {
        if (index.get() == 0) {
            index.set(capacidade);
        } else {
            index.decrementAndGet();
        }
    }

    private void goToNextQuestion() {
        increment();
        binding(index.get());
    }

    private void goToPreviousQuestion() {
        decrement();
        binding(index.get());
    }

    public void showExitMenuDialog(String[] respostasEscolhidas, String[] respostasCorretas,
                                   boolean[] buttonsVisibility, boolean isModoResultadoNoFinal) {
        // Create an instance of the dialog fragment and show it
        Bundle bundle = new Bundle();
        // The arguments are stored under the key constants of FinalizarDialogFragment, along with
        // the current index so the dialog knows which question is open.
        bundle.putStringArray(FinalizarDialogFragment.RESP_ESCOLHIDAS, respostasEscolhidas);
        bundle.putStringArray(FinalizarDialogFragment.RESP_CORRETAS, respostasCorretas);
        bundle.putBooleanArray(FinalizarDialogFragment.BUTTONS_VISIBILITY, buttonsVisibility);
        bundle.putBoolean(FinalizarDialogFragment.IS_RESULTADO_FINAL, isModoResultadoNoFinal);
        bundle.putInt(FinalizarDialogFragment.INDEX, index.get());
        DialogFragment dialog = new FinalizarDialogFragment();
        dialog.setArguments(bundle);
        dialog.show(getFragmentManager(), "FinalizarDialogFragment");
    }

    /**
     * These three callbacks are empty here, so these dialog choices change nothing on this screen
     * unless a subclass overrides them.
     */
    @Override
    public void onDialogContinuarClick(DialogFragment dialog) {
    }

    @Override
    public void onDialogVoltarClick(DialogFragment dialog) {
    }

    @Override
    public void onDialogFinalizarClick(DialogFragment dialog) {
    }

    @Override
    public void onDialogButtonsClick(FinalizarDialogFragment dialog) {
        // Jumps to the question the dialog reports; binding falls back to 0 if that value is above
        // capacidade.
        index.set(dialog.index);
        binding(index.get());
    }

    private View.OnClickListener onAnswerButtonClickListener() {
        return this::OnAnswerButtonClickListener;
    }

    /**
     * Finds the question on screen by its code in the shared App.simulados data, then compares the
     * clicked button's tag, which holds the answer text, with answers A to D and, when present, E.
     * The first equal text in that order wins, so two answers with identical text both record the
     * earlier letter.
     */
    protected synchronized void OnAnswerButtonClickListener(View radioButton) {
        long startTime = System.nanoTime();
        long duration;
        int posicao = 0;
        // posicao is the matched question's position only when one of its answers matched and the
        // loop broke. Otherwise the scan runs to the end and posicao becomes the list size.
        for (Pergunta pergunta : App.simulados.getSimulado(codigoSimulado).getSimulado()) {
            if (pergunta.getCodigo().contentEquals(txtCodigo.getText())) {
                String tag = radioButton.getTag().toString();
                if (pergunta.getRespostas().getA().contentEquals(tag)) {
                    historicoItem.getRespostasEscolhidas()[posicao] = SimuladoBase.respostas[0];
                    break;
                } else if (pergunta.getRespostas().getB().contentEquals(tag)) {
                    historicoItem.getRespostasEscolhidas()[posicao] = SimuladoBase.respostas[1];
                    break;
                } else if (pergunta.getRespostas().getC().contentEquals(tag)) {
                    historicoItem.getRespostasEscolhidas()[posicao] = SimuladoBase.respostas[2];
                    break;
                } else if (pergunta.getRespostas().getD().contentEquals(tag)) {
                    historicoItem.getRespostasEscolhidas()[posicao] = SimuladoBase.respostas[3];
                    break;
                } else {
                    if (pergunta.getRespostas().getE() != null) {
                        if (pergunta.getRespostas().getE().contentEquals(tag)) {
                            historicoItem.getRespostasEscolhidas()[posicao] = SimuladoBase.respostas[4];
                            break;
                        }
                    }
                }
            }
            posicao++;
        }
        // Setting the chosen answer does not depend on this value; it stores posicao as it ended
        // up.
        historicoItem.setIndex(posicao);
        /*aplicar a cor de fundo em qualquer um dos casos*/
        applyBackColorInAnswersButtons((RadioButton) radioButton);
        // Elapsed time is logged in nanoseconds under the METHOD_DURATION tag.
        duration = System.nanoTime() - startTime;
        Log.i("METHOD_DURATION", String.format(Locale.US, "%d", duration));
    }

    /**
     * In end-result mode only the chosen answer is highlighted and the buttons stay enabled, so
     * the choice can still change. Otherwise the question's correct letter is turned into a letter
     * position through respostas, e.g. "B" selects answerButtons[1]. A right choice turns green; a
     * wrong one turns red and the correct button green. All buttons are then disabled, so the
     * first answer stays final on screen.
     */
    protected void applyBackColorInAnswersButtons(RadioButton radioButton) {
        // remover todos os fundos de todos os botões de resposta.
        clearAllAnswerButtonsBackColor();
        int textoCor = getResources().getColor(R.color.primaryTextColor);
        int backColorNeutra = getResources().getColor(R.color.selectedColor);
        int backColorAcerto = getResources().getColor(R.color.correctColor);
        int backColorErro = getResources().getColor(R.color.wrongColor);

        if (historicoItem.IsModoResultadoNoFinal()) {
            radioButton.setBackgroundColor(backColorNeutra);
            radioButton.setTextColor(textoCor);
            radioGroup.check(radioButton.getId());
        } else {

            RadioButton button = answerButtons[Arrays.binarySearch(SimuladoBase.respostas,
                    simulado.getSimulado().get(index.get()).getResposta())];

            if (button.equals(radioButton)) {
                radioButton.setBackgroundColor(backColorAcerto);
                radioButton.setTextColor(textoCor);
            } else {
                radioButton.setBackgroundColor(backColorErro);
                radioButton.setTextColor(textoCor);
                button.setBackgroundColor(backColorAcerto);
                button.setTextColor(textoCor);
            }
            radioGroup.check(radioButton.getId());
            setEnabledAllAnswerButtons(false);
        }
    }

    private void clearAllAnswerButtonsBackColor() {
        for (RadioButton answerButton : answerButtons) {
            answerButton.setBackgroundColor(Color.TRANSPARENT);
            answerButton.setTextColor(getResources().getColor(R.color.secondaryTextColor));
        }
        // Clearing the check and then jumping the drawables lets the radio indicator change
        // without its transition animation.
        radioGroup.clearCheck();
        radioGroup.jumpDrawablesToCurrentState();
    }

    /**
     * Restores a stored choice when a question is revisited; unanswered questions are left
     * untouched. binding calls this after re-enabling the buttons, so in immediate-result mode an
     * answered question comes back colored and locked again.
     */
    protected void bindingHistorico(int index) {
        if (historicoItem.getRespostasEscolhidas()[index] != null) {

            int j = Arrays.binarySearch(SimuladoBase.respostas,
                    historicoItem.getRespostasEscolhidas()[index]);
            /*aplicar a cor de fundo de acordo com o modo*/
            applyBackColorInAnswersButtons(answerButtons[j]);
            historicoItem.setTempo(tempoMax);
            historicoItem.setIndex(index);
        }
    }

    protected synchronized void binding(int index) {
        // Only values above capacidade are reset to the first question; callers must pass 0 or
        // more.
        if (index > capacidade) {
            index = 0;
        }

        Pergunta pergunta = simulado.getSimulado().get(index);

        // The buttons must be built first, because the clear and enable steps that follow loop
        // over the new answerButtons.
        createAnswerButtons(index, pergunta);

        clearAllAnswerButtonsBackColor();
        // habilitar os botões de respostas.
        setEnabledAllAnswerButtons(true);
        bindingHistorico(index);

        txtCodigo.setText(pergunta.getCodigo());
        txtPergunta.setText(Html.fromHtml(pergunta.getDescricao(), questionImageGetter, null));
        // Assunto.Assuntos is searched with binarySearch, so it must stay sorted; the position of
        // the subject number there selects the matching string resource in AssuntosResId.
        txtAssunto.setText(Assunto.AssuntosResId[Arrays.binarySearch(Assunto.Assuntos,
                Integer.parseInt(pergunta.getAssunto()))]);

        imgPlacas.removeAllViews();
        imgPlacas.setVisibility(View.GONE);
        animatedImage.setVisibility(View.GONE);

        // The sign field is a comma-separated list of drawable names. An empty entry stops the
        // loop, so an empty field shows no image at all.
        String[] imagens = pergunta.getPlaca().split(",");
        for (String imagem : imagens) {
            if (imagem.equals("")) {
                break;
            }
            // Names starting with "anim" go through Glide into the single animatedImage view, so a
            // later animated name replaces an earlier one; each other name gets its own 80dp-wide
            // image view.
            if (imagem.startsWith("anim")) {
                animatedImage.setVisibility(View.VISIBLE);

                Glide.with(this)
                        .load(getResId(imagem.toLowerCase()))
                        .into(animatedImage);
            } else {
                int dpValue = 80;

                int pixelValue = convertDPtoPX(dpValue);

                AppCompatImageView imageView = new AppCompatImageView(this);

                LinearLayout.LayoutParams imageViewLayoutParams =
                        new LinearLayout.LayoutParams(pixelValue,
                                LinearLayout.LayoutParams.MATCH_PARENT);
                imageView.setLayoutParams(imageViewLayoutParams);

                // getResId returns -1 when no drawable matches the lowercased name.
                imageView.setImageResource(getResId(imagem.toLowerCase()));
                imageView.setContentDescription(imagem);

                imgPlacas.setVisibility(View.VISIBLE);
                imgPlacas.addView(imageView);
            }
        }
        if (toolbarSubTitle != null) {
            // Shown as a one-based position over the total, e.g. index 4 with capacidade 29 passes
            // 5 and 30.
            toolbarSubTitle.setText(String.format(Locale.US, getString(R.string.simualdo_index_toolbar), index + 1, capacidade + 1));
        }
        if (firstOpen) {
            firstOpen = false;
        }
        // Scrolls back to the top so each question starts at its beginning.
        scrollView.fullScroll(View.FOCUS_UP);
    }

    private void createAnswerButtons(int index, Pergunta pergunta) {
        // Ordem de exibição das respostas, um dígito por resposta
        String[] ordemRespostas = historicoItem.getOrdemRespostas()[index].split("(?!^)");

        // Existing buttons are reused as long as the answer count matches.
        if (answerButtonArray == null || answerButtonArray.length != ordemRespostas.length) {
            createAnswerButtonArray();
        }

        LinearLayout.LayoutParams answerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams separatorLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, convertDPtoPX(1));

        String[] respostas = new String[5];
        respostas[0] = pergunta.getRespostas().getA();
        respostas[1] = pergunta.getRespostas().getB();
        respostas[2] = pergunta.getRespostas().getC();
        respostas[3] = pergunta.getRespostas().getD();
        respostas[4] = pergunta.getRespostas().getE();
        answerButtons = new RadioButton[ordemRespostas.length];

        radioGroup = findViewById(R.id.radioGroup);
        // Removing all views detaches the reused buttons; adding a view that still has a parent
        // would throw.
        radioGroup.removeAllViews();

        for (int a = 0; a < ordemRespostas.length; a++) {
            int i = Integer.parseInt(ordemRespostas[a]);
            View separatorView = new View(this);
            separatorView.setBackground(ResourcesCompat.getDrawable(getResources(), R.color.dividerColor, null));
            // Button ids equal their screen positions, so findViewById(_id) returns the button at
            // position a, which is then stored under its letter. With order "20413" the top button
            // becomes answerButtons[2] and shows answer C.
            int _id = answerButtonArray[a].getId();

            radioGroup.addView(separatorView, separatorLayoutParams);

            radioGroup.addView(answerButtonArray[a], answerLayoutParams);
            answerButtons[i] = findViewById(_id);
            answerButtons[i].setOnClickListener(onAnswerButtonClickListener());
            // The tag keeps the raw answer text that OnAnswerButtonClickListener compares to find
            // the chosen letter.
            answerButtons[i].setTag(respostas[i]);
            answerButtons[i].setText(Html.fromHtml(respostas[i], answerImageGetter, null));
        }
    }

    private void createAnswerButtonArray() {
        String[] ordemRespostas = historicoItem.getOrdemRespostas()[index.get()].split("(?!^)");
        answerButtonArray = new RadioButton[ordemRespostas.length];

        for (int i = 0; i < ordemRespostas.length; i++) {
            answerButtonArray[i] = new RadioButton(this);
            // Ids 0 to n-1 mirror screen positions, which createAnswerButtons relies on for its
            // lookups.
            answerButtonArray[i].setId(i);
            answerButtonArray[i].setMinHeight(convertDPtoPX(70));
            answerButtonArray[i].setPadding(convertDPtoPX(8), convertDPtoPX(8),
                    convertDPtoPX(8), convertDPtoPX(8));
            answerButtonArray[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            answerButtonArray[i].setTypeface(Typeface.SANS_SERIF);
            answerButtonArray[i].setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple_effect_game, null));
            answerButtonArray[i].setAllCaps(false);
        }
    }

    /**
     * Scales by the display density, e.g. 70dp at density 2.0 gives 140 pixels; the cast drops any
     * fraction.
     */
    private int convertDPtoPX(int dipValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, getResources().getDisplayMetrics());
    }

    /**
     * Looks up a static R.drawable field by name through reflection, so the object passed to
     * getInt is ignored; any failure, such as an unknown name, returns -1.
     */
    private int getResId(String resName) {
        try {
            Field idField = R.drawable.class.getDeclaredField(resName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Compares stored and correct letters ignoring case, and counts a null choice as unanswered
     * rather than wrong. The score is an integer percentage: 21 of 30 gives 70 and status 2, 20
     * gives 66 and status 3, and all correct gives 100 and status 4. The acertos check leaves the
     * score at 0 without dividing, which also covers an empty list.
     */
    protected void corrigir() {
        int a = 0, erros = 0, naoRespondidos = 0, acertos = 0;

        for (Pergunta pergunta : simulado.getSimulado()) {
            String resposta;
            // Positions in the chosen-answer array line up with the question order in simulado.
            if (historicoItem.getRespostasEscolhidas()[a] == null) {
                resposta = "";
            } else {
                resposta = historicoItem.getRespostasEscolhidas()[a].toLowerCase();
            }
            if (pergunta.getResposta().toLowerCase().equals(resposta)) {
                acertos++;
            } else {
                if (resposta.equals("")) {
                    naoRespondidos++;
                } else {
                    erros++;
                }
            }
            a++;
        }
        int aproveitamento = 0;
        if (acertos != 0) {
            aproveitamento = acertos * 100 / a;
        }

        if (aproveitamento >= 70 && aproveitamento < 100) {
            historicoItem.setStatus(2);
        } else if (aproveitamento < 70) {
            historicoItem.setStatus(3);
        } else {
            historicoItem.setStatus(4);
        }
        historicoItem.setAcertos(acertos);
        historicoItem.setErros(erros);
        historicoItem.setNaoRespondidos(naoRespondidos);
        historicoItem.setTempo(tempoMax);
        historicoItem.setIndex(index.get());
    }

    /**
     * Loops over every slot of answerButtons, so createAnswerButtons must have run first.
     */
    protected void setEnabledAllAnswerButtons(boolean isEnabled) {
        for (RadioButton answerButton : answerButtons) {
            answerButton.setEnabled(isEnabled);
        }
    }

    /**
     * Turns an img source path into a drawable name by dropping the directory and extension,
     * replacing hyphens with underscores and lowercasing, e.g. "imgs/placa-a1.png" becomes
     * "placa_a1"; the image is drawn at its intrinsic size. An unknown name gives id -1, which
     * makes getDrawable throw NotFoundException, and a source with no dot after the last slash
     * makes substring throw; both return null.
     */
    private class QuestionImageGetter implements Html.ImageGetter {

        @Override
        public Drawable getDrawable(String source) {
            int id;
            String drawablePath;
            try {
                drawablePath = source.substring(source.lastIndexOf("/") + 1, source.lastIndexOf("."));
                drawablePath = drawablePath.replace("-", "_").toLowerCase();

                id = getResId(drawablePath);
                Drawable d = ResourcesCompat.getDrawable(getResources(), id, null);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                return d;
            } catch (Resources.NotFoundException | StringIndexOutOfBoundsException e) {
                return null;
            }
        }
    }

    /**
     * Builds the drawable name the same way as QuestionImageGetter but always bounds it to a fixed
     * 70dp square, so answer images share one size whatever their source size.
     */
    private class AnswerImageGetter implements Html.ImageGetter {
        @Override
        public Drawable getDrawable(String source) {
            int id;
            String drawablePath;
            try {
                drawablePath = source.substring(source.lastIndexOf("/") + 1, source.lastIndexOf("."));
                drawablePath = drawablePath.replace("-", "_").toLowerCase();

                id = getResId(drawablePath);
                Drawable d = ResourcesCompat.getDrawable(getResources(), id, null);
                d.setBounds(0, 0, convertDPtoPX(70), convertDPtoPX(70));
                return d;
            } catch (Resources.NotFoundException | StringIndexOutOfBoundsException e) {
                return null;
            }
        }
    }
}
