/*
 * Wraps the list of Simulado tests read from the JSON key "simulados", finds one test by its code,
 * and can pass between Android components as a Parcelable. The list is its only state, so the
 * Parcel constructor reads back exactly the one list that writeToParcel writes.
 */
package com.nornerio.android.icnh.simulado.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Simulados implements Parcelable, Cloneable
{
    @SerializedName("simulados")
    @Expose
    private List<Simulado> simulados = null;

    public List<Simulado> getSimulados() {
        return simulados;
    }

    public void setSimulados(List<Simulado> simulados) {
        this.simulados = simulados;
    }

    public Simulados() {}

    protected Simulados(Parcel in) {
        simulados = new ArrayList<>();
        in.readList(simulados, Simulado.class.getClassLoader());
    }

    /**
     * Scans the list in order and compares each test's code with simuladoCode using equals; on
     * duplicate codes the first match wins, and null means no test had that code.
     */
    public Simulado getSimulado(String simuladoCode) {
        for(Simulado simulado:this.getSimulados())
        {
            if(simulado.getCodigo().equals(simuladoCode)) {
                return simulado;
            }
        }

        return  null;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeList(simulados);
    }

    public Simulados getClone()
    {
        try {
            // Object.clone copies fields shallowly, so the copy shares the same list object and
            // Simulado instances; adding or removing tests through one is seen by the other.
            return (Simulados)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return null;
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Simulados> CREATOR = new Parcelable.Creator<Simulados>() {
        @Override
        public Simulados createFromParcel(Parcel in) {
            return new Simulados(in);
        }

        @Override
        public Simulados[] newArray(int size) {
            return new Simulados[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
