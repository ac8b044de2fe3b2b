/*
 * Covers the study modes outside full simulados: practice by subject, redoing wrong answers, the
 * overall progress tab, and how the app fits the stored by-subject history to the question bank at
 * start. Its take helper finishes a simulado with the first questions right and the rest blank,
 * then returns a fresh main screen, so tests can chain finished simulados before opening the
 * screen under test. State is read back through App.historicoPorAssunto and App.historico.
 */
package com.nornerio.android.icnh.simulado;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;

import com.nornerio.android.icnh.simulado.model.HistoricoItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class StudyTest extends AppTestBase {

    private TelaPreSimuladoPorAssuntoActivity openStudy(MainActivity main) {
        selectMenu(main, R.id.menuPorAssunto);
        return follow(main);
    }

    private String rowText(RecyclerView rows, int position, int id) {
        return ((TextView) row(rows, position).findViewById(id)).getText().toString();
    }

    /** Touches the row for millis, sliding dx to the side before lifting. */
    private void press(RecyclerView rows, int position, long millis, float dx) {
        View row = row(rows, position);
        // Event times come from SystemClock, which idleFor advances, so the wait between down and
        // move is seen by the gesture handling; 1000 ms reads as a long press, 50 ms as a tap.
        long down = SystemClock.uptimeMillis();
        // The touch lands at x 100, halfway down the row.
        float y = row.getTop() + row.getHeight() / 2f;
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, y, 0));
        idleFor(millis);
        // The move by dx comes before the lift, so a non-zero dx makes the tap slide.
        rows.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 100 + dx, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100 + dx, y, 0));
        idle();
    }

    @Test
    public void studyBySubjectListsTheExamTypesSubjectsAndResetsTheSelectedOnes() {
        MainActivity main = openMain();
        TelaPreSimuladoPorAssuntoActivity study = openStudy(main);
        AppCompatSpinner tipo = study.findViewById(R.id.cboTipoProva);
        assertEquals(2, tipo.getAdapter().getCount());
        // Of the two exam types, item 1 is the renovacao string.
        assertEquals(study.getString(R.string.renovacao), tipo.getAdapter().getItem(1));
        RecyclerView rows = study.findViewById(R.id.recyclerAssuntos);
        assertEquals(6, rows.getAdapter().getItemCount());

        tipo.setSelection(1);
        idle();
        // Choosing it narrows the six subjects to two.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals(study.getString(R.string.direcao_defensiva), rowText(rows, 0, R.id.txtAssuntoDescricao));
        assertEquals(study.getString(R.string.primeiros_socorros), rowText(rows, 1, R.id.txtAssuntoDescricao));

        // Practise subject 4: the first answer is corrected at once and the row shows it on return.
        clickRow(rows, 0);
        SimuladoPorAssuntoActivity practice = follow(study);
        // The first row under this type is subject 4, with nine questions.
        assertEquals("4", practice.codigoSimulado);
        assertEquals(9, practice.simulado.getSimulado().size());
        assertEquals(practice.getString(R.string.direcao_defensiva_acidentes),
                ((TextView) practice.findViewById(R.id.txtAssunto)).getText().toString());
        answer(practice, current(practice).getResposta());
        // upTo finishes the practice and opens a fresh parent, which still shows type 1, while the
        // row reflects the one right answer as 001 and 100%.
        study = upTo(practice, TelaPreSimuladoPorAssuntoActivity.class);
        rows = study.findViewById(R.id.recyclerAssuntos);
        assertEquals(1, ((AppCompatSpinner) study.findViewById(R.id.cboTipoProva)).getSelectedItemPosition());
        assertEquals("001", rowText(rows, 0, R.id.txtAssuntoAcertos));
        assertEquals("100%", rowText(rows, 0, R.id.txtPorcentagem));

        // Selection mode from a long press; delete resets only the selected subject.
        press(rows, 0, 1000, 0);
        androidx.appcompat.widget.ActionBarContextView bar = study.findViewById(androidx.appcompat.R.id.action_context_bar);
        // The action mode title counts the selected rows.
        assertEquals("1", bar.getTitle().toString());
        // In selection mode a row opens nothing, even on a tap that slid a little.
        press(rows, 1, 50, 60);
        // The slid tap queued no intent.
        assertNull(shadowOf(study).getNextStartedActivity());
        study.findViewById(R.id.action_delete).performClick();
        idle();
        assertEquals("000", rowText(rows, 0, R.id.txtAssuntoAcertos));
        // The reset reaches the stored history, not only the row.
        assertEquals(0, App.historicoPorAssunto.getHistoricoItem("4").getAcertos());

        selectMenu(study, R.id.btnRestart);
        bar = study.findViewById(androidx.appcompat.R.id.action_context_bar);
        // After btnRestart the action mode title goes back to the prompt to select subjects.
        assertEquals(study.getString(R.string.selecionar_assuntos), bar.getTitle().toString());
    }

    /** Takes the simulado of the row: the first corretas questions right, the rest left blank. */
    private MainActivity take(MainActivity main, int row, int corretas) {
        setAdsOn(false);
        clickRow(main.findViewById(R.id.historical_list), row);
        TelaPreSimuladoActivity pre = follow(main);
        idle();
        pre.findViewById(R.id.btPrincipal).performClick();
        SimuladoActivity screen = follow(pre);
        // Only the first corretas questions are answered; the rest stay blank, unlike the take of
        // SimuladoTest.
        for (int q = 0; q < corretas; q++) {
            answer(screen, current(screen).getResposta());
            ((com.google.android.material.bottomnavigation.BottomNavigationView) screen.findViewById(R.id.navigation))
                    .setSelectedItemId(R.id.nav_proximo);
        }
        // Finishing is called directly rather than through the grid, and its confirmation is then
        // accepted.
        screen.onDialogFinalizarClick(null);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The result is followed and left up to a new MainActivity, which the caller carries on
        // with.
        return upTo(follow(screen), MainActivity.class);
    }

    @Test
    public void redoWrongAnswersGathersThemFromFinishedSimuladosKeepsAnswersAndRestarts() {
        MainActivity main = openMain();
        selectMenu(main, R.id.menuErradas);
        // With no simulado finished the menu item opens nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Simulado 1 with 8 right leaves its last two questions blank; simulado 3 with 9 right
        // leaves its tenth.
        main = take(take(main, 0, 8), 2, 9);
        selectMenu(main, R.id.menuErradas);
        SimuladoPorErradasActivity redo = follow(main);
        // Later simulados first: question 310 of simulado 3, then 109 and 110 of simulado 1.
        assertArrayEquals(new String[]{"310", "109", "110"}, redo.historicoItem.getCodigoQuestoes());
        // Question 109 was index 8 in simulado 1 and is index 1 here, and its option order is
        // carried over.
        assertEquals(App.historico.getHistoricoItem("1").getOrdemRespostas()[8], redo.historicoItem.getOrdemRespostas()[1]);

        answer(redo, current(redo).getResposta());
        redo = upTo(redo, SimuladoPorErradasActivity.class);
        // Reopening through upTo keeps the answer given before.
        assertEquals(current(redo).getResposta(), redo.historicoItem.getRespostasEscolhidas()[0]);

        selectMenu(redo, R.id.menuItemReiniciar);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        redo = upTo(redo, SimuladoPorErradasActivity.class);
        // After the restart is confirmed the reopened screen holds no answer for the first
        // question.
        assertNull(redo.historicoItem.getRespostasEscolhidas()[0]);
    }

    @Test
    public void overallProgressTabSumsFinishedSimuladosAndOpensASubjectsAnswerKey() {
        // Ten right in simulado 1 and five in simulado 2 give 15 right and 5 wrong of 20, shown as
        // 75%; the blanks count as wrong here.
        MainActivity main = take(take(openMain(), 0, 10), 1, 5);
        assertEquals(main.getString(R.string.progresso_simulados_finalizados, 2, 3),
                ((TextView) main.findViewById(R.id.txtAssuntoDescricao)).getText().toString());
        assertEquals("75%", ((TextView) main.findViewById(R.id.txtNotaMedia)).getText().toString());
        assertEquals("015", ((TextView) main.findViewById(R.id.txtAssuntoAcertos)).getText().toString());
        assertEquals("005", ((TextView) main.findViewById(R.id.txtAssuntoErros)).getText().toString());
        // Legislation: 3 of 3 right in simulado 1, 3 of 3 in simulado 2.
        assertEquals("100%", ((TextView) main.findViewById(R.id.txtLegTraPer)).getText().toString());
        assertEquals("50%", ((TextView) main.findViewById(R.id.txtPriSocPer)).getText().toString());

        main.findViewById(R.id.btnLegTra).performClick();
        GabaritoActivity key = follow(main);
        // The legislation button opens its answer key with the six questions of the two finished
        // simulados.
        assertEquals(6, key.simulado.getSimulado().size());
    }

    @Test
    public void appFitsTheBySubjectHistoryToTheSubjectsQuestionCountOnStart() {
        HistoricoItem legislacao = App.historicoPorAssunto.getHistoricoItem("3");
        // Subject 3 holds nine questions, from 101 to 303.
        assertEquals(9, legislacao.getCodigoQuestoes().length);
        assertEquals("101", legislacao.getCodigoQuestoes()[0]);
        assertEquals("303", legislacao.getCodigoQuestoes()[8]);

        // An older database had fewer questions in subject 3, and one was answered.
        legislacao.getRespostasEscolhidas()[1] = "B";
        legislacao.ResizeArrays(5, 4);
        HistoricoItem socorros = App.historicoPorAssunto.getHistoricoItem("1");
        socorros.ResizeArrays(12, 4);
        // Saving now stores arrays that disagree with the question bank: 5 for subject 3 and 12
        // for subject 1.
        App.historicoPorAssunto.Save(context);

        ((App) context).onCreate();
        legislacao = App.historicoPorAssunto.getHistoricoItem("3");
        assertEquals(9, legislacao.getCodigoQuestoes().length);
        assertEquals(9, legislacao.getOrdemRespostas().length);
        assertEquals("B", legislacao.getRespostasEscolhidas()[1]);
        assertEquals("303", legislacao.getCodigoQuestoes()[8]);
        assertEquals(3, App.historicoPorAssunto.getHistoricoItem("1").getRespostasEscolhidas().length);
    }
}
