/*
 * Stand-in for Google Play services' App Indexing entry point, which no registry here serves.
 */
package com.google.android.gms.appindexing;

public final class AppIndex {
    public static final Object API = new Object();
    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }
}
