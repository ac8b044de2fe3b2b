/*
 * Shows one Placa per page in a swipeable pager, opened at the entry whose code arrives in the
 * intent, with a banner ad area below. onCreate first parses the bundled JSON asset into the
 * static mPlacas. The pager adapter and each page fragment then read that list by position, so the
 * load must happen before the adapter is built. The action bar title follows the current page
 * through its group name, and the ad container is shown on resume and hidden on pause.
 */
package com.nornerio.android.icnh.simulado;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.nornerio.android.icnh.simulado.model.Grupos;
import com.nornerio.android.icnh.simulado.model.Placa;
import com.nornerio.android.icnh.simulado.model.Placas;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

public class PlacaDetailActivity extends AppCompatActivity {

    /**
     * Whole parsed list in asset order; static so the nested static adapter and page fragments can
     * reach it, and reassigned by PrepareData on each onCreate when parsing succeeds.
     */
    public static Placas mPlacas;
    private App app;
    private boolean mIsAdsOn;
    private LinearLayout banner, adContainerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_placa_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        adContainerView = findViewById(R.id.banner);

        // prepara os dados para exibição
        PrepareData(getBaseContext());

        // define o item, em junção com o item selecionado na activity anterior
        int itemPosition = getItemPosition(getIntent().getStringExtra(PlacaDetailFragment.ARG_ITEM_ID));

        // Adapter
        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Set here because the page listener is only added after setCurrentItem, so it never
            // reports the starting page.
            actionBar.setTitle(mSectionsPagerAdapter.getPageTitle(itemPosition));
        }

        ViewPager mViewPager = findViewById(R.id.viewpager);
        // Keeps one page on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.setCurrentItem(itemPosition);
        mViewPager.addOnPageChangeListener(onPageChangeListener(mSectionsPagerAdapter, actionBar));

        // Private preferences; the ad flag defaults to true when it was never stored.
        SharedPreferences prefs = getSharedPreferences("MySimuladoPrefs", Context.MODE_PRIVATE);
        mIsAdsOn = prefs.getBoolean("IsAdsOn", true);

        app = (App) this.getApplication();

        // anúncio
        adContainerView.getViewTreeObserver().addOnGlobalLayoutListener(
                () -> {
                    // Check to avoid load multiple ads.
                    if (!app.initialLayoutComplete.getAndSet(true)) {
                        // The check-and-set flag lives on the App object, so only the first layout
                        // pass that finds it false loads and shows the banner, and later passes
                        // skip this branch while it stays set.
                        app.loadBanner();
                        app.showAdIfAvailable(adContainerView);
                    }
                });
    }

    @Override
    protected void onResume() {
        // The container was set to GONE in onPause, so it is made visible again before the ad is
        // shown in it.
        if(adContainerView != null) adContainerView.setVisibility(View.VISIBLE);
        app.showAdIfAvailable(adContainerView);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Pauses the shared banner view before its container is hidden.
        if(app.adView != null) app.adView.pause();
        if(adContainerView != null) adContainerView.setVisibility(View.GONE);
        super.onPause();
    }

    private ViewPager.OnPageChangeListener onPageChangeListener(final SectionsPagerAdapter mSectionsPagerAdapter, final ActionBar actionBar){
        return new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                if(actionBar != null) actionBar.setTitle(mSectionsPagerAdapter.getPageTitle(position));
            }

            public void onPageScrollStateChanged(int state) {
            }
        };
    }

    /**
     * Linear scan for the first entry whose code matches exactly, case-sensitively. For example,
     * codes [a, b, c] and "c" give 2, and an unknown code opens the first page.
     */
    private int getItemPosition(String codigo){
        int position = 0;
        for(Placa item : mPlacas.getPlacas()){
            if(item.getCodigo().contentEquals(codigo)) return position;
            else position++;
        }
        return 0;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow simply finishes this activity, returning to whatever screen started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * FragmentStatePagerAdapter destroys off-screen pages and saves only their state, so each page
     * is rebuilt from its position alone.
     */
    public static class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return PlaceholderFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return mPlacas.getPlacas().size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The group is stored as text and must parse as a decimal int. For example, grupo "2"
            // looks up Grupos.getGrupo(2), and a null result yields an empty title.
            Grupos grupo = Grupos.getGrupo(Integer.parseInt(mPlacas.getPlacas().get(position).getGrupo()));
            return grupo!=null ? grupo.toString() : "";
        }
    }

    /**
     * One page, which reads its Placa from mPlacas by the position in its arguments, so the
     * activity must have loaded the list first.
     */
    public static class PlaceholderFragment extends Fragment {
        private static final String ARG_PLACA_POSITION = "";

        public static PlaceholderFragment newInstance(int position) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_PLACA_POSITION, position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.placa_detail, container, false);

            TextView codigoTextView = rootView.findViewById(R.id.txtCodigo);
            TextView descricaoTextView = rootView.findViewById(R.id.txtDescricao);
            TextView significadoTextView = rootView.findViewById(R.id.txtSignificado);
            ImageView imgPlaca = rootView.findViewById(R.id.imgPlacaDetalhe);

            Placa item = mPlacas.getPlacas().get(getArguments().getInt(ARG_PLACA_POSITION));
            // Underscores are shown as dashes, so r_01 displays as r-01.
            codigoTextView.setText(item.getCodigo().replace("_", "-"));
            descricaoTextView.setText(item.getDescricao());
            significadoTextView.setText(item.getSignificado());

            // The image is found by using the lowercased code as a field name in R.drawable, so
            // each code must match a drawable resource name.
            imgPlaca.setImageResource(getResId(item.getCodigo().toLowerCase(),R.drawable.class));
            return rootView;
        }

        /**
         * Reflects on the generated resource class: a field such as r_01 yields its int id, while
         * a missing name or an access failure prints the trace and yields -1.
         */
        public int getResId(String resourceName, Class<?> c) {
            try {
                Field idField = c.getDeclaredField(resourceName);
                return idField.getInt(idField);
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
    }

    /**
     * Parses the asset with Gson into mPlacas. On failure the trace is printed and mPlacas keeps
     * its previous value, and the reader is closed whenever it was opened.
     */
    private void PrepareData(Context context) {
        Gson gson = new Gson();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(context.getAssets().open("database_placas.json")));

            // converte o JSON para a classe
            mPlacas  = gson.fromJson(reader, Placas.class);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if(reader != null) reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
