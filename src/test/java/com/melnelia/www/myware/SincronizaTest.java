/*
 * Robolectric tests of synchronisation with the company's server: direct Cloud.Syncro table
 * downloads, the Comunica menu item that downloads tables and sends documents, and sending one
 * document from its row menu. Most tests use the local test server from conServidor and act as
 * company NORTE. One test runs its own small HttpServer to serve broken answers. Results of menu
 * actions are awaited with espera, which polls a dialog title or the item list; direct Syncro
 * calls run under aTiempo so that a hang fails the test instead of blocking it.
 */
package com.melnelia.www.myware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import SqLite.Cnx;

public class SincronizaTest extends BaseApp {
    /**
     * UUID of the company whose data is synchronised; it is set as current and stored on the saved
     * documents so that they belong to that company.
     */
    private static final String NORTE = "b7e2c1d0-norte";

    /**
     * Only a framework AlertDialog counts. With no dialog, or a dialog of another kind, this
     * returns null, titulo then gives an empty string, and the espera polls keep waiting instead
     * of throwing.
     */
    private static AlertDialog aviso() {
        return dialogo() instanceof AlertDialog ? (AlertDialog) dialogo() : null;
    }

    private static String titulo(AlertDialog d) {
        return d == null ? "" : shadowOf(d).getTitle().toString();
    }

