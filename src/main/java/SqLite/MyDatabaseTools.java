/*
 * Backs up and restores the app's database file by copying its bytes to and from a file named
 * after the database plus ".bak", kept in a MiAppBackups folder under Downloads. From Android Q
 * on, the copy goes through MediaStore and findBackupFile looks the file up by display name, so
 * creaRespaldo reuses an existing entry and restaura reads that same one; before Q the file is
 * written with plain file APIs and handed to the media scanner. Public methods report failure by
 * returning false instead of throwing.
 */
package SqLite;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.melnelia.www.myware.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class MyDatabaseTools {
    private static String appName = Util.getAppName();
    private static String packageName = Util.getPackageName();

    public static boolean creaRespaldo (Context context) {
        try {
            String ruta = context.getDatabasePath(Cnx.getDatabaseName()).getPath();
            File currentDir = new File(ruta);
            FileInputStream fis = new FileInputStream(currentDir);
            // With the database name "DBMyWare.db" the backup is named "DBMyWare.db.bak"; restaura
            // builds the same name, so both must keep this format.
            String bkName = String.format("%s.bak", Cnx.getDatabaseName());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // A partir de Android Q, usamos MediaStore para backups
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, bkName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "application/octet-stream");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/MiAppBackups");

                ContentResolver resolver = context.getContentResolver();
                // Una copia anterior se sobrescribe, para que restaura encuentre la última por su nombre
                Uri uri = findBackupFile(context, bkName);
                if (uri == null)
                    uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);

                if (uri != null) {
                    // Mode "wt" truncates existing content, so overwriting an older, longer backup
                    // leaves no trailing bytes.
                    OutputStream fos = resolver.openOutputStream(uri, "wt");

                    byte[] buffer = new byte[1024];
                    int length;
                    // read returns -1 at end of stream, ending the loop; each pass writes only the
                    // bytes actually read into the 1024-byte buffer.
                    while ((length = fis.read(buffer)) > 0) {
                        fos.write(buffer, 0, length);
                    }

                    fos.flush();
                    fos.close();
                    fis.close();
                } else {
                    // No MediaStore entry could be found or created, so the database stream is
                    // closed and the backup reports failure.
                    fis.close();
                    return false;
                }
            } else {
                // Para versiones anteriores a Q, se copia en la carpeta pública de descargas
                File carpeta = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File directorioBak = new File(carpeta, "MiAppBackups");

                if (!directorioBak.exists()) {
                    // mkdirs also creates missing parent folders; its result is not checked, so a
                    // failure surfaces when the FileOutputStream is opened.
                    directorioBak.mkdirs();
                }

                File archivoBak = new File(directorioBak, bkName);
                FileOutputStream fos = new FileOutputStream(archivoBak);

                byte[] buffer = new byte[1024];
                int length;
                while ((length = fis.read(buffer)) > 0) {
                    fos.write(buffer, 0, length);
                }

                fos.flush();
                fos.close();
                fis.close();

                // Forzar el escaneo de medios para que el archivo sea visible
                MediaScannerConnection.scanFile(context,
                        new String[]{archivoBak.getAbsolutePath()},
                        null,
                        null);
            }

            Log.i("Respaldo", "Respaldo creado correctamente");
            return true;
        } catch (Exception e) {
            Log.e("Respaldo", "Error al crear respaldo", e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Overwrites the database file at its usual path with the backup found by findBackupFile;
     * returns false when no backup is found or any copy step throws.
     */
    public static boolean restaura(Context context) {
        try {
            String bkName = String.format("%s.bak", Cnx.getDatabaseName());

            // Buscar el archivo en MediaStore
            Uri fileUri = findBackupFile(context, bkName);

            if (fileUri == null) {
                Log.e("Restaurar", "Archivo de respaldo no encontrado: " + bkName);
                return false;
            }

            // Obtener InputStream desde la URI
            InputStream fis = context.getContentResolver().openInputStream(fileUri);

            String rutaDestino = context.getDatabasePath(Cnx.getDatabaseName()).getPath();
            // FileOutputStream truncates the current database file before the backup bytes are
            // written into it.
            OutputStream fos = new FileOutputStream(rutaDestino);

            // Copiar contenido
            byte[] buffer = new byte[1024];
            int length;
            while ((length = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }

            fos.flush();
            fos.close();
            fis.close();

            Log.i("Restaurar", "Base de datos restaurada correctamente");
            return true;
        } catch (Exception e) {
            Log.e("Restaurar", "Error al restaurar", e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns a content URI for the first MediaStore row whose display name equals fileName, or
     * null when there is none or the query gives no cursor. Q and later search the Downloads
     * collection, older releases the external Files collection; try-with-resources closes the
     * cursor on every path.
     */
    private static Uri findBackupFile(Context context, String fileName) {
        Uri collection;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
        } else {
            collection = MediaStore.Files.getContentUri("external");
        }

        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME};
        String selection = MediaStore.MediaColumns.DISPLAY_NAME + " = ?";
        String[] selectionArgs = {fileName};

        try (Cursor cursor = context.getContentResolver().query(
                collection,
                projection,
                selection,
                selectionArgs,
                null)) {

            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
                long id = cursor.getLong(columnIndex);
                return ContentUris.withAppendedId(collection, id);
            }
        }

        return null;
    }

    public static boolean deleteBd() {
        // Context.deleteDatabase removes the database file and its associated files, returning
        // true only if the database was deleted.
        return Util.getContext().deleteDatabase(Cnx.getDatabaseName());
    }

    private static boolean isSDCardWriteable(){
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
