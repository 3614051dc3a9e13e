/*
 * Wraps the Liston list of UserHomeResultDetail items, which stays null until assigned.
 */
package activa.diort.com.suristream.Models;

import java.util.List;

public class UserHomeResult {

    public List<UserHomeResultDetail> Liston;
}
