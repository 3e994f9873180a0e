/*
 * Holds one document header for AdapterDocs. The constructor passes the origin, destination and
 * client through Util.noNulo with "?" as the second argument and the observation with "", and
 * turns the integer touched flag into a boolean. getIncompleto treats "?" as unassigned and builds
 * the warning text shown on each row.
 */
package facturacion;

import com.melnelia.www.myware.Opciones;
import com.melnelia.www.myware.Util;

public class ItemDocs {
    private Opciones.TipoDoc tipo;
    private int numero, id;
    private String fecha, almorigen, cliente, almdestino;
    private String obs;
    private boolean tocado;

    public ItemDocs(){
    }

    public ItemDocs(final Opciones.TipoDoc tipoDoc, final int numDoc, final String fecha, final String almOrig, final String almDest,
                    final String cliente, final String observacion, final int tocado, final int idDoc) {
        this.tipo = tipoDoc;
        this.numero = numDoc;
        this.fecha = fecha;
        this.almorigen = (String) Util.noNulo(almOrig, "?");
        this.almdestino = (String) Util.noNulo(almDest, "?");
        this.cliente = (String) Util.noNulo(cliente, "?");
        this.obs = (String) Util.noNulo(observacion, "");
        // Any non-zero value counts as touched, for example 1 or -1.
        this.tocado = tocado != 0;
        this.id = idDoc;
    }

    /**
     * The origin is checked first. Then ALMACEN-group documents check only the destination, and
     * only for TRASPASO, while other groups check the client. A TRASPASO with an origin and
     * destination "?" gets the destination message, but an ALMACEN document with client "?"
     * returns "".
     */
    String getIncompleto(){
        if(almorigen.equals("?")){
            return "* El almacén de origen no está asignado";
        }else if(this.tipo.getResumenDoc() == Opciones.GrupoDocs.ALMACEN){
            if(this.tipo == Opciones.TipoDoc.TRASPASO && almdestino.equals("?")){
                return "* El almacén de destino no está asignado";
            }
        }else if(cliente.equals("?")){
            return "* El " + tipo.getSuCliente() + " no está asignado";
        }
        return "";
    }

    String getAlmdestino() {
        return almdestino;
    }

    String getAlmorigen() {
        return almorigen;
    }

    String getCliente() {
        return cliente;
    }

    public String getFecha() {
        return fecha;
    }

    public int getId() {
        return id;
    }

    public int getNumero() {
        return numero;
    }

    String getObs() {
        return obs;
    }

    public Opciones.TipoDoc getTipo() {
        return tipo;
    }

    public boolean getTocado() {
        return tocado;
    }

}
