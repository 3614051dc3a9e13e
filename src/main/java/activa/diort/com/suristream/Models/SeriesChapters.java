/*
 * One chapter entry with season and chapter numbers, title, sinopsis, picture, duration, owning
 * serie id and a float progress; urlResult keeps a list of these.
 */
package activa.diort.com.suristream.Models;

public class SeriesChapters {

    public int chapter;
    public int season;
    public String chapter_title;
    public String sinopsis;
    public int content;
    public String pic;
    public String duration;
    public int serie;
    public float progress;
}
