/*
 * Maps the numeric sign-group codes to their display titles and looks a constant up by its number.
 */
package com.nornerio.android.icnh.simulado.model;

/**
 * The sign groups, numbered as the "Grupo" field of database_placas.json. toString is the title
 * shown for the group.
 */
public enum Grupos {
    REGULAMENTACAO(1, "Regulamentação"),
    ADVERTENCIA(2, "Advertência"),
    SERVICOS_AUXILIARES(3, "Serviços auxiliares");

    private final int codigo;
    private final String titulo;

    Grupos(int codigo, String titulo) {
        this.codigo = codigo;
        this.titulo = titulo;
    }

    /**
     * Returns null for a number that no group has.
     */
    public static Grupos getGrupo(int codigo) {
        // Linear scan over the three constants. Codes are unique, so the first match is the only
        // one.
        for (Grupos grupo : values()) {
            if (grupo.codigo == codigo) {
                return grupo;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return titulo;
    }
}