    private static void comunica(MainActivity a) {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.it_Comunica, 0);
    }

    /**
     * Starts with a pending document of the company whose line uses an article created on the phone.
     */
    private MainActivity arrancaConDocumentoPendiente() throws Exception {
        conServidor();
        Opciones.setUuid(NORTE);
        guardaDoc(Opciones.TipoDoc.ALB_VENTA, 1, "2026-12-01 10:00:00", NORTE, 1);
        // Article 900 was created on the phone (TOCADO 1), and the line points to master ID 1, the
        // document saved just above in an empty table. Sending must upload the article first and
        // point the line at the server's ID.
        Cnx.exeUpdSQL("INSERT INTO ARTICULOS (ID, CODIGO, NOMBRE, TOCADO) VALUES (900, 'TORN-6', 'Tornillo 6 mm', 1)");
        Cnx.exeUpdSQL("INSERT INTO DETALLE (IDMAESTRO, IDARTICULO, UNID) VALUES (1, 900, 3)");
        return arranca();
    }

    @Test
    public void elAjusteDelServidorLlevaLasLlamadasAlSustituto() throws Exception {
        conServidor();
        Opciones.setUuid(NORTE);
        Cnx.IniciarBD(app);
        // Syncro returns true, and the table then holds exactly the server's two warehouses,
        // joined with GROUP_CONCAT's default comma.
        assertTrue(new Cloud().Syncro(Cloud.Linkes.LNK_ALMACENES));
        assertEquals("Central,Tienda", valor("SELECT GROUP_CONCAT(NOMBRE) FROM ALMACENES"));
    }

    /**
     * Runs the task on a daemon thread and waits up to 20 seconds. A hung read ends in a
     * TimeoutException that fails the test, and the daemon flag keeps a stuck thread from holding
     * the JVM open.
     */
    private static <T> T aTiempo(Callable<T> tarea) throws Exception {
        FutureTask<T> f = new FutureTask<>(tarea);
        Thread t = new Thread(f);
        t.setDaemon(true);
        t.start();
        return f.get(20, TimeUnit.SECONDS);
    }

    /**
     * A server whose first answer breaks off midway and whose next one is an HTML page.
     */
    @Test
    public void unaRespuestaRotaNoBorraLaTablaNiDejaEsperando() throws Exception {
        Opciones.setUuid(NORTE);
        Cnx.IniciarBD(app);
        Cnx.exeUpdSQL("INSERT INTO ALMACENES (ID, CODIGO, NOMBRE) VALUES (1, 10, 'Central')");
        AtomicInteger llamadas = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back for Opc_Host.
        HttpServer roto = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        roto.createContext("/api/", ex -> {
            byte[] html = "<html>En mantenimiento</html>".getBytes(StandardCharsets.UTF_8);
            // getAndIncrement is 0 only on the first call. That answer announces 100 bytes more
            // than it writes and then closes, so the client gets a cut-off body; later answers
            // have the right length but an HTML body instead of JSON.
            ex.sendResponseHeaders(200, llamadas.getAndIncrement() == 0 ? html.length + 100 : html.length);
            ex.getResponseBody().write(html);
            ex.close();
        });
        roto.start();
        prefs().edit().putString("Opc_Host", "http://127.0.0.1:" + roto.getAddress().getPort() + "/api/").commit();
        // Round 0 gets the cut-off answer and round 1 gets the HTML. Each time Syncro must report
        // failure and the existing Central row must survive, so the table is not emptied before a
        // valid answer arrives.
        for (int i = 0; i < 2; i++) {
            assertFalse(aTiempo(() -> new Cloud().Syncro(Cloud.Linkes.LNK_ALMACENES)));
            assertEquals("Central", aTiempo(() -> valor("SELECT NOMBRE FROM ALMACENES")));
        }
        roto.stop(0);
    }

    @Test
    public void comunicaDescargaLasTablasYEnviaLosDocumentosPendientes() throws Exception {
        MainActivity a = arrancaConDocumentoPendiente();
        comunica(a);
        espera(() -> titulo(aviso()).equals("Sincronización terminada"));

        String resultado = shadowOf(aviso()).getMessage().toString();
        assertTrue(resultado, resultado.startsWith("Datos en el teléfono:\nAlmacenes 2\nArtículos 4\nCódigos externos 1\nCaducidades 1\nClientes y Proveedores 3\nFamilias 2\nTipos de Incidencias 2\nUsuarios 2\n1\nEnviado Albarán de venta1"));
        assertEquals("Suministros Levante", valor("SELECT NOMBRE FROM CLIPROV WHERE TIPO = 'P'"));
        // The phone's article 900 now carries the server ID 4 and TOCADO 0, and the document is
        // marked as sent. The server received the line with idarticulo 4 rather than 900, and with
        // 3 units.
        assertEquals("4|0", valor("SELECT ID || '|' || TOCADO FROM ARTICULOS WHERE CODIGO = 'TORN-6'"));
        assertEquals("0", valor("SELECT TOCADO FROM MAESTRO"));
        JsonObject detalle = servidor.getDocumentos(NORTE).get(0).getAsJsonArray("detalles").get(0).getAsJsonObject();
        assertEquals("a26-1", servidor.getDocumentos(NORTE).get(0).get("snumero").getAsString());
        assertEquals(4, detalle.get("idarticulo").getAsInt());
        assertEquals(3.0, detalle.get("unid").getAsDouble(), 0);
    }

    @Test
    public void sinServidorAvisaDelErrorYConservaLosDatos() throws Exception {
        // The server is started and then stopped, so the configured address has nothing listening
        // and Comunica must report a connection error.
        conServidor();
        servidor.para();
        servidor = null;
        Opciones.setUuid(NORTE);
        Cnx.IniciarBD(app);
        Cnx.exeUpdSQL("INSERT INTO ALMACENES (ID, CODIGO, NOMBRE) VALUES (1, 10, 'Central')");
        MainActivity a = arranca();
        comunica(a);
        espera(() -> titulo(aviso()).equals("Error de conexión"));
        assertEquals("No se ha podido conectar con el servidor", shadowOf(aviso()).getMessage().toString());
        // The warehouse inserted before the failed sync is still there.
        assertEquals("Central", valor("SELECT NOMBRE FROM ALMACENES"));
    }

    @Test
    public void enviarUnDocumentoSubeSusArticulosNuevosYNoLoRepite() throws Exception {
        final MainActivity a = arrancaConDocumentoPendiente();
        RecyclerView lista = a.findViewById(R.id.id_rvMain);
        // Row menu option 1 sends only this document; the wait ends once the first item is no
        // longer marked as changed.
        menuFila(lista, 0, 1);
        espera(() -> !a.items.isEmpty() && !a.items.get(0).getTocado());

        assertEquals("4|0", valor("SELECT ID || '|' || TOCADO FROM ARTICULOS WHERE CODIGO = 'TORN-6'"));
        // The local line is also pointed from 900 to the server's ID 4, and the row shows the
        // cloud icon of a sent document.
        assertEquals("4", valor("SELECT IDARTICULO FROM DETALLE"));
        assertEquals(4, servidor.getDocumentos(NORTE).get(0).getAsJsonArray("detalles").get(0).getAsJsonObject().get("idarticulo").getAsInt());
        assertEquals(R.drawable.ic_nube, shadowOf(((ImageView) fila(lista, 0).findViewById(R.id.itemM_nube)).getDrawable()).getCreatedFromResId());

        // Marking the document pending again makes the app try to send it once more. The server
        // already has it, so the app refuses and the server still holds a single document.
        Cnx.exeUpdSQL("UPDATE MAESTRO SET TOCADO = 1");
        vuelve();
        menuFila(lista, 0, 1);
        espera(() -> titulo(aviso()).equals("No se ha podido enviar"));
        assertEquals("El documento ya está en el servidor", shadowOf(aviso()).getMessage().toString());
        assertEquals(1, servidor.getDocumentos(NORTE).size());
    }
}
