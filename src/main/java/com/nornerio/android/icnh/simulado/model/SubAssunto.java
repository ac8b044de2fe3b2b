/*
 * Defines the numeric subject codes 1 to 21, grouped by the prefix of their names, plus two
 * parallel arrays listing every code and its display string resource. Subclasses hold one chosen
 * code through getSubAssuntos and setSubAssuntos. Because the codes start at 1 with no gaps and
 * both arrays keep the same order, the text for code c is found at SubAssuntoResId[c - 1].
 */
package com.nornerio.android.icnh.simulado.model;

import com.nornerio.android.icnh.simulado.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class SubAssunto {

    /**
     * Marker annotation with SOURCE retention, so it is dropped at compile time and only documents
     * that an int holds one of the codes below; it does not check the value by itself.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SubAssuntos {
    }

    /**
     * Codes run from 1 without gaps, which is what lets code c index the arrays below at position
     * c - 1.
     */
    public static final int DIRECAO_DEFENSIVA_ACIDENTES = 1;
    public static final int DIRECAO_DEFENSIVA_CICLISTA = 2;
    public static final int DIRECAO_DEFENSIVA_CONDICOES_ADVERSAS = 3;
    public static final int DIRECAO_DEFENSIVA_ESTADO_DO_CONDUTOR = 4;
    public static final int DIRECAO_DEFENSIVA_MOTOCICLETAS = 5;
    public static final int DIRECAO_DEFENSIVA_SITUACAO_DE_RISCO = 6;

    public static final int LEGISLACAO_CICLISTA = 7;
    public static final int LEGISLACAO_CRIMES_E_PENALIDADES = 8;
    public static final int LEGISLACAO_DE_VEICULOS = 9;
    public static final int LEGISLACAO_NORMAS_DE_CIRCULACAO = 10;
    public static final int LEGISLACAO_SINALIZACAO = 11;
    public static final int LEGISLACAO_HABILITACAO = 12;
    public static final int LEGISLACAO_INFRACOES = 13;

    public static final int MECANICA_DE_VEICULOS_EQUIPAMENTOS = 14;
    public static final int MECANICA_MANUTENCAO = 15;

    public static final int MEIO_AMBIENTE_E_CIDADANIA_CIDADANIA = 16;
    public static final int MEIO_AMBIENTE_E_CIDADANIA_MANUTENCAO_PREVENTIVA = 17;
    public static final int MEIO_AMBIENTE_E_CIDADANIA_MEIO_AMBIENTE = 18;

    public static final int PRIMEIROS_SOCORROS_ACIONAMENTO_DE_RECURSOS = 19;
    public static final int PRIMEIROS_SOCORROS_CUIDADOS_COM_A_VITIMA = 20;
    public static final int PRIMEIROS_SOCORROS_SINALIZACAO = 21;

    /**
     * Sharing its name with the annotation type is legal because Java keeps types and fields in
     * separate namespaces. Entry i holds code i + 1, in the same order as SubAssuntoResId.
     */
    public static final int SubAssuntos[] = {
            DIRECAO_DEFENSIVA_ACIDENTES,
            DIRECAO_DEFENSIVA_CICLISTA,
            DIRECAO_DEFENSIVA_CONDICOES_ADVERSAS,
            DIRECAO_DEFENSIVA_ESTADO_DO_CONDUTOR,
            DIRECAO_DEFENSIVA_MOTOCICLETAS,
            DIRECAO_DEFENSIVA_SITUACAO_DE_RISCO,

            LEGISLACAO_CICLISTA,
            LEGISLACAO_CRIMES_E_PENALIDADES,
            LEGISLACAO_DE_VEICULOS,
            LEGISLACAO_NORMAS_DE_CIRCULACAO,
            LEGISLACAO_SINALIZACAO,
            LEGISLACAO_HABILITACAO,
            LEGISLACAO_INFRACOES,

            MECANICA_DE_VEICULOS_EQUIPAMENTOS,
            MECANICA_MANUTENCAO,

            MEIO_AMBIENTE_E_CIDADANIA_CIDADANIA,
            MEIO_AMBIENTE_E_CIDADANIA_MANUTENCAO_PREVENTIVA,
            MEIO_AMBIENTE_E_CIDADANIA_MEIO_AMBIENTE,

            PRIMEIROS_SOCORROS_ACIONAMENTO_DE_RECURSOS,
            PRIMEIROS_SOCORROS_CUIDADOS_COM_A_VITIMA,
            PRIMEIROS_SOCORROS_SINALIZACAO
    };


    /**
     * Parallel to SubAssuntos, so both arrays must gain or lose entries together; for example
     * LEGISLACAO_CICLISTA (7) sits at index 6 in SubAssuntos, and R.string.legislacao_ciclista
     * sits at index 6 here.
     */
    public static final int SubAssuntoResId[] = {
            R.string.direcao_defensiva_acidentes,
            R.string.direcao_defensiva_ciclista,
            R.string.direcao_defensiva_condicoes_adversas,
            R.string.direcao_defensiva_estado_do_condutor,
            R.string.direcao_defensiva_motocicletas,
            R.string.direcao_defensiva_situacao_de_risco,

            R.string.legislacao_ciclista,
            R.string.legislacao_crimes_e_penalidades,
            R.string.legislacao_de_veiculos,
            R.string.legislacao_normas_de_circulacao,
            R.string.legislacao_sinalizacao,
            R.string.legislacao_habilitacao,
            R.string.legislacao_infracoes,

            R.string.mecanica_de_veiculos_equipamentos,
            R.string.mecanica_manutencao,

            R.string.meio_ambiente_e_cidadania_cidadania,
            R.string.meio_ambiente_e_cidadania_manutencao_preventiva,
            R.string.meio_ambiente_e_cidadania_meio_ambiente,

            R.string.primeiros_socorros_acionamento_de_recursos,
            R.string.primeiros_socorros_cuidados_com_a_vitima,
            R.string.primeiros_socorros_sinalizacao
    };

    /**
     * Implementations return one of the codes above; the annotation only documents this.
     */
    @SubAssuntos
    abstract public int getSubAssuntos();

    abstract public void setSubAssuntos(@SubAssuntos int subAssuntos);
}
