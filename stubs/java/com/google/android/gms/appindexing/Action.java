/*
 * Stand-in for App Indexing's Action: the type, object and status it was built with.
 */
package com.google.android.gms.appindexing;

/**
 * Records what the builder was given; build() accepts a missing object, where the library's Action
 * throws.
 */
public final class Action {
    public final String tipo, estado;
    public final Thing objeto;

    private Action(Builder b) {
        tipo = b.tipo;
        objeto = b.objeto;
        estado = b.estado;
    }

    public static class Builder {
        private final String tipo;
        private Thing objeto;
        private String estado;

        public Builder(String tipo) {
            this.tipo = tipo;
        }

        public Builder setObject(Thing objeto) {
            this.objeto = objeto;
            return this;
        }

        public Builder setActionStatus(String estado) {
            this.estado = estado;
            return this;
        }

        public Action build() {
            return new Action(this);
        }
    }
}
