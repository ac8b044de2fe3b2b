/*
 * Exercises a full simulado from the main list: the pre screen, the question screen with its
 * bottom navigation and finish grid, grading into the shared history, and the result and
 * answer-key screens. The helpers chain: openPre reaches the pre screen from a list row,
 * startFromPre starts the test, answer and nav move through questions, and take answers a whole
 * simulado and follows to its result. Grades are read from App.historico, which the screens
 * update, so status and counts are checked there as well as in views.
 */
package com.nornerio.android.icnh.simulado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.nornerio.android.icnh.simulado.model.HistoricoItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SimuladoTest extends AppTestBase {

    private TelaPreSimuladoActivity openPre(MainActivity main, int row) {
        clickRow(main.findViewById(R.id.historical_list), row);
        TelaPreSimuladoActivity pre = follow(main);
        // Two and a half seconds of the pre screen's posted work run before the test touches it.
        idleFor(2500);
        return pre;
    }

    private String mainButton(TelaPreSimuladoActivity pre) {
        return ((TextView) pre.findViewById(R.id.btPrincipalText)).getText().toString();
    }

    private void nav(SimuladoBase screen, int itemId) {
        ((BottomNavigationView) screen.findViewById(R.id.navigation)).setSelectedItemId(itemId);
        // Selecting the item fires the navigation listener as a tap would; idling runs what it
        // posts.
        idle();
    }

    private FinalizarDialogFragment grid(SimuladoBase screen) {
        nav(screen, R.id.nav_finaliza);
        // The grid is a platform dialog fragment; pending transactions run so the tag lookup finds
        // it right after the selection.
        screen.getFragmentManager().executePendingTransactions();
        return (FinalizarDialogFragment) screen.getFragmentManager().findFragmentByTag("FinalizarDialogFragment");
    }

    @Test
    public void listRowOpensPreScreenAndStartShowsTheInterstitialThenTheTest() {
        MainActivity main = openMain();
        TelaPreSimuladoActivity pre = openPre(main, 0);
        assertEquals(pre.getString(R.string.iniciar_simulado), mainButton(pre));
        assertTrue(((SwitchCompat) pre.findViewById(R.id.switchResultadoFinal)).isEnabled());

        pre.findViewById(R.id.btPrincipal).performClick();
        // Right after the tap, with ads on by default, the button shows the wait text and no
        // activity has started yet.
        assertEquals("Aguarde ...", mainButton(pre));
        idleFor(2500);
        // The question screen starts only after the wait; row 0 is simulado 1.
        SimuladoActivity simulado = follow(pre);
        assertEquals("1", simulado.codigoSimulado);
        // The wait ended with the ad: the screen takes touches again.
        assertEquals(0, pre.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        assertEquals(pre.getString(R.string.iniciar_simulado), mainButton(pre));
    }

    private static int background(android.view.View view) {
        // Only plain colour backgrounds are handled; any other drawable fails the cast.
        return ((android.graphics.drawable.ColorDrawable) view.getBackground()).getColor();
    }

    private android.widget.RadioButton button(SimuladoBase screen, String letter) {
        String text = textOf(current(screen), letter);
        android.widget.RadioGroup group = screen.findViewById(R.id.radioGroup);
        for (int i = 0; i < group.getChildCount(); i++) {
            if (text.equals(group.getChildAt(i).getTag())) {
                return (android.widget.RadioButton) group.getChildAt(i);
            }
        }
        throw new AssertionError(letter);
    }

    /** Finishes through the grid dialog and its confirmation; returns the confirmation's text. */
    private String finish(SimuladoActivity screen) {
        grid(screen).getView().findViewById(R.id.btnFinalizar).performClick();
        idle();
        // The confirmation is the latest AlertDialog shown; its message is read before the
        // positive button dismisses it.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(confirm).getMessage().toString();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return message;
    }

    /** Answers the first corretas questions right and the rest wrong, then finishes. */
    private TelaPosSimuladoActivity take(SimuladoActivity screen, int corretas) {
        // Runs from 0 through capacidade inclusive, answering the shown question and moving on;
        // with corretas 7, questions 0 to 6 get the right letter and the rest a wrong one.
        for (int q = 0; q <= screen.capacidade; q++) {
            answer(screen, q < corretas ? current(screen).getResposta() : wrongLetter(current(screen)));
            nav(screen, R.id.nav_proximo);
        }
        finish(screen);
        return follow(screen);
    }

    private SimuladoActivity startFromPre(TelaPreSimuladoActivity pre) {
        // Every caller turns ads off first, so the start is not held behind the wait of the first
        // test and follow can run at once.
        pre.findViewById(R.id.btPrincipal).performClick();
        return follow(pre);
    }

    @Test
    public void immediateModeColoursAnswersWrapsJumpsFromTheGridAndGrades() {
        setAdsOn(false);
        MainActivity main = openMain();
        SimuladoActivity screen = startFromPre(openPre(main, 0));
        int correct = screen.getResources().getColor(R.color.correctColor);
        int wrong = screen.getResources().getColor(R.color.wrongColor);

        String right = current(screen).getResposta();
        answer(screen, right);
        assertEquals(correct, background(button(screen, right)));
        // In this mode a correct answer locks its button.
        assertFalse(button(screen, right).isEnabled());

        nav(screen, R.id.nav_anterior);
        // Going back from the first question wraps to the last, index 9 of ten.
        assertEquals(9, screen.index.get());
        nav(screen, R.id.nav_proximo);
        nav(screen, R.id.nav_proximo);
        // Two steps forward from 9 go to 0 and then 1.
        assertEquals(1, screen.index.get());
        String bad = wrongLetter(current(screen));
        answer(screen, bad);
        assertEquals(wrong, background(button(screen, bad)));
        // A wrong pick is coloured wrong and the right option is shown in the correct colour.
        assertEquals(correct, background(button(screen, current(screen).getResposta())));

        GridLayout cells = grid(screen).getView().findViewById(R.id.gridLayout);
        // One cell per question; cell 0 keeps the colour of the first, correct answer.
        assertEquals(10, cells.getChildCount());
        assertEquals(correct, background(cells.getChildAt(0)));
        cells.getChildAt(8).performClick();
        idle();
        // Tapping a cell jumps straight to that question.
        assertEquals(8, screen.index.get());
        android.widget.LinearLayout placas = screen.findViewById(R.id.containerPlacas);
        assertEquals("r_01", placas.getChildAt(0).getContentDescription());

        // Two answered out of ten leaves 8 unanswered, the number the confirmation states.
        assertEquals(screen.getString(R.string.simulado_msg_finalizar_simulado_questoes_não_resp, 8), finish(screen));
        TelaPosSimuladoActivity result = follow(screen);
        HistoricoItem item = App.historico.getHistoricoItem("1");
        // One right, one wrong and eight blank grade as status 3.
        assertEquals(3, item.getStatus());
        assertEquals(1, item.getAcertos());
        assertEquals(1, item.getErros());
        assertEquals(8, item.getNaoRespondidos());
        assertEquals("1", result.getIntent().getStringExtra("item_id"));
    }

    @Test
    public void resultAtEndModeOnlyMarksAnswersAndKeepsThemAcrossLeavingAndRotation() throws InterruptedException {
        setAdsOn(false);
        MainActivity main = openMain();
        TelaPreSimuladoActivity pre = openPre(main, 1);
        ((SwitchCompat) pre.findViewById(R.id.switchResultadoFinal)).setChecked(true);
        SimuladoActivity screen = startFromPre(pre);
        // Row 1 is simulado 2, and the switch is stored on its history item once the test starts.
        assertTrue(App.historico.getHistoricoItem("2").IsModoResultadoNoFinal());

        String bad = wrongLetter(current(screen));
        answer(screen, bad);
        // With results at the end the pick is only marked as selected, not graded, and the button
        // stays usable.
        assertEquals(screen.getResources().getColor(R.color.selectedColor), background(button(screen, bad)));
        assertTrue(button(screen, bad).isEnabled());
        nav(screen, R.id.nav_proximo);
        FinalizarDialogFragment dialog = grid(screen);
        GridLayout cells = dialog.getView().findViewById(R.id.gridLayout);
        assertEquals(screen.getResources().getColor(R.color.selectedColor), background(cells.getChildAt(0)));
        dialog.getView().findViewById(R.id.btnVoltar).performClick();
        // Five seconds run on the looper before rotating; the index survives recreate, still 1
        // after the earlier next.
        idleFor(5000);
        screen = recreate(screen);
        assertEquals(1, screen.index.get());
        // Question 209's animation comes through Glide, its sign beside it.
        screen.binding(8);
        assertEquals("r_02", ((android.widget.LinearLayout) screen.findViewById(R.id.containerPlacas)).getChildAt(0).getContentDescription());
        android.widget.ImageView animation = screen.findViewById(R.id.animatedImage);
        // Glide decodes off the main thread, so the loop sleeps in real time between idles, up to
        // 100 times 20 ms, until the image arrives.
        for (int wait = 0; wait < 100 && animation.getDrawable() == null; wait++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(animation.getDrawable() != null);
        screen.binding(1);

        // Continue later, then come back through the list.
        grid(screen).getView().findViewById(R.id.btnContinuar).performClick();
        idle();
        pre = openPre(returnTo(screen, main), 1);
        // A started simulado offers to continue, and its result mode can no longer be changed.
        assertEquals(pre.getString(R.string.continuar_simulado), mainButton(pre));
        assertFalse(pre.findViewById(R.id.switchResultadoFinal).isEnabled());
        screen = startFromPre(pre);
        // The index is reset and the question rebound directly, to see that the first answer was
        // kept across leaving.
        screen.index.set(0);
        screen.binding(0);
        assertTrue(button(screen, bad).isChecked());
        // The stored time is checked against one hour less four seconds, after the five seconds
        // idled above.
        assertTrue(App.historico.getHistoricoItem("2").getTempo() < 3600000 - 4000);
    }

    @Test
    public void gradingThresholdsAndTheLongPressReset() {
        setAdsOn(false);
        MainActivity main = openMain();
        returnTo(take(startFromPre(openPre(main, 0)), 7), main);
        // Seven right out of ten grades as status 2, which the row shows as approved with 70%.
        assertEquals(2, App.historico.getHistoricoItem("1").getStatus());
        RecyclerView list = main.findViewById(R.id.historical_list);
        android.view.View row = row(list, 0);
        assertEquals(main.getString(R.string.aprovado, "1"), ((TextView) row.findViewById(R.id.txtStatus)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.txtStatusDetail)).getText().toString().startsWith("70% de acertos em 00:0"));
        // Correct answers are shown with two digits.
        assertEquals("07", ((TextView) row.findViewById(R.id.txtAcertos)).getText().toString());
        assertEquals(main.getString(R.string.hoje), ((TextView) row.findViewById(R.id.txtData)).getText().toString());
        take(startFromPre(openPre(main, 1)), 10);
        // All ten right grades as status 4.
        assertEquals(4, App.historico.getHistoricoItem("2").getStatus());

        TelaPreSimuladoActivity pre = openPre(main, 0);
        // A finished simulado's main button offers the answer key.
        assertEquals(pre.getString(R.string.gabarito), mainButton(pre));
        // A long press on the secondary button resets the simulado to status 0 and the start
        // label.
        pre.findViewById(R.id.btSecundario).performLongClick();
        assertEquals(pre.getString(R.string.iniciar_simulado), mainButton(pre));
        assertEquals(0, App.historico.getHistoricoItem("1").getStatus());
        take(startFromPre(pre), 6);
        // Six right, one short of the seven that passed above, grades as status 3.
        assertEquals(3, App.historico.getHistoricoItem("1").getStatus());
    }

    @Test
    public void timeOutGradesTheTest() {
        setAdsOn(false);
        MainActivity main = openMain();
        SimuladoActivity screen = startFromPre(openPre(main, 0));
        answer(screen, current(screen).getResposta());

        // Back asks before leaving; the answer is kept for "continue".
        screen.getOnBackPressedDispatcher().onBackPressed();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TelaPreSimuladoActivity pre = openPre(returnTo(screen, main), 0);
        assertEquals(pre.getString(R.string.continuar_simulado), mainButton(pre));
        screen = startFromPre(pre);
        // The first chosen answer is read from the history item of the reopened screen.
        assertEquals(current(screen).getResposta(), screen.historicoItem.getRespostasEscolhidas()[0]);

        // Idling past the hour runs the timer out, which finishes the simulado and opens the
        // result without a tap.
        idleFor(3600000 + 2000);
        TelaPosSimuladoActivity result = follow(screen);
        assertEquals(3, App.historico.getHistoricoItem("1").getStatus());
        // Only the first question was answered, so nine count as unanswered.
        assertEquals(9, App.historico.getHistoricoItem("1").getNaoRespondidos());
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void resultTabsAnswerKeyFiltersReportAndTheRatingPromptAfterThreeApprovals() {
        setAdsOn(false);
        // Providers are started before opening the app, so the screens run with them created as at
        // a device start.
        startProviders();
        MainActivity main = openMain();
        returnTo(take(startFromPre(openPre(main, 0)), 10), main);
        returnTo(take(startFromPre(openPre(main, 1)), 8), main);
        // Ten, eight and seven right make three approved simulados in turn; the third result stays
        // open for checking.
        TelaPosSimuladoActivity result = take(startFromPre(openPre(main, 2)), 7);
        idleFor(3000);

        com.github.lzyzsd.circleprogress.ArcProgress arc = result.findViewById(R.id.arc_progress);
        // Seven of ten fills the arc to 70, and the counts are shown with three digits.
        assertEquals(70, arc.getProgress());
        assertEquals(result.getString(R.string.resultado_aprovado), arc.getBottomText());
        assertEquals("007", text(result, R.id.txtAcertos));
        assertEquals("003", text(result, R.id.txtErros));
        assertEquals("000", text(result, R.id.txtNaoResp));
        // After the third approval the flag for the rating prompt is stored in the app's
        // preferences.
        assertTrue(context.getSharedPreferences("MySimuladoPrefs", 0).getBoolean("isShowDoYouLikeThisAppDialog", false));

        RecyclerView subjects = result.findViewById(R.id.recyclerAssuntos);
        assertEquals(6, subjects.getAdapter().getItemCount());
        clickRow(subjects, 2);
        GabaritoActivity bySubject = follow(result);
        // Row 2 of the subject list opens subject 3.
        assertEquals(3, bySubject.getIntent().getIntExtra("item_assunto", 0));
        // The subject's questions of the finished simulados up to this one: 3 in each.
        assertEquals(9, bySubject.simulado.getSimulado().size());

        result.findViewById(R.id.btnGabarito).performClick();
        GabaritoActivity key = follow(result);
        assertEquals("Questão 01/10 - " + key.getString(R.string.voce_acertou_esta_questao),
                key.getSupportActionBar().getSubtitle().toString());
        // Unticking filter rows 0 and 2 leaves three questions, as many as were answered wrong,
        // and the subtitle moves to a wrong one.
        filter(key, 0, 2);
        assertEquals(3, key.simulado.getSimulado().size());
        assertEquals("Questão 01/03 - " + key.getString(R.string.voce_errou_esta_questao),
                key.getSupportActionBar().getSubtitle().toString());
        filter(key, 1);
        // A second filter call, unticking row 1, brings all ten back.
        assertEquals(10, key.simulado.getSimulado().size());

        key.findViewById(R.id.btnQuestionErrorFound).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The report is an ACTION_SENDTO intent to the contact address, its subject naming
        // question 301.
        Intent email = shadowOf(key).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals(key.getString(R.string.email_contact), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).contains("(Questão: 301)"));
        // With no e-mail app the report does nothing, and the screen stays.
        shadowOf(key.getApplication()).checkActivities(true);
        key.findViewById(R.id.btnQuestionErrorFound).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        key.getOnBackPressedDispatcher().onBackPressed();
        idle();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // Back shows the rating prompt, and the screen does not finish.
        assertEquals(key.getString(R.string.do_you_like_this_app), shadowOf(prompt).getTitle().toString());
        assertFalse(key.isFinishing());
    }

    /** Unticks the filter's rows at the positions and applies it. */
    private void filter(GabaritoActivity key, int... untick) {
        selectMenu(key, R.id.menuItemFiltrar);
        // The filter is an AppCompat dialog, so it is found through ShadowDialog rather than
        // ShadowAlertDialog.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        for (int position : untick) {
            // Each item click toggles that row's tick.
            dialog.getListView().performItemClick(null, position, position);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void aFilteredAnswerKeyKeepsItsFilterOnRotationAndLeavesTheHistoryWhole() {
        setAdsOn(false);
        MainActivity main = openMain();
        TelaPosSimuladoActivity result = take(startFromPre(openPre(main, 0)), 7);
        result.findViewById(R.id.btnGabarito).performClick();
        GabaritoActivity key = follow(result);
        filter(key, 0, 2);
        // The filter survives recreate, while the stored history still holds all ten answers.
        key = recreate(key);
        assertEquals(3, key.simulado.getSimulado().size());
        assertEquals(10, App.historico.getHistoricoItem("1").getRespostasEscolhidas().length);
    }
}
