package com.melnelia.www.myware;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.function.BooleanSupplier;

import SqLite.Cnx;
import stubs.Lanzador;
import stubs.ServidorEmpresa;

/**
 * Each test is a new install in a new process: the app's statics start empty, and the app starts
 * as the phone's launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BaseApp {
    protected Application app;
    protected ServidorEmpresa servidor;
    protected ActivityController<MainActivity> principal;

    @Before
    public void nuevoProceso() {
        ReflectionHelpers.setStaticField(Cnx.class, "helperBD", null);
        ReflectionHelpers.setStaticField(Util.class, "pDialog", null);
        Util.grupo_Activo = null;
        app = RuntimeEnvironment.getApplication();
        Lanzador.preparaDispositivo(app);
        Util.setContext(app);
        Opciones.setErr(Opciones.Errores.ERROR_TODO_OK.getValor());
        Opciones.setSincronizaON(false);
    }

    @After
    public void paraServidor() {
        if (servidor != null) servidor.para();
    }

    /**
     * Starts the stand-in server and points the app at it (Opc_Host).
     */
    protected void conServidor() throws Exception {
        servidor = new ServidorEmpresa(0, new File(System.getProperty("servidor.datos")));
        prefs().edit().putString("Opc_Host", servidor.getUrl()).commit();
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    protected MainActivity arranca() {
        Util.setContext(null);
        Intent inicio = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
        principal = Robolectric.buildActivity(MainActivity.class, inicio).setup();
        idle();
        return principal.get();
    }

    /**
     * The main screen comes back to the front, as after closing the screen that it opened.
     */
    protected void vuelve() {
        principal.pause().stop().restart().start().resume();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for work on other threads (AsyncTask, OkHttp), running the main looper meanwhile.
     */
    protected static void espera(BooleanSupplier condicion) throws InterruptedException {
        for (int i = 0; i < 800 && !condicion.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue("no llegó a tiempo", condicion.getAsBoolean());
    }

    /**
     * The activity that a started intent opens, built as the system would.
     */
    protected static <T extends Activity> T abre(Class<T> clase, Intent intent) {
        T a = Robolectric.buildActivity(clase, intent).setup().get();
        idle();
        return a;
    }

    protected static Intent siguiente(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    protected static Dialog dialogo() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The text field of the latest dialog, such as the one that asks for an observation.
     */
    protected static EditText campo(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = campo(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /**
     * Opens the row's menu and taps the item at that position.
     */
    protected static void menuFila(RecyclerView lista, int posicion, int item) {
        fila(lista, posicion).findViewById(R.id.itemM_Menu).performClick();
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView()).performItemClick(null, item, 0);
        idle();
    }

    protected static View fila(RecyclerView lista, int posicion) {
        lista.measure(0, 0);
        lista.layout(0, 0, 1000, 4000);
        return lista.findViewHolderForAdapterPosition(posicion).itemView;
    }

    protected long guardaDoc(Opciones.TipoDoc tipo, int numero, String fecha, String uuid, int tocado) {
        Cnx.IniciarBD(app);
        ContentValues cv = new ContentValues();
        cv.put("TIPO", tipo.getValor());
        cv.put("NUMERO", numero);
        cv.put("FECHA", fecha);
        cv.put("UUID", uuid);
        cv.put("TOCADO", tocado);
        cv.put("IDALM", 1);
        cv.put("IDCLIPROV", 1);
        return Cnx.exeSQLInsert("MAESTRO", cv);
    }

    protected static String valor(String sql, String... args) {
        return Cnx.Buscar(sql, null, args);
    }
}
