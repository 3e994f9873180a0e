/*
 * Stand-in for the system's MediaStore Downloads provider (content://media/external/downloads),
 * which a phone's system gives and Robolectric lacks: insert (a name already taken is numbered, as
 * the system numbers it), query by display name, and open for write and read. Its files are kept
 * in the Download folder of the external storage; a file's id is its place among them, by name.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

public class ProveedorDescargas extends ContentProvider {

    private static File carpeta() {
        File carpeta = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        carpeta.mkdirs();
        return carpeta;
    }

    private File[] ficheros() {
        File[] lista = carpeta().listFiles();
        Arrays.sort(lista);
        return lista;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues valores) {
        File carpeta = carpeta();
        String pedido = valores.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        // As the system does, a name already taken gets a number: "a.bak" becomes "a (1).bak".
        int punto = pedido.lastIndexOf('.');
        if (punto < 0) punto = pedido.length();
        String nombre = pedido;
        for (int n = 1; new File(carpeta, nombre).exists(); n++) {
            nombre = pedido.substring(0, punto) + " (" + n + ")" + pedido.substring(punto);
        }
        try {
            new File(carpeta, nombre).createNewFile();
        } catch (IOException e) {
            return null;
        }
        File[] lista = ficheros();
        for (int i = 0; i < lista.length; i++) {
            if (lista[i].getName().equals(nombre)) return ContentUris.withAppendedId(uri, i + 1);
        }
        return null;
    }

    /**
     * Only a selection by display name is understood: its value is the first argument.
     */
    @Override
    public Cursor query(Uri uri, String[] proyeccion, String seleccion, String[] argumentos, String orden) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME});
        File[] lista = ficheros();
        for (int i = 0; i < lista.length; i++) {
            if (argumentos == null || lista[i].getName().equals(argumentos[0])) cursor.addRow(new Object[]{i + 1, lista[i].getName()});
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String modo) throws FileNotFoundException {
        File[] lista = ficheros();
        int id = (int) ContentUris.parseId(uri);
        if (id < 1 || id > lista.length) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(lista[id - 1], ParcelFileDescriptor.parseMode(modo));
    }

    @Override
    public String getType(Uri uri) {
        return "application/octet-stream";
    }

    @Override
    public int update(Uri uri, ContentValues valores, String seleccion, String[] argumentos) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String seleccion, String[] argumentos) {
        return 0;
    }
}
