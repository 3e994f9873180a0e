/*
 * Robolectric tests of the main screen and the screens it opens. Each test first writes its data
 * with guardaDoc and direct SQL, then builds the activity with arranca. It acts through real
 * views: clicks, navigation menu items and dialog buttons. Results are read back from views, from
 * the Intent the activity started (siguiente) and from SQL queries (valor). The idle calls drain
 * the main looper after an action, so that work posted by the action has run before anything is
 * asserted.
 */
package com.melnelia.www.myware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import facturacion.MiDoc;

public class PantallaPrincipalTest extends BaseApp {

    /**
     * Fires a navigation drawer item as if it were tapped, then drains the main looper so that
     * whatever the item starts (an Intent or a dialog) exists before the caller checks it.
     */
    private static void menu(MainActivity a, int id) {
        NavigationView nav = a.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /**
     * Identifies the image an ImageView shows by the resource id Robolectric recorded when the
     * drawable was loaded, so icons are compared as resource ids rather than as pixels.
     */
    private static int icono(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void laFlechaAbreYCierraElResumen() {
        // The document carries the UUID set as current, and its last argument 1 marks it as still
        // to send; the expanded summary below counts it as one Presupuesto.
        Opciones.setUuid("U-1");
        guardaDoc(Opciones.TipoDoc.PRESUPUESTO, 1, "2026-12-01 10:00:00", "U-1", 1);
        MainActivity a = arranca();
        ImageButton flecha = a.findViewById(R.id.id_muestra);
        TextView resumen = a.findViewById(R.id.id_DocCount);
        assertEquals("Resumen de documentos", resumen.getText().toString());

        // The arrow is a toggle: the first click puts the counts in place of the heading and turns
        // the arrow up, and the second click restores both.
        flecha.performClick();
        assertEquals("Documentos guardados:\n  1 Presupuesto\n", resumen.getText().toString());
        assertEquals(R.drawable.ic_arrow_drop_up_black_24dp, icono(flecha));
        flecha.performClick();
        assertEquals("Resumen de documentos", resumen.getText().toString());
        assertEquals(R.drawable.ic_arrow_drop_down_black_24dp, icono(flecha));
    }

    @Test
    public void losBotonesFlotantesEligenYAbrenElDocumentoPorDefecto() {
        MainActivity a = arranca();
        a.findViewById(R.id.fab).performClick();
        // One tap on the main button shows both secondary buttons and their two labels; the next
        // tap hides them as INVISIBLE rather than GONE, so they keep their place in the layout.
        for (int id : new int[]{R.id.fab1, R.id.fab2, R.id.id_docxdef, R.id.id_otro}) {
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        }
        a.findViewById(R.id.fab).performClick();
        assertEquals(View.INVISIBLE, a.findViewById(R.id.fab1).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.id_otro).getVisibility());

        a.findViewById(R.id.fab).performClick();
        a.findViewById(R.id.fab2).performClick();
        // The chooser lists the document types in TipoDoc order, so the item index is the enum
        // ordinal; picking PED_COMPRA renames the default label at once.
        shadowOf((AlertDialog) dialogo()).clickOnItem(Opciones.TipoDoc.PED_COMPRA.ordinal());
        assertEquals("Pedido de compra", ((TextView) a.findViewById(R.id.id_docxdef)).getText().toString());

        // A fresh activity that shows the same choice proves the choice is stored outside the
        // activity instance, not just held in the view.
        MainActivity otra = arranca();
        otra.findViewById(R.id.fab).performClick();
        assertEquals("Pedido de compra", ((TextView) otra.findViewById(R.id.id_docxdef)).getText().toString());
        // fab1 opens MiDoc for the stored type. Numero -1 asks for a new document, and the
        // getIntExtra default of 0 proves that -1 was really sent.
        otra.findViewById(R.id.fab1).performClick();
        Intent i = siguiente(otra);
        assertEquals(MiDoc.class.getName(), i.getComponent().getClassName());
        assertEquals(Opciones.TipoDoc.PED_COMPRA, i.getSerializableExtra("IdDoc"));
        assertEquals(-1, i.getIntExtra("Numero", 0));
    }

    @Test
    public void cadaGrupoTieneUnaPestanaPorTipoConSusDocumentos() {
        // There are four documents across three types: in the table below, Ventas expects 1
        // invoice and 2 delivery notes, Compras expects 1 order, and every other tab expects 0.
        guardaDoc(Opciones.TipoDoc.FRA_VENTA, 1, "2026-12-01 10:00:00", "", 1);
        guardaDoc(Opciones.TipoDoc.ALB_VENTA, 1, "2026-12-01 10:00:00", "", 1);
        guardaDoc(Opciones.TipoDoc.ALB_VENTA, 2, "2026-12-02 10:00:00", "", 1);
        guardaDoc(Opciones.TipoDoc.PED_COMPRA, 1, "2026-12-02 10:00:00", "", 1);
        MainActivity a = arranca();
        int[] menus = {R.id.it_Almacen, R.id.it_Ventas, R.id.it_Compras};
        // titulos and cuentas are indexed [group][tab] in the same order as menus, and each
        // group's tab count must equal the length of its titulos row.
        String[][] titulos = {{"Regulariza", "Traspaso", "Incidencia"}, {"Factura", "Albarán", "Pedido", "Presupuesto"}, {"Factura", "Albarán", "Pedido"}};
        int[][] cuentas = {{0, 0, 0}, {1, 2, 0, 0}, {0, 0, 1}};
        for (int g = 0; g < 3; g++) {
            menu(a, menus[g]);
            Intent i = siguiente(a);
            Mnu_tabs tabs = abre(Mnu_tabs.class, i);
            TabLayout pestanas = tabs.findViewById(R.id.tabs);
            ViewPager pager = tabs.findViewById(R.id.container);
            assertEquals(titulos[g].length, pestanas.getTabCount());
            for (int t = 0; t < titulos[g].length; t++) {
                assertEquals(titulos[g][t], pestanas.getTabAt(t).getText().toString());
                // Selecting the page and draining the looper lets the pager create that page's
                // fragment, which is then found by the android:switcher:<pager id>:<position> tag
                // that FragmentPagerAdapter gives its pages.
                pager.setCurrentItem(t);
                idle();
                Mnu_tabs.PlaceholderFragment f = (Mnu_tabs.PlaceholderFragment) tabs.getSupportFragmentManager()
                        .findFragmentByTag("android:switcher:" + R.id.container + ":" + t);
                assertEquals(cuentas[g][t], f.recVLista.getAdapter().getItemCount());
            }
        }
        // Built with no Intent, Mnu_tabs is expected to show the purchase group: its tab 1 is
        // Albarán, and the button opens a new ALB_COMPRA in MiDoc and closes the tab screen.
        Mnu_tabs compras = (Mnu_tabs) Robolectric.buildActivity(Mnu_tabs.class).setup().get();
        ((TabLayout) compras.findViewById(R.id.tabs)).getTabAt(1).select();
        compras.findViewById(R.id.fab).performClick();
        Intent i = siguiente(compras);
        assertEquals(MiDoc.class.getName(), i.getComponent().getClassName());
        assertEquals(Opciones.TipoDoc.ALB_COMPRA, i.getSerializableExtra("IdDoc"));
        assertEquals(-1, i.getIntExtra("Numero", 0));
        assertTrue(compras.isFinishing());
    }

    @Test
    public void elMenuDeUnaFilaAbreDetallaYEliminaDocumentos() {
        Opciones.setUuid("U-1");
        long enviado = guardaDoc(Opciones.TipoDoc.ALB_VENTA, 1, "2026-12-01 10:00:00", "U-1", 0);
        long pendiente = guardaDoc(Opciones.TipoDoc.FRA_VENTA, 2, "2026-12-02 10:00:00", "U-1", 1);
        guardaDoc(Opciones.TipoDoc.ALB_VENTA, 3, "2026-12-03 10:00:00", "U-1", 0);
        guardaDoc(Opciones.TipoDoc.FRA_VENTA, 5, "2026-11-30 10:00:00", "U-1", 1);
        // The detail of the pending invoice has two lines, 2 and 3.5 units, which give the totals
        // checked in the detail dialog; the observation on detail 1 must disappear when that
        // invoice is deleted.
        SqLite.Cnx.exeUpdSQL("INSERT INTO ALMACENES (ID, CODIGO, NOMBRE) VALUES (1, 10, 'Central')");
        SqLite.Cnx.exeUpdSQL("INSERT INTO CLIPROV (ID, CODIGO, NOMBRE, TIPO) VALUES (1, 'C001', 'Construcciones Pérez', 'C')");
        SqLite.Cnx.exeUpdSQL("INSERT INTO DETALLE (IDMAESTRO, IDARTICULO, UNID) VALUES (" + pendiente + ", 1, 2), (" + pendiente + ", 2, 3.5)");
        SqLite.Cnx.exeUpdSQL("INSERT INTO DET_OBS (IDDETALLE, OBS) VALUES (1, 'roto')");
        MainActivity a = arranca();
        RecyclerView lista = a.findViewById(R.id.id_rvMain);
        // Row 1 is invoice 2, the pending one, and shows the send icon, as the click below
        // confirms; row 0 is a sent document and shows the cloud icon.
        assertEquals(R.drawable.ic_nube, icono(fila(lista, 0).findViewById(R.id.itemM_nube)));
        assertEquals(R.drawable.ic_comunicar, icono(fila(lista, 1).findViewById(R.id.itemM_nube)));

        // Tapping the row and choosing menu option 0 both open the invoice in MiDoc with its own
        // number, 2.
        fila(lista, 1).findViewById(R.id.itemM_layout).performClick();
        Intent i = siguiente(a);
        assertEquals(MiDoc.class.getName(), i.getComponent().getClassName());
        assertEquals(Opciones.TipoDoc.FRA_VENTA, i.getSerializableExtra("IdDoc"));
        assertEquals(2, i.getIntExtra("Numero", 0));
        menuFila(lista, 1, 0);
        assertEquals(2, siguiente(a).getIntExtra("Numero", 0));

        // Option 2 shows the detail: 2 articles and 2 + 3.5 = 5.5 units, with the warehouse and
        // client names taken from the rows inserted above.
        menuFila(lista, 1, 2);
        String detalle = shadowOf((AlertDialog) dialogo()).getMessage().toString();
        assertTrue(detalle, detalle.contains("Almacén: Central\nCliente: Construcciones Pérez\nNúmero de artículos: 2\nTotal unidades: 5.5\n"));

        // Option 3 asks before deleting and cites the 2 detail rows. Confirming removes the master
        // row, its details and their observation, which leaves 3 rows in the list.
        menuFila(lista, 1, 3);
        androidx.appcompat.app.AlertDialog pregunta = (androidx.appcompat.app.AlertDialog) dialogo();
        assertTrue(((TextView) pregunta.findViewById(android.R.id.message)).getText().toString().endsWith("que contiene 2 registros"));
        pregunta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(valor("SELECT ID FROM MAESTRO WHERE ID = " + pendiente));
        assertNull(valor("SELECT ID FROM DETALLE WHERE IDMAESTRO = " + pendiente));
        assertNull(valor("SELECT ID FROM DET_OBS"));
        assertEquals(3, lista.getAdapter().getItemCount());
        // The summary text is kept in the view's tag even while the view is collapsed; with
        // invoice 2 gone, only invoice 5 is counted as a Factura de venta.
        assertTrue(a.findViewById(R.id.id_DocCount).getTag().toString().contains("  1 Factura de venta\n"));

        // Option 4 deletes the sent documents once confirmed. Both albaranes (last argument 0) go
        // and only the pending invoice 5 stays, so the list drops from 3 rows to 1.
        menuFila(lista, 0, 4);
        ((androidx.appcompat.app.AlertDialog) dialogo()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, lista.getAdapter().getItemCount());
        assertNull(valor("SELECT ID FROM MAESTRO WHERE ID = " + enviado));
        assertEquals("Documentos guardados:\n  1 Factura de venta\n", a.findViewById(R.id.id_DocCount).getTag());
    }

    @Test
    public void acercaDeMuestraLaVersionYVuelve() {
        MainActivity a = arranca();
        menu(a, R.id.it_AcercaDe);
        Informa info = abre(Informa.class, siguiente(a));
        // The version line includes the install date as dd/MM/yyyy; only its format is matched,
        // because the date depends on when the test runs.
        assertTrue(((TextView) info.findViewById(R.id.id_version)).getText().toString().matches("v\\. 1\\.0 instalado el \\d\\d/\\d\\d/\\d{4} .*"));
        info.findViewById(R.id.id_volver).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void sinPermisoDeAlmacenamientoExplicaYAbreLosAjustes() {
        MainActivity a = arranca();
        // The permission callback is called directly with a denial for request code 100, as if the
        // user had refused.
        a.onRequestPermissionsResult(100, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog aviso = (AlertDialog) dialogo();
        assertEquals("Permiso de almacenamiento", shadowOf(aviso).getTitle().toString());
        // The positive button opens this app's own settings page, named by a package: URI.
        aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent i = siguiente(a);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
        assertEquals("package:com.melnelia.www.myware", i.getDataString());
    }

    @Test
    public void laPaginaPrincipalSeIndexaAlEmpezarYAlParar() {
        arranca();
        // On start, the activity reports a view of Main Page while connected to the indexing API.
        assertEquals("Main Page", AppIndex.AppIndexApi.iniciada.objeto.nombre);
        assertEquals("http://schema.org/ViewAction", AppIndex.AppIndexApi.iniciada.tipo);
        assertTrue(AppIndex.AppIndexApi.conectadoAlIniciar);
        // Driving the activity through pause and stop must end that view, which is reported with
        // the company URL.
        principal.pause().stop();
        assertEquals("http://www.empresa.example", AppIndex.AppIndexApi.terminada.objeto.url.toString());
    }
}
