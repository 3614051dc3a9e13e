/*
 * Four public fields, three ints and a customer string, with no behaviour of their own.
 */
package activa.diort.com.suristream.Models;

public class MyListAddRemObj {
    public int action;
    public int profile;
    public int content;
    public String customer;
}
