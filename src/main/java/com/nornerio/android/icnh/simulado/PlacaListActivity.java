/*
 * Opens a screen of traffic-sign lists with one tab per sign group. It builds a PlacaListFragment
 * for each group number and ties the pages to a TabLayout. The Up arrow is enabled only when the
 * toolbar became the action bar.
 */
package com.nornerio.android.icnh.simulado;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.nornerio.android.icnh.simulado.model.Grupos;

/**
 * Traffic signs: one tab per group, each a PlacaListFragment.
 */
public class PlacaListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_placa_list);
        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TelaPosSimuladoActivity.ViewPagerAdapter adapter = new TelaPosSimuladoActivity.ViewPagerAdapter(getSupportFragmentManager());
        // Counts group numbers up from 1 and stops at the first number with no group. With codes
        // 1, 2 and 3 it makes three tabs and stops at 4, so a gap in the codes would hide every
        // group after it.
        for (int grupo = 1; Grupos.getGrupo(grupo) != null; grupo++) {
            Bundle arguments = new Bundle();
            // The fragment gets its group number through this argument key.
            arguments.putInt("ARG_GRUPO", grupo);
            PlacaListFragment fragment = new PlacaListFragment();
            fragment.setArguments(arguments);
            adapter.addFragment(fragment, Grupos.getGrupo(grupo).toString());
        }
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }
}
