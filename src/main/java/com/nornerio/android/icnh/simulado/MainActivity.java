/*
 * Builds the home screen: a ViewPager with two pages, the history list and the progress by
 * subject, tied to a TabLayout, plus an options menu. Each menu item either starts another
 * activity or shows a dialog fragment. The wrong-answers entry first scans the saved history and
 * shows a toast when nothing qualifies. onFragmentInteraction only satisfies the progress
 * fragment's listener interface and does nothing.
 */
package com.nornerio.android.icnh.simulado;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.nornerio.android.icnh.simulado.model.HistoricoItem;

/**
 * Main screen: a tab with the simulados and one with the progress over all of them, and a menu
 * that opens the other screens and dialogs.
 */
public class MainActivity extends AppCompatActivity implements ProgressoAssuntoFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));

        // Reuses the pager adapter nested in TelaPosSimuladoActivity, giving each fragment its tab
        // title.
        TelaPosSimuladoActivity.ViewPagerAdapter adapter = new TelaPosSimuladoActivity.ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new HistoricalFragment(), getString(R.string.simulados));
        adapter.addFragment(ProgressoAssuntoFragment.newInstance(null), getString(R.string.progresso));
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menuPorAssunto) {
            startActivity(new Intent(this, TelaPreSimuladoPorAssuntoActivity.class));
        } else if (id == R.id.menuErradas) {
            // The redo screen needs at least one wrong or blank answer in a finished simulado.
            for (HistoricoItem historicoItem : App.historico.getHistorico()) {
                // Only status 2 or 3 (approved or failed) counts. A history whose finished items
                // are all status 4, perfect, or whose items are all unstarted or started, falls
                // through to the toast.
                if (historicoItem.getStatus() == 2 || historicoItem.getStatus() == 3) {
                    startActivity(new Intent(this, SimuladoPorErradasActivity.class));
                    // Returns at the first qualifying item, so the screen starts once and the
                    // toast is skipped.
                    return true;
                }
            }
            Toast.makeText(this, R.string.sem_questoes_erradas, Toast.LENGTH_LONG).show();
        } else if (id == R.id.menuPlacas) {
            startActivity(new Intent(this, PlacaListActivity.class));
        } else if (id == R.id.menuRemoverAds) {
            startActivity(new Intent(this, RemoverAdsActivity.class));
        } else if (id == R.id.menuInstrucoes) {
            // Shown on the framework fragment manager under a fixed tag, which is the tag AdsTest
            // looks up with findFragmentByTag.
            InstrucoesDialogFragment.newInstance(null).show(getFragmentManager(), "InstrucoesDialogFragment");
        } else if (id == R.id.menuPrivacidade) {
            PrivacyFragment.newInstance(null).show(getFragmentManager(), "PrivacyFragment");
        } else {
            // Items not handled here go to the superclass, which then decides the return value.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Required by ProgressoAssuntoFragment.OnFragmentInteractionListener; the Uri is ignored.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
