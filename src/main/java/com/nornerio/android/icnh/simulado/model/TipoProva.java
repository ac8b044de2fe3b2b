/*
 * Defines exam-type codes starting at 0 and abstract accessors for one chosen type; TiposProva and
 * TiposProvaResId are parallel, so TiposProva[i] is shown with the text of TiposProvaResId[i].
 */
package com.nornerio.android.icnh.simulado.model;

import com.nornerio.android.icnh.simulado.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class TipoProva {
    public static final int PRIMEIRA_HABILITACAO = 0;
    public static final int RENOVACAO = 1;
    public static final int ACC = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface TiposProva {
    }

    /**
     * ACC (2) appears in neither array, so iterating these arrays skips it.
     */
    public static final int TiposProva[] = {PRIMEIRA_HABILITACAO, RENOVACAO};
    public static final int TiposProvaResId[] = {R.string.primeira_habilitacao, R.string.renovacao};

    @TiposProva
    abstract public int getTipoProva();

    abstract public void setTipoProva(@TiposProva int tipoProva);


}
