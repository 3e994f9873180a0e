/*
 * Stand-in for App Indexing's Thing: the name and address it was built with.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

/**
 * Builds from whatever name and address were set, nulls included, without checks.
 */
public final class Thing {
    public final String nombre;
    public final Uri url;

    private Thing(String nombre, Uri url) {
        this.nombre = nombre;
        this.url = url;
    }

    public static class Builder {
        private String nombre;
        private Uri url;

        public Builder setName(String nombre) {
            this.nombre = nombre;
            return this;
        }

        public Builder setUrl(Uri url) {
            this.url = url;
            return this;
        }

        public Thing build() {
            return new Thing(nombre, url);
        }
    }
}
