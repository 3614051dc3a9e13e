/*
 * Channel entry with content id, number, name, category, icon URL and a cat_orden int.
 */
package activa.diort.com.suristream.Models;

public class channel {
    public int content;
    public int number;
    public String name;
    public String category;
    public String icon_url;
    public int cat_orden;
}
