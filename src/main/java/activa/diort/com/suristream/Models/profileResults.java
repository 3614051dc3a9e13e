/*
 * Aggregates one account_info with lists of profile objects, idiomas entries and avatar strings.
 */
package activa.diort.com.suristream.Models;

import java.util.List;

public class profileResults {
    public account_info   account;
    public List<profile> profiles;
    public List<idiomas> languages;
    public List<String> avatars;
}
