/*
 * Mutable record pairing a long progress value with user, content, profile, token, time strings, a
 * macs array and a stopped flag; unset fields stay null, zero or false.
 */
package activa.diort.com.suristream.Models;

public class Progress {
    public long progress;
    public String user;
    public String Start;
    public String CurrentTime;
    public int content;
    public String token;
    public int profile;
    public String [] macs;
    public boolean stopped;
}
