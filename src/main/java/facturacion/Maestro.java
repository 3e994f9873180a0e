/*
 * Keeps one stock document in step with a local SQLite store: a header row in MAESTRO, item rows
 * in DETALLE and per-item notes in DET_OBS, all through the static Cnx helper. Header setters save
 * only when the value changes. The first save of a document without a number takes the next number
 * from this type's column in CONTADORES row 1 and inserts the header. Items live in a map keyed by
 * article and expiry id, so adding the same pair again adds units to the existing item. A
 * ListenerDoc, when set, hears of each header save or load, each item change and each item removal
 * by list position.
 */
package facturacion;

import SqLite.Cnx;

import android.content.ContentValues;
import android.database.Cursor;

import com.melnelia.www.myware.Opciones;
import com.melnelia.www.myware.Util;

import java.util.Date;
import java.util.HashMap;

/**
 * Holds the header fields in memory plus the loaded or added items. A -1 in id makes getId look
 * the row up by number and type, and a -1 in numero makes the next save take a new number.
 */
public class Maestro {
    //Maestro
    private int id = -1, numero = -1, idCliente = -1;
    private Opciones.TipoDoc tipo;
    private Date fecha = Util.ahora();
    /**
     * idAlmacen starts from Opciones.getIdAlmacen(). tocado starts at 1, is set to 1 on every save
     * and is read back from the stored row by leerCab.
     */
    private int idAlmacen = Opciones.getIdAlmacen(), idalmDest = -1, tocado = 1;
    /**
     * Keyed by Linea.getKey(), so article 12 with expiry 3 is "12|3". The map's iteration order is
     * not the display order; that order is held in each item's NLinea.
     */
    private HashMap<String,Linea> lineas = new HashMap<>();
    private String obs = "";
    /**
     * May be null; every notification checks for it first.
     */
    private ListenerDoc listener;
    /**
     *
     * @param Tipo tipo documento
     * @param Numero numero de documento o -1
     * @param Listener listener documento
     */
    public Maestro(Opciones.TipoDoc Tipo, int Numero, ListenerDoc Listener) {
        // Only stores the arguments. Nothing is read until leerDoc, and nothing is written until a
        // setter changes a value or an item is saved.
        this.listener = Listener;
        tipo = Tipo;
        numero = Numero;
    }

    /** Si numero es -1 coge un número nuevo para el documento de la tienda
     */
    private void Guardar(){
        boolean NuevoNum = false;
        ContentValues CV = new ContentValues();
        // A document without a number is new: read this type's counter from CONTADORES row 1, then
        // raise it, so a stored counter of 7 gives this document number 7 and leaves 8 for the
        // next.
        if (getNumero() == -1){
            setNumero(Integer.parseInt(Cnx.Buscar("SELECT " + tipo.getNomCampo()+ " FROM CONTADORES WHERE ID = 1;", "1")));
            Cnx.exeUpdSQL("UPDATE CONTADORES SET " + tipo.getNomCampo() + " = " + tipo.getNomCampo() + " + 1 WHERE ID = 1");
            NuevoNum = true;
        }
        // Every save marks the header as touched, which keeps it out of eliminarTodo.
        setTocado(1);
        CV.put("NUMERO", getNumero());
        CV.put("UUID", Opciones.getUuid());
        CV.put("TIPO", getTipo().getValor());
        CV.put("IDCLIPROV", getIdCliente());
        CV.put("FECHA", Util.sqliteFecha(getFecha()));
        CV.put("IDALM", getIdAlmacen());
        CV.put("IDALMDEST", getIdAlmDest());
        CV.put("OBS", getObs());
        CV.put("TOCADO", getTocado());
        // A freshly numbered document is always inserted. Otherwise it is updated by getId(), and
        // if no row was updated one is inserted and its new id kept, so a header missing from the
        // table is recreated.
        if (NuevoNum){
            setId(Cnx.exeSQLInsert("MAESTRO", CV));
        }else{
            if (Cnx.exeSQLUpd("MAESTRO", CV, getId()) == 0){
                setId(Cnx.exeSQLInsert("MAESTRO", CV));
            }
        }
            
        // The listener hears of the save only after the row is written.
        if (listener != null)
            listener.UpdCabecera();
    }

