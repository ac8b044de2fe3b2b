/*
 * Shows the results of one simulado, whose code arrives as the ARG_ITEM_ID intent extra, in two
 * ViewPager tabs: an overall result fragment and a per-subject fragment, both given that code
 * under the "codigo" argument. The toolbar up button and the system back button both navigate up
 * to MainActivity. The banner ad is driven through the shared App instance: it is loaded once
 * after a layout pass, shown again in onResume, and paused and hidden in onPause. The static
 * getSimulateScore turns a stored history entry into a percentage.
 */
package com.nornerio.android.icnh.simulado;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.nornerio.android.icnh.simulado.model.HistoricoItem;

import java.util.ArrayList;
import java.util.List;

public class TelaPosSimuladoActivity extends AppCompatActivity {
    /**
     * Extra key for the simulado code; TelaPreSimuladoActivity declares the same string.
     */
    public static final String ARG_ITEM_ID = "item_id";
    private String codigoSimulado;
    private final String PREFS = "MySimuladoPrefs";
    private boolean mIsAdsOn;
    private LinearLayout adContainerView;

    private App app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_pos_simulado);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Back goes to MainActivity through navigateUpTo, which finishes this screen rather than
        // just popping it.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Intent intent = new Intent(TelaPosSimuladoActivity.this, MainActivity.class);
                navigateUpTo(intent);
            }
        });

        adContainerView = findViewById(R.id.banner);
        // Must be read before setupViewPager, because the fragments' arguments take this value
        // when they are built.
        codigoSimulado = getIntent().getStringExtra(ARG_ITEM_ID);

        ViewPager viewPager = findViewById(R.id.viewpager);

        // Set up the ViewPager with the sections adapter.
        setupViewPager(viewPager);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Resultado");
            actionBar.setSubtitle(String.format(getString(R.string.resultado_do_simulado_nr), codigoSimulado));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        mIsAdsOn = prefs.getBoolean("IsAdsOn", true);

        app = ((App) this.getApplication());

        // The flag lives on App, not on this activity, so once any screen has set it this listener
        // never loads again; the banner then returns only through showAdIfAvailable in onResume.
        adContainerView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // Load the banner once, after the first layout pass
            if (!app.initialLayoutComplete.getAndSet(true)) {
                app.loadBanner();
                app.showAdIfAvailable(adContainerView);
            }
        });
    }

    @Override
    protected void onResume() {
        // Undoes the GONE set in onPause before App attaches the banner again.
        if (adContainerView != null) {
            adContainerView.setVisibility(View.VISIBLE);
        }
        app.showAdIfAvailable(adContainerView);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Pauses the ad view held on App before its container is hidden.
        if (app.adView != null) {
            app.adView.pause();
        }
        if (adContainerView != null) {
            adContainerView.setVisibility(View.GONE);
        }
        super.onPause();
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // One Bundle object is given to both fragments, so both read the same code.
        Bundle arguments = new Bundle();
        arguments.putString("codigo", codigoSimulado);

        ResultadoFragment resultadoFragment = new ResultadoFragment();
        resultadoFragment.setArguments(arguments);
        adapter.addFragment(resultadoFragment, getString(R.string.geral));

        ResultadoPorAssuntoFragment resultadoPorAssuntoFragment = new ResultadoPorAssuntoFragment();
        resultadoPorAssuntoFragment.setArguments(arguments);
        adapter.addFragment(resultadoPorAssuntoFragment, getString(R.string.por_assunto));

        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            voltarTelaPrincipal();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finds the first history entry with this code and returns hits as a whole percentage of hits
     * plus errors plus unanswered. Integer division truncates: 2 hits, 1 error and 0 unanswered
     * give 200 / 3 = 66. Returns 0 when no entry matches. The zero-hits return also keeps the
     * divisor from being zero when all three counts are zero.
     */
    public static int getSimulateScore(String codigo) {
        for (HistoricoItem historicoItem : App.historico.getHistorico()) {
            if (historicoItem.getCodigo().equals(codigo)) {
                int acertos = historicoItem.getAcertos();
                if (acertos == 0) return 0;
                else
                    return (acertos * 100) / (historicoItem.getAcertos() + historicoItem.getErros() + historicoItem.getNaoRespondidos());
            }
        }
        return 0;
    }

    /**
     * Keeps tab fragments and titles in two parallel lists, so index i in each belongs to the same
     * tab; every tab must be added before the adapter is set on the ViewPager.
     */
    static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    private void voltarTelaPrincipal() {
        Intent intent = new Intent(this, MainActivity.class);
        navigateUpTo(intent);
    }

    /**
     * Returning true lets the options menu show, but nothing is inflated into it here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
