/*
 * Names the six subject codes, 1 to 6, and keeps lookup tables for each code's title string and
 * icon, indexed by code minus one. Subclasses carry a single subject through getAssunto and
 * setAssunto.
 */
package com.nornerio.android.icnh.simulado.model;

import com.nornerio.android.icnh.simulado.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class Assunto {

    /**
     * Source-only marker for int parameters and returns that hold a subject code; it lists no
     * allowed values itself.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Assuntos {
    }

    public static final int PRIMEIROS_SOCORROS = 1;
    public static final int MECANICA_BASICA = 2;
    public static final int LEGISLACAO_DE_TRANSITO = 3;
    public static final int DIRECAO_DEFENSIVA = 4;
    public static final int PLACAS_E_SINALIZACAO = 5;
    public static final int MEIO_AMBIENTE_E_CIDADANIA = 6;

    /**
     * Ascending, as Arrays.binarySearch needs. AssuntosResId and AssuntosDrawable run parallel to
     * it, so code n sits at index n - 1.
     */
    public static final int Assuntos[] = {
            PRIMEIROS_SOCORROS,
            MECANICA_BASICA,
            LEGISLACAO_DE_TRANSITO,
            DIRECAO_DEFENSIVA,
            PLACAS_E_SINALIZACAO,
            MEIO_AMBIENTE_E_CIDADANIA
    };

    /**
     * Example: LEGISLACAO_DE_TRANSITO is 3, so its title is AssuntosResId[2].
     */
    public static final int AssuntosResId[] = {
            R.string.primeiros_socorros,
            R.string.mecanica_basica,
            R.string.legislacao_de_transito,
            R.string.direcao_defensiva,
            R.string.placas_e_sinalizacao,
            R.string.meio_ambiente_e_cidadania
    };

    /**
     * Same order: code 5, PLACAS_E_SINALIZACAO, takes AssuntosDrawable[4].
     */
    public static final int AssuntosDrawable[] = {
            R.drawable.ic_primeiros_socorros,
            R.drawable.ic_mecanica,
            R.drawable.ic_legislacao,
            R.drawable.ic_direcao_defensiva,
            R.drawable.ic_placas,
            R.drawable.ic_meio_ambiente
    };

    @Assuntos
    abstract public int getAssunto();

    abstract public void setAssunto(@Assuntos int assunto);
}
