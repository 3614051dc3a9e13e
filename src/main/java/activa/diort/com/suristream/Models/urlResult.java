/*
 * Serializable bundle of a url with status, seek position, PIN need, countdown, message, timing
 * ints and a SeriesChapters list; channel is a boxed Integer, so it may be null, unlike the int
 * fields.
 */
package activa.diort.com.suristream.Models;

import java.io.Serializable;
import java.util.List;

public class urlResult implements Serializable{

    public Integer channel;
    public String url;
    public String status;
    public long seekpos;
    public boolean needsPin;
    public String pin;
    public int countdown;
    public String message;
    public String LvTk;
    public int min2alert;
    public String TitleOnScreen;
    public List<SeriesChapters> chapters;
    public int continue_chapters;
    public int t2nextChapter;
    public String StartUtc;
}
