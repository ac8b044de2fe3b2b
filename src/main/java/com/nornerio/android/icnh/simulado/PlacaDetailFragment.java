/*
 * Shows the details of one Placa. onCreate parses the bundled JSON asset into this fragment's own
 * list, picks the entry whose code matches the ARG_ITEM_ID argument, and titles the host's toolbar
 * with its description. onCreateView then fills the detail layout from that entry, looking up the
 * image by using the code as a drawable name.
 */
package com.nornerio.android.icnh.simulado;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.nornerio.android.icnh.simulado.model.Placa;
import com.nornerio.android.icnh.simulado.model.Placas;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

/**
 * A fragment representing a single Placa detail screen.
 * It is shown by {@link PlacaListFragment} in two-pane mode.
 */
public class PlacaDetailFragment extends Fragment {
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";

    /**
     * Chosen in onCreate and read in onCreateView, which the fragment lifecycle runs afterwards.
     */
    private Placa mItem;
    private Placas placas;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public PlacaDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // prepara os dados para exibição
        PrepareData(getContext());

        // With no argument, or with a code that getIndex cannot find, the first entry is shown.
        if (getArguments() != null && getArguments().containsKey(ARG_ITEM_ID)) {
            // Load the item specified by the fragment arguments.
            int item = getIndex(getArguments().getString(ARG_ITEM_ID));
            mItem = placas.getPlacas().get(item);
        }
        else {
            mItem = placas.getPlacas().get(0);
        }

        Activity activity = this.getActivity();
        Toolbar toolbar = null;
        if (activity != null) {
            // The toolbar belongs to the host activity; if it is absent, the title is left
            // untouched.
            toolbar = activity.findViewById(R.id.toolbar);
        }
        if (toolbar != null) {
            toolbar.setTitle(mItem != null ? mItem.getDescricao() : "");
        }
    }

    // position of the given code, or 0 when it is not found
    private int getIndex(String placaCode){
        int index = 0;
        for(Placa placa: placas.getPlacas()){
            // Both sides are lowercased, so "R_01" matches "r_01".
            if(placa.getCodigo().toLowerCase().equals(placaCode.toLowerCase())) return index;
            else index++;
        }
        return 0;
    }

    private int getResId(String resourceName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(resourceName);
            // A missing drawable name prints the trace and returns -1.
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.placa_detail, container, false);

        // The text and image fields are filled only when an entry was chosen.
        if (mItem != null) {
            TextView codigoTextView = rootView.findViewById(R.id.txtCodigo);
            codigoTextView.setText(mItem.getCodigo().replace("_", "-"));

            TextView descricaoTextView = rootView.findViewById(R.id.txtDescricao);
            descricaoTextView.setText(mItem.getDescricao());

            TextView significadoTextView = rootView.findViewById(R.id.txtSignificado);
            significadoTextView.setText(mItem.getSignificado());

            ImageView imgPlaca = rootView.findViewById(R.id.imgPlacaDetalhe);
            imgPlaca.setImageResource(getResId(mItem.getCodigo().toLowerCase(),R.drawable.class));
        }

        return rootView;
    }

    /**
     * Same asset parse as the activity's. On failure the trace is printed and placas keeps its
     * previous value.
     */
    private void PrepareData(Context context) {
        Gson gson = new Gson();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(context.getAssets().open("database_placas.json")));

            // converte o JSON para a classe
            placas  = gson.fromJson(reader, Placas.class);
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
