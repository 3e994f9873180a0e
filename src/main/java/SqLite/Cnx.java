/*
 * Wraps one lazily built, cached ConectarBDMyWare helper in static methods that open the database,
 * run inserts, updates, raw queries and multi-statement scripts, and report failures by logging
 * through miError, showing a toast and keeping the message in pifia. IniciarBD should run first so
 * that contexto is set before getHelperBD builds the helper, which later calls then reuse. Most
 * methods open their own writable database, while beginTran, sqlMasivo and commitTran share one
 * caller-held database and must be called in that order to batch statements inside a single
 * transaction.
 */
package SqLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melnelia.www.myware.R;

import static com.melnelia.www.myware.Util.getContext;
import static com.melnelia.www.myware.Util.miError;
import static com.melnelia.www.myware.Util.mostrarToastSimple;

public class Cnx {
    /**
     * Built on first use from contexto and reused afterwards; Desconecta closes its database but
     * keeps the reference.
     */
    private static ConectarBDMyWare helperBD;
    private static Context contexto;
    /**
     * Message of the most recent failure; most methods reset it to an empty string on entry, so it
     * describes only the last call that failed.
     */
    private static String pifia = "";

    /**
     * The returned database stays inside an open transaction; pass it to sqlMasivo for each
     * statement and finish with commitTran.
     */
    public static SQLiteDatabase beginTran() {
        SQLiteDatabase db = getHelperBD().getWritableDatabase();

        // Abre transacción y la mantiene abierta.
        db.beginTransaction();
        return db;
    }

    public static boolean sqlMasivo(String sql, SQLiteDatabase db) {
        // Usa una transacción abierta a través de beginTran
        try {
            // A null database counts as success, so true comes back without any statement being
            // run.
            if (db != null) {
                db.execSQL(sql);
                return true;
            } else
                return true;
        } catch (SQLException ex) {
            pifia = ex.getMessage();
            miError("SqlMasivo", pifia);
            mostrarToastSimple(getContext().getString(R.string.lb_cnx_error), true);
        } catch (Exception ex) {
            pifia = ex.getMessage();
            miError("SqlMasivo", pifia);
            mostrarToastSimple(getContext().getString(R.string.lb_cnx_error), true);
        }
        return false;
    }

