/*
 * Exercises the login screen that is reached from the operator item of the main screen's
 * navigation drawer. It covers field checks before sending, a rejected login, an unreachable
 * server, a user with several companies and one with a single company. Requests go to the server
 * started by conServidor, and espera runs the main looper until the background reply has changed
 * the screen.
 */
package com.melnelia.www.myware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends BaseApp {

    private LoginActivity abreLogin() {
        // The drawer item only starts an intent, so the LoginActivity is built from the intent
        // that the main screen started.
        MainActivity a = arranca();
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.it_Operador, 0);
        idle();
        return abre(LoginActivity.class, siguiente(a));
    }

    private static void entra(LoginActivity l, String email, String password) {
        ((EditText) l.findViewById(R.id.email)).setText(email);
        ((EditText) l.findViewById(R.id.password)).setText(password);
        l.findViewById(R.id.email_sign_in_button).performClick();
    }

    /**
     * Returns null when the field has no error, so a test can check that an earlier error was
     * cleared.
     */
    private static String error(LoginActivity l, int id) {
        CharSequence e = ((EditText) l.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    @Test
    public void elFormularioCompruebaSusCamposAntesDeEnviar() {
        LoginActivity l = abreLogin();
        // The attempts check, in turn, an empty email, an email without '@', a three-character
        // password and an empty password. The email error is cleared once the email is valid.
        entra(l, "", "ana2026");
        assertEquals("Este campo es obligatorio", error(l, R.id.email));
        entra(l, "ana.norte.example", "ana2026");
        assertEquals("El correo electrónico no es válido", error(l, R.id.email));
        entra(l, "ana@norte.example", "ana");
        assertEquals("La contraseña es demasiado corta", error(l, R.id.password));
        assertNull(error(l, R.id.email));
        entra(l, "ana@norte.example", "");
        assertEquals("Este campo es obligatorio", error(l, R.id.password));
        // None of these attempts reaches the server: the progress view stays hidden and no email
        // is stored.
        assertEquals(View.GONE, l.findViewById(R.id.login_progress).getVisibility());
        assertEquals("", Opciones.getEmailUsuario());
    }

    @Test
    public void unLoginRechazadoOSinConexionLoDiceEnLaContrasena() throws Exception {
        conServidor();
        final LoginActivity l = abreLogin();
        entra(l, "ana@norte.example", "mala-clave");
        // The progress view shows while the request is in flight, and the rejection lands on the
        // password field.
        assertEquals(View.VISIBLE, l.findViewById(R.id.login_progress).getVisibility());
        espera(() -> error(l, R.id.password) != null);
        assertEquals("Usuario o contraseña incorrectos", error(l, R.id.password));

        // Clearing the field after stopping the server keeps paraServidor from stopping it again,
        // and the next attempt cannot connect.
        servidor.para();
        servidor = null;
        entra(l, "ana@norte.example", "ana2026");
        espera(() -> error(l, R.id.password) != null);
        assertEquals("No se ha podido conectar con el servidor", error(l, R.id.password));
        assertEquals(View.GONE, l.findViewById(R.id.login_progress).getVisibility());
    }

    @Test
    public void trasElegirEmpresaAvisaDeLaLicenciaYSincroniza() throws Exception {
        conServidor();
        final LoginActivity l = abreLogin();
        entra(l, "luis@norte.example", "luis2026");
        // This user has several companies, so a chooser appears. Picking the second item stores
        // that company's UUID and the user id, and closes the login screen.
        espera(() -> dialogo() instanceof AlertDialog && dialogo().isShowing());
        AlertDialog empresas = (AlertDialog) dialogo();
        assertEquals("Seleccione la empresa", shadowOf(empresas).getTitle().toString());
        shadowOf(empresas).clickOnItem(1);
        assertTrue(l.isFinishing());
        assertEquals("c9f4a3e2-sur", Opciones.getUuid());
        assertEquals(12, Opciones.getIdUsuario());

        vuelve();
        boolean aviso = false;
        // The latest dialog may already be the synchronisation one, so every dialog shown so far
        // is scanned for the licence warning.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            aviso |= d instanceof AlertDialog && "Licencia próxima a caducar".equals(shadowOf((AlertDialog) d).getTitle().toString());
        }
        assertTrue(aviso);
        // The synchronisation that runs on return fills ALMACENES, and the title and toolbar
        // subtitle then show the chosen company and operator.
        espera(() -> dialogo() instanceof AlertDialog && "Sincronización terminada".equals(shadowOf((AlertDialog) dialogo()).getTitle().toString()));
        assertEquals("Nave Sur", valor("SELECT NOMBRE FROM ALMACENES"));
        MainActivity a = principal.get();
        assertEquals("Ferretería Sur", a.getTitle().toString());
        assertEquals("Operador: Luis Gil", ((androidx.appcompat.widget.Toolbar) a.findViewById(R.id.toolbar)).getSubtitle().toString());
    }

    @Test
    public void conUnaSolaEmpresaLaTomaSinPreguntar() throws Exception {
        // With one company no chooser appears, and login finishes on its own: it stores the names,
        // leaves the error state OK and turns synchronisation on.
        conServidor();
        final LoginActivity l = abreLogin();
        entra(l, "ana@norte.example", "ana2026");
        espera(l::isFinishing);
        assertEquals("Ferretería Norte", Opciones.getNombreEmpresa());
        assertEquals("Ana Ruiz", Opciones.getNombreUsuario());
        assertEquals(Opciones.Errores.ERROR_TODO_OK, Opciones.getErr());
        assertTrue(Opciones.getSincronizaON());
    }
}
