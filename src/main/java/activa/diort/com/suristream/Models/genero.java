/*
 * Pairs an int id with a Genero string and has no behaviour.
 */
package activa.diort.com.suristream.Models;

public class genero {
    public int id;
    public String Genero;
}
