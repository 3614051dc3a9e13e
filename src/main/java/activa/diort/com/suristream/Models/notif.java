/*
 * Holds title, body, image and created strings plus a read flag.
 */
package activa.diort.com.suristream.Models;

public class notif {

    public String title;
    public String body;
    public String image;
    public boolean read;
    public String created;
}
