package com.melnelia.www.myware;

import SqLite.Cnx;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

/**
 * Options of the app: the document types and their groups, the last error, and the values kept in
 * the default SharedPreferences, so they last across starts.
 */
public final class Opciones {
    private static volatile Errores err = Errores.ERROR_TODO_OK;
    private static boolean sincronizaON = false;

    public enum GrupoDocs {
        ALMACEN(R.string.title_activity_mnu__almacen),
        VENTAS(R.string.title_activity_mnu__ventas),
        COMPRAS(R.string.title_activity_mnu__compras);

        private final int titulo;

        GrupoDocs(int titulo) {
            this.titulo = titulo;
        }

        public int getTitulo() {
            return titulo;
        }
    }

    /**
     * The declaration order is the order of the tabs of each group (Mnu_tabs).
     */
    public enum TipoDoc {
        REG_INVENTA("Regularización de inventario", "Regulariza", 1, "NRI", R.drawable.ic_regularizar, GrupoDocs.ALMACEN),
        TRASPASO("Traspaso", "Traspaso", 2, "NTR", R.drawable.ic_traspaso, GrupoDocs.ALMACEN),
        INCIDENCIA("Incidencia", "Incidencia", 3, "NIN", R.drawable.ic_obs, GrupoDocs.ALMACEN),
        FRA_VENTA("Factura de venta", "Factura", 4, "NFV", R.drawable.ic_euros, GrupoDocs.VENTAS),
        ALB_VENTA("Albarán de venta", "Albarán", 5, "NAV", R.drawable.ic_documentos, GrupoDocs.VENTAS),
        PED_VENTA("Pedido de venta", "Pedido", 6, "NPV", R.drawable.ic_cliente, GrupoDocs.VENTAS),
        PRESUPUESTO("Presupuesto", "Presupuesto", 7, "NPR", R.drawable.ic_detalle, GrupoDocs.VENTAS),
        FRA_COMPRA("Factura de compra", "Factura", 8, "NFC", R.drawable.ic_compras, GrupoDocs.COMPRAS),
        ALB_COMPRA("Albarán de compra", "Albarán", 9, "NAC", R.drawable.ic_almacen, GrupoDocs.COMPRAS),
        PED_COMPRA("Pedido de compra", "Pedido", 10, "NPC", R.drawable.ic_nuevo, GrupoDocs.COMPRAS);

        public final String nombre;
        private final String nomAbreviado;
        private final int valor;
        private final String nomCampo;
        private final int icono;
        private final GrupoDocs resumenDoc;

        TipoDoc(String nombre, String nomAbreviado, int valor, String nomCampo, int icono, GrupoDocs resumenDoc) {
            this.nombre = nombre;
            this.nomAbreviado = nomAbreviado;
            this.valor = valor;
            this.nomCampo = nomCampo;
            this.icono = icono;
            this.resumenDoc = resumenDoc;
        }

        public String getNombre() {
            return nombre;
        }

        public String getNomAbreviado() {
            return nomAbreviado;
        }

        public int getValor() {
            return valor;
        }

        public String getNomCampo() {
            return nomCampo;
        }

        public int getIcono() {
            return icono;
        }

        public GrupoDocs getResumenDoc() {
            return resumenDoc;
        }

        public String getSuCliente() {
            return resumenDoc == GrupoDocs.COMPRAS ? "Proveedor" : "Cliente";
        }

        public static TipoDoc getById(int valor) {
            for (TipoDoc tipo : values()) {
                if (tipo.valor == valor) return tipo;
            }
            return null;
        }
    }

    public enum MostrarX {
        ABIERTO(R.string.tit_Documentos, R.drawable.ic_arrow_drop_up_black_24dp),
        CERRADO(R.string.tit_Documentos, R.drawable.ic_arrow_drop_down_black_24dp);

        private final int titulo;
        public final int icono;

        MostrarX(int titulo, int icono) {
            this.titulo = titulo;
            this.icono = icono;
        }

        public int getTitulo() {
            return titulo;
        }
    }

