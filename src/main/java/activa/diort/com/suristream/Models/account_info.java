/*
 * Username plus a parental_control flag; profileResults holds one of these objects.
 */
package activa.diort.com.suristream.Models;

public class account_info {
    public String username;
    public boolean  parental_control;
}
