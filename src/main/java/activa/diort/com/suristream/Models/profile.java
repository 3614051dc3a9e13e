/*
 * Profile entry with id, Nombre, Foto, kids flag, Idioma int, parental_age and a New flag.
 */
package activa.diort.com.suristream.Models;

public class profile {
    public int id;
    public String Nombre;
    public String Foto;
    public boolean kids;
    public int Idioma;
    public int parental_age;
    public boolean New;
}
