/*
 * Base status fields, an int error plus message, status and extras strings; RequestLogin extends
 * it.
 */
package activa.diort.com.suristream.Models;

public class RequestStatus {

    public int error;
    public String message;
    public String status;
    public String extras;
}
