/*
 * Empty class with no fields or methods, so its instances carry no data.
 */
package activa.diort.com.suristream.Models;

public class UserHomeResultList {
}
