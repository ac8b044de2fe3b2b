/*
 * Tests the history model: a HistoricoItem keeps a shuffled answer order for each question, and
 * that order survives saving, reloading and resizing. Historico.Save replaces an item by its code,
 * and the change is still there when App.onCreate runs again. An item's date reads as the "today"
 * or "yesterday" word passed in, or else as a formatted date. All tests use the context inherited
 * from AppTestBase, and the second one relies on App.historico already holding three items, with
 * code "2" second.
 */
package com.nornerio.android.icnh.simulado.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.nornerio.android.icnh.simulado.App;
import com.nornerio.android.icnh.simulado.AppTestBase;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class HistoricoTest extends AppTestBase {

    @Test
    public void answerOrderIsAShuffledPermutationPerQuestionKeptThroughSaveAndReload() {
        // The item has 40 questions of 5 answers each, so every order string must hold the digits
        // 0 to 4 once each; sorting its characters and comparing with "01234" checks this without
        // fixing the order.
        HistoricoItem item = new HistoricoItem(40, 5);
        Set<String> orders = new HashSet<>();
        for (String ordem : item.getOrdemRespostas()) {
            char[] digits = ordem.toCharArray();
            Arrays.sort(digits);
            assertEquals("01234", new String(digits));
            orders.add(ordem);
        }
        // Getting more than one distinct string over 40 questions shows that each question is
        // shuffled on its own rather than sharing one order.
        assertEquals(true, orders.size() > 1);

        // Save and getHistoricoItem find items by code, so the item needs one before it is saved.
        item.setCodigo("X");
        Historico historico = new Historico(context, "testeSave");
        historico.Save(context, item);
        // A second Historico under the same name reads what Save wrote, so equal arrays show the
        // orders are stored, not drawn again on load.
        assertArrayEquals(item.getOrdemRespostas(), new Historico(context, "testeSave").getHistoricoItem("X").getOrdemRespostas());

        // Growing keeps the orders there are and gives the new questions their own.
        item.ResizeArrays(42, 5);
        assertEquals(42, item.getOrdemRespostas().length);
        // Index 39 is the last of the original 40 questions and must still match the saved copy.
        assertEquals(historico.getHistoricoItem("X").getOrdemRespostas()[39], item.getOrdemRespostas()[39]);
        // Index 41 is new and gets a full order of 5 digits.
        assertEquals(5, item.getOrdemRespostas()[41].length());
        // Shrinking to 3 cuts the chosen-answers array as well, not only the orders.
        item.ResizeArrays(3, 5);
        assertEquals(3, item.getRespostasEscolhidas().length);
    }

    @Test
    public void saveReplacesTheItemByCodeAndANewAppStartReadsIt() {
        // The clone lets the answer change without touching the stored item; the next line checks
        // that the stored answer is still unset.
        HistoricoItem segundo = App.historico.getHistoricoItem("2").getClone();
        segundo.getRespostasEscolhidas()[0] = "C";
        segundo.setStatus(1);
        assertNull(App.historico.getHistoricoItem("2").getRespostasEscolhidas()[0]);

        App.historico.Save(context, segundo);
        ((App) context).onCreate();
        // After the reload there are still 3 items and code "2" is still at index 1, which shows
        // Save replaced the item in place instead of appending it.
        assertEquals(3, App.historico.getHistorico().size());
        assertEquals("2", App.historico.getHistorico().get(1).getCodigo());
        assertEquals("C", App.historico.getHistoricoItem("2").getRespostasEscolhidas()[0]);
        assertEquals(1, App.historico.getHistoricoItem("2").getStatus());
    }

    @Test
    public void dateTextIsTodayYesterdayOrTheDate() {
        // A new item is dated now, so it reads as the first word passed in.
        HistoricoItem item = new HistoricoItem(1, 4);
        assertEquals("Hoje", item.getData("Hoje", "Ontem"));
        Calendar dia = Calendar.getInstance();
        dia.add(Calendar.DAY_OF_YEAR, -1);
        item.setData(dia.getTimeInMillis());
        assertEquals("Ontem", item.getData("Hoje", "Ontem"));
        // A date that is neither today nor yesterday falls back to zero-padded day/month/year, and
        // getHora gives zero-padded 24-hour hours and minutes.
        dia.set(2024, Calendar.MARCH, 5, 14, 7);
        item.setData(dia.getTimeInMillis());
        assertEquals("05/03/2024", item.getData("Hoje", "Ontem"));
        assertEquals("14:07", item.getHora());
    }
}
