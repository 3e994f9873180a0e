/*
 * Drives the document editor MiDoc. It covers the header for each document type, picking warehouse
 * and client through MiBrowser results, and typing observations. It covers adding lines by own
 * code, external code, automatic reading or the article picker, and handling unknown codes. It
 * also covers line observations and deletion, and how new documents are numbered. datos seeds the
 * shared tables and the default warehouse before arranca, nuevo opens a new document from the main
 * screen, and the helpers read lines and answer dialogs.
 */
package com.melnelia.www.myware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import SqLite.Cnx;
import facturacion.MiDoc;

public class MiDocTest extends BaseApp {

    private void datos() {
        Cnx.IniciarBD(app);
        Cnx.exeUpdSQL("INSERT INTO ALMACENES (ID, CODIGO, NOMBRE) VALUES (1, 10, 'Central'), (2, 20, 'Tienda')");
        Cnx.exeUpdSQL("INSERT INTO CLIPROV (ID, CODIGO, NOMBRE, TIPO) VALUES (1, 'C001', 'Construcciones Pérez', 'C'), (2, 'C002', 'Reformas Lara', 'C'), (3, 'P001', 'Suministros Levante', 'P')");
        Cnx.exeUpdSQL("INSERT INTO ARTICULOS (ID, CODIGO, NOMBRE) VALUES (1, '8410000000011', 'Martillo'), (2, '8410000000028', 'Pintura blanca'), (3, '8410000000035', 'Destornillador')");
        Cnx.exeUpdSQL("INSERT INTO RELACIONES (ID, IDARTICULO, CODEXTERNO) VALUES (1, 1, 'MART-01')");
        // The default warehouse preference holds the warehouse CODIGO 10, not its ID, and new
        // documents show Central.
        prefs().edit().putString("Opc_Almacen", "10").commit();
    }

