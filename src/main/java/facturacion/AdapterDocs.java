/*
 * Lists document headers in a RecyclerView and runs actions on each document. onBindViewHolder
 * fills a row from an ItemDocs, showing or hiding the origin, destination, client, observation and
 * warning views by document type and empty fields. Tapping a row opens MiDoc, and the menu icon
 * opens a popup to edit, upload, view detail or delete. Uploading runs SubirDoc, which first sends
 * the flagged rows of every Cloud.Upload table and then the document itself. After deletes and
 * uploads, mostrarResumen of the owning MainActivity is called through reflection when one was
 * given.
 */
package facturacion;

import SqLite.Cnx;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelia.www.myware.Cloud;
import com.melnelia.www.myware.LoginActivity;
import com.melnelia.www.myware.MainActivity;
import com.melnelia.www.myware.Opciones;
import com.melnelia.www.myware.R;
import com.melnelia.www.myware.Util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.ArrayList;

public class AdapterDocs extends RecyclerView.Adapter<AdapterDocs.ViewHolder> {
    /**
     * Shared with the caller and passed on to Util.eliminaDoc, so deletions act on this same list.
     */
    private ArrayList<ItemDocs> items;
    /**
     * Activity whose summary is refreshed. The one-argument constructor leaves it null, and then
     * every refresh is skipped.
     */
    private MainActivity miPapi;

    public AdapterDocs(ArrayList<ItemDocs> items, MainActivity miP){
        this.items = items;
        miPapi = miP;
    }

    public AdapterDocs(ArrayList<ItemDocs> items){
        miPapi = null;
        this.items = items;
    }

