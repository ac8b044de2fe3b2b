/*
 * Holds a question's answer texts and carries them through a Parcel as part of Pergunta.
 * writeToParcel and the Parcel constructor use the same order, A to E.
 */
package com.nornerio.android.icnh.simulado.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The answer texts of one question, keys "A" to "E". E is null when the question has four
 * options.
 */
public class Respostas implements Parcelable
{
    @SerializedName("A")
    @Expose
    private String a;
    @SerializedName("B")
    @Expose
    private String b;
    @SerializedName("C")
    @Expose
    private String c;
    @SerializedName("D")
    @Expose
    private String d;
    @SerializedName("E")
    @Expose
    private String e;

    /**
     * Gson builds instances through this constructor.
     */
    public Respostas() {}

    /**
     * Reads A to E in writeToParcel's order. A null E comes back null, since Parcel strings keep
     * null.
     */
    protected Respostas(Parcel in) {
        a = in.readString();
        b = in.readString();
        c = in.readString();
        d = in.readString();
        e = in.readString();
    }

    public String getA() {
        return a;
    }

    public String getB() {
        return b;
    }

    public String getC() {
        return c;
    }

    public String getD() {
        return d;
    }

    public String getE() {
        return e;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(a);
        parcel.writeString(b);
        parcel.writeString(c);
        parcel.writeString(d);
        parcel.writeString(e);
    }

    /**
     * Android looks this field up by name; Pergunta's constructor reaches it through
     * readParcelable.
     */
    public static final Parcelable.Creator<Respostas> CREATOR = new Parcelable.Creator<Respostas>() {
        @Override
        public Respostas createFromParcel(Parcel in) {
            return new Respostas(in);
        }

        @Override
        public Respostas[] newArray(int size) {
            return new Respostas[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors inside, so 0.
        return 0;
    }
}