    public enum Errores {
        ERROR_TODO_OK(0, 0),
        ERROR_FALLO_CONEXION(1, R.string.lb_err_FalloCnx),
        ERROR_LOGIN_FAIL(2, R.string.lb_err_LoginFallo),
        ERROR_TEST_FAIL(3, R.string.lb_err_testMalo),
        ERROR_LICENCIA_PROXIMA_CADUCAR(4, R.string.lb_err_LicCasiCaduca),
        ERROR_SIN_PERMISO(5, R.string.lb_err_SinPermiso),
        ERROR_SIN_CONEXION(6, R.string.lb_err_SinCnx),
        ERROR_MAESTRO_EXISTE(7, 0);

        private final int valor;
        private final int descripcion;

        Errores(int valor, int descripcion) {
            this.valor = valor;
            this.descripcion = descripcion;
        }

        public int getValor() {
            return valor;
        }

        public String getDescripcion() {
            if (this == ERROR_MAESTRO_EXISTE) return "El documento ya está en el servidor";
            return descripcion == 0 ? "" : Util.getContext().getString(descripcion);
        }
    }

    public static Errores getErr() {
        return err;
    }

    public static void setErr(int valor) {
        for (Errores e : Errores.values()) {
            if (e.getValor() == valor) err = e;
        }
    }

    public static boolean getSincronizaON() {
        return sincronizaON;
    }

    public static void setSincronizaON(boolean activa) {
        sincronizaON = activa;
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(Util.getContext());
    }

    private static void guarda(String clave, String valor) {
        prefs().edit().putString(clave, valor).apply();
    }

    public static TipoDoc getIdDocXDef() {
        return TipoDoc.getById(prefs().getInt("IdDocXDef", TipoDoc.ALB_VENTA.getValor()));
    }

    public static void SetIdDocXDef(TipoDoc tipo) {
        prefs().edit().putInt("IdDocXDef", tipo.getValor()).apply();
    }

    public static String getUuid() {
        return prefs().getString("Uuid", "");
    }

    public static void setUuid(String uuid) {
        guarda("Uuid", uuid);
    }

    public static String getNombreEmpresa() {
        return prefs().getString("NombreEmpresa", "");
    }

    public static void setNombreEmpresa(String nombre) {
        guarda("NombreEmpresa", nombre);
    }

    public static String getNombreUsuario() {
        return prefs().getString("NombreUsuario", "");
    }

    public static void setNombreUsuario(String nombre) {
        guarda("NombreUsuario", nombre);
    }

    public static int getIdUsuario() {
        return prefs().getInt("IdUsuario", -1);
    }

    public static void setIdUsuario(int id) {
        prefs().edit().putInt("IdUsuario", id).apply();
    }

    public static String getEmailUsuario() {
        return prefs().getString("EmailUsuario", "");
    }

    public static void setEmailUsuario(String email) {
        guarda("EmailUsuario", email);
    }

    public static String getPasswordUsuario() {
        return prefs().getString("PasswordUsuario", "");
    }

    public static void setPasswordUsuario(String password) {
        guarda("PasswordUsuario", password);
    }

    /**
     * Opc_Almacen holds the CODIGO of the chosen row of ALMACENES; documents keep its ID.
     */
    public static int getIdAlmacen() {
        return Integer.parseInt(Cnx.Buscar("SELECT ID FROM ALMACENES WHERE CODIGO = ?", "-1", prefs().getString("Opc_Almacen", "")));
    }

    public static String getNomAlmacen() {
        return Cnx.Buscar("SELECT NOMBRE FROM ALMACENES WHERE CODIGO = ?", "", prefs().getString("Opc_Almacen", ""));
    }

    public static String getIdTerminal() {
        return prefs().getString("Opc_IdTerminal", "");
    }

    /**
     * Address of the company's server (Opc_Host); empty keeps Cloud's own addresses.
     */
    public static String getHost() {
        return prefs().getString("Opc_Host", "");
    }

    public static String getNomTerminal() {
        return Build.MODEL;
    }

    public static String getIdDispositivo() {
        return Settings.Secure.getString(Util.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
