/*
 * Shows the stored documents of the active document group as swipeable tabs, one tab per document
 * type in that group. The group is read from the static Util.grupo_Activo. It decides the tab
 * count and tab titles in SectionsPagerAdapter, and the document type each tab lists through
 * asignaId. Each tab's fragment loads its rows from the MAESTRO table when its view is created.
 * The floating button opens MiDoc for a new document of the selected tab's type and closes this
 * activity.
 */
package com.melnelia.www.myware;

import SqLite.Cnx;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import facturacion.AdapterDocs;
import facturacion.ItemDocs;
import facturacion.MiDoc;

import java.util.ArrayList;

public class Mnu_tabs extends AppCompatActivity {
    /**
     * The {@link androidx.viewpager.widget.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this become too memory intensive, it
     * may be best to switch to a
     * {@link androidx.fragment.app.FragmentStatePagerAdapter}.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mnu__tabs);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setSubtitle(R.string.lb_docsAsoc);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Create the adapter that will return a fragment for each of the
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        final TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent iNuevoDoc = new Intent();
                // Tab positions start at 0 while asignaId expects 1-based numbers, hence the +1.
                Opciones.TipoDoc tipoDoc =  asignaId(tabLayout.getSelectedTabPosition() + 1);
                iNuevoDoc.putExtra("IdDoc", tipoDoc);
                iNuevoDoc.putExtra("Numero", -1);
                iNuevoDoc.setClass(Mnu_tabs.this, MiDoc.class);
                startActivity(iNuevoDoc);
                // Finishing removes this activity from the back stack, so leaving MiDoc does not
                // come back to this tab list.
                finish();
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem opcion;

        opcion = menu.findItem(R.id.action_settings);
        // The settings item is hidden each time the menu is prepared, and a selection of it is
        // consumed with no action.
        opcion.setVisible(false);

        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_mnu__tabs, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        //Se presionó ir atrás.
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow acts exactly like the back key.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps a 1-based tab number to a document type of the active group. Example: for ALMACEN, 2
     * gives TRASPASO. For ALMACEN, 4 matches no inner case, falls into the VENTAS switch and gives
     * PRESUPUESTO. For ALMACEN, 5 reaches the break and gives null. Any group other than ALMACEN
     * and VENTAS uses the purchase types, with null beyond 3.
     */
    private static Opciones.TipoDoc asignaId(int numTab) {

        switch (Util.grupo_Activo){
            case ALMACEN:
                switch (numTab) {
                    case 1: return Opciones.TipoDoc.REG_INVENTA;
                    case 2: return Opciones.TipoDoc.TRASPASO;
                    case 3: return Opciones.TipoDoc.INCIDENCIA;
                }
                // sin break: continúa con los tipos de ventas
            case VENTAS:
                switch (numTab) {
                    case 1: return Opciones.TipoDoc.FRA_VENTA;
                    case 2: return Opciones.TipoDoc.ALB_VENTA;
                    case 3: return Opciones.TipoDoc.PED_VENTA;
                    case 4: return Opciones.TipoDoc.PRESUPUESTO;
                }
                break;
            default:
                switch (numTab) {
                    case 1: return Opciones.TipoDoc.FRA_COMPRA;
                    case 2: return Opciones.TipoDoc.ALB_COMPRA;
                    case 3: return Opciones.TipoDoc.PED_COMPRA;
                }
        }
        return null;
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        private static final String ARG_TIPO_DOC = "tipo_doc";
        private static final String ARG_TIPO_CLI = "tipo_cli";

        ArrayList<ItemDocs> items;
        RecyclerView recVLista;
        RecyclerView.LayoutManager layoutMg;
        AdapterDocs adapter = null;

        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // asignaId must return a type for every section number up to getCount, because
            // getValor is called on its result here.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            // The customer subquery filters CLIPROV by TIPO, "P" for the purchase group and "C"
            // for all others.
            final String tipoCliente = (Util.grupo_Activo == Opciones.GrupoDocs.COMPRAS) ? "P" : "C";
            args.putInt(ARG_TIPO_DOC, asignaId(sectionNumber).getValor());
            args.putString(ARG_TIPO_CLI, tipoCliente);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // The query runs on the UI thread every time the view is created; FragmentPagerAdapter
            // keeps the fragment but can destroy and rebuild its view when the page leaves and
            // re-enters range, so the list is reloaded then.
            View rootView = inflater.inflate(R.layout.fragment_mnu__tabs, container, false);
            items = new ArrayList<>();

            recVLista = rootView.findViewById(R.id.section_lista);

            recVLista.setHasFixedSize(true);

            layoutMg = new LinearLayoutManager(rootView.getContext());
            recVLista.setLayoutManager(layoutMg);

            adapter = new AdapterDocs(items);
            recVLista.setAdapter(adapter);

            // ORIGEN, DESTINO and CLIENTE are names looked up by scalar subqueries and are null
            // when no matching row exists.
            String consulta = "SELECT ID, TIPO, TOCADO, NUMERO, FECHA, OBS, " +
                        "(SELECT NOMBRE FROM ALMACENES WHERE ID = MAESTRO.IDALM) ORIGEN, " +
                        "(SELECT NOMBRE FROM ALMACENES WHERE ID = MAESTRO.IDALMDEST) DESTINO, " +
                        "(SELECT NOMBRE FROM CLIPROV WHERE ID = MAESTRO.IDCLIPROV AND TIPO = '" + getArguments().getString(ARG_TIPO_CLI) + "') CLIENTE " +
                        "FROM MAESTRO WHERE TIPO = " + getArguments().getInt(ARG_TIPO_DOC) + " " +
                        "ORDER BY FECHA DESC";
            Cursor c = Cnx.exeSQL(consulta);
            if (c.moveToFirst()) {
                do {

                    // Columns are found by name, so reordering the SELECT list does not affect
                    // this mapping.
                    ItemDocs item = new ItemDocs(Opciones.TipoDoc.getById(c.getInt(c.getColumnIndex("TIPO"))),
                            c.getInt(c.getColumnIndex("NUMERO")),
                            c.getString(c.getColumnIndex("FECHA")),
                            c.getString(c.getColumnIndex("ORIGEN")),
                            c.getString(c.getColumnIndex("DESTINO")),
                            c.getString(c.getColumnIndex("CLIENTE")),
                            c.getString(c.getColumnIndex("OBS")),
                            c.getInt(c.getColumnIndex("TOCADO")),
                            c.getInt(c.getColumnIndex("ID")));
                    items.add(item);

                } while (c.moveToNext());

            }
            c.close();

            // The adapter was given this same list before it was filled, so this notify makes the
            // loaded rows appear.
            adapter.notifyDataSetChanged();

            return rootView;
        }

    }

    /**
     * Being a non-static inner class lets getPageTitle call the activity's setTitle.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a PlaceholderFragment (defined as a static inner class).
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // Counts TipoDoc entries whose getResumenDoc is the active group; if four entries map
            // to it, four tabs are shown and asignaId receives 1 to 4. Titles come from enum
            // declaration order while types come from asignaId's switch, so both must list the
            // same types in the same order for a tab's title to match its rows.
            int contTabs = 0;
            for(Opciones.TipoDoc tDoc :  Opciones.TipoDoc.values()) {
                if (tDoc.getResumenDoc() == Util.grupo_Activo) contTabs ++;
            }
            return contTabs;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The outer loop only locates the active group and also sets the activity title to it.
            // The inner loop returns the short name of the position-th matching TipoDoc, and null
            // if there is none.
            int contador = 0;
            for (Opciones.GrupoDocs gDoc : Opciones.GrupoDocs.values()) {
                if (gDoc.equals(Util.grupo_Activo)) {
                    setTitle(Util.grupo_Activo.getTitulo());
                    for (Opciones.TipoDoc tDoc : Opciones.TipoDoc.values()) {
                        if (tDoc.getResumenDoc() == gDoc) {
                            if (contador == position) return tDoc.getNomAbreviado();
                            contador ++;
                        }
                    }

                }
            }
            return null;
        }
    }
}