    /**
     * A new document of that type, opened from the main screen's floating button.
     */
    private MiDoc nuevo(Opciones.TipoDoc tipo) {
        datos();
        // Sets the default document type before launch, so the second floating button, tapped
        // after the first, opens a document of that type.
        Opciones.SetIdDocXDef(tipo);
        MainActivity a = arranca();
        a.findViewById(R.id.fab).performClick();
        a.findViewById(R.id.fab1).performClick();
        return abre(MiDoc.class, siguiente(a));
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void leeCodigo(MiDoc doc, String codigo, String unidades) {
        ((EditText) doc.findViewById(R.id.Unids)).setText(unidades);
        EditText cod = doc.findViewById(R.id.CodArt);
        cod.setText(codigo);
        cod.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    private static RecyclerView lineas(MiDoc doc) {
        return doc.findViewById(R.id.ListaItems);
    }

    private static String linea(MiDoc doc, int posicion) {
        View v = fila(lineas(doc), posicion);
        // The sum text lists each quantity added to the line, such as +2+1+1.
        return ((TextView) v.findViewById(R.id.itemUnids)).getText() + " " + ((TextView) v.findViewById(R.id.itemCodigo)).getText()
                + " " + ((TextView) v.findViewById(R.id.itemNomArt)).getText() + " " + ((TextView) v.findViewById(R.id.itemSuma)).getText();
    }

    private static void escribeYAcepta(String texto) {
        AlertDialog d = (AlertDialog) dialogo();
        // campo searches the latest dialog's view tree for its text field before the positive
        // button is pressed.
        campo(d.getWindow().getDecorView()).setText(texto);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void abreDocumentosNuevosYGuardadosConSuCabeceraYLineas() {
        // A new sales delivery note shows the client field and hides the supplier and destination
        // fields.
        MiDoc doc = nuevo(Opciones.TipoDoc.ALB_VENTA);
        assertEquals("Albarán de venta", doc.getTitle().toString());
        assertEquals("Almacén: Central", texto(doc, R.id.id_almacenOrigen));
        assertEquals(View.VISIBLE, doc.findViewById(R.id.id_clienteDoc).getVisibility());
        assertEquals(View.GONE, doc.findViewById(R.id.id_proveedorDoc).getVisibility());
        assertEquals(View.GONE, doc.findViewById(R.id.id_almacenDestino).getVisibility());

        long id = guardaDoc(Opciones.TipoDoc.TRASPASO, 3, "2026-12-01 10:00:00", "", 1);
        // A saved transfer with destination warehouse 2 and two lines is inserted directly. vuelve
        // refreshes the main list, and that transfer is its only row.
        Cnx.exeUpdSQL("UPDATE MAESTRO SET IDALMDEST = 2 WHERE ID = " + id);
        Cnx.exeUpdSQL("INSERT INTO DETALLE (IDMAESTRO, IDARTICULO, UNID) VALUES (" + id + ", 1, 2), (" + id + ", 3, 3)");
        vuelve();
        RecyclerView lista = principal.get().findViewById(R.id.id_rvMain);
        fila(lista, 0).findViewById(R.id.itemM_layout).performClick();
        MiDoc traspaso = abre(MiDoc.class, siguiente(principal.get()));
        assertEquals("Traspaso 3", traspaso.getTitle().toString());
        assertEquals("Origen: Central", texto(traspaso, R.id.id_almacenOrigen));
        assertEquals("Destino: Tienda", texto(traspaso, R.id.id_almacenDestino));
        assertEquals(View.GONE, traspaso.findViewById(R.id.id_clienteDoc).getVisibility());
        // The totals are 2 articles and 2 + 3 = 5 units, and lines are listed in reverse insertion
        // order, so article 3 comes before article 1.
        assertEquals("Artículos: 2, unidades: 5", texto(traspaso, R.id.id_info));
        assertEquals("3 8410000000035 Destornillador +3", linea(traspaso, 0));
        assertEquals("2 8410000000011 Martillo +2", linea(traspaso, 1));
    }

    @Test
    public void laCabeceraSeEligeEnElBuscadorOSeEscribe() {
        MiDoc doc = nuevo(Opciones.TipoDoc.FRA_VENTA);
        ShadowActivity sombra = shadowOf(doc);
        doc.findViewById(R.id.id_almacenOrigen).performClick();
        // The warehouse field asks MiBrowser for a result. Feeding back ID 2 selects that
        // warehouse, and the title then shows number 1.
        ShadowActivity.IntentForResult pedido = sombra.getNextStartedActivityForResult();
        assertEquals(MiBrowser.class.getName(), pedido.intent.getComponent().getClassName());
        assertTrue(pedido.intent.getStringExtra("SQLbusca").endsWith("FROM ALMACENES"));
        sombra.receiveResult(pedido.intent, Activity.RESULT_OK, new Intent().putExtra("itemSel", "2"));
        assertEquals("Almacén: Tienda", texto(doc, R.id.id_almacenOrigen));
        assertEquals("Factura de venta 1", doc.getTitle().toString());

        doc.findViewById(R.id.id_clienteDoc).performClick();
        pedido = sombra.getNextStartedActivityForResult();
        // The client picker is limited to clients by its criterion, and ID 2 resolves to that
        // client's name.
        assertEquals("TIPO = 'C'", pedido.intent.getStringExtra("Criterio"));
        sombra.receiveResult(pedido.intent, Activity.RESULT_OK, new Intent().putExtra("itemSel", "2"));
        assertEquals("Cliente: Reformas Lara", texto(doc, R.id.id_clienteDoc));

        doc.findViewById(R.id.id_observacion).performClick();
        escribeYAcepta("Entregar por la tarde");
        assertEquals("Observación: Entregar por la tarde", texto(doc, R.id.id_observacion));
        // The header is already stored in MAESTRO with warehouse ID 2, client ID 2 and the
        // observation.
        assertEquals("2|2|Entregar por la tarde", valor("SELECT IDALM || '|' || IDCLIPROV || '|' || OBS FROM MAESTRO WHERE NUMERO = 1"));
    }

    @Test
    public void lasLineasSeAnadenPorCodigoPropioExternoOLecturaAutomatica() {
        MiDoc doc = nuevo(Opciones.TipoDoc.REG_INVENTA);
        // One article is read three times: with 2 units, with empty units and by its external code
        // from RELACIONES. This gives one line of 2 + 1 + 1 = 4 units, and DETALLE holds that
        // total and a timestamp.
        leeCodigo(doc, "8410000000011", "2");
        leeCodigo(doc, "8410000000011", "");
        leeCodigo(doc, "MART-01", "");
        assertEquals(1, lineas(doc).getAdapter().getItemCount());
        assertEquals("4 8410000000011 Martillo +2+1+1", linea(doc, 0));
        assertEquals("4", valor("SELECT UNID FROM DETALLE"));
        assertTrue(valor("SELECT FECHA FROM DETALLE").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        ((CheckBox) doc.findViewById(R.id.id_lecturaAuto)).setChecked(true);
        EditText cod = doc.findViewById(R.id.CodArt);
        cod.setText("841000000002");
        assertEquals(1, lineas(doc).getAdapter().getItemCount());
        cod.append("8");
        idle();
        assertEquals("1 8410000000028 Pintura blanca +1", linea(doc, 0));
        assertEquals("", cod.getText().toString());
        assertTrue(cod.hasFocus());
        // The new line is listed first, and the totals become 2 articles and 4 + 1 = 5 units.
        assertEquals("Artículos: 2, unidades: 5", texto(doc, R.id.id_info));
    }

    @Test
    public void unCodigoDesconocidoCreaElArticuloSiSePermite() {
        // With article creation allowed, an unknown code opens a dialog with the code filled in.
        // The comma-decimal price is stored as 0.25, the article gets TOCADO 1, and the line takes
        // the 10 units.
        prefs().edit().putBoolean("Opc_CrearArt", true).commit();
        MiDoc doc = nuevo(Opciones.TipoDoc.ALB_COMPRA);
        leeCodigo(doc, "TORN-6", "10");
        AlertDialog alta = (AlertDialog) dialogo();
        assertEquals("TORN-6", ((EditText) alta.findViewById(R.id.alta_Codigo)).getText().toString());
        ((EditText) alta.findViewById(R.id.alta_NomArt)).setText("Tornillo 6 mm");
        ((EditText) alta.findViewById(R.id.alta_Pvp)).setText("0,25");
        alta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Tornillo 6 mm|1|0.25", valor("SELECT NOMBRE || '|' || TOCADO || '|' || PVP FROM ARTICULOS WHERE CODIGO = 'TORN-6'"));
        assertEquals("10 TORN-6 Tornillo 6 mm +10", linea(doc, 0));
    }

    @Test
    public void unCodigoDesconocidoSinAltaAvisaYUnoVacioNoHaceNada() {
        // With the missing-article warning on, an empty code gives no toast. An unknown code shows
        // a toast and plays one tone, and adds neither a line nor an article.
        prefs().edit().putBoolean("Opc_Aviso_Art_Inexistente", true).commit();
        MiDoc doc = nuevo(Opciones.TipoDoc.ALB_VENTA);
        leeCodigo(doc, "", "");
        assertNull(ShadowToast.getLatestToast());
        leeCodigo(doc, "TORN-6", "");
        assertEquals("El artículo TORN-6 no existe", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txToastR)).getText().toString());
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(0, lineas(doc).getAdapter().getItemCount());
        assertNull(valor("SELECT ID FROM ARTICULOS WHERE CODIGO = 'TORN-6'"));
    }

    @Test
    public void elBuscadorDeArticulosAnadeLaLinea() {
        MiDoc doc = nuevo(Opciones.TipoDoc.PED_VENTA);
        ((EditText) doc.findViewById(R.id.Unids)).setText("4");
        shadowOf(doc).clickMenuItem(R.id.menu_buscador);
        ShadowActivity.IntentForResult pedido = shadowOf(doc).getNextStartedActivityForResult();
        assertTrue(pedido.intent.getStringExtra("SQLbusca").endsWith("FROM ARTICULOS"));
        shadowOf(doc).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent().putExtra("itemSel", "3"));
        assertEquals("4 8410000000035 Destornillador +4", linea(doc, 0));
    }

    @Test
    public void unaLineaTomaSuObservacionOSeBorra() {
        MiDoc doc = nuevo(Opciones.TipoDoc.INCIDENCIA);
        leeCodigo(doc, "8410000000011", "1");
        leeCodigo(doc, "8410000000028", "2");
        // Row 1 is the first article read, because lines are listed newest first. The first item
        // of its tap menu asks for an observation, which goes to DET_OBS and shows on the row.
        fila(lineas(doc), 1).performClick();
        AlertDialog menu = (AlertDialog) dialogo();
        menu.getListView().performItemClick(null, 0, 0);
        idle();
        escribeYAcepta("Mango roto");
        assertEquals("Mango roto", valor("SELECT OBS FROM DET_OBS"));
        assertEquals("Mango roto", ((TextView) fila(lineas(doc), 1).findViewById(R.id.itemObs)).getText().toString());
        fila(lineas(doc), 1).performClick();
        ((AlertDialog) dialogo()).getListView().performItemClick(null, 0, 0);
        idle();
        // Accepting an empty observation removes the DET_OBS row.
        escribeYAcepta("");
        assertEquals("0", valor("SELECT COUNT(0) FROM DET_OBS"));

        // The second item of the long-press menu deletes the newer line from the list and from
        // DETALLE.
        fila(lineas(doc), 0).performLongClick();
        ((AlertDialog) dialogo()).getListView().performItemClick(null, 1, 0);
        idle();
        assertEquals(1, lineas(doc).getAdapter().getItemCount());
        assertEquals("1 8410000000011 Martillo +1", linea(doc, 0));
        assertEquals("1", valor("SELECT COUNT(0) FROM DETALLE"));
    }

    @Test
    public void unDocumentoNuevoTomaSuNumeroYApareceEnLasListas() {
        // The database is opened early so the sales delivery note counter NAV can be set to 5
        // before the document exists.
        Cnx.IniciarBD(app);
        Cnx.exeUpdSQL("UPDATE CONTADORES SET NAV = 5");
        MiDoc doc = nuevo(Opciones.TipoDoc.ALB_VENTA);
        leeCodigo(doc, "8410000000011", "1");
        // After the first line, the document carries number 5 and NAV has moved on to 6.
        assertEquals("Albarán de venta 5", doc.getTitle().toString());
        assertEquals("6", valor("SELECT NAV FROM CONTADORES"));

        doc.finish();
        vuelve();
        RecyclerView lista = principal.get().findViewById(R.id.id_rvMain);
        assertEquals("Albarán de venta 5", ((TextView) fila(lista, 0).findViewById(R.id.itemM_NomDoc)).getText().toString());
        // The sales group's tab screen lists the document on its second page, whose fragment has
        // the tag android:switcher:<container id>:1.
        Util.grupo_Activo = Opciones.GrupoDocs.VENTAS;
        Mnu_tabs tabs = abre(Mnu_tabs.class, new Intent(app, Mnu_tabs.class));
        tabs.<androidx.viewpager.widget.ViewPager>findViewById(R.id.container).setCurrentItem(1);
        idle();
        Mnu_tabs.PlaceholderFragment f = (Mnu_tabs.PlaceholderFragment) tabs.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":1");
        assertEquals(1, f.recVLista.getAdapter().getItemCount());
    }
}
