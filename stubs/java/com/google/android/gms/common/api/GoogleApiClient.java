/*
 * Stand-in for Google Play services' GoogleApiClient, which no registry here serves: it only
 * keeps whether it is connected, for the App Indexing stand-in.
 */
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {
    private boolean conectado;

    public void connect() {
        conectado = true;
    }

    public void disconnect() {
        conectado = false;
    }

    public boolean isConnected() {
        return conectado;
    }

    public static class Builder {
        public Builder(Context contexto) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
