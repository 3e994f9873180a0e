/*
 * Main screen of the app: it shows a summary and a list of the stored documents whose UUID matches
 * the current Opciones UUID, read from the local SQLite database through Cnx. It lets the user
 * start a document of the default type, choose another default type, open other screens from the
 * drawer, and run a background sync. mostrarResumen rebuilds the header, the summary text and the
 * shared items list behind the adapter, and runs on start, on resume, after the default type
 * changes and after each sync. Comunica first uploads touched articles, then downloads tables,
 * then uploads touched documents. It collects one result line per step as a UNION ALL query and
 * shows that query's rows when it finishes.
 */
package com.melnelia.www.myware;

import SqLite.Cnx;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import facturacion.AdapterDocs;
import facturacion.ItemDocs;
import facturacion.MiDoc;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    static {
        // Runs once when the class is loaded, before any instance exists, so compat widgets can
        // use vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    /**
     * Passed to requestPermissions and checked again in onRequestPermissionsResult, so only the
     * answer to this request is handled.
     */
    private static final int REQUEST_PERMISO_ALMACENAMIENTO = 100;

    FloatingActionButton fab1;
    FloatingActionButton fab2;
    ImageButton btMuestra;
    /**
     * Backing list shared with adapter; mostrarResumen clears and refills it in place, so the
     * adapter must keep this same list object.
     */
    ArrayList<ItemDocs> items;
    RecyclerView recVLista;
    RecyclerView.LayoutManager layoutMg;
    /**
     * Drawer item remembered when the user taps sync; it stays null until then, so a sync started
     * from onResume alone changes no menu item.
     */
    MenuItem itemComunica;

    /**
     * Whether the summary text is expanded; onCreate starts it as CERRADO and btMuestra toggles
     * it.
     */
    private Opciones.MostrarX seMuestra = null;
    AdapterDocs adapter = null;
    /**
     * Labels shown beside fab1 and fab2; muestraBt shows and hides them together with the buttons.
     */
    TextView porDef = null;
    TextView otro = null;
    private GoogleApiClient client;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The application context is stored first, since opening an old database upgrades it with
        // values from Opciones; onRestart replaces it with this activity.
        Util.setContext(getApplicationContext());
        // The database is opened here, before onStart and onResume run the queries in
        // mostrarResumen.
        Cnx.IniciarBD(this);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setSubtitle(R.string.tit_subtitulo);

        items = new ArrayList<>();
        recVLista = findViewById(R.id.id_rvMain);
        // The list's size does not depend on its contents, so changes to items do not force a new
        // layout of the RecyclerView itself.
        recVLista.setHasFixedSize(true);
        layoutMg = new LinearLayoutManager(this);
        recVLista.setLayoutManager(layoutMg);
        // The adapter holds the same items list that mostrarResumen refills, so
        // notifyDataSetChanged is enough to redraw the rows.
        adapter = new AdapterDocs(items, MainActivity.this);
        recVLista.setAdapter(adapter);
        seMuestra = Opciones.MostrarX.CERRADO;
        porDef = findViewById(R.id.id_docxdef);
        otro = findViewById(R.id.id_otro);
        btMuestra = findViewById(R.id.id_muestra);
        btMuestra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When opening, the text comes from the tag stored by mostrarResumen; before
                // mostrarResumen has run the tag is null, so the state's title is shown instead.
                TextView tx = findViewById(R.id.id_DocCount);
                if (seMuestra == Opciones.MostrarX.ABIERTO) {
                    seMuestra = Opciones.MostrarX.CERRADO;
                    tx.setText(seMuestra.getTitulo());
                } else {
                    seMuestra = Opciones.MostrarX.ABIERTO;
                    if (tx.getTag() != null) tx.setText((String) tx.getTag());
                    else tx.setText(seMuestra.getTitulo());
                }
                // The button icon follows the new state, so it always matches the text just set.
                btMuestra.setImageResource(seMuestra.icono);
            }
        });


        fab1 = findViewById(R.id.fab1);
        fab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent lanzaIntent = new Intent();
                // The current default type and number -1 are sent, whereas abrirDoc sends the type
                // and number of an existing document.
                lanzaIntent.putExtra("IdDoc", Opciones.getIdDocXDef());
                lanzaIntent.putExtra("Numero", -1);
                lanzaIntent.setClass(MainActivity.this, MiDoc.class);
                startActivity(lanzaIntent);
                // The mini buttons are hidden once MiDoc has been launched.
                muestraBt(false);
            }
        });
        fab2 = findViewById(R.id.fab2);
        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mini buttons hide while the chooser is open; choosing a type shows them
                // again with the new default.
                CambiaDoc().show();
                muestraBt(false);
            }
        });
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The main button toggles the mini buttons: if they are hidden they are shown,
                // which also refreshes fab1's icon and label, otherwise they are hidden.
                muestraBt(fab1.getVisibility() == View.INVISIBLE);
            }
        });

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle listens to the drawer so the toolbar icon follows it as it opens and closes;
        // syncState sets the icon for the drawer's current state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The app indexing client is connected in onStart and disconnected in onStop.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        // Comprobar permisos de almacenamiento en tiempo de ejecución para Android 6.0+
        comprobarPermisoAlmacenamiento();
    }

    /**
     * Comprobar permiso de almacenamiento y solicitarlo si es necesario.
     * Android 6.0+ requiere permisos en tiempo de ejecución.
     */
    private void comprobarPermisoAlmacenamiento() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Versiones anteriores a Android 6.0 ya tienen los permisos concedidos
            return;
        }

        // Lista de permisos que necesitamos solicitar
        List<String> permisosPendientes = new ArrayList<>();

        // Hasta Android 12L (API 32) necesitamos READ_EXTERNAL_STORAGE
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permisosPendientes.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }

        // Para Android 10 (API 29) y anteriores necesitamos WRITE_EXTERNAL_STORAGE
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permisosPendientes.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }

        // Si hay permisos pendientes, solicitarlos
        if (!permisosPendientes.isEmpty()) {
            // On API 29 and lower, READ and WRITE can both be requested; on API 30 to 32 only
            // READ; on API 33 and later the list stays empty and no request is made.
            ActivityCompat.requestPermissions(this,
                    permisosPendientes.toArray(new String[0]),
                    REQUEST_PERMISO_ALMACENAMIENTO);
        }
    }

    /**
     * Callback para el resultado de la solicitud de permisos.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults, which the platform gives when the request is interrupted, is
        // ignored.
        if (requestCode == REQUEST_PERMISO_ALMACENAMIENTO && grantResults.length > 0) {
            boolean todosPermisosConcedidos = true;
            for (int resultado : grantResults) {
                // One denied permission is enough to show the explanation dialog.
                if (resultado != PackageManager.PERMISSION_GRANTED) {
                    todosPermisosConcedidos = false;
                    break;
                }
            }

            if (!todosPermisosConcedidos) {
                // Mostrar diálogo explicando por qué se necesitan los permisos
                Util.mostrarDialogoActivarPermisosAlmacenamiento(this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first; only with the drawer closed does it leave the
        // activity.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Only the settings item is handled here; every other item goes to the superclass.
        if (id == R.id.action_settings) {
            Intent configuraIntent = new Intent(this, SettingsActivity.class);
            startActivity(configuraIntent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a single-choice dialog over every TipoDoc in enum order; items and val_docs are
     * parallel arrays indexed by position, and def preselects the current default, keeping 5 only
     * if no value equals it.
     */
    public AlertDialog CambiaDoc() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] items = new String[Opciones.TipoDoc.values().length];
        final int[] val_docs = new int[Opciones.TipoDoc.values().length];
        int x = 0, def = 5;
        for (Opciones.TipoDoc doc : Opciones.TipoDoc.values()) {
            if (doc == Opciones.getIdDocXDef()) def = x;
            items[x] = doc.getNombre();
            val_docs[x] = doc.getValor();
            x++;
        }
        builder.setTitle(R.string.lb_elegirDoc);
        builder.setSingleChoiceItems(items, def, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The dialog closes as soon as a type is picked; the type is looked up by its
                // value, stored as the new default, and then the summary and the buttons are
                // refreshed.
                dialog.cancel();
                Opciones.SetIdDocXDef(Opciones.TipoDoc.getById(val_docs[item]));
                mostrarResumen();
                muestraBt(true);
            }
        });
        return builder.create();
    }

    /**
     * When showing, fab1's icon and the porDef text are first refreshed from the current default
     * and both labels are recoloured; hiding only changes visibility.
     */
    private void muestraBt(boolean mostrar) {
        if (mostrar) {
            fab1.setImageResource(Opciones.getIdDocXDef().getIcono());
            porDef.setText(Opciones.getIdDocXDef().getNombre());
            porDef.setTextColor(Color.WHITE);
            porDef.setBackgroundColor(Color.BLACK);
            otro.setTextColor(Color.WHITE);
            otro.setBackgroundColor(Color.BLACK);
        }
        fab1.setVisibility(mostrar ? View.VISIBLE : View.INVISIBLE);
        fab2.setVisibility(mostrar ? View.VISIBLE : View.INVISIBLE);
        porDef.setVisibility(mostrar ? View.VISIBLE : View.INVISIBLE);
        otro.setVisibility(mostrar ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Opens MiDoc on an existing document, passing its type and number.
     */
    private void abrirDoc(ItemDocs doc) {
        Intent lanzIntent = new Intent();
        lanzIntent.putExtra("IdDoc", doc.getTipo());
        lanzIntent.putExtra("Numero", doc.getNumero());
        lanzIntent.setClass(this, MiDoc.class);
        startActivity(lanzIntent);
    }

    /**
     * Refreshes the title, the subtitle, the version, the warehouse and terminal lines, the
     * per-type summary and the document list, and always returns 0.
     */
    public int mostrarResumen() {
        CardView card = findViewById(R.id.tarj1);
        this.setTitle(Opciones.getNombreEmpresa());
        toolbar.setSubtitle(getString(R.string.lb_operador) + Opciones.getNombreUsuario());
        TextView txv = findViewById(R.id.id_version);
        txv.setText("v. " + Util.getVersion());
        txv = findViewById(R.id.id_almacen);
        String s = Opciones.getNomAlmacen();
        // An empty warehouse name hides that line, but its text is still set.
        if (s.equals("")) txv.setVisibility(View.GONE);
        txv.setText(getString(R.string.lb_almacen) + s);
        txv = findViewById(R.id.id_terminal);
        if (Opciones.getIdTerminal().equals("")) txv.setVisibility(View.INVISIBLE);
        txv.setText(getString(R.string.lb_terminal) + Opciones.getIdTerminal() + ", " + Opciones.getNomTerminal());

        StringBuilder sb = new StringBuilder();
        Cursor c1 = null;
        try {
            // Counts this UUID's MAESTRO rows by TIPO; each row becomes the count padded to three
            // characters, a space and the type name, e.g. 12 rows of one type give " 12 " plus
            // that type's name and a newline.
            c1 = Cnx.exeSQL("SELECT TIPO, COUNT(0) AS CONTA FROM MAESTRO WHERE UUID = '" + Opciones.getUuid() + "' GROUP BY MAESTRO.TIPO");
            if (c1.moveToFirst()) {
                do {
                    sb.append(String.format("%1$3s", c1.getString(c1.getColumnIndex("CONTA"))));
                    sb.append(" ");
                    Opciones.TipoDoc tmp = Opciones.TipoDoc.getById(c1.getInt(c1.getColumnIndex("TIPO")));
                    sb.append(tmp.getNombre());
                    sb.append("\n");
                } while (c1.moveToNext());
            }
        } catch (Exception e) {
            // Any error is logged; sb keeps the lines appended before the failure.
            e.printStackTrace();
            Log.e("MostrarResumen", e.getMessage());
        } finally {
            if(c1 != null){ c1.close(); }
        }
        // An empty sb means no rows or a failed query: the card is hidden and the no-movements
        // text is used, otherwise the header text is put before the counts.
        if (sb.length() == 0) {
            card.setVisibility(View.GONE);
            sb.append(this.getString(R.string.lb_resumen_nomov));
        } else {
            card.setVisibility(View.VISIBLE);
            sb.insert(0, this.getString(R.string.lb_resumen_movsi));
        }
        txv = findViewById(R.id.id_DocCount);
        // The full text is kept in the tag for btMuestra; the visible text changes only while the
        // summary is ABIERTO.
        txv.setTag(sb.toString());
        if (seMuestra == Opciones.MostrarX.ABIERTO) txv.setText(sb.toString());
        // Both the adapter and items are cleared before the refill; notifyDataSetChanged is called
        // only when the second query returns rows.
        adapter.clear();
        items.clear();
        try {
            // Lists this UUID's documents, newest FECHA first, with origin, destination and client
            // names looked up by subqueries; a subquery that matches no ID yields null.
            c1 = Cnx.exeSQL("SELECT ID, TIPO, NUMERO, FECHA, OBS, TOCADO, (SELECT NOMBRE FROM ALMACENES WHERE ID = MAESTRO.IDALM) ORIGEN, (SELECT NOMBRE FROM ALMACENES WHERE ID = MAESTRO.IDALMDEST) DESTINO, (SELECT NOMBRE FROM CLIPROV WHERE ID = MAESTRO.IDCLIPROV) CLIENTE FROM MAESTRO WHERE UUID = '" + Opciones.getUuid() + "' ORDER BY FECHA DESC");
            if (c1.moveToFirst()) {
                do {
                    ItemDocs nuevoItem = new ItemDocs(Opciones.TipoDoc.getById(c1.getInt(c1.getColumnIndex("TIPO"))), c1.getInt(c1.getColumnIndex("NUMERO")), c1.getString(c1.getColumnIndex("FECHA")), c1.getString(c1.getColumnIndex("ORIGEN")),
                            c1.getString(c1.getColumnIndex("DESTINO")), c1.getString(c1.getColumnIndex("CLIENTE")), c1.getString(c1.getColumnIndex("OBS")), c1.getInt(c1.getColumnIndex("TOCADO")), c1.getInt(c1.getColumnIndex("ID")) );
                    // Each ItemDocs takes type, number, date, origin, destination, client, notes,
                    // the TOCADO flag and the ID, in that order.
                    items.add(nuevoItem);
                } while (c1.moveToNext());
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(c1 != null){ c1.close(); }
        }
        return 0;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The three document groups share Mnu_tabs; the static Util.grupo_Activo is set before the
        // start so that screen knows which group to show.
        if (id == R.id.it_Almacen) {
            Util.grupo_Activo = Opciones.GrupoDocs.ALMACEN;
            startActivity(new Intent(this, Mnu_tabs.class));
        } else if (id == R.id.it_Ventas) {
            Util.grupo_Activo = Opciones.GrupoDocs.VENTAS;
            startActivity(new Intent(this, Mnu_tabs.class));
        } else if (id == R.id.it_Compras) {
            Util.grupo_Activo = Opciones.GrupoDocs.COMPRAS;
            startActivity(new Intent(this, Mnu_tabs.class));
        } else if (id == R.id.it_Comunica) {
            // The tapped item is kept so that Comunica can disable and rename it while the sync
            // runs.
            itemComunica = item;
            trasiego();
        } else if (id == R.id.it_Operador) {
            startActivity(new Intent(this, LoginActivity.class));
        } else if (id == R.id.it_AcercaDe) {
            startActivity(new Intent(this, Informa.class));
        }
        // Every item, matched or not, is marked checked and closes the drawer.
        item.setChecked(true);
        DrawerLayout drLayout = findViewById(R.id.drawer_layout);
        drLayout.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Describes the main page as a completed view action; onStart and onStop each build a new one
     * for start and end.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder().setName("Main Page")
                .setUrl(Uri.parse("http://www.empresa.example")).build();
        return new Action.Builder("http://schema.org/ViewAction")
                .setObject(object)
                .setActionStatus("http://schema.org/CompletedActionStatus").build();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mostrarResumen();
        // The near-expiry licence warning appears on each resume for as long as Opciones keeps
        // that error.
        if (Opciones.getErr().equals(Opciones.Errores.ERROR_LICENCIA_PROXIMA_CADUCAR)) {
            Util.msgBox(getString(R.string.lb_cadproximo), Opciones.Errores.ERROR_LICENCIA_PROXIMA_CADUCAR.getDescripcion(), this);
        }
        // trasiego clears the flag first, so later resumes start no new sync until something sets
        // it again.
        if (Opciones.getSincronizaON()) trasiego();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Util.setContext(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
        // onStart refreshes too, so a normal launch runs mostrarResumen here and again in
        // onResume.
        mostrarResumen();
    }

    @Override
    public void onStop() {
        super.onStop();
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    @Override
    protected void onDestroy() {
        // The database connection closes before the activity is torn down.
        Cnx.Desconecta();
        super.onDestroy();
    }

    private void trasiego() {
        // The auto-sync flag is cleared before the task starts, so onResume does not start a
        // second sync.
        Opciones.setSincronizaON(false);
        MainActivity.Comunica tran = new MainActivity.Comunica();
        tran.execute((Void) null);
    }

    /**
     * Runs the sync off the UI thread; progress strings go to onProgressUpdate on the UI thread,
     * and info gathers one SELECT per result line for sucesos to run at the end.
     */
    public class Comunica extends AsyncTask<Void, String, Boolean> {
        StringBuilder info = new StringBuilder();
        Cloud myCloud = new Cloud();

        /**
         * Built by trasiego on the UI thread, so the menu item and the progress display can be
         * changed here before the work starts.
         */
        Comunica() {
            if (itemComunica != null) {
                itemComunica.setEnabled(false);
                itemComunica.setTitle(R.string.lb_comunica_syncking);
            }
            Util.mostrarProgreso(MainActivity.this.getString(R.string.lb_comunica_synckings), true, MainActivity.this);
        }

        /**
         * Runs the query built in info and turns the first column of each row into one line of the
         * result text.
         */
        private String sucesos() {
            Cursor c2 = Cnx.exeSQL(info.toString());
            String result = "";
            if (c2.moveToFirst()) {
                do {
                    result = String.format("%s%s\n", result, c2.getString(0));
                } while (c2.moveToNext());
            }
            c2.close();
            return result;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            int nuevoID = 0;
            String codArt;
            int artID;
            int idUpd = 0;
            for (Cloud.Upload upd : Cloud.Upload.values()) {
                publishProgress("Subiendo " + upd.alias);
                // Columns in args are joined in SQL with the separator, e.g. args "A,B" gives
                // "SELECT A || '|#|' || B, CODIGO, ID FROM T WHERE TOCADO = 1"; column 0 is the
                // joined row, 1 the code and 2 the local ID.
                Cursor c2 = Cnx.exeSQL("SELECT " + upd.args.replace(",", " || '|#|' || ") + ", CODIGO, ID FROM " + upd.tabla + " WHERE TOCADO = 1");
                if (c2.moveToFirst()) {
                    do {
                        nuevoID = myCloud.SyncroUpd(upd, c2.getString(0));
                        artID = c2.getInt(2);
                        codArt = c2.getString(1);
                        // A positive ID from the cloud replaces the local ID of the ARTICULOS row
                        // with that code and clears its flag; detail lines are moved from the old
                        // ID to the new one, and idUpd counts each such row.
                        if (nuevoID > 0) {
                            // Se duplican las comillas del código para no romper el literal SQL
                            Cnx.exeUpdSQL("UPDATE ARTICULOS SET TOCADO = 0, ID = " + nuevoID + " WHERE CODIGO = '" + codArt.replace("'", "''") + "'");
                            Cnx.exeUpdSQL("UPDATE DETALLE SET IDARTICULO = " + nuevoID + " WHERE IDARTICULO = " + artID);
                            idUpd++;
                        }
                    } while (c2.moveToNext());
                }
                c2.close();
            }
            // The new articles go up before the downloads, which replace the local tables.
            for (Cloud.Linkes lk : Cloud.Linkes.values()) {
                publishProgress("Descargando " + lk.alias);
                if (!myCloud.Syncro(lk)) {
                    // A failed download ends the whole sync at once. No document is uploaded, and
                    // onPostExecute shows the login screen or an error.
                    return false;
                }
                // Each downloaded table adds a summary row with its alias and row count, e.g. an
                // alias of Clientes over 40 rows gives "Clientes 40".
                info.append("SELECT '").append(lk.alias).append(" ' || COUNT(0) FROM ").append(lk.tablaDestino).append(" UNION ALL \n");
            }
            // The number of uploaded articles becomes a bare summary row.
            if (idUpd > 0) info.append("SELECT ").append(idUpd).append(" UNION ALL \n");
            Cursor c = Cnx.exeSQL("SELECT ID, TIPO, NUMERO FROM MAESTRO WHERE TOCADO = 1");
            if (c.moveToFirst()) {
                do {
                    publishProgress("Subiendo " + Objects.requireNonNull(Opciones.TipoDoc.getById(c.getInt(1))).nombre + " " + c.getInt(2));
                    // When SubirDoc fails, nothing is recorded and TOCADO stays 1, so the next
                    // sync picks the document up again.
                    if (myCloud.SubirDoc(c.getInt(0))) {
                        if (!Opciones.getErr().equals(Opciones.Errores.ERROR_TODO_OK)) {
                            // An upload that reports an error adds its description, the type name
                            // and the number, with no space between name and number.
                            info.append("SELECT '").append(Opciones.getErr().getDescripcion()).append(" ").append(Objects.requireNonNull(Opciones.TipoDoc.getById(c.getInt(1))).nombre).append(c.getString(2)).append("' UNION ALL \n");
                        } else if (Cnx.exeUpdSQL("UPDATE MAESTRO SET TOCADO = 0 WHERE ID = " + c.getInt(0))) {
                            // Only when the flag is cleared is the document recorded as sent.
                            info.append("SELECT 'Enviado ").append(Objects.requireNonNull(Opciones.TipoDoc.getById(c.getInt(1))).nombre).append(c.getString(2)).append("' UNION ALL \n");
                        }
                    }
                } while (c.moveToNext());
            }
            c.close();
            // Quita el último " UNION ALL \n" de la consulta de resumen
            if (info.length() > 12) {
                // " UNION ALL \n" is 12 characters (space, 5, space, 3, space, newline), so this
                // removes the separator after the last SELECT.
                info.delete(info.length() - 12, info.length());
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Each progress string replaces the text shown in the progress display.
            Util.mostrarProgreso(values[0], true, MainActivity.this);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (itemComunica != null) {
                itemComunica.setEnabled(true);
                itemComunica.setTitle(R.string.lb_comunica_sync);
            }
            Util.mostrarProgreso("", false, MainActivity.this);

            // A failed test sends the user to the login screen; any other failure shows the error
            // description.
            if (!success) {
                if (Opciones.getErr().equals(Opciones.Errores.ERROR_TEST_FAIL)) {
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                } else {
                    Util.msgBox(MainActivity.this.getString(R.string.lb_conexion_error), Opciones.getErr().getDescripcion(), MainActivity.this);
                }
            } else {
                Util.msgBox(MainActivity.this.getString(R.string.lb_comunica_syncs),
                        MainActivity.this.getString(R.string.lb_comunica_result) + sucesos(), MainActivity.this);
            }
            // The screen is refreshed after every sync, whether or not it succeeded.
            mostrarResumen();
        }


        @Override
        protected void onCancelled() {
            // Puts the menu item back and hides the progress, as onPostExecute does, but shows no
            // result.
            itemComunica.setEnabled(true);
            itemComunica.setTitle(MainActivity.this.getString(R.string.lb_comunica_sync));
            Util.mostrarProgreso("", false, MainActivity.this);
        }
    }
}
