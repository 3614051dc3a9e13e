/*
 * One item of the UserHomeResult list, holding an id, two titles, a category, a picture path,
 * year, duration, rating, director and sinopsis strings, MyList and ShowInfo flags, and Grupo and
 * Serie ints.
 */
package activa.diort.com.suristream.Models;

public class UserHomeResultDetail {

    public int id;
    public String Titulo;
    public String Categoria;
    public String PicPath;
    public  String titulo_org;
    public String year;
    public String duration;
    public String rating;
    public String director;
    public String sinopsis;
    public boolean MyList;
    public  boolean ShowInfo;
    public int Grupo;
    public int Serie;
}
