/*
 * Holds a list of HistoricoItem that is stored as one Gson JSON string in shared preferences,
 * under the key given at construction. The constructor loads the list, and Save writes it back,
 * either as it is or after inserting or replacing one item by its code. getClone gives a deep copy
 * that can be edited without touching the loaded list.
 */
package com.nornerio.android.icnh.simulado.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of HistoricoItem kept as JSON under its key in the "MySimuladoPrefs" preferences.
 */
public class Historico implements Cloneable {
    private static final String PREFS = "MySimuladoPrefs";
    private final String key;
    /**
     * True once a list was loaded or written under the key. It stays false for a fresh empty list
     * until the first Save.
     */
    private boolean historicoSalvo;
    private List<HistoricoItem> historico;

    /**
     * Loads the list saved under key, or starts an empty one when nothing was saved.
     */
    public Historico(Context context, String key) {
        this.key = key;
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
        historicoSalvo = json != null;
        historico = historicoSalvo
                ? new Gson().fromJson(json, new TypeToken<List<HistoricoItem>>() {}.getType())
                : new ArrayList<>();
    }

    public boolean isHistoricoSalvo() {
        return historicoSalvo;
    }

    public List<HistoricoItem> getHistorico() {
        return historico;
    }

    /**
     * Replaces the list in memory only; nothing is written until Save.
     */
    public void setHistorico(List<HistoricoItem> historico) {
        this.historico = historico;
    }

    /**
     * The first item with this code, or null.
     */
    public HistoricoItem getHistoricoItem(String codigo) {
        for (HistoricoItem item : historico) {
            if (item.getCodigo().equals(codigo)) {
                return item;
            }
        }
        return null;
    }

    /**
     * A copy with copies of the items, so changes to it reach this list only through Save.
     */
    public Historico getClone() {
        try {
            // super.clone copies key and the flag. The list is then rebuilt so the copy shares no
            // items with this one.
            Historico clone = (Historico) super.clone();
            clone.historico = new ArrayList<>();
            for (HistoricoItem item : historico) {
                clone.historico.add(item.getClone());
            }
            return clone;
        } catch (CloneNotSupportedException e) {
            // Unreachable while the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    /**
     * Writes the whole list.
     */
    public void Save(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        // The whole list is serialized on every call. apply updates the in-memory preferences at
        // once and writes to disk in the background.
        editor.putString(key, new Gson().toJson(historico));
        editor.apply();
        historicoSalvo = true;
    }

    /**
     * Puts item in place of the one with its code (or adds it), stamps the time and writes the list.
     */
    public void Save(Context context, HistoricoItem item) {
        item.setData(System.currentTimeMillis());
        HistoricoItem anterior = getHistoricoItem(item.getCodigo());
        if (anterior != null) {
            // indexOf relies on equals, which HistoricoItem does not override. It therefore finds
            // the very object getHistoricoItem returned, and the replacement keeps that position.
            historico.set(historico.indexOf(anterior), item);
        } else {
            historico.add(item);
        }
        Save(context);
    }
}
