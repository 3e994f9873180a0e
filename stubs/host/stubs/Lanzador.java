/*
 * Stand-in for the phone: starts the app under Robolectric through the manifest's launcher
 * intent, lets the main looper run and prints what the main screen shows. The app's data folder
 * is kept between starts in target/dispositivo (system property "dispositivo"), as a phone keeps
 * it, with the install time; the property "servidor" sets the server address (Opc_Host). Its
 * name keeps it out of a plain mvn test: README's start command runs it with -Dtest=Lanzador.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.QueuedWork;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelia.www.myware.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class Lanzador {

    /**
     * What the phone's system gives and Robolectric lacks: a device id, the Downloads provider and
     * the app's install time, which is the time of the install's first start (kept in the file
     * "instalacion" of the data folder, so later starts from target/dispositivo keep it).
     */
    public static void preparaDispositivo(Application app) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "7f3c9a0be15d4a26");
        Robolectric.setupContentProvider(ProveedorDescargas.class, "media");
        Path instalacion = app.getDataDir().toPath().resolve("instalacion");
        long hora = System.currentTimeMillis();
        try {
            if (Files.exists(instalacion)) hora = Long.parseLong(Files.readString(instalacion).trim());
            else Files.writeString(instalacion, Long.toString(hora));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        PackageInfo paquete = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        paquete.firstInstallTime = paquete.lastUpdateTime = hora;
    }

    @Test
    public void arranca() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File guardado = new File(System.getProperty("dispositivo", "target/dispositivo"));
        copia(guardado.toPath(), app.getDataDir().toPath());
        preparaDispositivo(app);
        String servidor = System.getProperty("servidor");
        if (servidor != null) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Opc_Host", servidor).commit();
        }

        Intent inicio = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().resolveActivity(inicio, 0).activityInfo;
        inicio.setClassName(info.packageName, info.name);
        ActivityController<? extends Activity> controlador =
                Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), inicio).setup();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(pantalla(controlador.get()));

        controlador.pause().stop().destroy();
        QueuedWork.waitToFinish();
        copia(app.getDataDir().toPath(), guardado.toPath());
    }

    /**
     * The main screen as text: toolbar, header rows, the summary and each document row.
     */
    public static String pantalla(Activity act) {
        StringBuilder sb = new StringBuilder("\n== ").append(act.getClass().getSimpleName()).append(" ==\n");
        Toolbar toolbar = act.findViewById(R.id.toolbar);
        sb.append(toolbar.getTitle()).append("\n").append(toolbar.getSubtitle()).append("\n");
        for (int id : new int[]{R.id.id_version, R.id.id_almacen, R.id.id_terminal}) {
            TextView tx = act.findViewById(id);
            if (tx.getVisibility() == View.VISIBLE) sb.append(tx.getText()).append("\n");
        }
        sb.append("-- ").append(act.getString(R.string.tit_Documentos)).append(" --\n");
        sb.append(act.<TextView>findViewById(R.id.id_DocCount).getTag()).append("\n");
        RecyclerView lista = act.findViewById(R.id.id_rvMain);
        RecyclerView.Adapter adaptador = lista.getAdapter();
        for (int i = 0; i < adaptador.getItemCount(); i++) {
            RecyclerView.ViewHolder fila = adaptador.createViewHolder(lista, adaptador.getItemViewType(i));
            adaptador.bindViewHolder(fila, i);
            sb.append("* ");
            textos(fila.itemView, sb);
            sb.append("\n");
        }
        return sb.toString();
    }

    private static void textos(View v, StringBuilder sb) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            sb.append(((TextView) v).getText()).append(" | ");
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) textos(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    private static void copia(Path origen, Path destino) throws IOException {
        if (!Files.isDirectory(origen)) return;
        try (Stream<Path> rutas = Files.walk(origen)) {
            for (Path p : (Iterable<Path>) rutas::iterator) {
                Path d = destino.resolve(origen.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(d);
                else Files.copy(p, d, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
