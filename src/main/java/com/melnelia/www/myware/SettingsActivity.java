/*
 * Shows the app's settings screen from the pref_documento XML and fills the "Opc_Almacen" list
 * with the warehouses read from the ALMACENES table. It wires the backup, restore and update
 * entries to their actions and keeps two preference summaries in step with their stored values.
 * Backup and restore each run in an AsyncTask: a progress indicator is shown on the UI thread, the
 * database tool runs in the background, then a toast reports success or failure. Restore only
 * starts after the user confirms in a dialog, and both actions first check the storage permission
 * on the Android versions where it applies.
 */
package com.melnelia.www.myware;

import SqLite.Cnx;
import SqLite.MyDatabaseTools;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

public class SettingsActivity extends AppCompatPreferenceActivity {
    SharedPreferences sp;

    /**
     * Masks out the size bits of the screen layout and compares them with the extra-large size
     * class, so only extra-large screens return true.
     */
    private boolean isXLargeTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * For a list preference, the summary shows the readable entry for the stored value instead of
     * the code. With entries "Central","Norte" and values "01","02", the value "02" gives index 1
     * and the summary "Norte". An unknown value clears the summary. Returning true lets the new
     * value be saved.
     */
    private Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();
            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue(stringValue);
                preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
            } else {
                preference.setSummary(stringValue);
            }
            return true;
        }
    };

    private void bindPreferenceSummaryToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(this.sBindPreferenceSummaryToValueListener);
        // Runs the listener once with the value already stored (or "" if none), so the summary is
        // correct as soon as the screen opens, not only after a change.
        this.sBindPreferenceSummaryToValueListener.onPreferenceChange(preference, PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_documento);
        Cursor cursor = Cnx.exeSQL("SELECT CODIGO, NOMBRE FROM ALMACENES");
        StringBuilder ListaAlmacen = new StringBuilder();
        StringBuilder ListaAlmacenVal = new StringBuilder();
        // Builds two parallel lists in the same row order, so entry i always pairs with code i.
        // Rows (01,Central),(02,Norte) give "Central~~Norte~~" and "01~~02~~", which split into
        // two-element arrays because split drops the trailing empty piece.
        if (cursor.moveToFirst()) {
            do {
                ListaAlmacen.append(cursor.getString(cursor.getColumnIndex("NOMBRE")) + "~~");
                ListaAlmacenVal.append(cursor.getString(cursor.getColumnIndex("CODIGO")) + "~~");
            } while (cursor.moveToNext());
        }
        cursor.close();
        // When the table has no rows, the entries from the XML are left unchanged.
        if (ListaAlmacen.length() > 0) {
            ListPreference listOpc_Almacen = (ListPreference) findPreference("Opc_Almacen");
            String[] opcAlm = ListaAlmacen.toString().split("~~");
            listOpc_Almacen.setEntries(opcAlm);
            listOpc_Almacen.setEntryValues(ListaAlmacenVal.toString().split("~~"));
        }
        findPreference("Opc_Backup").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Above Android 10 the write permission is not checked.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(SettingsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // Any exception thrown while starting the task is only logged. The click still
                    // counts as handled.
                    try {
                        new Backup().execute();
                        return true;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return true;
                    }
                }
                // Reached only when the permission is required and not granted. The user is sent
                // to the permission dialog instead of the backup.
                Util.mostrarDialogoActivarPermisosAlmacenamiento(SettingsActivity.this);
                return true;
            }
        });
        Preference restore = findPreference("Opc_Restore");
        restore.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The read permission is checked only from Android 6.0 up to 12L.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2 || ContextCompat.checkSelfPermission(SettingsActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    try {
                        // Only opens the confirmation dialog; the restore itself starts from the
                        // dialog's positive button.
                        SettingsActivity.this.restauralo();
                        return true;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return true;
                    }
                }
                Util.mostrarDialogoActivarPermisosAlmacenamiento(SettingsActivity.this);
                return true;
            }
        });
        Preference pref_update = findPreference("Opc_update");
        // The update entry may be absent from the preference XML, so it is only wired when found.
        if (pref_update != null) {
            pref_update.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    new Cloud().descargarUpd(SettingsActivity.this);
                    return true;
                }
            });
        }
        // Must run after the database entries are set, so that the value lookup uses the warehouse
        // list from the database and not the XML defaults.
        bindPreferenceSummaryToValue(findPreference("Opc_Almacen"));
        bindPreferenceSummaryToValue(findPreference("Opc_TamCod"));
        setupActionBar();
    }

    /**
     * The progress indicator is opened before the background work and always closed in
     * onPostExecute, whatever the result.
     */
    private class Backup extends AsyncTask<Object, Object, Boolean> {
        @Override
        protected void onPreExecute() {
            Util.mostrarProgreso("Haciendo backup...", true, SettingsActivity.this);
        }

        @Override
        protected Boolean doInBackground(Object... args) {
            return MyDatabaseTools.creaRespaldo(SettingsActivity.this);
        }

        @Override
        protected void onPostExecute(Boolean exito) {
            Util.mostrarProgreso("", false, null);
            // A false result from the backup tool leads to the error toast; a true result leads to
            // the completion toast.
            if (!exito) {
                Util.mostrarToastSimple("No se ha podido hacer la copia de seguridad", true);
            } else {
                Util.mostrarToastSimple("Copia de seguridad finalizada", false);
            }
        }
    }

    private class Restore extends AsyncTask<Object, Object, Boolean> {
        @Override
        protected void onPreExecute() {
            Util.mostrarProgreso("Restaurando backup...", true, SettingsActivity.this);
        }

        @Override
        protected Boolean doInBackground(Object... args) {
            // Replaces the current database contents with the backup, which is why restauralo asks
            // for confirmation first.
            return MyDatabaseTools.restaura(SettingsActivity.this);
        }

        @Override
        protected void onPostExecute(Boolean exito) {
            Util.mostrarProgreso("", false, null);
            if (!exito) {
                Util.mostrarToastSimple("No se ha podido restaurar la copia de seguridad", true);
            } else {
                Util.mostrarToastSimple("Restaurada la copia de seguridad", false);
            }
        }
    }

    /**
     * Builds a two-button dialog. Only "Restaurar" launches the Restore task, while "Cancelar"
     * closes the dialog and leaves the database untouched.
     */
    private void restauralo() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("¿Confirma restaurar la base de datos?");
        alert.setMessage("Se eliminará todos los datos de la base de datos actual");
        alert.setPositiveButton("Restaurar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                new Restore().execute();
            }
        });
        alert.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.create();
        alert.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in setupActionBar arrives here as android.R.id.home and behaves
        // like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // The action bar can be null, for example with a theme that has none, so the up arrow is
        // only enabled when a bar exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
