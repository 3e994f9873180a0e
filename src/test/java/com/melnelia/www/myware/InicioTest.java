/*
 * Checks what the main screen shows right after launch, and that a database left at schema version
 * 1 is upgraded when the app starts. Each test first seeds preferences and tables, then calls
 * arranca. It then reads the activity's title, the version label, the summary kept in the tag of
 * the count view and the rows of the main RecyclerView.
 */
package com.melnelia.www.myware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

public class InicioTest extends BaseApp {

    /**
     * Joins a row's document name and date texts; fila lays the list out first, since no view
     * holder exists for a position before a layout pass.
     */
    private static String textos(RecyclerView lista, int posicion) {
        android.view.View v = fila(lista, posicion);
        return ((TextView) v.findViewById(R.id.itemM_NomDoc)).getText() + " " + ((TextView) v.findViewById(R.id.itemM_fechaDoc)).getText();
    }

    @Test
    public void elArranqueMuestraResumenYDocumentosDeLaEmpresaActual() {
        // Three documents carry the current company's UUID and one carries another, so only the
        // first three are counted and listed. The transfer with TOCADO 0 is still listed, so that
        // flag does not hide a document.
        Opciones.setUuid("U-1");
        Opciones.setNombreEmpresa("Ferretería Norte");
        Opciones.setNombreUsuario("Ana Ruiz");
        guardaDoc(Opciones.TipoDoc.ALB_VENTA, 1, "2026-12-01 10:00:00", "U-1", 1);
        guardaDoc(Opciones.TipoDoc.TRASPASO, 4, "2026-12-02 10:00:00", "U-1", 0);
        guardaDoc(Opciones.TipoDoc.ALB_VENTA, 2, "2026-12-03 10:00:00", "U-1", 1);
        guardaDoc(Opciones.TipoDoc.FRA_VENTA, 9, "2026-12-04 10:00:00", "OTRA", 1);

        MainActivity a = arranca();

        assertEquals("Ferretería Norte", a.getTitle().toString());
        assertEquals("v. 1.0", ((TextView) a.findViewById(R.id.id_version)).getText().toString());
        // The summary is read from the tag. Each document type takes a line made of two spaces,
        // its count, its name and a newline, and the other company's invoice must not appear.
        String resumen = (String) a.findViewById(R.id.id_DocCount).getTag();
        assertTrue(resumen, resumen.contains("  2 Albarán de venta\n"));
        assertTrue(resumen, resumen.contains("  1 Traspaso\n"));
        assertFalse(resumen, resumen.contains("Factura"));
        RecyclerView lista = a.findViewById(R.id.id_rvMain);
        assertEquals(3, lista.getAdapter().getItemCount());
        // Rows come newest first, so number 2 precedes the transfer and number 1, and the stored
        // date is shown as day/month/year with the time.
        assertEquals("Albarán de venta 2 03/12/2026 10:00:00", textos(lista, 0));
        assertEquals("Traspaso 4 02/12/2026 10:00:00", textos(lista, 1));
        assertEquals("Albarán de venta 1 01/12/2026 10:00:00", textos(lista, 2));
    }

    @Test
    public void unaBaseDeVersion1SeActualizaAlArrancar() {
        Opciones.setUuid("U-1");
        // Builds a database by hand under the file name the app opens, with no UUID columns and no
        // NPR counter. Marking it version 1 makes the app upgrade it at launch.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("DBMyWare.db"), null);
        db.execSQL("CREATE TABLE ALMACENES (ID INTEGER NOT NULL, CODIGO INTEGER PRIMARY KEY, NOMBRE TEXT(20) NOT NULL)");
        db.execSQL("CREATE TABLE CLIPROV (ID INTEGER NOT NULL, CODIGO TEXT(13) NOT NULL, NOMBRE TEXT(20) NOT NULL DEFAULT ' ', TIPO TEXT(1) NOT NULL DEFAULT 'C', PRIMARY KEY (CODIGO, TIPO))");
        db.execSQL("CREATE TABLE DETALLE (IDMAESTRO INTEGER NOT NULL, IDARTICULO INTEGER NOT NULL, UNID REAL NOT NULL DEFAULT 1, IDCADUCIDAD INTEGER NOT NULL DEFAULT -1, ID INTEGER PRIMARY KEY AUTOINCREMENT)");
        db.execSQL("CREATE TABLE MAESTRO (ID INTEGER PRIMARY KEY AUTOINCREMENT, NUMERO INTEGER NOT NULL, FECHA DATETIME DEFAULT CURRENT_TIME, TIPO INTEGER NOT NULL DEFAULT 5, IDCLIPROV INTEGER NOT NULL DEFAULT 1, IDALM INTEGER NOT NULL DEFAULT 1, IDALMDEST INTEGER DEFAULT 0, OBS TEXT(255) NOT NULL DEFAULT '', TOCADO INT NOT NULL DEFAULT 1)");
        db.execSQL("CREATE UNIQUE INDEX IDX_MAESTRO ON MAESTRO (NUMERO ASC, TIPO ASC)");
        db.execSQL("CREATE TABLE CONTADORES (ID INTEGER NOT NULL, NRI INTEGER NOT NULL DEFAULT 1, NTR INTEGER NOT NULL DEFAULT 1, NIN INTEGER NOT NULL DEFAULT 1, NFV INTEGER NOT NULL DEFAULT 1, NAV INTEGER NOT NULL DEFAULT 1, NPV INTEGER NOT NULL DEFAULT 1, NFC INTEGER NOT NULL DEFAULT 1, NAC INTEGER NOT NULL DEFAULT 1, NPC INTEGER NOT NULL DEFAULT 1)");
        db.execSQL("INSERT INTO CONTADORES (ID, NAV) VALUES (1, 8)");
        db.execSQL("INSERT INTO MAESTRO (NUMERO, TIPO, FECHA) VALUES (7, 5, '2026-11-20 09:00:00')");
        db.execSQL("INSERT INTO DETALLE (IDMAESTRO, IDARTICULO, UNID) VALUES (1, 3, 2)");
        db.setVersion(1);
        db.close();

        MainActivity a = arranca();

        // Reopened read-only after launch, the file must report version 3. The old document and
        // the counter row must have the current UUID written in, and the new NPR counter must
        // start at 1.
        SQLiteDatabase abierta = SQLiteDatabase.openDatabase(app.getDatabasePath("DBMyWare.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(3, abierta.getVersion());
        abierta.close();
        assertEquals("U-1", valor("SELECT UUID FROM MAESTRO WHERE NUMERO = 7"));
        assertEquals("U-1", valor("SELECT UUID FROM CONTADORES"));
        assertEquals("1", valor("SELECT NPR FROM CONTADORES"));
        // Now that the old document has the current UUID, it is counted in the summary and is the
        // only listed row.
        assertTrue(((String) a.findViewById(R.id.id_DocCount).getTag()).contains("  1 Albarán de venta"));
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.id_rvMain)).getAdapter().getItemCount());
    }
}