    /**
     * A non-static inner class, so clicks can reach the adapter's items and menuContext.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView mIco, mTocado, mMenu;
        TextView mNombre, mCli, mAlmOrig, mFecha, mObs, mAlmDest, mAviso;

        ViewHolder(View itemView){
            super(itemView);
            mIco = itemView.findViewById(R.id.itemM_imgDoc);
            mNombre = itemView.findViewById(R.id.itemM_NomDoc);
            mCli = itemView.findViewById(R.id.itemM_clienteDoc);
            mAlmDest = itemView.findViewById(R.id.itemM_AlmDestDoc);
            mAlmOrig = itemView.findViewById(R.id.itemM_AlmOrigDoc);
            mFecha = itemView.findViewById(R.id.itemM_fechaDoc);
            mObs = itemView.findViewById(R.id.itemM_obs);
            mAviso = itemView.findViewById(R.id.itemM_aviso);
            mTocado = itemView.findViewById(R.id.itemM_nube);
            mMenu = itemView.findViewById(R.id.itemM_Menu);

            LinearLayout mLay = itemView.findViewById(R.id.itemM_layout);
            // The menu icon and the whole row layout share one listener, and onClick tells them
            // apart by view id.
            mMenu.setOnClickListener(this);
            mLay.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            if(v.getId() == mMenu.getId()){
                menuContext(v, getAdapterPosition());
            }else{
                // getAdapterPosition gives the row's current position, so the opened document
                // matches the list even after changes.
                abrirDoc(v,items.get(getAdapterPosition()));
            }
        }


        @Override
        public boolean onLongClick(View view) {
            // Returning false leaves a long press unconsumed.
            return false;
        }
    }


    @Override
    public AdapterDocs.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_main_docs, viewGroup,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ItemDocs it = items.get(position);
        try {
            // A date that fails to parse is logged and shown as stored.
            holder.mFecha.setText(Util.formatearFecha(it.getFecha()));
        } catch (ParseException e) {
            e.printStackTrace();
            holder.mFecha.setText(it.getFecha());
        }

        // Cabecera
        if(it.getTipo() == Opciones.TipoDoc.TRASPASO) {
            holder.mAlmOrig.setText(String.format(Util.getContext().getString(R.string.lb_origen), it.getAlmorigen()));
        }else{
            holder.mAlmOrig.setText(Util.getContext().getString(R.string.lb_almacen) + it.getAlmorigen());
        }

        // Only an empty origin hides the view. An unassigned origin is stored as "?", so it still
        // shows, for example as the label followed by "?".
        if(it.getAlmorigen().equals("")) {
            holder.mAlmOrig.setVisibility(View.GONE);
        }else {
            holder.mAlmOrig.setVisibility(View.VISIBLE);
        }

        holder.mAlmDest.setText(Util.getContext().getString(R.string.lb_destino) + it.getAlmdestino());

        // The destination shows only for TRASPASO documents whose destination is not empty.
        if(it.getAlmdestino().equals("") || it.getTipo() != Opciones.TipoDoc.TRASPASO){
            holder.mAlmDest.setVisibility(View.GONE);
        }else {
            holder.mAlmDest.setVisibility(View.VISIBLE);
        }


        // The label comes from the type, giving text such as "<getSuCliente()>: <cliente>".
        holder.mCli.setText(it.getTipo().getSuCliente() + ": " + it.getCliente());

        // The client line is hidden for documents in the ALMACEN group even when a client is set.
        if(it.getCliente().equals("") || it.getTipo().getResumenDoc() == Opciones.GrupoDocs.ALMACEN) {
            holder.mCli.setVisibility(View.GONE);
        }else {
            holder.mCli.setVisibility(View.VISIBLE);
        }

        holder.mObs.setText(Util.getContext().getString(R.string.lb_observacion) + it.getObs());
        if(it.getObs().equals("")) {
            holder.mObs.setVisibility(View.GONE);
        }else{
            holder.mObs.setVisibility(View.VISIBLE);
        }

        holder.mIco.setImageResource(it.getTipo().getIcono());
        holder.mNombre.setText(it.getTipo().getNombre() + " " + it.getNumero());

        // getIncompleto returns "" when nothing is missing, which hides the warning. Otherwise the
        // warning shows on the accent background.
        holder.mAviso.setText(it.getIncompleto());
        if(it.getIncompleto().equals("")) {
            holder.mAviso.setVisibility(View.GONE);
        }else{
            holder.mAviso.setBackgroundResource(R.color.colorAccent);
            holder.mAviso.setVisibility(View.VISIBLE);
        }

        // TOCADO is cleared by SubirDoc after a successful upload, so ic_comunicar marks documents
        // with local changes not yet sent.
        if(it.getTocado()){
            holder.mTocado.setImageResource(R.drawable.ic_comunicar);
        }else{
            holder.mTocado.setImageResource(R.drawable.ic_nube);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public void clear() {
        // Same emptying as AdapterDoc.clear: size read once, index 0 removed that many times, one
        // range notification.
        final int size = items.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                items.remove(0);
            }
            this.notifyItemRangeRemoved(0, size);
        }
    }


    private void menuContext(final View view, final int position){
        // Captured when the popup opens. Upload, detail and delete use it, while edit reads
        // items.get(position) again.
        final ItemDocs it = items.get(position);
        ImageView img = view.findViewById(R.id.itemM_Menu);

        PopupMenu popup = new PopupMenu(view.getContext(), img); //crea el menu obtiene la clase y le asigna el view

        // Fuerza a mostrar los iconos del menu mediante reflexion
        try {
            // Looks for the popup's private mPopup field and calls setForceShowIcon(true) on its
            // helper. Any failure is only logged, and the menu then shows without icons.
            for (Field field : popup.getClass().getDeclaredFields()) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        popup.getMenuInflater().inflate(R.menu.menu_item_doc, popup.getMenu());
        // Upload is offered only for documents flagged as touched.
        popup.getMenu().findItem(R.id.itdocs_Enviar).setEnabled(it.getTocado());
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId() == R.id.itdocs_Editar) {
                    abrirDoc(view, items.get(position));

                }else if(item.getItemId() == R.id.itdocs_Enviar){
                    // A new task is created for each tap, because an AsyncTask can be executed
                    // only once.
                    SubirDoc tarea = new SubirDoc(view, it);
                    tarea.execute();
                }else if(item.getItemId() == R.id.itdocs_detalle) {
                    Util.verDetalle(new Maestro(it.getTipo(), it.getNumero(), null), view.getContext());

                }else if(item.getItemId() == R.id.itdocs_Eliminar) {
                    // The last argument is false for the single-document delete item and true for
                    // itAllDocs_Eliminar. The summary is refreshed right after show() returns.
                    Util.eliminaDoc(view, items, position, AdapterDocs.this, false).show();
                    mostrarResumen();

                }else if(item.getItemId() == R.id.itAllDocs_Eliminar) {
                    Util.eliminaDoc(view, items, position, AdapterDocs.this, true).show();
                    mostrarResumen();
                }
                return true;
            }

        });
    }


    /**
     * Public entry that lets outside code trigger the same activity summary refresh.
     */
    public void refrescarResumen(){
        mostrarResumen();
    }


