/*
 * Holds one traffic sign as read from JSON, with getters only.
 */
package com.nornerio.android.icnh.simulado.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One traffic sign. The code names its drawable, and the group is the number of Grupos as text.
 */
public class Placa {
    @SerializedName("Codigo")
    @Expose
    private String codigo;
    @SerializedName("Descricao")
    @Expose
    private String descricao;
    @SerializedName("Significado")
    @Expose
    private String significado;
    @SerializedName("Grupo")
    @Expose
    private String grupo;

    public String getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getSignificado() {
        return significado;
    }

    public String getGrupo() {
        return grupo;
    }
}