    /**
     * Marking the transaction successful before endTransaction is what makes it commit; the
     * database is then closed, so the same object cannot be passed to sqlMasivo again.
     */
    public static void commitTran(SQLiteDatabase db){
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert cast to int, or -1 when the insert fails
     * or no database is available.
     */
    public static int exeSQLInsert(String nombreTabla, ContentValues valores) {
        SQLiteDatabase db = getHelperBD().getWritableDatabase();
        pifia = "";
        int resultado = -1;

        if (db != null) {
            try {
                resultado = (int) db.insert( nombreTabla, null, valores);
                db.close();
            } catch (SQLException ex) {
                pifia = ex.getMessage();
                miError("exeSQLInsert", pifia);
                mostrarToastSimple(getContext().getString(R.string.lb_cnx_error), true);
            } catch (Exception ex) {
                pifia = ex.getMessage();
                miError("exeSQLInsert", pifia);
                mostrarToastSimple(getContext().getString(R.string.lb_cnx_error), true);
            }
        }
        return resultado;
    }

    /**
     * Updates the rows whose ID column equals ID and returns how many changed, so 0 means either
     * no match or a failure; the finally block closes the database after the return value is
     * computed.
     */
    public static int exeSQLUpd(String nombreTabla, ContentValues valores, int ID) {
        String[] argum = new String[] { String.valueOf(ID) };
        SQLiteDatabase db = getHelperBD().getWritableDatabase();
        pifia = "";
        if (db != null) {
            try { return db.update(nombreTabla, valores, "ID=?", argum);
            } catch (SQLException ex) {
                pifia = ex.getMessage();
                miError("exeSQLUpd", pifia);
                mostrarToastSimple(getContext().getString(R.string.lb_cnx_error), true);
            } catch (Exception ex) {
                pifia = ex.getMessage();
                miError("exeSQLUpd", pifia);
                mostrarToastSimple(getContext().getString(R.string.lb_cnx_error), true);
            } finally {
                try {
                    db.close();
                } catch(Exception ex) {
                    ex.printStackTrace();
                    miError("exeSqlUpd", ex.getMessage());
                }
            }
        }
        return 0;
    }

    /**
     * Returns the open cursor of a parameterised query, or null on error; the database is left
     * open because the cursor reads from it, and the caller must close the cursor.
     */
    public static Cursor exeSQL(String sql, String... args) {
        SQLiteDatabase db = getHelperBD().getWritableDatabase();
        pifia = "";
        Cursor cursor = null;

        if (db != null) {
            try { cursor = db.rawQuery(sql, args);
            } catch (SQLException ex) {
                pifia = ex.getMessage();
                miError("exeSQL", pifia);
                mostrarToastSimple(getContext().getString(R.string.lb_cnx_error), true);
            } catch (Exception ex) {
                pifia = ex.getMessage();
                miError("exeSQL", pifia);
                mostrarToastSimple(getContext().getString(R.string.lb_cnx_error), true);
            }
        }
        return cursor;
    }

    /**
     * Runs one statement with bound args in its own transaction; if execSQL throws,
     * setTransactionSuccessful is skipped and endTransaction in finally rolls the statement back.
     */
    public static boolean exeUpdSQL(String sql, Object... args) {
        SQLiteDatabase db = getHelperBD().getWritableDatabase();
        pifia = "";
        try {
            db.beginTransaction();
            db.execSQL(sql, args);
            db.setTransactionSuccessful();
            return true;
        } catch (SQLException ex) {
            miError("exeUpdSQL", pifia = ex.getMessage());
            mostrarToastSimple(getContext().getString(R.string.lb_cnx_error), true);
        } catch (Exception ex) {
            miError("exeUpdSQL", pifia = ex.getMessage());
            mostrarToastSimple(getContext().getString(R.string.lb_cnx_error), true);
        } finally {
            db.endTransaction();
        }
        return false;
    }

    /**
     * Runs every line of queries in one transaction, so a failing line rolls back all earlier
     * lines; for example "DELETE FROM FAMILIAS\r\nINSERT INTO FAMILIAS (ID, NOMBRE) VALUES (1,
     * 'A')" executes as two statements.
     */
    public static boolean SqlMasivo(String queries) {
        SQLiteDatabase db = getHelperBD().getWritableDatabase();
        pifia = "";
        try {
            db.beginTransaction();
            // Una sentencia por línea
            String[] splitQuery = queries.split("\r\n");
            for (String s : splitQuery)
                db.execSQL(s);

            db.setTransactionSuccessful();
            return true;
        } catch (SQLException ex) {
            miError("SqlMasivo", pifia = ex.getMessage());
            mostrarToastSimple(getContext().getString(R.string.lb_cnx_error), true);
        } catch (Exception ex) {
            miError("SqlMasivo", pifia = ex.getMessage());
            mostrarToastSimple(getContext().getString(R.string.lb_cnx_error), true);
        } finally {
            db.endTransaction();
        }
        return false;
    }

    /**
     * Returns the first column of the first row, or the given val when the query fails, yields no
     * row or that column is null; with val "" and no matching row, "" comes back. Because " LIMIT
     * 1" is appended, sql must not carry its own LIMIT clause.
     */
    public static String Buscar(String sql, String val, String... args) {
        Cursor rsL = exeSQL(sql + " LIMIT 1", args);
        if (rsL != null) {
            try {
                if (rsL.moveToNext() && (rsL.getString(0) != null))
                    val = rsL.getString(0);

                rsL.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                miError("Buscar", ex.getMessage());
            }
        }

        return val;
    }

    public static void Desconecta() {
        if (getHelperBD() != null)
            getHelperBD().close();
    }

    /**
     * Opening the writable database once makes SQLiteOpenHelper create or upgrade the schema right
     * away; both database and helper are then closed, and failures are only logged.
     */
    public static void IniciarBD(Context context) {
        try {
            contexto = context;
            ConectarBDMyWare helper = getHelperBD();
            helper.getWritableDatabase().close();
            helper.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            miError("IniciaDb", ex.getMessage());
        }
    }

    private static ConectarBDMyWare getHelperBD() {
        if (helperBD == null)
            helperBD = new ConectarBDMyWare(contexto);

        return helperBD;
    }

    public static String getDatabaseName() { return getHelperBD().getDatabaseName(); }
}
