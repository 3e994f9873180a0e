package com.melnelia.www.myware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import SqLite.Cnx;

public class AjustesTest extends BaseApp {

    private SettingsActivity abreAjustes(MainActivity a) {
        shadowOf(a).clickMenuItem(R.id.action_settings);
        return abre(SettingsActivity.class, siguiente(a));
    }

    private static void pulsa(SettingsActivity s, String clave) {
        Preference p = s.findPreference(clave);
        p.getOnPreferenceClickListener().onPreferenceClick(p);
        idle();
    }

    private static String aviso() {
        if (ShadowToast.getLatestToast() == null) return "";
        TextView tx = ShadowToast.getLatestToast().getView().findViewById(R.id.txToastA);
        if (tx == null) tx = ShadowToast.getLatestToast().getView().findViewById(R.id.txToastR);
        return tx.getText().toString();
    }

    @Test
    public void elAlmacenSeEligeEntreLosDeLaTabla() {
        MainActivity a = arranca();
        ListPreference almacen = (ListPreference) abreAjustes(a).findPreference("Opc_Almacen");
        assertArrayEquals(new CharSequence[]{"Almacén principal"}, almacen.getEntries());

        Cnx.exeUpdSQL("INSERT INTO ALMACENES (ID, CODIGO, NOMBRE) VALUES (1, 10, 'Central'), (2, 20, 'Tienda')");
        SettingsActivity s = abreAjustes(a);
        almacen = (ListPreference) s.findPreference("Opc_Almacen");
        assertArrayEquals(new CharSequence[]{"Central", "Tienda"}, almacen.getEntries());
        assertArrayEquals(new CharSequence[]{"10", "20"}, almacen.getEntryValues());
        if (almacen.getOnPreferenceChangeListener().onPreferenceChange(almacen, "20")) almacen.setValue("20");
        assertEquals("Tienda", almacen.getSummary().toString());
        assertEquals("13", s.findPreference("Opc_TamCod").getSummary().toString());
        assertNotNull(s.getSupportActionBar());

        s.finish();
        vuelve();
        assertEquals("Almacén: Tienda", ((TextView) a.findViewById(R.id.id_almacen)).getText().toString());
        assertEquals(2, Opciones.getIdAlmacen());
    }

    @Test
    public void unaCopiaDeSeguridadSeRestauraDespues() throws Exception {
        Opciones.setUuid("U-1");
        guardaDoc(Opciones.TipoDoc.ALB_VENTA, 1, "2026-12-01 10:00:00", "U-1", 1);
        MainActivity a = arranca();
        SettingsActivity s = abreAjustes(a);
        pulsa(s, "Opc_Backup");
        espera(() -> aviso().equals("Copia de seguridad finalizada"));

        guardaDoc(Opciones.TipoDoc.ALB_VENTA, 2, "2026-12-02 10:00:00", "U-1", 1);
        ShadowToast.reset();
        pulsa(s, "Opc_Backup");
        espera(() -> aviso().equals("Copia de seguridad finalizada"));

        guardaDoc(Opciones.TipoDoc.ALB_VENTA, 3, "2026-12-03 10:00:00", "U-1", 1);
        pulsa(s, "Opc_Restore");
        ((AlertDialog) dialogo()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        espera(() -> aviso().equals("Restaurada la copia de seguridad"));
        assertEquals("1,2", valor("SELECT GROUP_CONCAT(NUMERO) FROM MAESTRO"));
    }

    @Test
    public void sinCopiaNoSePuedeRestaurar() throws Exception {
        SettingsActivity s = abreAjustes(arranca());
        pulsa(s, "Opc_Restore");
        ((AlertDialog) dialogo()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        espera(() -> aviso().equals("No se ha podido restaurar la copia de seguridad"));
        assertNotNull(ShadowToast.getLatestToast().getView().findViewById(R.id.txToastR));
    }

    @Test
    public void laActualizacionSeDescargaYPasaAlInstalador() throws Exception {
        conServidor();
        final SettingsActivity s = abreAjustes(arranca());
        pulsa(s, "Opc_update");
        espera(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent instala = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, instala.getAction());
        assertEquals("application/vnd.android.package-archive", instala.getType());
        assertArrayEquals(Files.readAllBytes(new File(System.getProperty("servidor.datos"), "MyWare.apk").toPath()),
                app.getContentResolver().openInputStream(instala.getData()).readAllBytes());
        assertEquals("content", instala.getData().getScheme());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, instala.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        servidor.para();
        servidor = null;
        pulsa(s, "Opc_update");
        espera(() -> aviso().equals("No se ha podido descargar la actualización"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
