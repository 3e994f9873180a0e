/*
 * Provides the app's link to a remote HTTP API through OkHttp. Each public call sends one request
 * and blocks the calling thread on a CountDownLatch until the callback, which runs on OkHttp's
 * thread, counts it down. Outcomes travel through the error code stored in Opciones: callbacks set
 * it and callers compare it with ERROR_TODO_OK afterwards. Syncro replaces a local SQLite table
 * with a downloaded dataset. SubirDoc first asks ChkMaster whether the server already has a
 * document, then posts it. descargarUpd fetches an installer and hands it to the system on the
 * main thread.
 */
package com.melnelia.www.myware;

import SqLite.Cnx;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cloud
{

    /**
     * Default base addresses. sendRequest swaps either of them for Opciones.getHost() when that
     * host is non-empty.
     */
    private static final String apiUrl   = "https://api.example/api/";
    private static final String apiAppsUrl   = "https://apps.example/api/";

    /**
     * Each constant's name() is sent as the dataset key. Its rows are written into tablaDestino
     * under the columns listed in camposDestino, and alias is a readable label.
     */
    public enum Linkes
    {
        LNK_ALMACENES("ALMACENES,ALMACENES", "ID,CODIGO,NOMBRE", "Almacenes"),

        LNK_ARTICULOS("ARTICULOS,ARTICULOS", "ID,CODIGO,NOMBRE,IDFAMILIA,TIPO", "Artículos"),
        LNK_RELACIONES("RELACIONES,RELACIONES", "ID,IDARTICULO,CODEXTERNO,IDPROVEEDOR", "Códigos externos"),
        LNK_CADUCIDAD("CADUCIDAD,CADUCIDAD", "ID,IDARTICULO,FECHACADUCIDAD,NLOTE", "Caducidades"),
        LNK_CLIENTEPROVEEDOR("CLIENTEPROVEEDOR,CLIPROV", "ID,CODIGO,NOMBRE,TIPO", "Clientes y Proveedores"),
        LNK_FAMILIAS("FAMILIAS,FAMILIAS", "ID,NOMBRE,NCADUCIDAD", "Familias"),
        LNK_TIPOINCIDENCIA("TIPOINCIDENCIA,TIPO_INC", "ID,DESCRIPCION", "Tipos de Incidencias"),
        LNK_PERSONAL("PERSONAL,USUARIOS", "ID,NOMBRE", "Usuarios");

        final String tablaOrigen;
        final String tablaDestino;
        final String camposDestino;
        final String alias;

        Linkes(String tablas, String camposDestino, String alias)
        {
            // The first argument must hold at least two comma-separated names. For example,
            // "CLIENTEPROVEEDOR,CLIPROV" gives origin CLIENTEPROVEEDOR and destination CLIPROV.
            this.tablaOrigen = tablas.split(",")[0];
            this.tablaDestino = tablas.split(",")[1];
            this.camposDestino = camposDestino;
            this.alias = alias;
        }
    }

    /**
     * The constant's name() is the key SyncroUpd sends; tabla and args name the target table and
     * its field list.
     */
    public enum Upload
    {
        UPD_ARTICULOS("ARTICULOS", "CODIGO,NOMBRE,IDFAMILIA,COSTO,PVP", "Artículos");

        public final String tabla;
        public final String args;
        public final String alias;

        Upload(String tabla, String args, String alias)
        {
            this.tabla = tabla;
            this.args = args;
            this.alias = alias;
        }
    }

    /**
     * Base client with 30 s timeouts. sendRequest derives a 60 s copy from it for every call.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS) // Timeout connexió
            .readTimeout(30, TimeUnit.SECONDS)    // Timeout lectura
            .writeTimeout(30, TimeUnit.SECONDS)   // Timeout escriptura
            .build();

    /**
     * Builds the request with a UUID header and a bearer token from Util.mySK(), then chooses the
     * HTTP method by a case-insensitive match on type. POST and PUT serialise json as a UTF-8 JSON
     * body, so json must be non-null for them. Any other type leaves the builder's default method.
     * enqueue returns at once and the callback runs later on OkHttp's thread.
     */
    private void sendRequest(String url, String type, JSONObject json, String uuid, Callback callback)
    {
        String temporalApiToken = Util.mySK();
        String host = Opciones.getHost();
        if (!host.equals("")) url = url.replace(apiUrl, host).replace(apiAppsUrl, host);
        // newBuilder shares the base client's connection pool and dispatcher but raises every
        // timeout to 60 s.
        OkHttpClient tmpClient = this.client.newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS) // Timeout connexió
                .readTimeout(60, TimeUnit.SECONDS)    // Timeout lectura
                .writeTimeout(60, TimeUnit.SECONDS)   // Timeout escriptura
                .build();

        Request.Builder builder = new Request.Builder()
                .url(url)
                .addHeader("UUID", uuid)
                .addHeader("Authorization", "Bearer " + temporalApiToken);


        if (type.equalsIgnoreCase("GET"))
        {
            builder = builder.get();
        }
        else if (type.equalsIgnoreCase("POST"))
        {
            builder = builder.post(RequestBody.create(json.toString(), MediaType.get("application/json; charset=utf-8")));
        }
        else if (type.equalsIgnoreCase("PUT"))
        {
            builder = builder.put(RequestBody.create(json.toString(), MediaType.get("application/json; charset=utf-8")));
        }
        else if (type.equalsIgnoreCase("DELETE"))
        {
            builder = builder.delete();
        }

        Request request = builder.build();
        Call call = tmpClient.newCall(request);
        call.enqueue(callback);
    }

    /**
     * Filled by LogIn only on a successful response; otherwise it keeps its previous value.
     */
    public LoginResponse respuestaLogin;
    /**
     * Downloads the whole dataset for link and replaces the destination table inside one
     * transaction. Returns true only when the shared error code ends as ERROR_TODO_OK. A
     * connection failure gives ERROR_FALLO_CONEXION, and a rejected or empty reply gives
     * ERROR_LOGIN_FAIL.
     */
    public boolean Syncro(Linkes link)
    {
        final CountDownLatch latch = new CountDownLatch(1);
        try
        {
            sendRequest(apiUrl + "Misc/streamdata?key=" + link.name() + "&appKey=StockingApp&args=nothing", "GET", null, Opciones.getUuid(), new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    Opciones.setErr(Opciones.Errores.ERROR_FALLO_CONEXION.getValor());
                    latch.countDown();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException
                {
                    SQLiteDatabase db = null;
                    try
                    {
                        // Set to OK first so that any later failure path overwrites it, which
                        // keeps the check at the end meaningful.
                        Opciones.setErr(Opciones.Errores.ERROR_TODO_OK.getValor());

                        if (!response.isSuccessful() || response.body() == null)
                        {
                            response.close();
                            Opciones.setErr(Opciones.Errores.ERROR_LOGIN_FAIL.getValor());
                            latch.countDown();
                            return;
                        }

                        String campos;
                        db = Cnx.beginTran();
                        // The delete runs in the same transaction as the inserts, so the table is
                        // replaced rather than merged.
                        Cnx.sqlMasivo("DELETE FROM " + link.tablaDestino, db);
                        campos = "";

                            // Deserialización del JSON
                            String jsonResponse = response.body().string();
                            JSONArray jsonArray = new JSONArray(jsonResponse);

                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                // One INSERT per object. Values are quoted as text and single
                                // quotes are doubled. They are matched to camposDestino by
                                // position, so the keys must come in the same order and number as
                                // the columns. For example, for LNK_FAMILIAS,
                                // {"ID":3,"NOMBRE":"it's","NCADUCIDAD":0} gives INSERT INTO
                                // FAMILIAS (ID,NOMBRE,NCADUCIDAD) VALUES('3', 'it''s', '0');
                                campos = "INSERT INTO " + link.tablaDestino  + " (" + link.camposDestino + ") VALUES(";
                                for (Iterator<String> it = jsonArray.getJSONObject(i).keys(); it.hasNext();)
                                {
                                    String key = it.next();
                                    Object obj = jsonArray.getJSONObject(i).get(key);
                                    campos += ("'" + obj.toString().replace("'", "''") + "', ");
                                }
                                // Drops the trailing ", " left after the last value and closes the
                                // list.
                                campos = campos.substring(0, campos.length() - 2) + ");\n";

                                Cnx.sqlMasivo(campos, db);
                        }

                        // The commit happens before the countdown, so the caller wakes to
                        // committed data.
                        Cnx.commitTran(db);
                        latch.countDown();
                    }
                    catch (JSONException | IOException | RuntimeException e)
                    {
                        // The table keeps its rows: the transaction ends without being committed.
                        if (db != null && db.inTransaction())
                        {
                            db.endTransaction();
                            db.close();
                        }
                        Opciones.setErr(Opciones.Errores.ERROR_LOGIN_FAIL.getValor());
                        latch.countDown();
                    }
                }

            });
            // Blocks until a callback counts down; every branch above does so once.
            latch.await();
        }
        catch (InterruptedException e)
        {
            // An interrupted wait surfaces as an unchecked exception instead of a false result.
            throw new RuntimeException(e);
        }
        return Opciones.getErr().equals(Opciones.Errores.ERROR_TODO_OK);
    }

    /**
     * Sends query as the args parameter under the upload's key and returns the ID of the first
     * object in the reply. The result stays 0 when the request fails, the array is empty, or the
     * ID is missing or unparsable.
     */
    public int SyncroUpd(Upload upload, String query)
    {
        final CountDownLatch latch = new CountDownLatch(1);
        // A one-element array lets the anonymous callback write a result the enclosing method can
        // read.
        final int[] id = {0};
        try
        {
            // URL-encodes the text; for example, "a b&c" becomes "a+b%26c", so it survives as one
            // query parameter.
            query = URLEncoder.encode(query);
            sendRequest(apiUrl + "Misc/streamdata?key=" + upload.name() + "&appKey=StockingApp&args=" + query, "GET", null, Opciones.getUuid(), new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    Opciones.setErr(Opciones.Errores.ERROR_FALLO_CONEXION.getValor());
                    latch.countDown();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException
                {
                    if (!response.isSuccessful())
                    {
                        response.close();
                        Opciones.setErr(Opciones.Errores.ERROR_FALLO_CONEXION.getValor());
                    }
                    else
                    {
                        try
                        {
                            // Deserialización del JSON
                            String jsonResponse = response.body().string();
                            JSONArray jsonArray = new JSONArray(jsonResponse);

                            if (jsonArray.length() > 0)
                            {
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                id[0] = jsonObject.getInt("ID");
                            }
                        }
                        catch (JSONException e)
                        {
                            Opciones.setErr(Opciones.Errores.ERROR_FALLO_CONEXION.getValor());
                        }
                    }
                    latch.countDown();
                }
            });
            latch.await(); // Wait for the request to complete
        }
        catch (InterruptedException e)
        {
            throw new RuntimeException(e);
        }
        return id[0];
    }

    /**
     * Posts email, password and uuid to the login endpoint with an empty UUID header. On success
     * the reply is parsed by Gson into respuestaLogin. The outcome is reported only through the
     * Opciones error code.
     */
    public void LogIn()
    {
        final CountDownLatch latch = new CountDownLatch(1);
        try
        {
            JSONObject json = new JSONObject();
            json.put("email", Opciones.getEmailUsuario());
            json.put("password", Opciones.getPasswordUsuario());
            json.put("uuid", Opciones.getUuid());

            sendRequest(apiUrl + "login", "POST", json, "", new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    Opciones.setErr(Opciones.Errores.ERROR_FALLO_CONEXION.getValor());
                    latch.countDown();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException
                {
                    String jsonResponse;
                    Opciones.setErr(Opciones.Errores.ERROR_TODO_OK.getValor());
                    // The body is read before the status check so that an error reply's text can
                    // still be inspected; string() also closes the body.
                    jsonResponse = response.body().string();
                    if (!response.isSuccessful())
                    {
                        // The server's exact rejection text is what separates bad credentials from
                        // other failures.
                        if (jsonResponse.contains("Could not perform Login with your credentials."))
                            Opciones.setErr(Opciones.Errores.ERROR_LOGIN_FAIL.getValor());
                        else
                            Opciones.setErr(Opciones.Errores.ERROR_FALLO_CONEXION.getValor());
                    }
                    else
                        respuestaLogin = new Gson().fromJson(jsonResponse, LoginResponse.class);

                    latch.countDown();
                }
            });

            latch.await();
        }
        catch (Exception e)
        {
            // Error en la conexión
            Opciones.setErr(Opciones.Errores.ERROR_FALLO_CONEXION.getValor());
            e.printStackTrace();
        }
    }

    /**
     * Reads a column by name and boxes it by SQLite storage type: REAL gives Float, INTEGER gives
     * Integer, BLOB gives byte[]. TEXT and NULL go through Util.noNulo with an empty default.
     * Callers cast the result, so a column stored as NULL comes back on the text path and an (int)
     * cast on it throws. getInt keeps only 32 bits.
     */
    private Object getRs(Cursor rs, String field)
    {
        int idx = rs.getColumnIndex(field);
        switch (rs.getType(idx))
        {
            case Cursor.FIELD_TYPE_FLOAT:
                return rs.getFloat(idx);
            case Cursor.FIELD_TYPE_INTEGER:
                return rs.getInt(idx);
            case Cursor.FIELD_TYPE_BLOB:
                return rs.getBlob(idx);
            default:
                return Util.noNulo(rs.getString(idx), "");
        }
    }

    /**
     * Asks the server whether this document already exists. Returns true only if the call
     * succeeded and the reply did not say it exists. An OK of "1" sets ERROR_MAESTRO_EXISTE, so
     * false means either a connection failure or an existing document.
     */
    private boolean ChkMaster(int numero, int tipo, final String fecha)
    {
        final CountDownLatch latch = new CountDownLatch(1);
        try
        {
            // Needs a device id of at least three characters. For example, device id "TAB-0042",
            // numero 15, terminal 2, tipo 1 and fecha F give "042-15|#|2|#|1|#|F".
            final String args = Opciones.getIdDispositivo().substring(Opciones.getIdDispositivo().length() - 3) + "-" + numero + "|#|" + Opciones.getIdTerminal() + "|#|" + tipo + "|#|" + fecha;

            sendRequest(apiUrl + "Misc/streamdata?key=CHK_MASTER&appKey=StockingApp&args=" + URLEncoder.encode(args), "GET", null, Opciones.getUuid(), new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    Opciones.setErr(Opciones.Errores.ERROR_FALLO_CONEXION.getValor());
                    latch.countDown();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException
                {
                    Opciones.setErr(Opciones.Errores.ERROR_TODO_OK.getValor());
                    if (!response.isSuccessful())
                    {
                        response.close();
                        Opciones.setErr(Opciones.Errores.ERROR_FALLO_CONEXION.getValor());
                    }
                    else
                    {
                        try
                        {
                            String jsonResponse = response.body().string();
                            JSONArray jsonArray = new JSONArray(jsonResponse);

                            // getString turns a numeric 1 into "1" as well, so either form counts.
                            boolean isValid = jsonArray.length() > 0 && jsonArray.getJSONObject(0).getString("OK").equals("1");
                            if (isValid)
                                Opciones.setErr(Opciones.Errores.ERROR_MAESTRO_EXISTE.getValor());
                        }
                        catch (JSONException e)
                        {
                            Opciones.setErr(Opciones.Errores.ERROR_FALLO_CONEXION.getValor());
                        }
                    }
                    latch.countDown();
                }
            });

            latch.await();
        }
        catch (InterruptedException e)
        {
            // Unlike Syncro, an interrupted wait here is reported as a connection error.
            Opciones.setErr(Opciones.Errores.ERROR_FALLO_CONEXION.getValor());
        }

        return Opciones.getErr().equals(Opciones.Errores.ERROR_TODO_OK);
    }

    /**
     * Reads one master record joined to its detail lines and their notes, one row per line,
     * filtered by the current UUID and idMaestro. It checks the server with ChkMaster, builds a
     * single JSON document and posts it to Billing/MasterCab. Returns true only if every step
     * leaves the error code at OK. When no row matches, nothing is sent and the existing code
     * decides the result.
     */
    public boolean SubirDoc(final int idMaestro)
    {
        Cursor rs = Cnx.exeSQL("SELECT MAESTRO.ID, MAESTRO.FECHA, MAESTRO.NUMERO, MAESTRO.IDCLIPROV, MAESTRO.TIPO, MAESTRO.OBS MOBS, " +
                "DETALLE.UNID, MAESTRO.IDALM, MAESTRO.IDALMDEST, DETALLE.IDARTICULO IDART, " +
                "DET_OBS.OBS DOBS " +
                "FROM MAESTRO " +
                "LEFT JOIN DETALLE ON DETALLE.IDMAESTRO = MAESTRO.ID " +
                "LEFT JOIN DET_OBS ON DETALLE.ID = DET_OBS.IDDETALLE " +
                "WHERE UUID = '" + Opciones.getUuid() + "' AND MAESTRO.ID = " + idMaestro);
        if (rs.moveToFirst())
        {
            if (!ChkMaster((int)getRs(rs, "NUMERO"), (int)getRs(rs, "TIPO"), (String)getRs(rs, "FECHA")))
            {
                rs.close();
                return false;
            }

            int idActual;
            TimeZone tz = TimeZone.getDefault();
            JSONObject jsonData = new JSONObject();
            JSONObject maestro = new JSONObject();
            JSONArray detalles = new JSONArray();
            idActual = -1;
            try
            {
                // The millisecond offset is divided with integer division into whole hours; for
                // example, +5:30 (19,800,000 ms) gives 5.
                jsonData.put("timezone", tz.getOffset(Calendar.getInstance().getTimeInMillis()) / 3600000);
                jsonData.put("uuid", Opciones.getUuid());
                jsonData.put("email", "");
            }
            catch (JSONException e)
            {
                // Error al crear el JSON
                Opciones.setErr(Opciones.Errores.ERROR_FALLO_CONEXION.getValor());
                rs.close();
                return false;
            }
            do
            {
                try
                {
                    // Every row repeats the master columns, so the master object is built once,
                    // from the first row with a new ID.
                    if (idActual != (int)getRs(rs, "ID"))
                    {
                        String idTerminal = Opciones.getIdDispositivo();
                        maestro = new JSONObject();
                        maestro.put("tipo", getRs(rs, "TIPO"));
                        maestro.put("idvendedor", Opciones.getIdUsuario());
                        // Uses the same "suffix-number" form as ChkMaster, so the check and the
                        // upload name the same document.
                        maestro.put("snumero", idTerminal.substring(idTerminal.length() - 3) + "-" + getRs(rs, "NUMERO"));
                        maestro.put("estado", 2);
                        maestro.put("idtpv", Opciones.getIdTerminal());
                        maestro.put("fecha", getRs(rs, "FECHA"));
                        maestro.put("idclienteproveedor", getRs(rs, "IDCLIPROV"));
                        maestro.put("obs", getRs(rs, "MOBS"));

                        idActual = (int)getRs(rs, "ID");
                    }

                    // A destination warehouse makes this a transfer: units leave the origin and enter the destination
                    int mult = (getRs(rs, "IDALMDEST").equals("") || (int)getRs(rs, "IDALMDEST") <= 0) ? 1 : -1;

                    JSONObject detalle = new JSONObject();
                    detalle.put("idarticulo", getRs(rs, "IDART"));
                    // Expects UNID stored as REAL so the value arrives as a Float. With mult -1,
                    // 3.0 units are sent as -3.0 for the origin warehouse.
                    detalle.put("unid", (float)getRs(rs, "UNID") * mult);
                    detalle.put("idoperador", Opciones.getIdUsuario());
                    detalle.put("idalmacen", getRs(rs, "IDALM"));
                    detalle.put("visible", "1");
                    detalle.put("observaciones", getRs(rs, "DOBS"));
                    detalles.put(detalle);

                    // Adds the matching positive line for the destination warehouse, marked
                    // visible "2".
                    if (mult == -1)
                    {
                        detalle = new JSONObject();
                        detalle.put("idarticulo", getRs(rs, "IDART"));
                        detalle.put("unid", getRs(rs, "UNID"));
                        detalle.put("idoperador", Opciones.getIdUsuario());
                        detalle.put("idalmacen", getRs(rs, "IDALMDEST"));
                        detalle.put("visible", "2");
                        detalle.put("observaciones", getRs(rs, "DOBS"));
                        detalles.put(detalle);
                    }
                    // Re-putting the same detalles instance each pass leaves every line in the
                    // final document.
                    maestro.put("detalles", detalles);
                    jsonData.put("maestro", maestro);
                }
                catch (Exception ex)
                {
                    Opciones.setErr(Opciones.Errores.ERROR_FALLO_CONEXION.getValor());
                    rs.close();
                    return false;
                }
            } while (rs.moveToNext());

            // Only the status matters here; the body is closed without being read.
            final CountDownLatch latch = new CountDownLatch(1);
            try
            {
                sendRequest(apiUrl + "Billing/MasterCab", "POST", jsonData, Opciones.getUuid(), new Callback()
                {
                    @Override
                    public void onFailure(Call call, IOException e)
                    {
                        Opciones.setErr(Opciones.Errores.ERROR_FALLO_CONEXION.getValor());
                        latch.countDown();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException
                    {
                        Opciones.setErr(Opciones.Errores.ERROR_TODO_OK.getValor());
                        if (!response.isSuccessful() || response.body() == null)
                        {
                            Opciones.setErr(Opciones.Errores.ERROR_FALLO_CONEXION.getValor());
                        }
                        response.close();
                        latch.countDown();
                    }
                });
                latch.await();

            }
            catch (InterruptedException e)
            {
                Opciones.setErr(Opciones.Errores.ERROR_FALLO_CONEXION.getValor());
                rs.close();
                return false;
            }
        }
        rs.close();
        return Opciones.getErr().equals(Opciones.Errores.ERROR_TODO_OK);
    }

    /**
     * Downloads the newer installer from the apps server and hands it to the system installer, as
     * Util.abrirPdf hands a PDF on.
     */
    public void descargarUpd(final Context contexto)
    {
        // The progress indicator appears before the asynchronous download; instalar hides it on
        // both outcomes.
        Util.mostrarProgreso(contexto.getString(R.string.lb_descarga_upd), true, contexto);
        sendRequest(apiAppsUrl + "MyWare.apk", "GET", null, Opciones.getUuid(), new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                instalar(contexto, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                File apk = null;
                if (response.isSuccessful())
                {
                    // Writes the whole body, read into memory, to the app's external files
                    // directory, replacing any earlier copy. On a non-success status apk stays
                    // null.
                    apk = new File(contexto.getExternalFilesDir(null), "MyWare.apk");
                    FileOutputStream fos = new FileOutputStream(apk);
                    fos.write(response.body().bytes());
                    fos.close();
                }
                instalar(contexto, apk);
            }
        });
    }

    /**
     * Posts to the main looper because it is called from OkHttp's thread, and the progress, toast
     * and startActivity steps run on the main thread. The file is exposed through FileProvider
     * under packageName + ".fileprovider". The read grant lets the installer open the file, and
     * FLAG_ACTIVITY_NEW_TASK allows a non-activity context to start it.
     */
    private void instalar(final Context contexto, final File apk)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                Util.mostrarProgreso("", false, contexto);
                if (apk == null)
                {
                    Util.mostrarToastSimple("No se ha podido descargar la actualización", true);
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(FileProvider.getUriForFile(contexto, contexto.getPackageName() + ".fileprovider", apk), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                contexto.startActivity(intent);
            }
        });
    }

    /**
     * Gson fills these classes from the login reply by matching field names to JSON keys, so
     * renaming a field breaks the mapping.
     */
    public class LoginResponse
    {
        public String token;
        public PersonalInfo userInfo;
        public List<DatabaseResponse> databaseData;
        public Licence businessLicence;
        public BusinessCkCs businessWooInfo;
    }

    public class BusinessCkCs
    {
        public String customerKey;
        public String customerSecret;
        public String domain;
        public String name;
        public String token;
        public String uuid;
    }

    public class Licence
    {
        public int id;
        public Date firstDate;
        public int upd;
        public Date updDate;
        public int state;
        public String licence;
        public String client;
        public String descript;
        public String software;
    }

    public class PersonalInfo
    {
        public int id;
        public String zona;
        public String grupo;
        public String usuario;
        public String dni;
        public int    codigo;
        public int idTerminal;
        public boolean supervisor;
    }

    public class DatabaseResponse
    {
        public String uuid;
        public String name;
    }

}
