/*
 * Keeps one session's progress as parallel per-question arrays, plus counters and a save time, in
 * a form Gson stores through Historico. The constructor sizes the arrays and shuffles an answer
 * order for each question, and ResizeArrays grows or shrinks them later. getData and getHora
 * format the save time for display, and getClone gives an independent copy.
 */
package com.nornerio.android.icnh.simulado.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The saved state of one simulado (or subject, or the wrong-answers list). The arrays run parallel,
 * one entry per question. ordemRespostas[i] is the display order of question i's answers, a
 * shuffled string of the digits 0 to respostas - 1. status: 0 not started, 1 started, 2 approved,
 * 3 failed, 4 perfect. tempo is the time left in ms, 0 when none was stored.
 */
public class HistoricoItem implements Cloneable {
    /**
     * Key that Historico matches items by. It is null until a caller sets it.
     */
    private String codigo;
    private int status;
    private boolean modoResultadoNoFinal;
    private String[] respostasEscolhidas;
    private String[] codigoQuestoes;
    private String[] ordemRespostas;
    private int index;
    private long tempo;
    /**
     * The counters are set by callers; nothing here keeps them in step with the arrays.
     */
    private int acertos;
    private int erros;
    private int naoRespondidos;
    /**
     * Time of the last save, in ms since the epoch.
     */
    private long data;

    /**
     * ordemRespostas starts empty so that ResizeArrays fills every slot. With 3 questions and 4
     * answers it ends as three shuffles of 0123, such as 2031.
     */
    public HistoricoItem(int questoes, int respostas) {
        respostasEscolhidas = new String[questoes];
        codigoQuestoes = new String[questoes];
        ordemRespostas = new String[0];
        ResizeArrays(questoes, respostas);
        data = System.currentTimeMillis();
    }

    /**
     * Each answer is one character only while respostas is at most 10; at 11, "10" would take two
     * characters.
     */
    private static String embaralhar(int respostas) {
        List<String> digitos = new ArrayList<>();
        for (int i = 0; i < respostas; i++) {
            digitos.add(String.valueOf(i));
        }
        Collections.shuffle(digitos);
        return String.join("", digitos);
    }

    /**
     * Resizes the arrays to size, keeping what fits. New questions get a shuffled answer order.
     */
    public void ResizeArrays(int size, int respostas) {
        // The old length of ordemRespostas decides which slots are new. Only questions past it get
        // a fresh order, so existing orders survive a resize.
        int anterior = ordemRespostas.length;
        // copyOf cuts off the tail when shrinking and pads with null when growing. Going from 3 to
        // 5 adds nulls at 3 and 4 here and in codigoQuestoes.
        respostasEscolhidas = Arrays.copyOf(respostasEscolhidas, size);
        codigoQuestoes = Arrays.copyOf(codigoQuestoes, size);
        ordemRespostas = Arrays.copyOf(ordemRespostas, size);
        // Does not run when size is no larger than the old length.
        for (int i = anterior; i < size; i++) {
            ordemRespostas[i] = embaralhar(respostas);
        }
    }

    /**
     * The date of the last save: hoje or ontem for today and yesterday, otherwise dd/MM/yyyy.
     */
    public String getData(String hoje, String ontem) {
        Calendar salvo = Calendar.getInstance();
        salvo.setTimeInMillis(data);
        Calendar dia = Calendar.getInstance();
        // The first pass compares with today and the second with the day before. Calendar.add
        // rolls across a year end, so a save on the last day of a year, read on the first day of
        // the next, gives ontem.
        for (String texto : new String[]{hoje, ontem}) {
            if (dia.get(Calendar.YEAR) == salvo.get(Calendar.YEAR)
                    && dia.get(Calendar.DAY_OF_YEAR) == salvo.get(Calendar.DAY_OF_YEAR)) {
                return texto;
            }
            dia.add(Calendar.DAY_OF_YEAR, -1);
        }
        // Formats in the default time zone, the same one Calendar used for the day checks.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(data);
    }

    public String getHora() {
        // 24-hour clock, so 13:05 rather than 1:05.
        return new SimpleDateFormat("HH:mm", Locale.US).format(data);
    }

    /**
     * Package-private, so only model classes such as Historico.Save stamp the time.
     */
    void setData(long data) {
        this.data = data;
    }

    /**
     * A copy whose arrays are copies too, so changing it leaves this item as it is.
     */
    public HistoricoItem getClone() {
        try {
            // super.clone copies numbers and string references. The arrays are then cloned so that
            // edits to the copy's answers don't reach the original.
            HistoricoItem clone = (HistoricoItem) super.clone();
            clone.respostasEscolhidas = respostasEscolhidas.clone();
            clone.codigoQuestoes = codigoQuestoes.clone();
            clone.ordemRespostas = ordemRespostas.clone();
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean IsModoResultadoNoFinal() {
        return modoResultadoNoFinal;
    }

    public void setModoResultadoNoFinal(boolean modoResultadoNoFinal) {
        this.modoResultadoNoFinal = modoResultadoNoFinal;
    }

    /**
     * Returns the live array, so writing into it changes this item.
     */
    public String[] getRespostasEscolhidas() {
        return respostasEscolhidas;
    }

    public void setRespostasEscolhidas(String[] respostasEscolhidas) {
        this.respostasEscolhidas = respostasEscolhidas;
    }

    public String[] getCodigoQuestoes() {
        return codigoQuestoes;
    }

    public void setCodigoQuestoes(String[] codigoQuestoes) {
        this.codigoQuestoes = codigoQuestoes;
    }

    public String[] getOrdemRespostas() {
        return ordemRespostas;
    }

    public void setOrdemRespostas(String[] ordemRespostas) {
        this.ordemRespostas = ordemRespostas;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getTempo() {
        return tempo;
    }

    public void setTempo(long tempo) {
        this.tempo = tempo;
    }

    public int getAcertos() {
        return acertos;
    }

    public void setAcertos(int acertos) {
        this.acertos = acertos;
    }

    public int getErros() {
        return erros;
    }

    public void setErros(int erros) {
        this.erros = erros;
    }

    public int getNaoRespondidos() {
        return naoRespondidos;
    }

    public void setNaoRespondidos(int naoRespondidos) {
        this.naoRespondidos = naoRespondidos;
    }
}