    private void mostrarResumen(){
        if (miPapi != null) {
            try {
                // getMethod finds only public methods, so MainActivity must expose a public
                // no-argument mostrarResumen. Every reflection failure is only logged.
                Method method = miPapi.getClass().getMethod("mostrarResumen");
                method.invoke(miPapi);
                method.setAccessible(true);

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Static because it needs only the clicked view's context. The type goes under the extra
     * "IdDoc" and the number under "Numero".
     */
    private static void abrirDoc(View view, ItemDocs it){
        Intent in = new Intent();
        in.putExtra("IdDoc", it.getTipo());
        in.putExtra("Numero", it.getNumero());
        in.setClass(view.getContext(), MiDoc.class);
        view.getContext().startActivity(in);
    }

    /**
     * Uploads pending data for one document. doInBackground runs off the UI thread, while
     * progress, completion and cancel run on the UI thread and show or hide the progress display.
     */
    class SubirDoc extends AsyncTask<Void, String, Boolean> {
        Context ctx;
        Cloud myCloud = new Cloud();
        boolean pdf;
        String pathPdf = "";
        ItemDocs item;

        SubirDoc(View view, ItemDocs it){
            this.ctx = view.getContext();
            this.item = it;
            // Resets the shared error state so onPostExecute reports only errors raised during
            // this upload.
            Opciones.setErr(Opciones.Errores.ERROR_TODO_OK.getValor());
        }


        @Override
        protected Boolean doInBackground(Void... noParams) {
            // Primero las tablas
            for(Cloud.Upload up : Cloud.Upload.values()){
                // Bucle por todas ellas
                publishProgress("Subiendo " + up.alias);
                // Joins the columns listed in up.args into one SQL string separated by '|#|'. For
                // args "A,B" the query is "SELECT A || '|#|' || B, CODIGO, ID FROM <tabla> WHERE
                // TOCADO = 1".
                Cursor cur = Cnx.exeSQL("SELECT " + up.args.replace(",", " || '|#|' || ") + ", CODIGO, ID FROM " + up.tabla + " WHERE TOCADO = 1");
                if(cur.moveToFirst()){
                    do {
                        // A positive id means the row was accepted. Zero or below leaves the row
                        // flagged, so it is sent again next time.
                        int Id = myCloud.SyncroUpd(up, cur.getString(0));
                        String cod = cur.getString(1);
                        int idAnt = cur.getInt(2);
                        if(Id > 0){
                            // Clears the flag and stores the returned ID, matched by CODIGO with
                            // single quotes doubled: O'X becomes O''X.
                            Cnx.exeUpdSQL("UPDATE " + up.tabla + " SET TOCADO = 0, ID = " + Id + " WHERE CODIGO = '" + cod.replace("'", "''") + "'");
                            if(up.equals(Cloud.Upload.UPD_ARTICULOS)){
                                // Detail lines still point at the article's old ID, read as idAnt
                                // before this update, so they are moved to the new ID.
                                Cnx.exeUpdSQL("UPDATE DETALLE SET IDARTICULO = " + Id + " WHERE IDARTICULO = " + idAnt);
                            }
                        }
                    }while (cur.moveToNext());
                }
                cur.close();
            }


            publishProgress("Subiendo " + item.getTipo().getNombre() + " " + item.getNumero());

            // Luego los documentos
            if(myCloud.SubirDoc(item.getId())){
                return Cnx.exeUpdSQL("UPDATE MAESTRO SET TOCADO = 0 WHERE ID = " + item.getId());
            }else {
                return false;
            }
        }


        @Override
        protected void onProgressUpdate(String... progress) {
            Util.mostrarProgreso(progress[0], true, ctx);
        }


        @Override
        protected void onPostExecute(Boolean ok) {
            Util.mostrarProgreso("", false, ctx);
            if(!ok){
                // ERROR_TEST_FAIL sends the user to LoginActivity. Any other error is shown with
                // its description.
                if(Opciones.getErr().equals(Opciones.Errores.ERROR_TEST_FAIL)) {
                    ctx.startActivity(new Intent(ctx, LoginActivity.class));
                }else{
                    Util.msgBox(ctx.getString(R.string.lb_errorCnx), Opciones.getErr().getDescripcion(), ctx);
                }
            }
            // Runs on both success and failure, so the summary reflects whatever flags were
            // cleared.
            mostrarResumen();
        }


        @Override
        protected void onCancelled(){
            Util.mostrarProgreso("", false, ctx);
        }
    }
}