    /**
     * Thin passthroughs to Cnx for other tables. They return the new row id or Cnx's update
     * result, and change no field of this document.
     */
    int addMant(String Tabla, ContentValues CV){
        return Cnx.exeSQLInsert(Tabla, CV);
    }

    int updMant(String Tabla, int Id, ContentValues CV){
        return Cnx.exeSQLUpd(Tabla, CV, Id);
    }    
    
    /**
     * A throwaway Linea is built only to compute the key and raise Cambiado. If the key is already
     * in the map, the stored item is used instead, keeping its name, note and NLinea, and only its
     * units grow. For example, item "12|3" with 2 units plus Nuevas 1.5 becomes 3.5 and is saved
     * with Editar true.
     */
    void AddLinea(int idArt, String NomArt, double Nuevas, int IdCaducidad, String ObsArt, int nuevaLinea) {
        Linea linea = new Linea(this);
        linea.setIdArticulo(idArt);
        linea.setIdCaducidad(IdCaducidad);
        linea.setNomArt(NomArt);
        linea.setObs(ObsArt);
        linea.setNLinea(nuevaLinea);
        boolean Editar = lineas.containsKey(linea.getKey());
        if (Editar)
            linea = lineas.get(linea.getKey());
        // setUnidades raises Cambiado only when the total changes, so Nuevas of 0 on a freshly
        // loaded item saves nothing.
        linea.setUnidades(linea.getUnidades() + Nuevas);
        // Appends the formatted Nuevas to the item's text log of added amounts; this log is not
        // written to the database.
        linea.setSumaUnid(Nuevas);
        lineas.put(linea.getKey(), linea);
        
        // With Editar true the existing DETALLE row is updated by its id; with false a new row is
        // inserted.
        if (linea.Cambiado)
            linea.Guardar(Editar);
        
        if (listener != null)
            listener.UpdLinea(linea);        
    }

    /**
     * Acts only on an item already in the map, and saves and notifies only when the note text
     * differs.
     */
    void AddObsLin(ItemDoc ItemDoc, String NuevaObs) {
        if (lineas.containsKey(ItemDoc.getKey())){
            Linea linea = lineas.get(ItemDoc.getKey());
            if (linea.getObs().equals(NuevaObs))
                return;
            linea.setObs(NuevaObs);
            linea.Guardar(true);
            if (listener != null)
                listener.UpdLinea(linea);
        }
    }

    /**
     * Positions sent to the listener count from the end: with 5 items, deleting NLinea 1 gives 5 -
     * 1 - 1 = 3. Items after the removed one move down by one NLinea, so numbering stays 0..n-1
     * without gaps.
     */
    boolean BorraLinea(String Key) {
        int NuevoOrden = -1, NuevaPosicion = -1;
        boolean res = false;
        try{
            // An unknown key gives null here. The resulting exception is caught, and the method
            // returns false with nothing changed.
            Linea linea = lineas.get(Key);
            NuevoOrden = linea.getNLinea();
            NuevaPosicion = lineas.size() - NuevoOrden - 1;
            // If the database delete fails, the item stays in the map and no renumbering or
            // notification happens.
            if (!linea.Eliminar())
                return res;
            lineas.remove(Key);
            
            for(HashMap.Entry<String, Linea> entry : lineas.entrySet()) {
                linea = entry.getValue();
                if (linea.getNLinea() > NuevoOrden)
                    linea.setNLinea(linea.getNLinea() - 1);
            }
            if (listener != null)
                listener.DelLinea(NuevaPosicion);
            res = true;
        }catch (Exception e) {
            // cualquier error deja la línea sin borrar (res = false)
        }finally {
            // Returning from finally makes the result false on any exception in the try block,
            // including one thrown by the listener.
            return res;
        }
    }

