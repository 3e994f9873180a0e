/*
 * Tests the list picker MiBrowser, both when opened from a document's client field and when
 * started directly with an SQL query. It covers search filtering, the row returned to the caller
 * and the cap on rows loaded without a criterion.
 */
package com.melnelia.www.myware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import SqLite.Cnx;
import facturacion.MiDoc;

public class MiBrowserTest extends BaseApp {

    private static RecyclerView lista(MiBrowser b) {
        return b.findViewById(R.id.brw_recycler);
    }

    @Test
    public void listaFiltraYDevuelveLaFilaElegida() throws Exception {
        Cnx.IniciarBD(app);
        // Two clients and one supplier are seeded; the picker opened from the client field lists
        // only the two clients.
        Cnx.exeUpdSQL("INSERT INTO CLIPROV (ID, CODIGO, NOMBRE, TIPO) VALUES (1, 'C001', 'Construcciones Pérez', 'C'), (2, 'C002', 'Reformas Lara', 'C'), (3, 'P001', 'Suministros Levante', 'P')");
        arranca();
        MiDoc doc = abre(MiDoc.class, new Intent(app, MiDoc.class).putExtra("IdDoc", Opciones.TipoDoc.FRA_VENTA).putExtra("Numero", -1));
        doc.findViewById(R.id.id_clienteDoc).performClick();
        final MiBrowser b = abre(MiBrowser.class, shadowOf(doc).getNextStartedActivityForResult().intent);
        // Loading runs in the background, and the list is ready once Util.pDialog is cleared and
        // Items holds the rows.
        espera(() -> Util.pDialog == null && b.Items.size() == 2);
        assertEquals(2, lista(b).getAdapter().getItemCount());

        SearchView busca = (SearchView) shadowOf(b).getOptionsMenu().findItem(R.id.app_bar_search).getActionView();
        busca.setQuery("lara", false);
        ((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(b, "searchTask")).get();
        assertEquals(2, b.Items.size());
        espera(() -> Util.pDialog == null && b.Items.size() == 1 && b.Items.get(0).getIt1().equals("Reformas Lara"));
        // Tapping the row finishes the picker with RESULT_OK and with the row's ID, not its code,
        // in itemSel.
        fila(lista(b), 0).performClick();
        assertTrue(b.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
        assertEquals("2", shadowOf(b).getResultIntent().getStringExtra("itemSel"));
    }

    @Test
    public void sinCriterioMuestraComoMucho300Filas() throws Exception {
        Cnx.IniciarBD(app);
        StringBuilder sql = new StringBuilder("INSERT INTO ARTICULOS (ID, CODIGO, NOMBRE) VALUES (1, 'A1', 'Art 1')");
        for (int i = 2; i <= 305; i++) sql.append(", (").append(i).append(", 'A").append(i).append("', 'Art ").append(i).append("')");
        Cnx.exeUpdSQL(sql.toString());
        arranca();
        final MiBrowser b = abre(MiBrowser.class, new Intent(app, MiBrowser.class)
                .putExtra("SQLbusca", "SELECT ID, NOMBRE, CODIGO FROM ARTICULOS").putExtra("TituloBrw", "Artículo").putExtra("Criterio", ""));
        espera(() -> Util.pDialog == null && b.Items.size() >= 300);
        assertEquals(300, lista(b).getAdapter().getItemCount());
    }
}
