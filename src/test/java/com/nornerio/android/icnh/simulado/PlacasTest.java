/*
 * Covers the road-sign screens reached from the main menu: the list activity has one tab per sign
 * group, a tapped row opens a detail pager spanning all groups, and on a wide screen the detail
 * shows beside the list instead. The helpers switch tabs and read views of whichever pager page is
 * current.
 */
package com.nornerio.android.icnh.simulado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class PlacasTest extends AppTestBase {

    private PlacaListActivity openSigns() {
        MainActivity main = openMain();
        selectMenu(main, R.id.menuPlacas);
        return follow(main);
    }

    /**
     * Setting the tab and idling lets the pager create that page's fragment, whose view holds the
     * list; the fragment is then fetched from the adapter by the same position.
     */
    private RecyclerView list(PlacaListActivity signs, int tab) {
        ViewPager pager = signs.findViewById(R.id.viewpager);
        pager.setCurrentItem(tab);
        idle();
        PlacaListFragment page = (PlacaListFragment) ((TelaPosSimuladoActivity.ViewPagerAdapter) pager.getAdapter()).getItem(tab);
        return page.getView().findViewById(R.id.placa_list);
    }

    private static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void signsHaveATabPerGroupAndATapOpensTheDetailPager() {
        PlacaListActivity signs = openSigns();
        TabLayout tabs = signs.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Advertência", tabs.getTabAt(1).getText().toString());

        RecyclerView advertencia = list(signs, 1);
        assertEquals(3, advertencia.getAdapter().getItemCount());
        clickRow(advertencia, 0);
        assertEquals("Curva acentuada à esquerda", text(advertencia.getChildAt(0), R.id.txtDescricao));
        assertNotNull(((ImageView) advertencia.getChildAt(0).findViewById(R.id.imgPlaca)).getDrawable());

        PlacaDetailActivity detail = follow(signs);
        assertEquals("Advertência", detail.getSupportActionBar().getTitle().toString());
        ViewPager pages = detail.findViewById(R.id.viewpager);
        // The pager holds all nine signs of the three groups, so the first warning sign, after the
        // three regulation signs, lands on page 3.
        assertEquals(9, pages.getAdapter().getCount());
        assertEquals(3, pages.getCurrentItem());
        assertEquals("a-01a", text(currentPage(detail, pages), R.id.txtCodigo));
        assertEquals("Adverte que há curva acentuada à esquerda.", text(currentPage(detail, pages), R.id.txtSignificado));

        pages.setCurrentItem(6);
        idle();
        // Page 6 is the first sign of the third group, and the action bar title follows the group
        // of the shown page.
        assertEquals("Serviços auxiliares", detail.getSupportActionBar().getTitle().toString());
        assertEquals("sau-01", text(currentPage(detail, pages), R.id.txtCodigo));
        assertNotNull(((ImageView) currentPage(detail, pages).findViewById(R.id.imgPlacaDetalhe)).getDrawable());
    }

    private static android.view.View currentPage(PlacaDetailActivity detail, ViewPager pages) {
        // Several page fragments are alive at once, so the shown one is picked by comparing each
        // fragment's argument with the current item.
        for (androidx.fragment.app.Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("") == pages.getCurrentItem()) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + pages.getCurrentItem());
    }

    @Test
    @Config(qualifiers = "w1000dp-h700dp")
    public void wideScreensShowTheDetailBesideTheList() {
        PlacaListActivity signs = openSigns();
        // With the w1000dp qualifier the two-pane layout is used, and the detail container already
        // shows the first regulation sign before any tap.
        assertEquals("r-01", text(signs.findViewById(R.id.placa_detail_container), R.id.txtCodigo));

        RecyclerView regulamentacao = list(signs, 0);
        clickRow(regulamentacao, 2);
        assertEquals("r-03", text(signs.findViewById(R.id.placa_detail_container), R.id.txtCodigo));

        // Only switching to the third tab changes the detail, to that group's first sign.
        list(signs, 2);
        assertEquals("sau-01", text(signs.findViewById(R.id.placa_detail_container), R.id.txtCodigo));
        assertTrue(signs.getSupportFragmentManager().getFragments().size() > 0);
    }
}
