/*
 * Root of the signs JSON: Gson fills the list from its "placas" array, and getPlacas returns that
 * live list.
 */
package com.nornerio.android.icnh.simulado.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Placas {
    /**
     * Never null: Gson keeps this empty list when the key is missing.
     */
    @SerializedName("placas")
    @Expose
    private List<Placa> placas = new ArrayList<>();

    public List<Placa> getPlacas() {
        return placas;
    }
}
