/*
 * Wraps the list of Publicidad entries, which stays null until assigned.
 */
package activa.diort.com.suristream.Models;

import java.util.List;

public class UserHomePublicidad {

    public List<Publicidad> Publicidades;
}
