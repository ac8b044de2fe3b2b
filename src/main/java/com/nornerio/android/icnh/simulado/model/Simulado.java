/*
 * Holds one simulated test: a list of Pergunta questions under the JSON key "simulado" and a code
 * under "Codigo", filled by Gson from JSON or rebuilt from a Parcel through CREATOR. writeToParcel
 * and the Parcel constructor must handle the list first and the code second, or the fields would
 * be read from the wrong bytes.
 */
package com.nornerio.android.icnh.simulado.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Simulado implements Parcelable
{

    @SerializedName("simulado")
    @Expose
    private List<Pergunta> simulado = null;

    @SerializedName("Codigo")
    @Expose
    private String codigo;

    public List<Pergunta> getSimulado() {
        return simulado;
    }

    public void setSimulado(List<Pergunta> simulado) {
        this.simulado = simulado;
    }

    public Simulado() {}

    /**
     * Reads the fields in the same order writeToParcel wrote them; the list is created here so
     * readList has a target to fill.
     */
    protected Simulado(Parcel in) {
        simulado = new ArrayList<>();
        in.readList(simulado, Pergunta.class.getClassLoader());
        codigo = (java.lang.String) in.readValue(java.lang.String.class.getClassLoader());
    }

    public Simulado(List<Pergunta> simulado) {
        setSimulado(simulado);
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeList(simulado);
        // writeValue tags the value's type, so a null code survives the round trip and comes back
        // as null.
        parcel.writeValue(codigo);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Simulado> CREATOR = new Parcelable.Creator<Simulado>() {
        @Override
        public Simulado createFromParcel(Parcel in) {
            return new Simulado(in);
        }

        @Override
        public Simulado[] newArray(int size) {
            return new Simulado[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
