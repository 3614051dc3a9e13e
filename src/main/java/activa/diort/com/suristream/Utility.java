package activa.diort.com.suristream;

import activa.diort.com.suristream.Models.channel;
import activa.diort.com.suristream.Models.urlResult;

import android.content.Context;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

/**
 * State shared by the screens (the signed-in customer, the backend's address, the live channels) and
 * the helpers that every request uses.
 */
public class Utility {
    public static final String SharePrefFile = "SuriStreamPrefs";
    public static final String UriPrimaria = BuildConfig.BASE_URL;
    /**
     * This can be replaced by the stored "active_url". Paths are appended with no separator, so it
     * must end with "/".
     */
    public static String UrlHttps = UriPrimaria;

    public static String customer;
    public static int custlang;
    public static int custprofile;
    public static String LvTk;
    public static int content;
    public static String StartUtc;
    public static long ClientOffset;
    public static Locale lSystemLocale;
    public static ArrayList<channel> channels;
    public static ArrayList<channel> channelsFav;
    public static urlResult uResCache;
    public static boolean BackChapters = false;

    /** Adds the Basic authorization header that the Volley requests send. */
    public static void setJellyBeanAuth(HttpURLConnection httpRequest) {
        String creds = String.format("%s:%s", "API_USER", "API_PASSWORD");
        // NO_WRAP keeps the encoded value on one line, as a header value requires.
        httpRequest.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP));
    }

    /** POSTs a JSON body to a path of the backend; returns the answer's body, or null when the call fails. */
    public static String PostJson(String path, String json) {
        try {
            // The cast requires an https address. An http one throws, is caught, and gives null.
            HttpsURLConnection connection = (HttpsURLConnection) new URL(UrlHttps + path).openConnection();
            setJellyBeanAuth(connection);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try {
                OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
                out.write(json);
                // The body is fully written and closed before the answer is read.
                out.close();
                // A status of 400 or more makes getInputStream throw, so error answers also come
                // back as null.
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line breaks, so a multi-line answer comes back joined into
                    // one line.
                    builder.append(line);
                }
                return builder.toString();
            } finally {
                // The connection is closed both on return and on failure.
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.e("ERROR", "" + e.getMessage(), e);
            return null;
        }
    }

    public static void DebugLogger(String message) {
        Log.d("SuriStream", message);
    }

    /** The server's UTC time less the device's, in ms; 0 when it can't be read. */
    public static long GetClientOffset(String StartUtc) {
        try {
            // The time has no zone or fraction and is read as UTC. A server clock 5 s ahead of the
            // device gives 5000.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.parse(StartUtc).getTime() - System.currentTimeMillis();
        } catch (Exception e) {
            return 0;
        }
    }

    /** How many grid columns of 180dp fit the screen's width. */
    public static int calculateNoOfColumns(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        // For example, 1080 px at density 3 is 360dp, which gives 2 columns. Anything narrower
        // than 180dp still gets 1.
        return Math.max(1, (int) (dpWidth / 180));
    }
}