    /**
     * Deletes in child-to-parent order: notes first, because their subquery needs the DETALLE
     * rows, then items, then the header. The returned value is the header delete's result.
     */
    public boolean eliminar() {
        Cnx.exeUpdSQL("DELETE FROM DET_OBS WHERE EXISTS (SELECT 0 FROM DETALLE WHERE ID = DET_OBS.IDDETALLE AND IDMAESTRO = " + getId() + ")");
        Cnx.exeUpdSQL("DELETE FROM DETALLE WHERE IDMAESTRO = " + getId());
        return Cnx.exeUpdSQL("DELETE FROM MAESTRO WHERE ID = " + getId());
    }

    /**
     * Uses the same child-to-parent order as eliminar, but covers every document of this device's
     * UUID still marked TOCADO = 0, not just this one. In-memory fields are left as they are.
     */
    public boolean eliminarTodo() {
        Cnx.exeUpdSQL("DELETE FROM DET_OBS"
                + " WHERE EXISTS (SELECT 0 FROM DETALLE INNER JOIN MAESTRO ON MAESTRO.ID = DETALLE.IDMAESTRO"
                + " WHERE MAESTRO.TOCADO = 0 AND DETALLE.ID = DET_OBS.IDDETALLE AND MAESTRO.UUID = '" + Opciones.getUuid() + "')"
        );
        Cnx.exeUpdSQL("DELETE FROM DETALLE"
                + " WHERE EXISTS (SELECT 0 FROM MAESTRO WHERE MAESTRO.TOCADO = 0 AND ID = DETALLE.IDMAESTRO AND UUID = '" + Opciones.getUuid() + "')"
        );
        return Cnx.exeUpdSQL("DELETE FROM MAESTRO WHERE TOCADO = 0 AND UUID = '" + Opciones.getUuid() + "'");
    }
    
    /**
     * Looks the header up by type and number. With no matching row, the fields keep their current
     * values and the listener is still told.
     */
    private void leerCab() {
        Cursor dt = Cnx.exeSQL("SELECT MAESTRO.* FROM MAESTRO WHERE TIPO = " + getTipo().getValor() + " AND NUMERO = " + getNumero());
        if (dt.moveToFirst()){
            id = dt.getInt(dt.getColumnIndex("ID"));
            numero = dt.getInt(dt.getColumnIndex("NUMERO"));
            tipo = Opciones.TipoDoc.getById(dt.getInt(dt.getColumnIndex("TIPO")));
            idCliente = dt.getInt(dt.getColumnIndex("IDCLIPROV"));
            fecha = Util.formatFecha(dt.getString(dt.getColumnIndex("FECHA")), true);
            idAlmacen = dt.getInt(dt.getColumnIndex("IDALM"));
            idalmDest = dt.getInt(dt.getColumnIndex("IDALMDEST"));
            obs = dt.getString(dt.getColumnIndex("OBS"));
            tocado = dt.getInt(dt.getColumnIndex("TOCADO"));
        }
        dt.close();
        if (listener != null)
            listener.UpdCabecera();
    }
    
