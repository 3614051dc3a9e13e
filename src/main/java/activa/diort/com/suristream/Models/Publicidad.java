/*
 * Entry with an int id, a URL string, an active flag and description text.
 */
package activa.diort.com.suristream.Models;

public class Publicidad {
    public int id;
    public String Url;
    public boolean Activa;
    public String Descripcion;
}
