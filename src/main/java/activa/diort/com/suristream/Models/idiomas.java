/*
 * Entry with an int id, a language string and a code; profileResults lists these.
 */
package activa.diort.com.suristream.Models;

public class idiomas {
    public int id;
    public String language;
    public String code;
}