    /**
     * Rebuilds the map from DETALLE ordered by row id, so NLinea follows insertion order starting
     * at 0. Rows with IDARTICULO below 0 are skipped. Name, code and note come from subqueries,
     * and null becomes "".
     */
    private void leerLin(){
        lineas.clear();
        Cursor dt = Cnx.exeSQL("SELECT DETALLE.*,"
                + " (SELECT NOMBRE FROM ARTICULOS WHERE ID = DETALLE.IDARTICULO) AS ARTICULO,"
                + " (SELECT CODIGO FROM ARTICULOS WHERE ID = DETALLE.IDARTICULO) AS CODART,"
                + " IDCADUCIDAD, (SELECT OBS FROM DET_OBS WHERE IDDETALLE = DETALLE.ID) AS OBS"
                + " FROM DETALLE"
                + " WHERE IDARTICULO > -1 AND IDMAESTRO = " + getId() +" ORDER BY ID"
        );
        if (dt.moveToFirst()){
            int Orden = 0;
            do{
                Linea linea = new Linea(this);
                linea.setId(dt.getInt(dt.getColumnIndex("ID")));
                linea.setIdArticulo(dt.getInt(dt.getColumnIndex("IDARTICULO")));
                linea.setFecha(Util.formatFecha(dt.getString(dt.getColumnIndex("FECHA")), true));
                linea.setIdCaducidad(dt.getInt(dt.getColumnIndex("IDCADUCIDAD")));
                linea.setNomArt(Util.noNulo(dt.getString(dt.getColumnIndex("ARTICULO")),"").toString());
                linea.setCodArt(Util.noNulo(dt.getString(dt.getColumnIndex("CODART")),"").toString());
                linea.setObs(Util.noNulo(dt.getString(dt.getColumnIndex("OBS")),"").toString());
                linea.setNLinea(Orden++);
                linea.setUnidades(dt.getDouble(dt.getColumnIndex("UNID")));
                // A loaded item starts with its stored units as its added-amounts text.
                linea.setSumaUnid(linea.getUnidades());
                // Clears the flag the setters above raised, so loading alone never triggers a
                // save.
                linea.Cambiado = false;
                lineas.put(linea.getKey(), linea);
                
                if (listener != null)
                    listener.UpdLinea(linea);
            }while (dt.moveToNext());
        }
        dt.close();
    }
    
    /**
     * A document without a number has nothing to read and only signals the listener. Cabecera true
     * loads just the header.
     */
    public void leerDoc(boolean Cabecera){
        if (getNumero() == -1){
            if (listener != null)
                listener.UpdCabecera();
        }else{
            leerCab();
            if (!Cabecera)
                leerLin();
        }
    }
    
    /**
     * Callbacks for a view of the document. DelLinea gets the position counted from the end, as
     * computed in BorraLinea.
     */
    public interface ListenerDoc {
        void UpdCabecera();
        void UpdLinea(Linea Linea);
        void DelLinea(int Posicion);
    }    
    
    /**
     * Lazy lookup by number and type. If no row exists, id stays -1 and the query runs again on
     * the next call.
     */
    public int getId(){
        if (id == -1)
            id = Integer.parseInt(Cnx.Buscar("SELECT ID FROM MAESTRO WHERE NUMERO = " + numero + " AND TIPO = " + tipo.getValor(),"-1"));
        return id;
    }

    /**
     * Like the other header setters, saves only on a real change; for a new document, that save
     * also assigns its number.
     */
    void setIdCliente(int IdCliente) {
        if (IdCliente != idCliente){
            idCliente = IdCliente;
            Guardar();
        }            
    }

    /**
     * Returns "" when no client row matches.
     */
    public String getNomCliente(){
        return (Cnx.Buscar("SELECT NOMBRE FROM CLIPROV WHERE ID = '" +idCliente + "'", ""));
    }

    void setIdAlmacen(int IdAlmacen) {
        if (IdAlmacen != idAlmacen){
            setTocado(1);
            idAlmacen = IdAlmacen;
            Guardar();
        }
    }

    void setIdalmDest(int Idalmdest) {
        if (Idalmdest != idalmDest){
            idalmDest = Idalmdest;
            Guardar();
        }
    }

    public String getNomAlmOrigen(){
        return Cnx.Buscar("SELECT NOMBRE FROM ALMACENES WHERE ID = " + idAlmacen,"");
    }

    public String getNomAlmDestino() {
        return Cnx.Buscar("SELECT NOMBRE FROM ALMACENES WHERE ID = " + idalmDest, "");
    }
    
    /**
     * An empty map falls back to counting stored items, so the count also works for a header read
     * without its items.
     */
    public int getNumArticulos(){
        if (lineas.size() == 0){
            return Integer.parseInt(Cnx.Buscar("SELECT COUNT(0) FROM DETALLE WHERE IDARTICULO > -1 AND IDMAESTRO = " + getId(),"0"));
        }
        return lineas.size();
    }

