/*
 * Stand-in for the company's server, which can't be had here: its API under /api/ on this machine,
 * with the data of the seed file datos.json (companies, their users and licence, and the rows of
 * the eight tables that Cloud downloads). It serves the rows of the company whose UUID the call
 * sends, checks login credentials, adds uploaded articles under a new ID, keeps the documents it
 * receives and answers CHK_MASTER from them, and serves the installer MyWare.apk of its folder.
 * The Authorization token is not checked. Changes live as long as the process.
 * Start: mvn test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.ServidorEmpresa -Dexec.args="8080 stubs/servidor"
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ServidorEmpresa {
    private static final String LOGIN_FALLIDO = "Could not perform Login with your credentials.";

    private final HttpServer http;
    private final File carpeta;
    private final JsonObject datos;
    private final Map<String, List<JsonObject>> documentos = new HashMap<>();

    public ServidorEmpresa(int puerto, File carpeta) throws IOException {
        this.carpeta = carpeta;
        try (Reader r = Files.newBufferedReader(new File(carpeta, "datos.json").toPath(), StandardCharsets.UTF_8)) {
            datos = JsonParser.parseReader(r).getAsJsonObject();
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        http.createContext("/api/", this::atiende);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        ServidorEmpresa s = new ServidorEmpresa(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/servidor"));
        System.out.println("Servidor de la empresa en " + s.getUrl());
    }

    /**
     * The address to put in the app's setting Opc_Host.
     */
    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    public void para() {
        http.stop(0);
    }

    /**
     * The documents received for a company, as Cloud.SubirDoc sent their "maestro".
     */
    public synchronized List<JsonObject> getDocumentos(String uuid) {
        return documentos.getOrDefault(uuid, new ArrayList<>());
    }

    private synchronized void atiende(HttpExchange ex) throws IOException {
        String ruta = ex.getRequestURI().getPath().substring("/api/".length());
        String uuid = ex.getRequestHeaders().getFirst("UUID");
        JsonObject empresa = uuid == null || !datos.getAsJsonObject("empresas").has(uuid) ? null : datos.getAsJsonObject("empresas").getAsJsonObject(uuid);
        if (ruta.equals("login")) {
            login(ex, leeCuerpo(ex));
        } else if (ruta.equals("MyWare.apk")) {
            responde(ex, 200, Files.readAllBytes(new File(carpeta, "MyWare.apk").toPath()));
        } else if (empresa == null) {
            responde(ex, 401, "Empresa desconocida".getBytes(StandardCharsets.UTF_8));
        } else if (ruta.equals("Misc/streamdata")) {
            streamdata(ex, uuid, empresa);
        } else if (ruta.equals("Billing/MasterCab")) {
            documentos.computeIfAbsent(uuid, k -> new ArrayList<>()).add(leeCuerpo(ex).getAsJsonObject("maestro"));
            responde(ex, 200, "{\"OK\":\"1\"}".getBytes(StandardCharsets.UTF_8));
        } else {
            responde(ex, 404, "No encontrado".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void login(HttpExchange ex, JsonObject cuerpo) throws IOException {
        for (JsonElement e : datos.getAsJsonArray("usuarios")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("email").getAsString().equals(cuerpo.get("email").getAsString())
                    && u.get("password").getAsString().equals(cuerpo.get("password").getAsString())) {
                JsonObject info = new JsonObject();
                info.addProperty("id", u.get("id").getAsInt());
                info.addProperty("usuario", u.get("usuario").getAsString());
                JsonArray bases = new JsonArray();
                for (JsonElement uuid : u.getAsJsonArray("empresas")) {
                    JsonObject b = new JsonObject();
                    b.addProperty("uuid", uuid.getAsString());
                    b.addProperty("name", datos.getAsJsonObject("empresas").getAsJsonObject(uuid.getAsString()).get("nombre").getAsString());
                    bases.add(b);
                }
                SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                iso.setTimeZone(TimeZone.getTimeZone("UTC"));
                JsonObject licencia = new JsonObject();
                licencia.addProperty("updDate", iso.format(System.currentTimeMillis() + u.get("diasLicencia").getAsLong() * 86400000L));
                JsonObject r = new JsonObject();
                r.add("userInfo", info);
                r.add("databaseData", bases);
                r.add("businessLicence", licencia);
                responde(ex, 200, r.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        responde(ex, 401, ("{\"message\":\"" + LOGIN_FALLIDO + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    private void streamdata(HttpExchange ex, String uuid, JsonObject empresa) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String par : ex.getRequestURI().getRawQuery().split("&")) {
            String[] kv = par.split("=", 2);
            q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String clave = q.get("key");
        String[] args = q.get("args").split("\\|#\\|", -1);
        JsonArray r = new JsonArray();
        if (clave.startsWith("LNK_") && empresa.has(clave.substring(4))) {
            r = empresa.getAsJsonArray(clave.substring(4));
        } else if (clave.equals("UPD_ARTICULOS")) {
            r.add(altaArticulo(empresa.getAsJsonArray("ARTICULOS"), args));
        } else if (clave.equals("CHK_MASTER")) {
            JsonObject ok = new JsonObject();
            ok.addProperty("OK", "0");
            for (JsonObject m : getDocumentos(uuid)) {
                if (m.get("snumero").getAsString().equals(args[0]) && m.get("idtpv").getAsString().equals(args[1])
                        && m.get("tipo").getAsString().equals(args[2]) && m.get("fecha").getAsString().equals(args[3])) {
                    ok.addProperty("OK", "1");
                }
            }
            r.add(ok);
        } else {
            responde(ex, 400, ("Clave desconocida " + clave).getBytes(StandardCharsets.UTF_8));
            return;
        }
        responde(ex, 200, new Gson().toJson(r).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * args: CODIGO, NOMBRE, IDFAMILIA, COSTO, PVP. The new ID follows the highest one.
     */
    private JsonObject altaArticulo(JsonArray articulos, String[] args) {
        int id = 0;
        for (JsonElement e : articulos) id = Math.max(id, e.getAsJsonObject().get("ID").getAsInt());
        JsonObject a = new JsonObject();
        a.addProperty("ID", id + 1);
        a.addProperty("CODIGO", args[0]);
        a.addProperty("NOMBRE", args[1]);
        a.addProperty("IDFAMILIA", Integer.parseInt(args[2]));
        a.addProperty("TIPO", "X");
        articulos.add(a);
        JsonObject r = new JsonObject();
        r.addProperty("ID", id + 1);
        return r;
    }

    private static JsonObject leeCuerpo(HttpExchange ex) throws IOException {
        try (Reader r = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    private static void responde(HttpExchange ex, int estado, byte[] cuerpo) throws IOException {
        ex.sendResponseHeaders(estado, cuerpo.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(cuerpo);
        }
    }
}
