package com.nornerio.android.icnh.simulado;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.nornerio.android.icnh.simulado.model.Placa;
import com.nornerio.android.icnh.simulado.model.Placas;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

/**
 * A fragment representing a list of Placas. This fragment
 * has different presentations for handset and larger screen devices. On
 * handsets, the fragment presents a list of items, which when touched,
 * lead to a {@link PlacaDetailActivity} representing
 * item details. On larger screen devices, the fragment instead
 * presents both the list of items and item details side-by-side using two
 * vertical panes.
 */
public class PlacaListFragment extends Fragment {

    /**
     * Whether or not the activity is in two-pane mode, i.e. running on a tablet
     * device.
     */
    private boolean mTwoPane;
    /**
     * After onCreate this holds only the placas of the chosen group, not the whole file.
     */
    public Placas placas;

    /**
     * A ViewPager page selected listener to select the placa parameter detail fragment
     */
    private final ViewPager.SimpleOnPageChangeListener simpleOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);

            String idPlaca;
            // Tab positions 0 to 2 each map to a fixed code. Any other position gives an empty
            // code and leaves the detail pane unchanged.
            switch(position){
                case 0:
                    idPlaca = "r_01";
                    break;
                case 1:
                    idPlaca = "a_01a";
                    break;
                case 2:
                    idPlaca = "sau_01";
                    break;
                default:
                    idPlaca = "";
                    break;
            }

            // Only in two-pane mode is there a detail container to replace.
            if(mTwoPane && !idPlaca.equals("")) {
                Bundle arguments = new Bundle();
                arguments.putString(PlacaDetailFragment.ARG_ITEM_ID, idPlaca);
                PlacaDetailFragment fragment = new PlacaDetailFragment();
                fragment.setArguments(arguments);
                // The fragment manager is null while detached, and then no transaction is made.
                if(getFragmentManager() != null)
                    getFragmentManager().beginTransaction()
                            .replace(R.id.placa_detail_container, fragment)
                            .commit();
            }
        }
    };

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public PlacaListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Group 1 is used when there are no arguments or no "ARG_GRUPO" key.
        int codigoGrupo = 1;
        Bundle args = getArguments();
        if (args != null) {
            codigoGrupo = args.getInt("ARG_GRUPO", 1);
        }

        //Prepara a Lista de Placas Filtradas, por grupo
        PrepareData(getContext(), codigoGrupo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.placa_list, container, false);

        RecyclerView recyclerView = rootView.findViewById(R.id.placa_list);
        // Item changes never resize the RecyclerView itself, so a full relayout can be skipped.
        recyclerView.setHasFixedSize(true);
        // Keeps up to 40 off-screen item views bound, so scrolling back does not rebind them or
        // reload their images.
        recyclerView.setItemViewCacheSize(40);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        setupRecyclerView(recyclerView);

        //se é tablet, a view deve ter o detalhe, para o item selecionado
        if (rootView.findViewById(R.id.placa_detail_container) != null) {
            // The detail container view will be present only in the
            // large-screen layouts.
            // If this view is present, then the
            // activity should be in two-pane mode.
            mTwoPane = true;

            //ajusta a ViewPager e define o 1o. item do detalhe
            ViewPager viewPager = null;
            // With no activity the pager is not found, so its width and listener are left alone.
            if (getActivity() != null) {
                viewPager = getActivity().findViewById(R.id.viewpager);
            }
            // Narrows the pager to item_width at full height. ScrollingViewBehavior places it
            // below the AppBarLayout inside the CoordinatorLayout.
            CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.item_width),
                    CoordinatorLayout.LayoutParams.MATCH_PARENT);
            lp.setBehavior(new AppBarLayout.ScrollingViewBehavior());
            if (viewPager != null) {
                viewPager.setLayoutParams(lp);
                // A recreated view must not add this fragment's listener a second time.
                viewPager.removeOnPageChangeListener(simpleOnPageChangeListener);
                viewPager.addOnPageChangeListener(simpleOnPageChangeListener);
            }

            Bundle arguments = new Bundle();
            // The same code the page listener uses for position 0, so the first detail shown
            // agrees with the first tab.
            arguments.putString(PlacaDetailFragment.ARG_ITEM_ID, "r_01");
            PlacaDetailFragment fragment = new PlacaDetailFragment();
            fragment.setArguments(arguments);
            if(getFragmentManager() != null)
                getFragmentManager().beginTransaction()
                    .replace(R.id.placa_detail_container, fragment)
                    .commit();
        }

        return rootView;
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        SimpleItemRecyclerViewAdapter adapter = new SimpleItemRecyclerViewAdapter(placas);
        recyclerView.setAdapter(adapter);
    }

    public class SimpleItemRecyclerViewAdapter extends RecyclerView.Adapter<SimpleItemRecyclerViewAdapter.ViewHolder> {
        private final Placas mValues;

        SimpleItemRecyclerViewAdapter(Placas items) {
            mValues = items;
        }

        @Override
        public SimpleItemRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.placa_list_content, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final SimpleItemRecyclerViewAdapter.ViewHolder holder, int position) {
            // Kept on the holder so the click handler reads the item bound at click time, not a
            // captured position.
            holder.mItem = mValues.getPlacas().get(position);
            holder.mContentView.setText(mValues.getPlacas().get(position).getDescricao());
            holder.mImageView.setImageResource(getResId(mValues.getPlacas().get(position).getCodigo().toLowerCase(),R.drawable.class));

            holder.mView.setOnClickListener(view -> {
                // Two-pane swaps the detail pane in place. Otherwise PlacaDetailActivity opens
                // with the code and looks it up in the full, unfiltered list.
                if (mTwoPane) {
                    Bundle arguments = new Bundle();
                    arguments.putString(PlacaDetailFragment.ARG_ITEM_ID, holder.mItem.getCodigo());
                    PlacaDetailFragment fragment = new PlacaDetailFragment();
                    fragment.setArguments(arguments);
                    if(getFragmentManager() != null)
                        getFragmentManager().beginTransaction()
                            .replace(R.id.placa_detail_container, fragment)
                            .commit();
                }
                else {
                    Context context = view.getContext();
                    Intent intent = new Intent(context, PlacaDetailActivity.class);
                    intent.putExtra(PlacaDetailFragment.ARG_ITEM_ID, holder.mItem.getCodigo());
                    context.startActivity(intent);
                }
            });
        }

        /**
         * Reflection lookup of a drawable field by name, -1 on any failure.
         */
        private int getResId(String resourceName, Class<?> c) {
            try {
                Field idField = c.getDeclaredField(resourceName);
                return idField.getInt(idField);
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }

        @Override
        public int getItemCount() {
            return mValues.getPlacas().size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private final View mView;
            private final ImageView mImageView;
            private final TextView mContentView;
            private Placa mItem;

            private ViewHolder(View view) {
                super(view);
                mView = view;
                mImageView = view.findViewById(R.id.imgPlaca);
                mContentView = view.findViewById(R.id.txtDescricao);
            }

            @Override
            public String toString() {
                return super.toString() + " '" + mContentView.getText() + "'";
            }
        }
    }

    /**
     * Loads the full asset, then keeps only the placas whose grupo equals codigoGrupo as text. For
     * example, group 2 keeps "2" but not "02".
     */
    private void PrepareData(Context context, int codigoGrupo) {
        Gson gson = new Gson();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(context.getAssets().open("database_placas.json")));

            // converte o JSON para a classe
            placas  = gson.fromJson(reader, Placas.class);

            //filtra a lista de placas para o grupo passado
            Placas placasTemp = new Placas();
            // Gson returns null for an empty asset, and in that case placas ends up as an empty
            // Placas.
            if(placas != null){
                placasTemp.getPlacas().clear();

                //filtra a lista pelo grupo informado
                for (Placa placa:placas.getPlacas()) {
                    if(placa.getGrupo().equalsIgnoreCase(String.valueOf(codigoGrupo))){
                        placasTemp.getPlacas().add(placa);
                    }
                }
            }
            // If an exception is thrown before this line, placas keeps whatever it held at that
            // moment: null or the previous value when parsing fails, or the unfiltered list when
            // the loop fails.
            placas = placasTemp;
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