    public double getTotalUnidades() {
        double result = 0d;
        if (lineas.size() == 0){
            // Uses the same fallback as getNumArticulos. With items loaded, the total is summed in
            // memory, so items of 2 and 3.5 give 5.5.
            return Double.parseDouble(Cnx.Buscar("SELECT SUM(UNID) FROM DETALLE WHERE IDARTICULO > -1 AND IDMAESTRO = " + getId(), "0"));
        }
        for (HashMap.Entry<String, Linea> entry : lineas.entrySet()) {
            Linea linea = entry.getValue();
            result += linea.getUnidades();
        }
        return result;
    }
    
    void setObs(String NuevaObs) {
        // NuevaObs must not be null, since equals is called on it.
        if (!NuevaObs.equals(obs)){
            obs = NuevaObs;
            Guardar();
        }
    }    
    
    public Date getFecha() {
        return fecha;
    }

    public int getIdAlmDest() {
        return idalmDest;
    }

    public int getIdAlmacen() {
        return idAlmacen;
    }

    public int getIdCliente() {
        return idCliente;
    }

    public int getNumero() {
        return numero;
    }

    public String getObs() {
        return obs;
    }

    public Opciones.TipoDoc getTipo() {
        return tipo;
    }

    public int getTocado() {
        return tocado;
    }    

    public int getNumLineas() {
        return lineas.size();
    }
    /**
     * Private: besides leerCab, the number is set only here, by Guardar when it takes a new
     * number.
     */
    private void setNumero(int Numero) {
        numero = Numero;
    }

    private void setTipo(Opciones.TipoDoc Tipo) {
        tipo = Tipo;
    }    

    private void setTocado(int Tocado) {
        tocado = Tocado;
    }

    public void setFecha(Date Fecha) {
        fecha = Fecha;
    } 
    
    public void setId(int uid){
        id = uid;
    }
    
    /**
     * One item of the document. Cambiado records whether a tracked setter changed a value, and
     * Guardar(Editar) writes the item.
     */
    class Linea{//IdArticulo, IdCaducidad
        private int id = -1, idArticulo = -1, IdCaducidad;
        private String CodArt = "", SumaUnid = "", NomArt = "", Obs = "";
        private double Unidades = 0d;
        private int NLinea = 0;
        boolean Cambiado;
        private Maestro miMaestro;
        private Date fecha = Util.ahora();
        
        Linea(Maestro Maestro) {
            miMaestro = Maestro;
        }
        
        /**
         * Two items with the same article and expiry id share a key and merge in AddLinea.
         */
        String getKey(){
            return idArticulo + "|" + IdCaducidad;
        }
        
        /**
         * Looked up only while the name is empty. With no article row, the fallback label ends
         * with the code, which may itself be "".
         */
        String getNomArt(){
            if (NomArt.equals("")){
                NomArt = Cnx.Buscar("SELECT NOMBRE FROM ARTICULOS WHERE ID = '" + idArticulo + "'", "Artículo Nuevo " + CodArt);
            }
            return NomArt;
        }
        String getCodArt(){
            if (CodArt.equals("")){
                CodArt = Cnx.Buscar("SELECT CODIGO FROM ARTICULOS WHERE ID = '" + idArticulo + "'", "");
            }            
            return CodArt;
        }
        void setObs(String NuevaObs){
            if (!Cambiado)
                Cambiado = !Obs.equals(NuevaObs);
            Obs = NuevaObs;
        }
        /**
         * SumaUnid is text: each call appends the formatted amount, so it keeps a record of the
         * additions rather than a number.
         */
        void setSumaUnid(double NuevaUnidad){
            SumaUnid = SumaUnid + Util.formatearUnidades(NuevaUnidad, true);
        }
        
