/*
 * Holds one document line as built by the full constructor, with getters only and no setters.
 * AdapterDoc shows its fields directly and calls equals on getObs(), so items given to it need a
 * non-null observation.
 */
package facturacion;

public class ItemDoc {
    private String codigo;
    private String nombre;
    private double unidades;
    private String obs;
    private int idCaducidad;
    private int nLinea;
    /**
     * Kept as text and shown unchanged in the row's sum field.
     */
    private String sumaUnid;
    private String key;

    public ItemDoc() {
    }

    public ItemDoc(String codigo, String nombre, double unidades, String obs, int idCaducidad, int nLinea, String sumaUnid, String key) {
        this.codigo = codigo;
        this.nombre = nombre;
        this.unidades = unidades;
        this.obs = obs;
        this.idCaducidad = idCaducidad;
        this.nLinea = nLinea;
        this.sumaUnid = sumaUnid;
        this.key = key;
    }

    public String getCodigo() {
        return codigo;
    }

    public int getIdCaducidad() {
        return idCaducidad;
    }

    public String getKey() {
        return key;
    }

    public int getNLinea() {
        return nLinea;
    }

    public String getNombre() {
        return nombre;
    }

    public String getObs() {
        return obs;
    }

    public String getSumaUnid() {
        return sumaUnid;
    }

    public double getUnidades() {
        return unidades;
    }
}
