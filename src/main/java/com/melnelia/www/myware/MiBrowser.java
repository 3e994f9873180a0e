/*
 * Lets the user pick one row from a database query through a search box, and returns the row's
 * integer id to the calling activity. The base query, a fixed filter and the search hint arrive as
 * intent extras. Each change of the search text starts a Buscar task, whose background step,
 * consultar, builds and runs the SQL. Its UI step then refills the list that the RecyclerView
 * adapter shares. Tapping a row sets RESULT_OK with the id as the "itemSel" extra, while the home
 * button and the back key set RESULT_CANCELED, and all of these finish the activity.
 */
package com.melnelia.www.myware;

import SqLite.Cnx;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class MiBrowser extends AppCompatActivity implements MenuItemCompat.OnActionExpandListener, SearchView.OnQueryTextListener {
    ArrayList<ItemBrw> Items;
    AdapterBrw adapter = null;
    private Buscar searchTask;
    /**
     * consultar appends a WHERE clause and " LIMIT 300" to qSql, so qSql should end before those
     * clauses; criterio is an optional SQL condition ANDed into every search.
     */
    private String qSql, criterio, titulo;
    /**
     * Stays null until the first query that returns a row, then holds the names of columns 1
     * onward of that result, which become the LIKE targets; while it is null the search text has
     * no effect on the query.
     */
    private ArrayList<String> itWh;
    RecyclerView recVLista;
    RecyclerView.LayoutManager layoutMg;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        recVLista = findViewById(R.id.brw_recycler);

        recVLista.setHasFixedSize(true);

        layoutMg = new LinearLayoutManager(this);
        recVLista.setLayoutManager(layoutMg);

        adapter = new AdapterBrw(Items);
        recVLista.setAdapter(adapter);

        try {
            //recibirExtras
            Intent i = getIntent();
            // If the intent has no extras, getExtras() returns null, and the exception is caught
            // to finish the activity; finish() does not end onCreate, so the remaining setup still
            // runs.
            qSql = i.getExtras().getString("SQLbusca");
            titulo = i.getExtras().getString("TituloBrw");
            criterio = i.getExtras().getString("Criterio");
        }catch (Exception ex) {
            //Regresar
            finish();
        }
        // Items is created only here, so the adapter built below is the one that shares this list
        // with Buscar.
        Items = new ArrayList<>();
        RecyclerView recyclerView = findViewById(R.id.brw_recycler);
        recyclerView.setAdapter(adapter = new AdapterBrw(Items));

        setupActionBar();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_browser, menu);

        // Get the search MenuItem
        final MenuItem item = menu.findItem(R.id.app_bar_search);
        // Retrieve the SearchView and plug it into SearchManager
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = null;
        if (item != null) {
            // The search field is expanded as soon as the menu is built, so the list opens with
            // the keyboard-ready search box rather than a collapsed icon.
            searchView = (SearchView) item.getActionView();
            item.expandActionView();
        }
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        if (searchView != null) {
            searchView.onActionViewExpanded();
        }
        searchView.setQueryHint(titulo);
        // Setting Listener:
        searchView.setOnQueryTextListener(this);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        // Each return to the foreground reruns an empty search, so the list is reloaded; with itWh
        // still null the first run uses only criterio.
        new Buscar("").execute();
        super.onResume();
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return false;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // A new task starts on every keystroke and earlier ones are not cancelled;
        // AsyncTask.execute runs tasks one after another, so results are applied in typing order
        // and the last text wins.
        searchTask = new Buscar(newText);
        searchTask.execute();
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        searchTask = new Buscar(query);
        searchTask.execute();
        return false;
    }

    /**
     * Runs on the background thread of Buscar and returns the rows found. Items is only refilled
     * later, in onPostExecute, on the UI thread.
     */
    private ArrayList<ItemBrw> consultar(String buscar) {
        //vaciar
        ArrayList<ItemBrw> encontrados = new ArrayList<>();
        //procesar
        String sql="", where = "";
        // Example: with itWh [NOMBRE, CIF], criterio "ACTIVO=1" and the text o'h, the loop yields
        // " WHERE (ACTIVO=1) AND (NOMBRE LIKE '%o''h%' OR CIF LIKE '%o''h%')". The substring then
        // drops the trailing " OR ", which is 4 characters.
        if (itWh != null) {
            // escapar comillas simples para el literal SQL
            String buscarSql = buscar == null ? null : buscar.replace("'", "''");
            where = " WHERE (";
            if (criterio != null && !criterio.equals("")) where = " WHERE (" + criterio + ") AND (";
            for (int i = 0; i < itWh.size(); i++) {
                where += itWh.get(i) + " LIKE '%" + buscarSql + "%' OR ";
            }
            where = where.substring(0, where.length() - 4) + ")";
        }else{
            if (criterio != null && !criterio.equals("")) where = " WHERE " + criterio;
        }
        sql = qSql + where + " LIMIT 300";
        // The cursor may hold at most 300 rows, whatever the number of matches.
        Cursor c = Cnx.exeSQL(sql);
        try {
            if (c.moveToFirst()) {
                //obtencion de campos (solo la primera vez)
                if (itWh == null) {
                    itWh = new ArrayList<>();
                    for (int i = 1; i < c.getColumnCount(); i++) {
                        itWh.add(c.getColumnName(i));
                    }
                }
                //bucle
                do {
                        // This needs at least three columns, the first an integer id.
                        ItemBrw item = new ItemBrw(c.getInt(0), c.getString(1), c.getString(2));
                        encontrados.add(item);
                } while(c.moveToNext());
            }
        }catch (Exception ex) {
            // A failure while reading is only logged, so the rows collected before it are still
            // returned and shown.
            ex.printStackTrace();
        }finally {
            try {
                c.close();
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return encontrados;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Implementar el hardwareBackButton
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The constructor runs on the creating thread, which shows the progress indicator before
     * execute; onPostExecute hides it. doInBackground always reports success.
     */
    private class Buscar extends AsyncTask<Void, Void, Boolean> {
        String aBuscar;
        ArrayList<ItemBrw> encontrados;

        Buscar(String abuscar) {
            super();
            this.aBuscar = abuscar;
            Util.mostrarProgreso(getString(R.string.lb_buscando), true, MiBrowser.this);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            encontrados = consultar(aBuscar);
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (success) {
                // The rows found on the background thread replace the list here, on the UI thread,
                // where the adapter is told.
                Items.clear();
                Items.addAll(encontrados);
                adapter.notifyDataSetChanged();
                Util.mostrarProgreso("", false, MiBrowser.this);
            }
        }

    }

    /**
     * Keeps the list reference it is given and does not copy it, so rows changed through Items
     * appear after notifyDataSetChanged.
     */
    class AdapterBrw extends RecyclerView.Adapter<AdapterBrw.ViewHolder> {
        private ArrayList<ItemBrw> items;

        //Constructor
        AdapterBrw(ArrayList<ItemBrw> items){
            this.items = items;
        }

        //Inicializar
        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            LinearLayout mItId;
            TextView mIt1, mIt2;

            //Constructor
            ViewHolder(View itemView) {
                super(itemView);

                mItId = itemView.findViewById(R.id.itId);
                mIt1 = itemView.findViewById(R.id.it1);
                mIt2 = itemView.findViewById(R.id.it2);
                // Only the row's id layout listens for clicks; the long-click handler is never
                // registered.
                mItId.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                Intent nuevoIntent = new Intent(getApplicationContext(), MiBrowser.class);
                // onBindViewHolder stores the Integer id as the tag, so an id of 42 is returned as
                // the string "42".
                final String itemSeleccionado = view.findViewById(R.id.itId).getTag().toString();
                nuevoIntent.putExtra("itemSel", itemSeleccionado);
                setResult(Activity.RESULT_OK, nuevoIntent);
                finish();
            }

            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        }

        @Override
        public AdapterBrw.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_browser, parent,false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.mItId.setTag(items.get(position).getItId());
            holder.mIt1.setText(items.get(position).getIt1());
            holder.mIt2.setText(items.get(position).getIt2());
        }

        @Override
        public int getItemCount() {return items.size();}

    }

    /**
     * Holds one result row: the id from column 0 and the two display texts from columns 1 and 2.
     */
    public class ItemBrw {
        private String it1, it2;
        private int itId;

        ItemBrw(int itId, String t1, String t2) {
            this.it1 = t1;
            this.it2 = t2;
            this.itId = itId;
        }

        String getIt1() {
            return this.it1;
        }

        String getIt2() {
            return this.it2;
        }

        int getItId() {
            return this.itId;
        }

    }
}