        /**
         * Lazy lookup by header, article and expiry. Guardar(true) uses the field directly, so an
         * edited item must already have its id set.
         */
        public int getId(){
            if (id == -1)
                id = Integer.parseInt(Cnx.Buscar("SELECT ID FROM DETALLE WHERE IDMAESTRO = " + miMaestro.getId() + " AND IDARTICULO = '" + idArticulo + "' AND IDCADUCIDAD = " + IdCaducidad,"-1"));
            return id;
        }    
        
        void Guardar(boolean Editar){
            // Items need a stored header: a new document is numbered and inserted first, and an
            // untouched loaded header is saved again so it is marked touched.
            if ((miMaestro.getNumero() == -1)|| (miMaestro.getTocado() == 0)){
                miMaestro.Guardar();
            }
            
            if (Editar){
                // Updates only units and expiry; the article of an existing row is left unchanged.
                Cnx.exeUpdSQL("UPDATE DETALLE SET UNID = " + Util.sqliteNumero(Unidades) + ", IDCADUCIDAD = " + IdCaducidad + " WHERE ID = " + id);
                // Observations of 0 or 1 characters are not kept in DET_OBS.
                if (Obs.length() > 1)
                    Cnx.exeUpdSQL("INSERT OR REPLACE INTO DET_OBS (IDDETALLE, OBS) VALUES (" + id + ", '" + Obs.replace("'", "''") + "')");
                else
                    Cnx.exeUpdSQL("DELETE FROM DET_OBS WHERE IDDETALLE = ?", id);
            }else{
                // An item without an article is never inserted, and its id stays as it was.
                if (idArticulo > -1){
                    ContentValues CV = new ContentValues();
                    CV.put("IDMAESTRO", miMaestro.getId());
                    CV.put("IDARTICULO", idArticulo);
                    CV.put("UNID", Util.sqliteNumero(Unidades));
                    CV.put("IDCADUCIDAD", IdCaducidad);
                    // Keeps the new row id so later edits and deletes find this row.
                    id = Cnx.exeSQLInsert("DETALLE", CV);
                    if (Obs.length() > 1)
                        Cnx.exeUpdSQL("INSERT INTO DET_OBS (IDDETALLE, OBS) VALUES (?, ?)", id, Obs);
                }                
            }
        }
        
        /**
         * Removes the note before the item row, and forgets the id even when the delete fails. The
         * return value is the item delete's result.
         */
        boolean Eliminar() {
            Cnx.exeUpdSQL("DELETE FROM DET_OBS WHERE IDDETALLE = " + id);
            boolean res = Cnx.exeUpdSQL("DELETE FROM DETALLE WHERE ID = " + id);
            id = -1;
            return res;
        }        
        
        Date getFecha() {
            return fecha;
        }
        
        public int getIdArticulo(){
            return idArticulo;
        }        
        int getIdCaducidad(){
            return IdCaducidad;
        }
        int getNLinea(){
            return NLinea;
        }
        String getObs(){
            return Obs;
        }
        String getSumaUnid(){
            return SumaUnid;
        }

        double getUnidades() {
            return Unidades;
        }        
        
        void setCodArt(String Codigo){
            CodArt = Codigo;
        }
        
        void setFecha(Date Fecha) {
            fecha = Fecha;
        }
        public void setId(int LineaId){
            id = LineaId;
        }     
        
        /**
         * This setter and the others that track changes only ever raise Cambiado. Once true, it
         * stays true until cleared from outside, as leerLin does.
         */
        void setIdArticulo(int IdArt){
            if (!Cambiado)
                Cambiado = (idArticulo != IdArt);
            idArticulo = IdArt;
        }
        void setIdCaducidad(int IdCad){
            if (!Cambiado)
                Cambiado = (IdCaducidad != IdCad);
            IdCaducidad = IdCad;
        }
        void setNLinea(int IdLin){
            NLinea = IdLin;
        }        
        void setNomArt(String NuevoNom){
            NomArt = NuevoNom;
        }        
        void setUnidades(double Uds){
            if (!Cambiado)
                Cambiado = (Unidades != Uds);            
            Unidades = Uds;
        }        
    }    
}
