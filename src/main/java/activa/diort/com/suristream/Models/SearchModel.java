/*
 * Bundle of search parameters, covering user, filter, termino, categoria, language, profile,
 * content, versionCode, lvtk and a LastId int, all public and unset until assigned.
 */
package activa.diort.com.suristream.Models;

public class SearchModel {
    public  String user;
    public String filter;
    public int content;
    public int profile;
    public String parameter;
    public String lvtk;
    public int categoria;
    public int language;
    public String versionCode;
    public String termino;
    public int LastId;
}
