/*
 * Static helpers for an Android app. Dates move between the app's dd/MM/yyyy HH:mm:ss text, the
 * yyyy-MM-dd HH:mm:ss text used for SQLite, and Date values. Numbers are formatted for display or
 * storage. Tones, toasts, dialogs, permission checks and PDF viewing are each wrapped in a single
 * call. Most members reach the platform through the static ctx, so setContext must run before
 * them; checks such as tengoInternet and getTengoPermiso record a code with Opciones.setErr, which
 * mostrarError later reads and shows as a red toast.
 */
package com.melnelia.www.myware;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import facturacion.AdapterDocs;
import facturacion.ItemDocs;
import facturacion.Maestro;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public final class Util {

    /**
     * Only one progress dialog exists at a time; mostrarProgreso creates it on first show and
     * clears it on hide, so the next show builds a new one with whatever Context is passed then.
     */
    static ProgressDialog pDialog;
    /**
     * Process-wide Context set through setContext; every method that calls getContext() or reads
     * ctx needs it to be set first, or the first method call on it throws NullPointerException.
     */
    private static Context ctx;
    /**
     * Gates miError; while false, nothing is logged.
     */
    private static boolean LOGGING_ENABLED;
    /**
     * Index into the current thread's stack-trace array, used by the caller-lookup helpers below.
     */
    private static final int STACK_TRACE_LEVELS_UP = 5;

    private static final String formatFechaSqlite = "yyyy-MM-dd HH:mm:ss";
    private static final String formatFecha = "dd/MM/yyyy HH:mm:ss";
    /**
     * The DecimalFormat fields are built once, at class load, with the default locale's symbols,
     * so the decimal separator may be a comma. They are shared and DecimalFormat is not
     * thread-safe.
     */
    private static final DecimalFormat formatEuro = new DecimalFormat("0.00 €");
    private static final DecimalFormat formatUnids = new DecimalFormat("0.##");
    /**
     * Positive values get an explicit plus sign: 2.5 gives +2.5 and -3 gives -3.
     */
    private static final DecimalFormat formatUnidsSgn = new DecimalFormat("+0.##;-0.##");


    public static Opciones.GrupoDocs grupo_Activo;

    /**
     * Devuelve la fecha del sistema en formato dd/MM/yyyy HH:mm:ss
     */
    public static String hoy() {
        // Same clock reading as ahora(), rendered with the app's date pattern.
        Date currentTime = ahora();
        SimpleDateFormat dateFormat = new SimpleDateFormat(Util.formatFecha, Locale.getDefault());
        return dateFormat.format(currentTime);
    }

    /**
     * Devuelve la hora del sistema
     *
     * @return Date con la hora del sistema
     */
    public static Date ahora() {
        return Calendar.getInstance().getTime();
    }

    /**
     * Devuelve la fecha formateada como "dd/MM/yyyy HH:mm:ss"
     *
     * @return String
     */
    public static String formatearFecha(Date fecha) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(Util.formatFecha, Locale.getDefault());
        return dateFormat.format(fecha);
    }

    /**
     * Returns the date converted from one format to another.
     */
    public static String formatearFecha(String fecha, String fromFormato, String toFormato) throws ParseException {
        // With a pattern pair such as yyyy-MM-dd HH:mm:ss to dd/MM/yyyy HH:mm:ss, the same instant
        // is only reordered. Text that fromFormato cannot parse throws java.text.ParseException to
        // the caller.
        Date currentTime = new Date();
        String formatedDate = "";

        DateFormat fromFormat = new SimpleDateFormat(fromFormato);

        try {

            currentTime = fromFormat.parse(fecha);
            DateFormat dateFormat = new SimpleDateFormat(toFormato);
            formatedDate = dateFormat.format(currentTime);

        } catch (android.net.ParseException e) {

        }

        return formatedDate;
    }

    public static String formatearFecha(String fecha) throws ParseException {
        Date currentTime = new Date();
        String formatedDate = "";

        // Fixed conversion from the SQLite pattern to the app pattern; unparsable text throws
        // java.text.ParseException to the caller.
        DateFormat sqliteFormat = new SimpleDateFormat(formatFechaSqlite);

        try {

            currentTime = sqliteFormat.parse(fecha);
            DateFormat dateFormat = new SimpleDateFormat(formatFecha);
            formatedDate = dateFormat.format(currentTime);

        } catch (android.net.ParseException e) {
            formatedDate = "";
        }

        return formatedDate;
    }

    public static Date formatFecha(String fecha, boolean formatoSqlite) {
        // Starts at the current time, so a string that fails to parse yields now rather than null;
        // the error is only printed.
        Date date = new Date();

        SimpleDateFormat formatter = formatoSqlite ? new SimpleDateFormat(formatFechaSqlite) : new SimpleDateFormat(formatFecha);

        try {
            date = formatter.parse(fecha);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    public static long fechaDiff(Date f1, Date f2) {
        // Whole days between the two instants, truncated toward zero: 36 hours apart gives 1, and
        // f1 earlier than f2 gives a negative result.
        return ((f1.getTime() - f2.getTime()) / (1000 * 60 * 60 * 24));
    }

    public static String sqliteFecha(Date fecha) {
        SimpleDateFormat formatter = new SimpleDateFormat(formatFechaSqlite);
        return formatter.format(fecha);
    }

    public static String sqliteFecha(String fecha) throws ParseException {

        // Reverse of formatearFecha(String): app-pattern text in, SQLite-pattern text out.
        // Unparsable text throws java.text.ParseException to the caller.
        DateFormat appFormat = new SimpleDateFormat(formatFecha);
        Date currentTime = new Date();
        String formatedDate = null;

        try {

            currentTime = appFormat.parse(fecha);
            DateFormat sqliteDateFormat = new SimpleDateFormat(formatFechaSqlite);
            formatedDate = sqliteDateFormat.format(currentTime);

        } catch (android.net.ParseException e) {
        }

        return formatedDate;
    }

    public static String sqliteNumero(double d) {
        // Up to two decimals with no trailing zeros; in a comma locale 3.5 first becomes "3,5" and
        // the replace turns it into "3.5", while 2.0 becomes "2".
        String retorna = formatUnids.format(d);
        retorna = retorna.replace(",", ".");

        return retorna;
    }

    /**
     * Función para formatear importes usuando el DecimalFormat como "0,00 €"
     *
     * @param d Valor double a formatear
     * @return String con el valor formateado
     */
    public static String formatearImporte(double d) {
        // Rounds to cents before formatting; Math.rint sends exact halves to the even neighbour,
        // so 12.3 becomes "12.30 €" with the locale's separator.
        d = Math.rint(d * 100) / 100;
        return formatEuro.format(d);
    }

    public static String formatearUnidades(double d) {
        return formatUnids.format(d);
    }

    /**
     * Uses the signed pattern for every call.
     */
    public static String formatearUnidades(double d, boolean conSigno) {
        return formatUnidsSgn.format(d);
    }

    /**
     * Llena con ceros a la izquierda y rellena con espacios a la derecha
     *
     * @return String de tamaño 13
     */
    public static String LlenaCeros(String codigo) {
        String retorno;

        // Non-numeric codes are padded right: 13 spaces are appended and the result cut to 13, so
        // "AB" becomes AB plus 11 spaces and longer codes are truncated.
        if (!codigo.matches("[0-9]+")) {
            retorno = codigo + "             ";
            retorno = retorno.substring(0, 13);
        } else {
            String ceros = "0000000000000";
            // Numeric codes are left-padded to 13: "123" becomes "0000000000123". A numeric code
            // longer than 13 digits makes the substring bound negative and throws.
            retorno = ceros.substring(0, 13 - codigo.length()) + codigo;
        }
        return retorno;
    }


    public static void sonidazo(boolean sonido) {
        try {
            // Posts a notification with fixed id 1, so each call replaces the previous one; any
            // failure while building or posting is caught and printed.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getContext().getApplicationContext());

            // A true argument limits the notification defaults to vibration and lights, while
            // false requests every default.
            if (sonido) {
                mBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
            } else {
                mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
            }

            NotificationManager mNotificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(1, mBuilder.build());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synthesises a sine tone at 8000 Hz and plays it without waiting. Example: 200 ms gives
     * ceil(0.2 * 8000) = 1600 samples and a 3200-byte buffer. Returns false if creating, filling
     * or starting the track throws.
     */
    private static boolean miPlaySound(double durationMs, int frequency) {

        int mySampleRate = 8000;

        int numSamples = (int) Math.ceil((durationMs / 1000) * mySampleRate);
        double sample[] = new double[numSamples];
        int bufferSize = numSamples * 2;
        byte generatedSnd[] = new byte[bufferSize];
        for (int i = 0; i < numSamples; ++i) {
            // One cycle every mySampleRate / frequency samples; a value of 1000 Hz repeats every 8
            // samples.
            sample[i] = Math.sin(2 * Math.PI * i * frequency / mySampleRate);
        }

        // PCM de 16 bits, little-endian
        int idx = 0;
        for (double dVal : sample) {
            // Scales -1..1 to the signed 16-bit range; the low byte is stored first, then the high
            // byte.
            short val = (short) ((dVal * 32767));
            generatedSnd[idx++] = (byte) (val & 0x00ff);
            generatedSnd[idx++] = (byte) ((val & 0xff00) >>> 8);
        }

        AudioTrack audioTrack;

        try {
            // In MODE_STATIC the whole buffer is written before play().
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mySampleRate,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize, AudioTrack.MODE_STATIC);

            audioTrack.write(generatedSnd, 0, generatedSnd.length);

            // play() returns at once. Callers that need the tone to finish must wait, as playSound
            // does. The track is released when its last sample has played.
            audioTrack.setNotificationMarkerPosition(numSamples);
            // Releasing in the marker callback, not after play(), keeps the track alive until its
            // last sample has played.
            audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
                @Override
                public void onMarkerReached(AudioTrack track) {
                    track.release();
                }

                @Override
                public void onPeriodicNotification(AudioTrack track) {
                }
            });
            audioTrack.play();

        } catch (Exception e) {
            return false;
        }

        return true;

    }


    /**
     * Blocks the calling thread for about repeat * (duration + espera) + duration ms, because each
     * tone is started asynchronously and the sleeps provide the pacing.
     */
    public static void playSound(int duration, int frequency, int repeat, double volumenDeseado, boolean masBemba, int espera) {

        final AudioManager audiomanager;

        audiomanager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        // volumenDeseado is a percentage of the music stream's maximum: with a maximum of 15 and
        // 60, the stream is set to 9. The change persists after the call.
        int streamVolume = (int) (audiomanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volumenDeseado / 100);

        audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0);

        if (masBemba) {
            sonidazo(true);
        }

        // Runs repeat times; zero or a negative value plays nothing but still sleeps once at the
        // end.
        for (int cnt = 1; cnt <= repeat; cnt++) {

            miPlaySound(duration, frequency);

            try {
                Thread.sleep(duration + espera);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        try {
            Thread.sleep(duration);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    public static void tono(int tipo_tono, int duracion) {
        // Plays on the notification stream at full generator volume; tipo_tono is a ToneGenerator
        // tone constant.
        final ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);

        toneG.startTone(tipo_tono, duracion);

        // El generador se libera cuando el tono ha sonado
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toneG.release();
            }
        }, duracion);

    }

    /**
     * Safe to call from any thread: the view is built and shown inside a runnable posted to the
     * main looper. A true color uses the red layout and false uses the blue one.
     */
    public static void mostrarToastSimple(final String mensaje, final boolean color) {

        Handler mainHandler = new Handler(Looper.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {

                try {

                    LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View v;
                    TextView tx;

                    if (color) {
                        v = layoutInflater.inflate(R.layout.mitoast_rojo, null);
                        tx = v.findViewById(R.id.txToastR);
                    } else {
                        v = layoutInflater.inflate(R.layout.mitoast_azul, null);
                        tx = v.findViewById(R.id.txToastA);
                    }

                    tx.setText(mensaje);


                    // The toast uses the static context, not one supplied by the caller.
                    Toast toast = new Toast(getContext());

                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(v);

                    toast.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mainHandler.post(myRunnable);

    }

    /**
     * Proporciona un diálogo de espera "tipo "cargando" mientras se realiza alguna tarea o proceso"
     */
    public static void mostrarProgreso(String mensaje, boolean ver, Context ctx) {
        // Calling with ver false and no dialog open still creates a dialog just to dismiss it,
        // which needs a valid ctx.
        if (pDialog == null) {
            pDialog = new ProgressDialog(ctx);
        }

        if (ver) {
            pDialog.setMessage(mensaje);
            pDialog.setTitle("");
            pDialog.show();
        } else {
            // Clearing the field after dismiss prevents a later show from reusing a dialog bound
            // to a stale Context.
            pDialog.dismiss();
            pDialog = null;
        }
    }


    /**
     * Muestra un alertdialog por pantalla con un ok y poco más
     */

    public static void msgBox(String titulo, String mensaje, Context context) {
        // The Ok button only closes the dialog, and the call returns without waiting for it.
        AlertDialog.Builder oDialog = new AlertDialog.Builder(context);

        oDialog
                .setTitle(titulo)
                .setMessage(mensaje)
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog dialog = oDialog.create();
        dialog.show();
    }


    public static void pausa(final int milis) {

        Handler postHandler = new Handler();
        postHandler.postDelayed(new Runnable() {

            public void run() {
            }
        }, milis);

    }

    /**
     * Focaliza, pone cursor y teclado en el EditText.
     */
    public static void enfoca(EditText unCampo, Activity actActiva) {

        // Clearing focus first makes requestFocus run again even when the field already had focus.
        unCampo.clearFocus();
        unCampo.setFocusableInTouchMode(true);
        unCampo.setFocusable(true);

        if (unCampo.requestFocus()) {
            unCampo.setCursorVisible(true);

            // Asks the window to keep the soft keyboard open for the focused field.
            actActiva.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

    }

    /**
     * Comprueba la existencia de internet devolviendo true si hay conexion
     */
    public static boolean tengoInternet() {
        // método que decide si hay internet
        ConnectivityManager conMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result means no active network; both that and a network that is not connected
        // record ERROR_SIN_CONEXION for mostrarError.
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();

        if (netInfo == null || !netInfo.isConnected()) {
            Opciones.setErr(Opciones.Errores.ERROR_SIN_CONEXION.getValor());
            return false;
        } else {
            return true;
        }
    }

    public static String getPackageName() {
        return ctx.getPackageName();
    }

    public static String getAppName() {
        final PackageManager pm = ctx.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(ctx.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        // Falls back to "(unknown)" when the package manager cannot find this package.
        return (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
    }

    public static boolean getPocaMemoria() {
        ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        // Reflects the system's low-memory flag at the moment of the call.
        return memoryInfo.lowMemory;
    }

    /**
     * Requires an Activity as context because of the casts; any exception, including a failed
     * cast, leaves the result false.
     */
    public static boolean getTengoPermiso(String permiso, Context context) {

        boolean tengoPermiso = false;

        try {

            if (ContextCompat.checkSelfPermission(context, permiso) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permiso)) {

                } else {
                    // The request is asynchronous with request code 1, so this call still returns
                    // false; the user's answer arrives in the Activity's permission callback.
                    ActivityCompat.requestPermissions((Activity) context, new String[]{permiso}, 1);
                }
            } else {
                tengoPermiso = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Every failed check records ERROR_SIN_PERMISO, which mostrarError reads later.
        if (!tengoPermiso) {
            Opciones.setErr(Opciones.Errores.ERROR_SIN_PERMISO.getValor());
        }

        return tengoPermiso;

    }

    public static void mostrarDialogoActivarPermisosAlmacenamiento(final Activity activity) {
        if (activity == null) {
            return;
        }

        // The positive button sends the user to this app's system settings page, and the negative
        // one only closes the dialog.
        AlertDialog.Builder dialogo = new AlertDialog.Builder(activity);
        dialogo
            .setTitle(R.string.permiso_aviso_titulo)
            .setMessage(R.string.permiso_aviso_mensaje)
            .setPositiveButton(R.string.permiso_aviso_activar, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    abrirPermisosApp(activity);
                }
            })
            .setNegativeButton(R.string.permiso_aviso_mas_tarde, null)
            .show();
    }

    public static void abrirPermisosApp(Activity activity) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI selects this app's details page in system settings.
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    public static boolean mostrarError(Context c) {

        // The recorded error is only read here and never reset, so it stays shown until other code
        // sets it back to ERROR_TODO_OK.
        boolean hayErr = !Opciones.getErr().equals(Opciones.Errores.ERROR_TODO_OK);
        if (hayErr) {
            Util.mostrarToastSimple(Opciones.getErr().getDescripcion(), true);

        }

        // Returns true when no error is recorded.
        return !hayErr;

    }

    public static void abrirPdf(String Ruta2Pdf) {
        File file = new File(Ruta2Pdf);
        Intent intent;
        // The viewer gets a content URI that it may read, not the file's own path.
        Uri path = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", file);
        intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(path, "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK is needed because the static context may not be an Activity, and the read grant
        // lets the chosen viewer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getContext().startActivity(intent);
    }

    public static void verDetalle(Maestro doc, Context c) {
        // The document is loaded before the getters below read its fields.
        doc.leerDoc(true);
        final String lb = "\n";
        String msg = "Fecha " + formatearFecha(doc.getFecha()) + lb;

        // Sales documents label the party as the customer, and purchases label it as the supplier;
        // among the remaining types only a transfer shows both origin and destination stores.
        switch (doc.getTipo().getResumenDoc()) {
            case VENTAS:
                msg += "Almacén: " + doc.getNomAlmOrigen() + lb + "Cliente: " + doc.getNomCliente() + lb;
                break;
            case COMPRAS:
                msg += "Almacén: " + doc.getNomAlmOrigen() + lb + "Proveedor: " + doc.getNomCliente() + lb;
                break;
            default:
                if (doc.getTipo() == Opciones.TipoDoc.TRASPASO) {
                    msg += "Origen: " + doc.getNomAlmOrigen() + lb + "Destino: " + doc.getNomAlmDestino() + lb;
                } else {
                    msg += "Almacén: " + doc.getNomAlmOrigen() + lb;
                }
        }
        // A tocado value of 0 is shown as synced with the server, and any other value as pending.
        msg += "Número de artículos: " + doc.getNumArticulos() + lb
                + "Total unidades: " + doc.getTotalUnidades() + lb
                + "Observación: " + doc.getObs() + lb
                + (doc.getTocado() == 0 ? "Sincronizado con servidor" : "Pendiente de sincronizar");

        Util.msgBox(doc.getTipo().getNombre() + " " + doc.getNumero(), msg, c);
    }

    /**
     * Para eliminar el registro seleccionado de documento
     * (si borrarTodos, elimina todos los documentos ya enviados)
     */
    public static androidx.appcompat.app.AlertDialog eliminaDoc(final View view, final ArrayList<ItemDocs> arrDocs, final int indice, @Nullable final RecyclerView.Adapter adapterRecycle, final boolean borrarTodos) {

        // Builds a confirmation dialog but does not show it; the caller shows it. The Maestro
        // built from the item at indice is also used for the delete-all case, so indice must be
        // valid even then.
        final ItemDocs itemDocs = arrDocs.get(indice);

        final Maestro doc = new Maestro(itemDocs.getTipo(), itemDocs.getNumero(), null);

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(view.getContext());

        String msg;
        if (!borrarTodos) {
            builder.setTitle("¿Confirma eliminar?");
            msg = "Se eliminará:" + "\n"
                    + itemDocs.getTipo().getNombre() + " del día " + itemDocs.getFecha() + " que contiene " + doc.getNumArticulos() + " registros";
        } else {
            // Counts the entries whose getTocado() is false, the ones the dialog calls already
            // sent; those are the entries removed on confirmation.
            int pendientes = 0;
            for (ItemDocs item : arrDocs) {
                if (!item.getTocado()) {
                    pendientes++;
                }
            }

            // With nothing to delete, a red toast is shown and an empty dialog is returned.
            if (pendientes == 0) {
                Util.mostrarToastSimple("No hay documentos enviados para eliminar.", true);
                return builder.create();
            }

            builder.setTitle("¿Confirma eliminar los documentos ENVIADOS?");
            msg = "Se eliminarán " + pendientes + " documento(s) ya enviados.";
        }

        builder.setMessage(msg);

        builder.setPositiveButton("eliminar", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

                if (borrarTodos) {
                    if (doc.eliminarTodo()) {
                        // Walks backwards so removing an entry does not shift the indices still to
                        // be checked.
                        for (int i = arrDocs.size() - 1; i >= 0; i--) {
                            if (!arrDocs.get(i).getTocado()) {
                                arrDocs.remove(i);
                            }
                        }

                        // The list is only changed after the database delete reports success. The
                        // adapter is optional, and an AdapterDocs also has its summary refreshed.
                        if (adapterRecycle != null) {
                            adapterRecycle.notifyDataSetChanged();
                            if (adapterRecycle instanceof AdapterDocs) {
                                ((AdapterDocs) adapterRecycle).refrescarResumen();
                            }
                        }

                        Util.msgBox("Documentos eliminados", "Documentos enviados eliminados correctamente.", view.getContext());
                    }
                } else if (doc.eliminar()) {
                    // Removes by position, so arrDocs must still match the index the dialog was
                    // built with.
                    arrDocs.remove(indice);
                    if (adapterRecycle != null) {
                        adapterRecycle.notifyDataSetChanged();
                        if (adapterRecycle instanceof AdapterDocs) {
                            ((AdapterDocs) adapterRecycle).refrescarResumen();
                        }
                    }
                    Util.msgBox("Registro eliminado", itemDocs.getTipo().getNombre() + " eliminado correctamente.", view.getContext());
                }
            }

        });

        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        return builder.create();
    }

    public static String getVersion() {
        String str = "";

        try {
            PackageInfo pinfo;

            pinfo = getContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            // Empty string if the package lookup fails.
            str = pinfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * Obtiene la fecha de la versión instalada del APK de la aplicación
     *
     * @return La fecha de instalación de la apk formato "dd/MM/yyyy HH:mm:ss"
     */
    public static String getFechaVersion() {
        String str = "";

        try {
            PackageInfo pinfo;
            long fecha = 0;
            pinfo = getContext().getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            // lastUpdateTime is the install of the current version, first or upgrade.
            fecha = pinfo.lastUpdateTime;
            SimpleDateFormat dateFormat = new SimpleDateFormat(formatFecha, Locale.getDefault());
            str = dateFormat.format(fecha);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Convierte un fichero a base64
     *
     * @param filePath Fichero a convertir
     * @return String con el fichero codificado da en base 64 o cadena vacia "" en caso de error
     */
    public static String getStringFile(File filePath) {
        // Streams the file in 10 KB chunks through the encoder, so the whole input is never held
        // at once, only the encoded output. Base64.DEFAULT breaks lines every 76 characters.
        try (InputStream inputStream = new FileInputStream(filePath.getAbsolutePath())) {

            byte[] buffer = new byte[10240];
            int bytesRead;
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            Base64OutputStream output64 = new Base64OutputStream(output, Base64.DEFAULT);

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                output64.write(buffer, 0, bytesRead);
            }
            // Closing the encoder writes its final bytes and padding; reading output before this
            // would leave the text cut short.
            output64.close();

            return output.toString();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }

    public static void miError(String TAG, String text) {

        if (LOGGING_ENABLED) {
            // The prefix names the class, method and line of the code that called miError.
            Log.v(TAG, getClassNameMethodNameAndLineNumber() + text);

        }

    }

    /**
     * Hex SHA-512 of a key that depends on the current day, so the result changes at local
     * midnight.
     */
    public static String mySK() {
        return getSHA512Hash(myKey());
    }

    private static String myKey() {
        Calendar hoy = Calendar.getInstance();

        // Day of month, 1-based month and year are appended without separators or zero padding.
        return ("KEY_PREFIX_PLACEHOLDER?" + hoy.get(Calendar.DAY_OF_MONTH) + (hoy.get(Calendar.MONTH) + 1) + hoy.get(Calendar.YEAR));
    }

    public static String getSHA512Hash(String inputString) {
        // Wraps the input in a fixed prefix and suffix before hashing.
        return computeHash("SALT_PREFIX_PLACEHOLDER" + inputString + "SALT_SUFFIX_PLACEHOLDER");
    }


    private static String computeHash(String bodyContainingMasterKey) {
        try {
            // Get MessageDigest instance for SHA-512
            MessageDigest digest = MessageDigest.getInstance("SHA-512");

            // Compute hash from body containing masterkey
            byte[] hash = digest.digest(
                    bodyContainingMasterKey.getBytes(StandardCharsets.UTF_8));

            // Convert bytes to hexadecimal format
            return byteArrayToHexString(hash);

        } catch (NoSuchAlgorithmException e) {
            // The checked exception is rethrown unchecked, so callers do not declare it.
            throw new RuntimeException("Error computing hash", e);
        }

    }

    private static String byteArrayToHexString(byte[] array) {
        Formatter formatter = new Formatter();
        for (byte b : array) {
            // Formatter adds 256 to a negative byte, so each byte becomes exactly two hex digits:
            // -85 prints as ab.
            formatter.format("%02x", b);
        }
        String result = formatter.toString();
        formatter.close();
        return result;
    }


    private static int getLineNumber() {
        // The fixed index is only right when these helpers are reached through
        // getClassNameMethodNameAndLineNumber from miError; any extra or missing call level moves
        // the frame read.
        return Thread.currentThread().getStackTrace()[STACK_TRACE_LEVELS_UP].getLineNumber();
    }

    private static String getClassName() {
        String fileName = Thread.currentThread().getStackTrace()[STACK_TRACE_LEVELS_UP].getFileName();

        // Drops the last five characters of the source file name, so Foo.java gives Foo.
        return fileName.substring(0, fileName.length() - 5);
    }

    private static String getMethodName() {
        return Thread.currentThread().getStackTrace()[STACK_TRACE_LEVELS_UP].getMethodName();
    }

    private static String getClassNameMethodNameAndLineNumber() {

        return "[" + getClassName() + "." + getMethodName() + "()-" + getLineNumber() + "]: ";

    }

    public static Context getContext() {
        return ctx;
    }

    public static void setContext(Context contexto) {
        ctx = contexto;
    }

    /**
     * Null becomes an empty String, which changes the returned type; callers that cast the result
     * must allow for that.
     */
    public static Object noNulo(Object objeto) {
        if (objeto != null) {
            return objeto;
        }

        return "";
    }

    /**
     * @param valoralCero El valor con que se desea cambiar el nulo
     */
    public static Object noNulo(Object objeto, Object valoralCero) {
        if (objeto != null) {
            return objeto;
        }

        return valoralCero;
    }
}
