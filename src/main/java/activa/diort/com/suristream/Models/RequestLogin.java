/*
 * Adds account name, title and flag fields to the fields inherited from RequestStatus.
 */
package activa.diort.com.suristream.Models;

public class RequestLogin extends RequestStatus {
    public String username;
    public String Name;
    public String Surname;
    public String Title;
    public boolean pwdchg;
    public boolean ValidMail;//validado el email?
    /**
     * A boxed Boolean, so unlike the primitive flags above it stays null when unset.
     */
    public Boolean ParentalControl;//Control parental activado?
}
