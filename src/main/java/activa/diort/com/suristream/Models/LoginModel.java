/*
 * Holds an email, two password fields, two PIN fields and a string array, with no methods.
 */
package activa.diort.com.suristream.Models;

public class LoginModel {

     public String email;
     public String password;
     public String password_new;
     public String pin_action;
     public String pin;
     public String [] macs;
}
