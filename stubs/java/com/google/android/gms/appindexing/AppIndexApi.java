/*
 * Stand-in for the App Indexing API: instead of reporting to Google it keeps the last action that
 * start and end were given, and whether the client was connected then.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public class AppIndexApi {
    public Action iniciada, terminada;
    public boolean conectadoAlIniciar;

    public void start(GoogleApiClient cliente, Action accion) {
        iniciada = accion;
        conectadoAlIniciar = cliente.isConnected();
    }

    public void end(GoogleApiClient cliente, Action accion) {
        terminada = accion;
    }
}
