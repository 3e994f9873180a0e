/*
 * Defines the SQLite schema for the app's database file and its upgrades. The constructor builds
 * one script of CREATE TABLE and CREATE INDEX statements plus an INSERT in sqlCreate; onCreate
 * hands it to CreaTablas, which splits it at each ";" and executes the pieces in order. onUpgrade
 * replaces sqlCreate with migration statements chosen from the old version and runs them through
 * the same CreaTablas. SQLiteOpenHelper decides between onCreate and onUpgrade by comparing the
 * stored version with miVersion, so miVersion must rise whenever a migration block is added.
 */
package SqLite;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melnelia.www.myware.Opciones;

public class ConectarBDMyWare extends SQLiteOpenHelper {
    /**
     * Each statement must end with ";" and contain no other ";", because CreaTablas uses that
     * character as the only separator.
     */
    private StringBuilder sqlCreate;
    private static final String DATABASE_NAME = "DBMyWare.db";
    /**
     * SQLiteOpenHelper stores this number in the file; a database at version 1 or 2 is migrated by
     * onUpgrade when opened.
     */
    private static final int miVersion = 3;

    protected String nombreBD() {
        return DATABASE_NAME;
    }

    /**
     * Only builds the script; nothing runs until SQLiteOpenHelper opens the database and calls
     * onCreate.
     */
    protected ConectarBDMyWare(Context context) {
        super(context, DATABASE_NAME, null, miVersion);

        // Create tables.
        sqlCreate = new StringBuilder();
        sqlCreate.append("CREATE TABLE ALMACENES (");
        sqlCreate.append("ID INTEGER NOT NULL, ");
        // CODIGO, not ID, is the primary key here, so ID is an ordinary NOT NULL column that may
        // repeat.
        sqlCreate.append("CODIGO INTEGER PRIMARY KEY, ");
        sqlCreate.append("NOMBRE TEXT(20) NOT NULL);");

        sqlCreate.append("CREATE TABLE ARTICULOS (");
        sqlCreate.append("ID INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sqlCreate.append("CODIGO TEXT(32) NOT NULL, ");
        sqlCreate.append("NOMBRE TEXT(20) NOT NULL, ");
        sqlCreate.append("TIPO TEXT(1) NOT NULL DEFAULT 'X', ");
        sqlCreate.append("IDFAMILIA INTEGER NOT NULL DEFAULT 1, ");
        sqlCreate.append("PVP REAL NOT NULL DEFAULT 0, ");
        sqlCreate.append("COSTO REAL NOT NULL DEFAULT 0, ");
        sqlCreate.append("TOCADO INT NOT NULL DEFAULT 0);");
        sqlCreate.append("CREATE UNIQUE INDEX IDX_CODARTICULO ON ARTICULOS (CODIGO ASC);");

        sqlCreate.append("CREATE TABLE RELACIONES (");
        sqlCreate.append("ID INTEGER NOT NULL, ");
        sqlCreate.append("IDARTICULO INTEGER NOT NULL, ");
        sqlCreate.append("CODEXTERNO TEXT(32) NOT NULL, ");
        sqlCreate.append("IDPROVEEDOR INTEGER NOT NULL DEFAULT -1, ");
        // The composite key lets one article have several external codes and suppliers while
        // rejecting an exact duplicate triple.
        sqlCreate.append("PRIMARY KEY (IDARTICULO, CODEXTERNO, IDPROVEEDOR));");

        sqlCreate.append("CREATE TABLE CADUCIDAD (");
        sqlCreate.append("ID INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sqlCreate.append("IDARTICULO INTEGER NOT NULL, ");
        sqlCreate.append("FECHACADUCIDAD DATETIME DEFAULT CURRENT_TIME, ");
        sqlCreate.append("NLOTE TEXT(50) NOT NULL DEFAULT '000', ");
        sqlCreate.append("TOCADO INTEGER DEFAULT 0);");

        sqlCreate.append("CREATE TABLE CLIPROV (");
        sqlCreate.append("ID INTEGER NOT NULL, ");
        sqlCreate.append("CODIGO TEXT(13) NOT NULL, ");
        sqlCreate.append("NOMBRE TEXT(20) NOT NULL DEFAULT ' ', ");
        sqlCreate.append("TIPO TEXT(1) NOT NULL DEFAULT 'C', ");
        // The same CODIGO may appear once per TIPO because TIPO is part of the key.
        sqlCreate.append("PRIMARY KEY (CODIGO, TIPO));");

        sqlCreate.append("CREATE TABLE DETALLE (");
        sqlCreate.append("IDMAESTRO INTEGER NOT NULL, ");
        sqlCreate.append("IDARTICULO INTEGER NOT NULL, ");
        sqlCreate.append("UNID REAL NOT NULL DEFAULT 1, ");
        sqlCreate.append("IDCADUCIDAD INTEGER NOT NULL DEFAULT -1, ");
        sqlCreate.append("FECHA DATETIME DEFAULT CURRENT_TIMESTAMP, ");
        sqlCreate.append("ID INTEGER PRIMARY KEY AUTOINCREMENT);");

        sqlCreate.append("CREATE TABLE DET_OBS (");
        sqlCreate.append("ID INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sqlCreate.append("IDDETALLE INTEGER NOT NULL, ");
        sqlCreate.append("OBS TEXT(255) NOT NULL);");
        // The unique index allows at most one observation row per IDDETALLE.
        sqlCreate.append("CREATE UNIQUE INDEX IDX_IDARTICULO ON DET_OBS (IDDETALLE ASC);");

        sqlCreate.append("CREATE TABLE DRUTAS (");
        sqlCreate.append("ID INTEGER NOT NULL, ");
        sqlCreate.append("IDMRUTA INTEGER NOT NULL, ");
        sqlCreate.append("DIA INTEGER NOT NULL DEFAULT 0, ");
        sqlCreate.append("IDCLIPROV INTEGER NOT NULL DEFAULT 1, ");
        sqlCreate.append("ORDEN INTEGER NOT NULL DEFAULT 0, ");
        sqlCreate.append("FECHA DATETIME, ");
        sqlCreate.append("CADA INTEGER NOT NULL DEFAULT 0, ");
        sqlCreate.append("PRIMARY KEY (IDMRUTA, DIA, IDCLIPROV));");

        sqlCreate.append("CREATE TABLE FAMILIAS (");
        sqlCreate.append("ID INTEGER NOT NULL, ");
        sqlCreate.append("NOMBRE TEXT(20) NOT NULL, ");
        sqlCreate.append("NCADUCIDAD INTEGER DEFAULT 0);");

        sqlCreate.append("CREATE TABLE MAESTRO (");
        sqlCreate.append("ID INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sqlCreate.append("NUMERO INTEGER NOT NULL, ");
        sqlCreate.append("UUID TEXT(255) NOT NULL DEFAULT '', ");
        sqlCreate.append("FECHA DATETIME DEFAULT CURRENT_TIMESTAMP, ");
        sqlCreate.append("TIPO INTEGER NOT NULL DEFAULT 5, ");
        sqlCreate.append("IDCLIPROV INTEGER NOT NULL DEFAULT 1, ");
        sqlCreate.append("IDALM INTEGER NOT NULL DEFAULT 1, ");
        sqlCreate.append("IDALMDEST INTEGER DEFAULT 0, ");
        sqlCreate.append("OBS TEXT(255) NOT NULL DEFAULT '', ");
        sqlCreate.append("TOCADO INT NOT NULL DEFAULT 1);");
        // The same NUMERO and TIPO may repeat only with a different UUID.
        sqlCreate.append("CREATE UNIQUE INDEX IDX_MAESTRO ON MAESTRO (NUMERO ASC, TIPO ASC, UUID ASC);");

        sqlCreate.append("CREATE TABLE MRUTAS (");
        sqlCreate.append("ID INTEGER NOT NULL, ");
        sqlCreate.append("IDOPERADOR INTEGER NOT NULL DEFAULT 1, ");
        sqlCreate.append("DESCRIPCION TEXT(100) NOT NULL DEFAULT '');");

        sqlCreate.append("CREATE TABLE TIPO_INC (");
        sqlCreate.append("ID INTEGER NOT NULL, ");
        sqlCreate.append("DESCRIPCION TEXT(255) NOT NULL);");

        sqlCreate.append("CREATE TABLE USUARIOS (");
        sqlCreate.append("ID INTEGER NOT NULL, ");
        sqlCreate.append("NOMBRE TEXT(20) NOT NULL);");

        sqlCreate.append("CREATE TABLE CONTADORES (");
        sqlCreate.append("ID INTEGER NOT NULL, ");
        // Adds one counter column per TipoDoc value, each starting at 1, named by getNomCampo.
        for (Opciones.TipoDoc tipoDoc : Opciones.TipoDoc.values())
            sqlCreate.append(tipoDoc.getNomCampo() + " INTEGER NOT NULL DEFAULT 1, ");

        // Removes the ", " left after the last column: with columns A and B the text ending "B
        // INTEGER NOT NULL DEFAULT 1, " ends in "DEFAULT 1" before ");" closes the table.
        sqlCreate.delete(sqlCreate.length() - 2, sqlCreate.length());
        sqlCreate.append(");");
        // Seeds the single counters row with ID 1 so every counter column holds its default of 1
        // from the start.
        sqlCreate.append("INSERT INTO CONTADORES (ID) VALUES (1);");
    }

    /**
     * String.split drops the empty piece after the final ";", so no blank statement is executed; a
     * failing statement stops the loop and the statements after it are not run.
     */
    private void CreaTablas(SQLiteDatabase db) {
        // Cuando haya varias sentencias, las separo con ";" y ejecuto cada una.
        String[] sentencias = sqlCreate.toString().split(";");

        // Execute queries
        for (String s : sentencias) try {
            db.execSQL(s);
        } catch (SQLException ex) {
            ex.printStackTrace();
            // Deshace la creación o actualización: la versión no cambia y se reintenta al abrir.
            throw ex;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        CreaTablas(db);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Replaces the create script, so from here this instance holds only migration statements.
        sqlCreate = new StringBuilder();
        // Version 1 databases lack the UUID columns and the NPR counter; the unique index is
        // dropped and rebuilt to include UUID, and existing rows are stamped with
        // Opciones.getUuid().
        if ((oldVersion == 1) && (newVersion > 1)) {
            sqlCreate.append("ALTER TABLE MAESTRO ADD COLUMN UUID TEXT(50) NOT NULL DEFAULT '';");
            sqlCreate.append("DROP INDEX IF EXISTS IDX_MAESTRO;");
            sqlCreate.append("CREATE UNIQUE INDEX IDX_MAESTRO ON MAESTRO (NUMERO ASC, TIPO ASC, UUID ASC);");
            sqlCreate.append("UPDATE MAESTRO SET UUID = '").append(Opciones.getUuid()).append("';");
            sqlCreate.append("ALTER TABLE CONTADORES ADD COLUMN NPR INTEGER NOT NULL DEFAULT 1;");
            sqlCreate.append("ALTER TABLE CONTADORES ADD COLUMN UUID TEXT(50) NOT NULL DEFAULT '';");
            sqlCreate.append("UPDATE CONTADORES SET UUID = '").append(Opciones.getUuid()).append("';");
        }

        // Runs for every upgrade to version 3, so an upgrade from 1 applies both blocks, in this
        // order.
        if (newVersion > 2) {
            // Esto ahora se ejecuta en onCreate().
            // Establece el valor por omisión como "current_timestamp;".
            sqlCreate.append("ALTER TABLE DETALLE ADD COLUMN FECHA DATETIME DEFAULT NULL /* replace me */;");
            sqlCreate.append("UPDATE DETALLE SET FECHA = CURRENT_TIMESTAMP;");
            sqlCreate.append("PRAGMA writable_schema = on;");
            // With writable_schema on, the stored DETALLE definition is edited in place, swapping
            // the placeholder text for DEFAULT CURRENT_TIMESTAMP; the placeholder must match this
            // replace pattern character for character.
            sqlCreate.append("UPDATE sqlite_master SET sql = replace(sql, 'DEFAULT NULL /* replace me */', 'DEFAULT CURRENT_TIMESTAMP') WHERE type = 'table' AND name = 'DETALLE';");
            sqlCreate.append("PRAGMA writable_schema = off;");
        }

        // An empty script means no block applied, so nothing is executed.
        if (sqlCreate.length() > 0)
            CreaTablas(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }
}
