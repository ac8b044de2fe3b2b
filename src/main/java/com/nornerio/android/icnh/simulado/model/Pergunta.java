/*
 * Carries one question as read from JSON by Gson and passes it between Android components as a
 * Parcelable. Fields go into and come out of the Parcel in one fixed order, with the nested
 * Respostas written as its own Parcelable. Only getters are offered, so a question isn't changed
 * after it is built.
 */
package com.nornerio.android.icnh.simulado.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One question. Assunto and SubAssunto hold the numeric codes of Assunto and SubAssunto as text
 * (SubAssunto may be null), Descricao is HTML, Placa is "" or a comma list of drawable names, and
 * Resposta is the correct letter, "A" to "E".
 */
public class Pergunta implements Parcelable
{
    @SerializedName("Codigo")
    @Expose
    private String codigo;
    @SerializedName("Assunto")
    @Expose
    private String assunto;
    @SerializedName("SubAssunto")
    @Expose
    private String subAssunto;
    @SerializedName("Descricao")
    @Expose
    private String descricao;
    /**
     * Starts empty, so a question without the key keeps a value rather than null, because Gson
     * builds the object through the no-arg constructor.
     */
    @SerializedName("Placa")
    @Expose
    private String placa = "";
    @SerializedName("Resposta")
    @Expose
    private String resposta;
    @SerializedName("Respostas")
    @Expose
    private Respostas respostas;

    /**
     * Used by Gson, which keeps the field defaults set above.
     */
    public Pergunta() {}

    /**
     * Reads in the order writeToParcel writes.
     */
    protected Pergunta(Parcel in) {
        // Must match writeToParcel field for field. Reordering only one side would put values into
        // the wrong fields.
        codigo = in.readString();
        assunto = in.readString();
        subAssunto = in.readString();
        descricao = in.readString();
        placa = in.readString();
        resposta = in.readString();
        // The class loader lets the Parcel build the nested Respostas.
        respostas = in.readParcelable(Respostas.class.getClassLoader());
    }

    public String getCodigo() {
        return codigo;
    }

    public String getAssunto() {
        return assunto;
    }

    public String getSubAssunto() {
        return subAssunto;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getPlaca() {
        return placa;
    }

    public String getResposta() {
        return resposta;
    }

    public Respostas getRespostas() {
        return respostas;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(codigo);
        parcel.writeString(assunto);
        parcel.writeString(subAssunto);
        parcel.writeString(descricao);
        parcel.writeString(placa);
        parcel.writeString(resposta);
        // Passes the same flags on to the nested object.
        parcel.writeParcelable(respostas, i);
    }

    /**
     * Android finds this field by name to rebuild Pergunta objects from a Parcel.
     */
    public static final Parcelable.Creator<Pergunta> CREATOR = new Parcelable.Creator<Pergunta>() {
        @Override
        public Pergunta createFromParcel(Parcel in) {
            return new Pergunta(in);
        }

        @Override
        public Pergunta[] newArray(int size) {
            return new Pergunta[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }
}
