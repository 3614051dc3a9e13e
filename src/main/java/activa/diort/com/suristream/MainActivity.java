/*
 * Runs the home screen of a media client that is driven by touch or a D-pad remote. It first
 * checks login and network, then posts the serialized search model to the server's usrhome
 * endpoint and builds the screen from the reply. The reply fills rows of horizontal lists, or one
 * grid when a category was passed in, plus the profile, notification, logo and featured-item
 * widgets. Picking an item, the TV button or the featured item sets the static idContent and calls
 * SearchUrl, which either plays the content, asks for a PIN or opens a series chooser. Separately,
 * onResume refreshes the channel list into Utility, and a version check can download an update and
 * launch its installer. The steps share mutable state (sm, jmodel, idContent, uResult,
 * blSearchingUrl), and jmodel must be set before the background tasks start.
 */
package activa.diort.com.suristream;

import activa.diort.com.suristream.Dialogs.menu_dialog;
import activa.diort.com.suristream.Dialogs.notif_dialog;
import activa.diort.com.suristream.Dialogs.profile_dialog;
import activa.diort.com.suristream.Dialogs.search_dialog;
import activa.diort.com.suristream.Models.ExceptionHandler;
import activa.diort.com.suristream.Models.MyListAddRemObj;
import activa.diort.com.suristream.Models.RecyclerItemClickListener;
import activa.diort.com.suristream.Models.SearchModel;
import activa.diort.com.suristream.Models.SessionManager;
import activa.diort.com.suristream.Models.UserHomeResult;
import activa.diort.com.suristream.Models.UserHomeResultDetail;
import activa.diort.com.suristream.Models.channel;
import activa.diort.com.suristream.Models.notif;
import activa.diort.com.suristream.Models.profile;
import activa.diort.com.suristream.Models.urlResult;
import activa.diort.com.suristream.TL.MySingleton;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.InputType;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives menu choices through onComplete. Every popup opened from the top bar gets an "x,y"
 * string for a screen point just under the view that opened it.
 */
public class MainActivity extends FragmentActivity implements menu_dialog.OnCompleteListener {
    SearchModel sm;
    /**
     * Holds the most recent geturl reply. SearchUrl overwrites it before it checks the status, and
     * Play and the PIN dialog read it later, so a newer reply replaces what an older dialog
     * compares against.
     */
    static urlResult uResult;
    String m_pin;
    /**
     * Content id that the next SearchUrl call asks for. Click and key handlers set it just before
     * they call SearchUrl. Because it is static, its value outlives a single instance of the
     * activity.
     */
    static int idContent = 0;
    HorizontalAdapter horizontalAdapter;
    private GridLayoutManager _sGridLayoutManager;
    boolean blNotAsk = false;
    /**
     * When true, a geturl reply that carries chapters still goes to the PIN check or to playback
     * instead of the series chooser. Play clears it, so each true value covers only one playback.
     */
    boolean blOmitSeries = false;
    /**
     * View-type codes that getItemViewType returns and onCreateViewHolder uses to pick a cell
     * layout.
     */
    private int VERTICAL = 1;
    private int HORIZONTAL = 2;
    SessionManager session;
    public static ArrayList<profile> profileList = null;
    public static ArrayList<notif> notifList = null;
    public static final String TAG = "MainActivityRequests";
    TextView txGenres;
    TextView txHome;
    TextView txLogoff;
    /**
     * Becomes true when the version check finds no newer build, when its request fails while
     * reading, or when a download ends. The category grid's item listener only starts SearchUrl
     * once this is true.
     */
    Boolean blMoveOut = false;
    /**
     * JSON copy of sm taken in onCreate. SearchUpdate and SearchTaskAsync send it as their request
     * bodies, so changes made to sm after it is taken do not reach those two requests.
     */
    String jmodel;
    ImageView ivLogo;
    RequestQueue requestQueue;
    /**
     * True while a geturl request is pending. List cells skip SearchUrl while it is set, which
     * stops a second press from sending a second request. The reply, the error listener and
     * ProcessSearchTask all clear it.
     */
    static boolean blSearchingUrl = false;
    ImageView ivSearch;
    EditText etSearch;
    ImageView ivNotif;
    TextView tvCount;
    TextView tvProf;
    ImageView ivProf;
    String keyDir = "";
    RelativeLayout rlMenu;
    RelativeLayout rlProf;
    LinearLayout llmain;
    String sCat;
    UserHomeResultDetail feat;
    RelativeLayout rlVer;
    RelativeLayout rlAdd;
    MyListAddRemObj my_list_obj;
    TextView tvMenu;
    ProgressBar pbar;
    /**
     * Stays false for 700 ms after onCreate, and until then the TV button's key listener ignores
     * every key. This keeps a key that is still held from the previous screen from starting TV
     * playback at once.
     */
    boolean kEnterAllowed = false;
    RelativeLayout llMenu;
    ImageView ivTemp;
    ProgressDialog mProgressDialog;
    ImageView tvTv;
    TextView tvSearchResult;
    /**
     * Holds the characters typed since the debug timer last ran out. ToggleDebug compares it with
     * the secret word.
     */
    String DebugFlag = "";
    boolean isCounterRunning = false;
    /**
     * Parallel per-row lists filled in home mode. Each row adds its item count as a string to the
     * first list and "-1" to the second.
     */
    ArrayList<String> CantInListon;
    ArrayList<String> PosListon;

    /**
     * Restarted by every key-up in onKeyUp, so the typed characters count toward the debug word
     * only while each key follows the last within 3 seconds. When the 3 seconds pass with no key,
     * DebugFlag is cleared.
     */
    CountDownTimer mCountDownTimer = new CountDownTimer(3000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            isCounterRunning = false;
            DebugFlag = "";
        }
    };
    /**
     * One listener serves both buttons of the update dialog, and only the positive button acts on
     * it. If storage permission is missing, isStoragePermissionGranted asks for it and returns
     * false, and onRequestPermissionsResult starts the same download once the user grants it.
     */
    DialogInterface.OnClickListener dialogUpdateApp = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE){
                if(isStoragePermissionGranted()){
                    Log.v(TAG,"Permission is granted");
                    MainActivity.DownloadTask downloadTask = new MainActivity.DownloadTask(MainActivity.this);
                    // The URL is built from Utility.UrlHttps when the button is pressed, so it
                    // follows whichever base URL onCreate loaded from preferences.
                    downloadTask.execute(Utility.UrlHttps + "content/GetApk");
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both window features must be requested before setContentView, otherwise Android rejects
        // requestWindowFeature.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        // From here on, every thread that has no handler of its own reports uncaught exceptions to
        // ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        SharedPreferences settings = getSharedPreferences(Utility.SharePrefFile, MODE_PRIVATE);


        session = new SessionManager(getApplicationContext());
        //iniciamos buscando si está login

        if (!session.isLoggedIn()) {
            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//flag to add a new activity
            startActivity(i);
            finish();
            return;
        }

        // With no active network the user is sent to NoConnection and this activity finishes.
        // There is no return, so the install-permission check at the end of onCreate still runs.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (!isConnected) {
            Utility.DebugLogger("No esta conectado a la red. \r\nRed nula: null");
            Intent i = new Intent(getApplicationContext(), NoConnection.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//flag to add a new activity
            startActivity(i);
            finish();
        } else {

        llMenu = (RelativeLayout) findViewById(R.id.llMenu);

        ivLogo = (ImageView) findViewById(R.id.ivLogo);
        String logo = settings.getString("logo", "");
        // Every endpoint below is built from Utility.UrlHttps, so the saved active_url must be
        // loaded before any request is made. If none is saved, UriPrimaria is used.
        Utility.UrlHttps = settings.getString("active_url", Utility.UriPrimaria);

        if (!logo.equals("")) {
            try {
                // A signature based on the current time gives each launch a new cache key, so a
                // logo that was replaced on the server is fetched again instead of being served
                // from the cache.
                Glide.with(this)
                        .load(logo) // or URI/path
                        .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(R.drawable.placeholder)
                        .into(ivLogo);
            } catch (Exception ex) {

                ex.printStackTrace();
            }

        }


        tvMenu = (TextView) findViewById(R.id.tvMenu);
        rlMenu = (RelativeLayout) findViewById(R.id.rlMenu);
        // The menu container forwards its clicks to tvMenu, so both use the same popup code.
        rlMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvMenu.callOnClick();

            }
        });
        // Pressing D-pad down on any top-bar control calls GoDown to move focus into the content.
        // The key is consumed only when GoDown manages to place focus.
        rlMenu.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    return GoDown();
                }
                return false;
            }
        });
        tvSearchResult = (TextView) findViewById(R.id.tvSearchTitle);

        tvMenu.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    return GoDown();
                }
                return false;
            }
        });
        tvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored at the view's left edge and its bottom edge. For example,
                // a view at screen (40, 20) that is 30 px tall passes "40,50".
                int[] clickLocation = new int[2];
                tvMenu.getLocationOnScreen(clickLocation);
                int clickX = clickLocation[0];
                int clickY = clickLocation[1] + tvMenu.getHeight();
                FragmentManager fm = getSupportFragmentManager();
                menu_dialog editNameDialogFragment = menu_dialog.newInstance(clickX + "," + clickY);
                editNameDialogFragment.show(fm, "loc_fragment");
            }
        });

        tvTv = (ImageView) findViewById(R.id.ivTv);
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Only a finger lift starts TV playback. EnterTV returns false on every path, so
                // the touch is never consumed.
                return motionEvent.getAction() == MotionEvent.ACTION_UP && EnterTV();
            }
        };
        tvTv.setOnTouchListener(touchListener);
        // The TV button takes initial focus so that the first D-pad press lands on it. The delayed
        // task then lets its Enter key through after 700 ms.
        tvTv.requestFocus();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                kEnterAllowed =true;
            }
        }, 700);
        tvTv.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(!kEnterAllowed)
                    return false;

                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    return GoDown();
                }
                // Checking for ACTION_DOWN makes one press start EnterTV once, not once for the
                // press and again for the release.
                if (((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return EnterTV();
                }
                return false;
            }
        });

        ivSearch = (ImageView) findViewById(R.id.ivSearch);

        ivSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    return GoDown();
                }

                return false;
            }
        });
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowSearch();
            }
        });
        ivNotif = (ImageView) findViewById(R.id.ivNoti);
        ivNotif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowNotif();
            }
        });
        tvCount = (TextView) findViewById(R.id.count);
        ivProf = (ImageView) findViewById(R.id.ivProf);
        tvProf = (TextView) findViewById(R.id.tvProf);
        rlProf = (RelativeLayout) findViewById(R.id.rlProf);
        tvProf.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    return GoDown();
                }

                return false;
            }
        });
        rlProf.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    return GoDown();
                }

                return false;
            }
        });
        rlProf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvProf.callOnClick();

            }
        });
        tvProf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] clickLocation = new int[2];
                tvProf.getLocationOnScreen(clickLocation);
                int clickX = clickLocation[0];
                int clickY = clickLocation[1] + tvProf.getHeight();
                FragmentManager fm = getSupportFragmentManager();

                // Showing the profile popup is wrapped in a try, so a failure to show it, such as
                // one caused by the activity's state, is only logged.
                profile_dialog editNameDialogFragment = profile_dialog.newInstance(clickX + "," + clickY);
                try {
                    editNameDialogFragment.show(fm, "loc_fragment");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        etSearch = (EditText) findViewById(R.id.etSearch);

        session = new SessionManager(getApplicationContext());

        // Built once here and reused by DownloadTask. The dialog stays indeterminate until the
        // first progress update reveals the file length.
        mProgressDialog = new ProgressDialog(MainActivity.this);
        mProgressDialog.setMessage("Downloading Update");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });


        pbar = (ProgressBar) findViewById(R.id.pbar);
        llmain = (LinearLayout) findViewById(R.id.llmain);

        // Get user data from preferences
        String email = settings.getString("email", "no encontrado");

        sm = new SearchModel(); //llamado en main el buscador

        sm.user = email;
        // Copies of user, language and profile are stored in Utility as well. MarkRead builds its
        // own request from these copies rather than from sm.
        Utility.customer = sm.user.toLowerCase();

        sm.language = settings.getInt("profile_language", 0);
        Utility.custlang = sm.language;
        sm.profile = settings.getInt("profile_id", 0);
        Utility.custprofile = sm.profile;
        Intent callerIntent = getIntent();
        // A categoria of -2 comes from EnterTV when no channel is known, and it shows the TV
        // title. Any other value takes its title from the scategoria extra, which may be null and
        // then means home mode.
        sm.categoria = callerIntent.getIntExtra("categoria", -1);
        if (sm.categoria == -2) {
            sCat = getString(R.string.tv);
        } else {
            sCat = callerIntent.getStringExtra("scategoria");
        }

        // A search term has its line breaks stripped. Its "results" label is set but kept
        // invisible, and a category title set below replaces it. ProcessSearchTask later checks
        // whether the label starts with the results text to choose the empty-list message.
        String termino = callerIntent.getStringExtra("termino");
        if (termino != null) {
            Utility.DebugLogger("Hay termino de busqueda: " + termino);
            sm.termino = termino.replace("\n", "");
            tvSearchResult.setText(getString(R.string.resultados) + " \"" + sm.termino + "\":");
            tvSearchResult.setVisibility(View.INVISIBLE);
        } else {
            Utility.DebugLogger("No hay termino de busqueda");
            sm.termino = "";
        }

        if (sCat != null) {
            Utility.DebugLogger("hay termino de categoria");
            tvSearchResult.setText(sCat.toUpperCase());
            tvSearchResult.setVisibility(View.VISIBLE);
        }

        // A content id above 0 means the screen was opened to play one item. That path fills
        // jmodel and calls SearchUrl directly, and it loads neither the home rows nor the version
        // check.
        int idContentArg = callerIntent.getIntExtra("content", 0);
        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info != null) {
            // The installed version code goes into sm, so every request body serialized from sm
            // carries it.
            sm.versionCode = "" + info.versionCode;
        }

        if (idContentArg > 0) {
            // hay datos en content
            Utility.DebugLogger("id de content encontrado. Buscar Url");
            blNotAsk = true;
            idContent = idContentArg;

            Gson gson = new Gson();

            // jmodel is taken only after sm is fully filled in; a copy taken earlier would lack
            // the search term, category and version.
            jmodel = gson.toJson(sm);

            SearchUrl();
        } else {
            Utility.DebugLogger("id de content no encontrado cargar main normal");
            Gson gson = new Gson();
            jmodel = gson.toJson(sm);
            pbar = (ProgressBar) findViewById(R.id.pbar);
            // The version check runs only on the plain home screen, never on a category screen.
            if (sCat == null) {
                SearchUpdate searchUpdate = new SearchUpdate();
                // The version check runs on the thread pool, while stask.execute() uses
                // AsyncTask's serial executor, so the update check and the home load run side by
                // side.
                searchUpdate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            Utility.DebugLogger("buscando main");
            SearchTaskAsync stask = new SearchTaskAsync();
            stask.execute();
        }
        }
        // On Android 8 and later, an app that may not install packages sends the user to the
        // system setting for installing from this app, using request code 1234. This runs after
        // either network branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!getPackageManager().canRequestPackageInstalls())
            {
                    startActivityForResult(new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(Uri.parse(String.format("package:%s", getPackageName()))), 1234);
            }
        }

    }

    /**
     * Opens the search popup anchored just below the search icon.
     */
    private void ShowSearch() {
        int[] clickLocation = new int[2];
        ivSearch.getLocationOnScreen(clickLocation);
        int clickX = clickLocation[0];
        int clickY = clickLocation[1] + ivSearch.getHeight();
        FragmentManager fm = getSupportFragmentManager();
        search_dialog editNameDialogFragment = search_dialog.newInstance(clickX + "," + clickY);
        editNameDialogFragment.show(fm, "loc_fragment");
    }

    private void ShowNotif() {
        // Before the home data has loaded, notifList is null. Afterwards it is either the server's
        // list, which may be empty, or a one-item placeholder, and only the empty cases reach this
        // toast.
        if (notifList == null || notifList.size() == 0) {
            Toast.makeText(MainActivity.this, getString(R.string.notif_not), Toast.LENGTH_SHORT).show();
        } else {
            int[] clickLocation = new int[2];
            ivNotif.getLocationOnScreen(clickLocation);
            int clickX = clickLocation[0];
            int clickY = clickLocation[1] + ivNotif.getHeight();
            FragmentManager fm = getSupportFragmentManager();
            notif_dialog editNameDialogFragment = notif_dialog.newInstance(clickX + "," + clickY);
            // The read mark is sent to the server before the popup is shown, and the request does
            // not wait for the user to open any notification.
            MarkRead();
            editNameDialogFragment.show(fm, "loc_fragment");
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // getUnicodeChar returns 0 for keys with no character, such as D-pad keys, so those add a
        // NUL character. One such key typed while spelling the word spoils the match until the
        // timer clears DebugFlag.
        char unicode = (char) event.getUnicodeChar();
        DebugFlag = DebugFlag + Character.toString(unicode);
        mCountDownTimer.cancel();
        mCountDownTimer.start();
        ToggleDebug();
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Flips the saved debug_flag only when the typed text is exactly the debug word, in any letter
     * case. For example, "DeBuG" matches, while "xdebug" does not. commit writes the change
     * synchronously before the toast is seen.
     */
    private void ToggleDebug() {
        if (DebugFlag.equalsIgnoreCase("debug")) {
            SharedPreferences settings = getSharedPreferences(Utility.SharePrefFile, MODE_PRIVATE);
            boolean flagActive = settings.getBoolean("debug_flag", false);
            SharedPreferences.Editor editor = settings.edit();
            if (flagActive) {
                editor.putBoolean("debug_flag", false);
                Toast.makeText(MainActivity.this, "Debug Mode off.", Toast.LENGTH_SHORT).show();
            } else {
                editor.putBoolean("debug_flag", true);
                Toast.makeText(MainActivity.this, "Debug Mode on.", Toast.LENGTH_SHORT).show();
            }
            editor.commit();
        }
    }

    /**
     * Only the "Categories" result is handled; it opens the genre popup. Any other result string
     * is ignored.
     */
    @Override
    public void onComplete(String Result) {
        if (Result.equals("Categories")) {
            FragmentManager fm = getSupportFragmentManager();
            generosFragment editNameDialogFragment = generosFragment.newInstance("Some Title");
            editNameDialogFragment.show(fm, "chat_fragment");
            //show dialog with categories
        }
    }

    /**
     * Below Android 6, write permission is granted at install time, so the method returns true. On
     * newer versions, a missing permission causes a request with code 1 and a return of false, and
     * onRequestPermissionsResult picks up the result.
     */
    public  boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG,"Permission is granted");
                return true;
            } else {

                Log.v(TAG,"Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG,"Permission is granted");
            return true;
        }
    }
    /**
     * Returns false only on Android 8 or later, and only while the app may not install packages.
     * On older versions it returns true.
     */
    public boolean IsPackageInstallPermisionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!getPackageManager().canRequestPackageInstalls()) {
               return false;
            }
        }
        return true;
    }
    /**
     * Code 1 matches the request made in isStoragePermissionGranted. If the first permission is
     * granted, the update download starts. A denial, or an empty result, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 1){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                //resume tasks needing this permission
                Log.v(TAG,"Permission: "+permissions[0]+ "was "+grantResults[0]);
                MainActivity.DownloadTask downloadTask = new MainActivity.DownloadTask(this);
                downloadTask.execute(Utility.UrlHttps + "content/GetApk");
            }
        }
    }
    /**
     * Sends D-pad-down focus from the top bar into the content. The featured item's add button
     * wins when it exists; otherwise focus goes to the first cell of the first list. Any failure,
     * such as rows not loaded yet, is caught and returns false so the key is not consumed.
     */
    public boolean GoDown() {
        try {
            if (rlAdd != null) {
                rlAdd.requestFocus();
            } else {
                if (sCat == null) {

                    // ProcessSearchTask appends a divider, a title and a list for each home row,
                    // so the first list sits at child 2. The category grid adds only a divider and
                    // the grid, so it sits at child 1.
                    RecyclerView viewGroup = (RecyclerView) llmain.getChildAt(2);
                    RelativeLayout rl = (RelativeLayout) (viewGroup.getChildAt(0)).findViewById(R.id.rlHolder);
                    rl.requestFocus();


                } else {
                    RecyclerView viewGroup = (RecyclerView) llmain.getChildAt(1);
                    RelativeLayout rl = (RelativeLayout) (viewGroup.getChildAt(0)).findViewById(R.id.rlHolder);

                    rl.requestFocus();
                }
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Login is checked again on every resume, because the user may have logged out from
        // another screen. This path starts LoginActivity without finishing this activity.
        session = new SessionManager(getApplicationContext());
        // The device's system locale is stored for Utility each time the screen resumes.
        Utility.lSystemLocale = Resources.getSystem().getConfiguration().locale;

        if (!session.isLoggedIn()) {
            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//flag to add a new activity
            startActivity(i);
        } else {
            // The channel list is refreshed on every resume, so EnterTV sees channels added since
            // the last visit.
            getChannells();
        }
    }

    /**
     * Sets the platform's default socket factory and a strict host-name check on an HTTPS
     * connection. Each task calls it after Utility.setJellyBeanAuth, so these two settings are the
     * ones in effect when the connection opens.
     */
    private static void applyPlatformTls(HttpsURLConnection connection) {
        connection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
        connection.setHostnameVerifier(new StrictHostnameVerifier());
    }

    /**
     * Sends the text through java.net.URL and URI before handing it to Android's Uri parser. The
     * method returns null when the text is not a well-formed URL or URI.
     */
    Uri uriFromUrl(String httpUrl) {
        try {
            URL url = new URL(httpUrl);
            URI uri = url.toURI();
            String asString = uri.toString();
            return Uri.parse(asString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (requestQueue != null) {

            requestQueue.cancelAll(TAG);
        }
    }

    /**
     * Posts sm as JSON to the channel-list endpoint and splits the reply by cat_orden. For
     * example, an entry with cat_orden 3 goes to Utility.channels and one with -1 goes to
     * Utility.channelsFav. Both lists are replaced only when the reply is not empty. An exception
     * partway through leaves them partly filled.
     */
    private void getChannells() {
        Gson gson = new Gson();
        String smJS = gson.toJson(sm);
        String url = Utility.UrlHttps + "content/GetChanelList";

        // The request is created with a null JSON body because getBody below supplies the
        // serialized model instead.
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.POST, url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    if (response.length() > 0) {
                        Utility.channels = new ArrayList<channel>();
                        Utility.channelsFav = new ArrayList<channel>();
                        for (int i = 0; i < response.length(); i++) {
                            channel single_chan = new channel();
                            single_chan.content = response.getJSONObject(i).getInt("content");
                            single_chan.name = response.getJSONObject(i).getString("name");
                            single_chan.number = response.getJSONObject(i).getInt("number");
                            single_chan.icon_url = response.getJSONObject(i).getString("icon_url");
                            single_chan.category = response.getJSONObject(i).getString("category");
                            single_chan.cat_orden = response.getJSONObject(i).getInt("cat_orden");
                            // Entries with a cat_orden of -1 or lower are kept apart from the
                            // ordered channel list.
                            if(single_chan.cat_orden > -1)
                                Utility.channels.add(single_chan);
                            else
                            Utility.channelsFav.add(single_chan);
                        }
                    } else {
                        Log.e("LIST_EMPTY", "lista vacia");
                    }
                } catch (Exception ex) {
                    Log.i("ERROR", ex.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            // Returns the model captured when getChannells was called, as UTF-8 bytes. If that
            // encoding fails it returns an empty array, so the request is sent with no body.
            @Override
            public byte[] getBody() {
                byte bytes[] = new byte[0];
                try {
                    bytes = smJS.getBytes("UTF-8");
                } catch (UnsupportedEncodingException uee) {
                    Log.e(TAG, "Unable to gets bytes from JSON", uee.fillInStackTrace());
                }
                return bytes;
            }

            // Builds an HTTP Basic Authorization header from "user:password" encoded in Base64.
            // NO_WRAP keeps the header value on one line. If building it throws, the request falls
            // back to Volley's default headers.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                try {
                    Map<String, String> headers = new HashMap<String, String>();
                    String creds = String.format("%s:%s", "API_USER", "API_PASSWORD");
                    String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                    headers.put("Authorization", auth);
                    return headers;
                } catch (Exception ex) {
                    Log.e(TAG, "Authentication Filure");
                }
                return super.getHeaders();
            }

            // The custom body is JSON, so its content type has to be stated here.
            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // The tag lets cancelAll(TAG) find this request. The shared queue comes from MySingleton.
        request.setTag(TAG);
        MySingleton.getInstance(this).addToRequestQueue(request);
    }


    /**
     * Picks what the TV button plays. It takes the saved last_channel if that is not 0. Otherwise
     * it takes the first channel from the list that getChannells loaded. If neither exists, it
     * reopens this screen with categoria -2, the TV category.
     */
    public boolean EnterTV() {
        try {

            SharedPreferences settings = getSharedPreferences(Utility.SharePrefFile, MODE_PRIVATE);
            int idCont = settings.getInt("last_channel", 0);

            if (idCont != 0) {
                blNotAsk = true;
                idContent = idCont;
                Gson gson = new Gson();
                jmodel = gson.toJson(sm);
                SearchUrl();
            } else {
                if (Utility.channels != null && Utility.channels.size() > 0) {
                    blNotAsk = true;
                    idContent = Utility.channels.get(0).content;
                    Gson gson = new Gson();
                    jmodel = gson.toJson(sm);
                    SearchUrl();
                } else {
                    Intent intentRes = new Intent(this, MainActivity.class);
                    intentRes.putExtra("categoria", -2);
                    intentRes.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentRes);
                    finish();
                }
            }
            // Both paths return false, so the key or touch that called this method is passed on.
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Asks the server for the play data of idContent. The reply decides between a PIN prompt with
     * playback, direct playback, a series chooser, or a toast with the server's message.
     */
    public void SearchUrl() {
        sm.lvtk = Utility.LvTk;
        sm.content = idContent;
        // A session token is created once, when none exists. For example, the first call with no
        // Utility.LvTk stores a random UUID, later calls reuse it, and a successful reply replaces
        // it with the server's LvTk.
        if (sm.lvtk == null || sm.lvtk.equals("")) {
            Utility.LvTk = UUID.randomUUID().toString();
            sm.lvtk = Utility.LvTk;
        }
        Gson gson = new Gson();
        String smJS = gson.toJson(sm);
        // The flag is raised before the request is queued, so a quick second press on a cell sees
        // it and does not send another request.
        blSearchingUrl = true;
        // The user name is URL-encoded because it may contain characters such as '@' or '+'. The
        // other query values are numbers or the token.
        final String url = Utility.UrlHttps + "content/geturl?user=" + Uri.encode(sm.user) + "&languaje=" + sm.language + "&content=" + idContent + "&profile=" + sm.profile + "&lvtk=" + Utility.LvTk;

        // If the model cannot be turned into a JSONObject, jobj stays null and the request goes
        // out with no body.
        JSONObject jobj = null;
        try {
            jobj = new JSONObject(smJS);
        } catch (Throwable tx) {

        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jobj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, url + " response: " + response.toString());
                uResult = gson.fromJson(response.toString(), urlResult.class);

                try {


                    if (uResult.status.equals("OK")) {
                        Utility.content = idContent;
                        Utility.LvTk = uResult.LvTk;
                        Utility.StartUtc = uResult.StartUtc;
                        // The client offset is worked out from the stream's start time as soon as
                        // the reply arrives, before playback starts.
                        Utility.ClientOffset = Utility.GetClientOffset(uResult.StartUtc);

                        // A reply without chapters, or with the series step skipped, goes to
                        // playback, behind a PIN prompt when needsPin is set. A reply with
                        // chapters opens the series chooser, which receives the whole reply.
                        if (uResult.chapters == null || blOmitSeries) {
                            if (uResult.needsPin == true) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                builder.setTitle(getString(R.string.pin));
                                final EditText input = new EditText(MainActivity.this);
                                input.setInputType(InputType.TYPE_CLASS_TEXT |
                                        InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                builder.setView(input);
                                builder.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        m_pin = input.getText().toString();
                                        // The PIN is checked here against the pin in the reply,
                                        // ignoring letter case. The builder's button closes the
                                        // dialog after this handler runs, so a wrong PIN shows the
                                        // toast and the dialog still goes away.
                                        if (m_pin.equalsIgnoreCase(uResult.pin)) {
                                            Play();
                                            dialog.cancel();
                                        } else
                                            Toast.makeText(MainActivity.this, getString(R.string.wrong_pin), Toast.LENGTH_LONG).show();
                                    }
                                });
                                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                builder.show();
                            } else Play();
                        } else {
                            FragmentManager fm = getSupportFragmentManager();
                            seriesFragment serFragment = seriesFragment.newInstance(uResult);
                            serFragment.show(fm, "serfragment");
                        }
                    } else {
                        Toast.makeText(MainActivity.this, uResult.message, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    Log.i("ERROR", ex.getMessage());
                } finally {
                    blSearchingUrl = false;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The flag must also be cleared when the request fails, or every list cell would
                // keep skipping SearchUrl.
                blSearchingUrl = false;
                Log.e(TAG, " error getUrl " + error.getMessage());
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                try {
                    Map<String, String> headers = new HashMap<String, String>();
                    String creds = String.format("%s:%s", "API_USER", "API_PASSWORD");
                    String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                    headers.put("Authorization", auth);
                    return headers;
                } catch (Exception ex) {
                    Log.e(TAG, "Authentication Filure");
                }
                return super.getHeaders();
            }
        };
        request.setTag(TAG);
        MySingleton.getInstance(this).addToRequestQueue(request);


    }

    /**
     * Public entry point that runs SearchUrl for the current idContent.
     */
    public void SearchUrlMethod() {
        SearchUrl();
    }

    /**
     * Sends my_list_obj, which the caller must fill in first, to the add/remove-list endpoint.
     * action is 0 when the item is already in the list and 1 when it is not. On an OK status the
     * activity restarts itself, so all rows reload with the new list state.
     */
    public void AddRevomeListTask() {


        String smJS = new Gson().toJson(my_list_obj);
        String url = Utility.UrlHttps + "user/AddRemoveList?user=" + Uri.encode(sm.user) + "&languaje=" + sm.language;

        JSONObject jobj = null;
        try {
            jobj = new JSONObject(smJS);
        } catch (Throwable tx) {

        }
        // The progress bar is hidden again in both the reply and the error listener.
        pbar.setVisibility(View.VISIBLE);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jobj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pbar.setVisibility(View.GONE);
                try {
                    String st = response.getString("status");
                    if (st.equals("OK")) {

                        // CLEAR_TOP with this activity's own class followed by finish replaces
                        // this screen with a fresh copy, which runs onCreate again and fetches the
                        // home data again.
                        Intent svc = new Intent(MainActivity.this, MainActivity.class);
                        svc.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(svc);
                        finish();
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pbar.setVisibility(View.GONE);
                Log.e(TAG, " error addRevome list " + error.getMessage());
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                try {
                    Map<String, String> headers = new HashMap<String, String>();
                    String creds = String.format("%s:%s", "API_USER", "API_PASSWORD");
                    String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                    headers.put("Authorization", auth);
                    return headers;
                } catch (Exception ex) {
                    Log.e(TAG, "Authentication Filure");
                }
                return super.getHeaders();
            }
        };
        request.setTag(TAG);
        MySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Volley version of the home-data request. It allows a 20-second timeout with the default
     * retries and backoff, and passes the reply to ProcessSearchTask.
     */
    public void SearchTask() {

        String smJS = new Gson().toJson(sm);
        String url = Utility.UrlHttps + "content/usrhome";

        JSONObject jobj = null;
        try {
            jobj = new JSONObject(smJS);
        } catch (Throwable tx) {

        }
        pbar.setVisibility(View.VISIBLE);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jobj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.e(TAG, url + " response: " + response.toString());

                pbar.setVisibility(View.GONE);
                ProcessSearchTask(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e(TAG, " error SearchTask " + error.getMessage());
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                try {
                    Map<String, String> headers = new HashMap<String, String>();
                    String creds = String.format("%s:%s", "API_USER", "API_PASSWORD");
                    String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                    headers.put("Authorization", auth);
                    // The Content-Type header is set explicitly, in addition to the JSON body type
                    // that JsonObjectRequest declares.
                    headers.put("Content-Type", "application/json");
                    return headers;
                } catch (Exception ex) {
                    Log.e(TAG, "Authentication Filure");
                }
                return super.getHeaders();
            }
        };

        request.setTag(TAG);
        request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Hands the URL from the reply and the whole reply, as JSON, to PlayerActivity. Clearing
     * blOmitSeries first makes the next series reply open the chooser again.
     */
    public void Play() {

        blOmitSeries = false;
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra("Uri", uriFromUrl(uResult.url).toString());// aqui paso el enlace a buscar
        intent.putExtra("uresult", new Gson().toJson(uResult));
        intent.setAction("com.google.android.exoplayer.demo.action.VIEW_LIST");
        startActivity(intent);
    }

    /**
     * A local model is built from the Utility copies, hiding the sm field, so this request carries
     * only user, language and profile. The reply is only logged.
     */
    public void MarkRead() {
        SearchModel sm = new SearchModel();
        sm.user = Utility.customer;
        sm.language = Utility.custlang;
        sm.profile = Utility.custprofile;

        String smJS = new Gson().toJson(sm);

        String url = Utility.UrlHttps + "content/notif_read";

        JSONObject jobj = null;
        try {
            jobj = new JSONObject(smJS);
        } catch (Throwable tx) {

        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jobj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.e(TAG, url + " response: " + response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e(TAG, " error MarkREad " + error.getMessage());
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                try {
                    Map<String, String> headers = new HashMap<String, String>();
                    String creds = String.format("%s:%s", "API_USER", "API_PASSWORD");
                    String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
                    headers.put("Authorization", auth);
                    return headers;
                } catch (Exception ex) {
                    Log.e(TAG, "Authentication Filure");
                }
                return super.getHeaders();
            }
        };
        request.setTag(TAG);
        MySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Turns a usrhome reply into the screen. An ERROR status shows only the server's message.
     * Otherwise it stores the logo and login background, picks a valid profile, fills the
     * notification badge, shows the featured item, and builds the rows or the grid. Each key is
     * read in its own try, so a missing key only leaves its default.
     */
    public void ProcessSearchTask(JSONObject jobj) {
        pbar.setVisibility(View.GONE);

        try {
            String isError = jobj.getString("status");
            // A reply with no status key throws here. The empty catch below lets such replies go
            // on to normal processing.
            if (isError.equalsIgnoreCase("ERROR")) {
                final String mmessage = jobj.getString("message");

                try {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage(mmessage)
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }

                            });
                    builder.create().show();


                } catch (Exception e) {
                    Utility.DebugLogger("Error, no se pudo mostrar el mensaje por status error en mainactivity");
                    e.printStackTrace();

                }
                // After an error message nothing else is drawn, so the screen keeps whatever it
                // showed before.
                return;

            }
        } catch (JSONException ex) {

        }

        String listones = "";
        Type lialisType = new TypeToken<ArrayList<UserHomeResult>>() {
        }.getType();
        Type profType = new TypeToken<ArrayList<profile>>() {
        }.getType();
        Type notType = new TypeToken<ArrayList<notif>>() {
        }.getType();
        List<UserHomeResult> smart;
        String smProfileList = "";
        String featt = "";
        String lLogo = "";
        String bkLogin = "";
        String smNotifList = "";

        try {
            listones = jobj.getJSONArray("listones").toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        try {
            smProfileList = jobj.getJSONArray("profiles").toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        try {
            // The featured item is read only on the home screen, so category screens never build
            // the feature panel or set rlAdd.
            if (sCat == null)
                featt = jobj.getString("feature");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        try {
            lLogo = jobj.getString("logo");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        try {
            // tvLogo is read but its value is not used; only its absence gets logged.
            String lTvLogo = jobj.getString("tvLogo");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        try {
            smNotifList = jobj.getJSONArray("notifs").toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        try {
            bkLogin = jobj.getString("back_login").toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        try {
            if (!lLogo.equals("")) {
                Glide.with(this)
                        .load(lLogo)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .placeholder(R.drawable.placeholder)
                        .into(ivLogo);

                // The logo URL is saved so that onCreate can show it on the next launch before any
                // reply arrives.
                SharedPreferences settings = getSharedPreferences(Utility.SharePrefFile, MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();

                editor.putString("logo", lLogo);
                editor.commit();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (!bkLogin.equals("")) {
            SharedPreferences settings = getSharedPreferences(Utility.SharePrefFile, MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            editor.putString("back_login", bkLogin);
            editor.commit();
        }

        smart = new Gson().fromJson(listones, lialisType);

        List<profile> profileList2 = null;
        if (smProfileList != null && !smProfileList.equals("")) {
            profileList2 = new Gson().fromJson(smProfileList, profType);
            // Replaces the shared static profileList with the server's profiles. The loop also
            // checks whether the saved profile id is still among them.
            profileList = new ArrayList<profile>();
            boolean blFoundProf = false;
            for (int i = 0; i < profileList2.size(); i++) {
                profileList.add(profileList2.get(i));
                if (profileList2.get(i).id == sm.profile)
                    blFoundProf = true;

            }
            // A missing or stale profile falls back to the first one, and that choice is saved.
            // For example, with profile 7 saved and server profiles 3 and 5, sm.profile becomes 3
            // and profile_id is saved as 3.
            if (sm.profile == 0 || blFoundProf == false) {
                sm.profile = profileList2.get(0).id;
                SharedPreferences settings = getSharedPreferences(Utility.SharePrefFile, MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("profile_id", profileList2.get(0).id);
                Utility.custprofile = profileList2.get(0).id;
                editor.commit();
            }
        }

        List<notif> notifList2 = null;
        int notiCount = 0;
        if (smNotifList != null && !smNotifList.equals("")) {
            notifList2 = new Gson().fromJson(smNotifList, notType);
            notifList = new ArrayList<notif>();
            // Counts unread entries while copying them. For example, three notifications with one
            // already read put "2" on the badge.
            for (int i = 0; i < notifList2.size(); i++) {
                if (!notifList2.get(i).read)
                    notiCount++;

                notifList.add(notifList2.get(i));
            }
        }
        // This runs only when notifList is still null, meaning no notifs array was read now or
        // earlier. The placeholder then makes the popup show a "no notifications" line.
        if (notifList == null) {
            notifList = new ArrayList<>();
            notif anounce = new notif();
            anounce.body = getString(R.string.no_notif);
            notifList.add(anounce);
        }
        if (notiCount > 0) {
            tvCount.setText("" + notiCount);
            tvCount.setVisibility(View.VISIBLE);
        }


        String profFoto = "";
        String profName = "";
        // After the fallback above, sm.profile normally matches one of the server's profiles. The
        // else branch covers a profile id of 0 or below by showing the first profile.
        if (sm.profile > 0 && profileList2 != null) {
            for (int i = 0; i < profileList2.size(); i++) {
                if (profileList2.get(i).id == sm.profile) {
                    profName = profileList2.get(i).Nombre;
                    profFoto = profileList2.get(i).Foto;
                    break;
                }
            }
        } else {
            if (profileList2 != null) {
                profName = profileList2.get(0).Nombre;
                profFoto = profileList2.get(0).Foto;
            }
        }
        tvProf.setText(profName);
        try {
            Glide.with(this)
                    .load(profFoto) // or URI/path
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.placeholder)
                    .into(ivProf);
        } catch (Exception ex) {

            ex.printStackTrace();
        }


        // The featured item is drawn only when the reply contained one. Setting rlAdd here makes
        // GoDown send focus to the add button instead of to the first row.
        if (featt != null && !featt.equals("")) {
            try {
                feat = new Gson().fromJson(featt, UserHomeResultDetail.class);

                RelativeLayout rl = (RelativeLayout) findViewById(R.id.rlFeature);
                rl.setVisibility(View.VISIBLE);

                ImageView iv = (ImageView) findViewById(R.id.ivFeature);
                Glide.with(this)
                        .load(feat.PicPath) // or URI/path
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.placeholder)
                        .into(iv);

                TextView tv = (TextView) findViewById(R.id.tvFeatTitle);
                tv.setText(feat.Titulo);

                TextView tvDesc = (TextView) findViewById(R.id.tvFeatSinopsis);
                tvDesc.setText(feat.sinopsis);

                rlVer = (RelativeLayout) findViewById(R.id.rlFeatVer);
                rlVer.setFocusable(true);
                // The play button plays the featured item directly through SearchUrl and never
                // opens its details view.
                rlVer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rlVer.requestFocus();
                        idContent = feat.id;
                        SearchUrl();
                    }
                });

                rlAdd = (RelativeLayout) findViewById(R.id.rlFeatAdd);
                rlAdd.setFocusable(true);
                TextView tvAdd = (TextView) findViewById(R.id.tvFeatAdd);
                if (feat.MyList)
                    tvAdd.setText(getString(R.string.elimiar_lista));
                else
                    tvAdd.setText(getString(R.string.agreagar_lista));

                rlAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        my_list_obj = new MyListAddRemObj();
                        // Action 0 removes the featured item from the list and 1 adds it, matching
                        // the button text chosen just above.
                        int acción = (feat.MyList) ? 0 : 1;
                        my_list_obj.customer = sm.user;
                        my_list_obj.action = acción;
                        my_list_obj.content = feat.id;
                        my_list_obj.profile = sm.profile;
                        AddRevomeListTask();

                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        try {
            if (sCat == null) {
                // With no rows, the label reads "no results" when this screen came from a search
                // and "no package" otherwise.
                if (smart.size() == 0) {
                    if (tvSearchResult.getText().toString().startsWith(getString(R.string.resultados)))
                        tvSearchResult.setText(getString(R.string.no_results));
                    else
                        tvSearchResult.setText(getString(R.string.no_pack));
                }
                tvSearchResult.setVisibility(View.VISIBLE);

                CantInListon = new ArrayList<String>();
                PosListon = new ArrayList<String>();

                // Each row is a divider, a title taken from the first item's Categoria, and a
                // horizontal list. GoDown relies on this order to find the first list.
                for (UserHomeResult uhr : smart) {
                    RecyclerView rv = new RecyclerView(getApplicationContext());
                    RecyclerView.LayoutParams rvLayoutParams = new RecyclerView.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    rv.setLayoutParams(rvLayoutParams);

                    horizontalAdapter = new HorizontalAdapter(uhr.Liston);
                    int orientation = LinearLayoutManager.HORIZONTAL;
                    boolean reverseLayout = false;
                    LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(MainActivity.this, orientation, reverseLayout);
                    rv.setLayoutManager(horizontalLayoutManager);
                    rv.setAdapter(horizontalAdapter);

                    View view = new View(this);
                    LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 5);
                    Params.setMargins(0, 75, 0, 0);
                    view.setLayoutParams(Params);
                    // The color resource is passed through its hex form and parsed back before it
                    // is applied.
                    view.setBackgroundColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(this, R.color.bgMainTransp))));
                    llmain.addView(view);

                    TextView tvc = new TextView(this);
                    tvc.setText(uhr.Liston.get(0).Categoria.toUpperCase());
                    tvc.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int width = displayMetrics.widthPixels;
                    // The title size follows the screen width. For example, 1920 px gives 32 sp
                    // and 1280 px gives 21 sp after integer division.
                    tvc.setTextSize(TypedValue.COMPLEX_UNIT_SP, width / 60);
                    LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lParams.setMargins(0, 65, 0, 40);
                    tvc.setLayoutParams(lParams);

                    llmain.addView(tvc);
                    llmain.addView(rv);

                    int size = rv.getAdapter().getItemCount();
                    CantInListon.add("" + size);
                    PosListon.add("" + -1);


                }
            } else {

                // Category mode joins every row's items into one list and shows them in a grid
                // whose column count comes from Utility.calculateNoOfColumns.
                ArrayList<UserHomeResultDetail> resList = new ArrayList<UserHomeResultDetail>();
                for (UserHomeResult uhr : smart) {
                    for (UserHomeResultDetail detalle : uhr.Liston) {
                        resList.add(detalle);
                    }
                }


                RecyclerView rv = new RecyclerView(getApplicationContext());
                RecyclerView.LayoutParams rvLayoutParams = new RecyclerView.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                rv.setLayoutParams(rvLayoutParams);
                horizontalAdapter = new HorizontalAdapter(resList);
                int nCols = Utility.calculateNoOfColumns(this);
                _sGridLayoutManager = new GridLayoutManager(getApplicationContext(), nCols);
                rv.setLayoutManager(_sGridLayoutManager);
                rv.setAdapter(horizontalAdapter);

                View view = new View(this);
                LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 5);
                Params.setMargins(0, 75, 0, 0);
                view.setLayoutParams(Params);
                view.setBackgroundColor(Color.parseColor("#" + Integer.toHexString(ContextCompat.getColor(this, R.color.bgMainTransp))));
                llmain.addView(view);
                llmain.addView(rv);

                // A grid tap plays the item only once blMoveOut is true, and only when the item
                // has no info page or belongs to a series.
                rv.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        idContent = resList.get(position).id;
                        if (blMoveOut && (!resList.get(position).ShowInfo || resList.get(position).Serie > 0))
                            SearchUrl();

                    }
                }));
            }
        } catch (Exception ex) {
            Log.i("ERROR", ex.getMessage());
        } finally {
            // Clearing the flag here releases a SearchUrl that was started before the screen was
            // rebuilt.
            blSearchingUrl = false;
        }
    }

    /**
     * Adapter for one home row or for the category grid. The same adapter is used whether the
     * layout manager is linear or grid.
     */
    public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.MyViewHolder> {

        private List<UserHomeResultDetail> horizontalList;
        private SparseBooleanArray selectedItems;

        public void toggleSelection(int pos) {
            if (selectedItems.get(pos, false)) {
                selectedItems.delete(pos);
            } else {
                selectedItems.put(pos, true);
            }
            notifyItemChanged(pos);
        }

        /**
         * Returns the item at an adapter position. The cell handlers use it after working out the
         * position from the visible children.
         */
        public UserHomeResultDetail getItem(int pos) {
            return horizontalList.get(pos);
        }

        public void clearSelections() {
            selectedItems.clear();
            notifyDataSetChanged();
        }

        public int getSelectedItemCount() {
            return selectedItems.size();
        }


        /**
         * Holds one cell's views. It attaches click, focus and D-pad handlers that work out the
         * item's position from where the cell sits among the RecyclerView's children.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            public ImageView ivView;
            public ImageView ivList;
            public TextView tvTitle;
            public final View mView;
            public RelativeLayout rlHolder;


            public MyViewHolder(View view) {
                super(view);
                mView = view;
                ivView = (ImageView) view.findViewById(R.id.ivView);
                ivList = (ImageView) view.findViewById(R.id.ivList);
                tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                rlHolder = (RelativeLayout) view.findViewById((R.id.rlHolder));
                view.setClickable(true);

                rlHolder.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        if (hasFocus) {
                            keyDir = "up";
                        }
                    }
                });
                rlHolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rlHolder.requestFocus();
                        RecyclerView parentRV = (RecyclerView) rlHolder.getParent();
                        // The item position is the cell's child index plus the first visible
                        // position. For example, with item 4 first on screen, the third attached
                        // cell (index 2) is item 6. GridLayoutManager extends LinearLayoutManager,
                        // so the cast also works for the grid.
                        int indexInRV = parentRV.indexOfChild(v);
                        HorizontalAdapter RVA = (HorizontalAdapter) parentRV.getAdapter();
                        int indexInRLV = ((LinearLayoutManager) parentRV.getLayoutManager()).findFirstVisibleItemPosition();
                        UserHomeResultDetail curItem = RVA.getItem(indexInRV + indexInRLV);
                        idContent = curItem.id;
                        // A movie that has an info page opens its details. Series items, and items
                        // without info, go straight to SearchUrl unless a request is already
                        // pending.
                        if (RVA.getItem(indexInRV + indexInRLV).ShowInfo && RVA.getItem(indexInRV + indexInRLV).Serie == 0) {
                            FragmentManager fm = getSupportFragmentManager();
                            DetailsFragment.newInstance(idContent).show(fm, "serfragment");
                        } else {
                            if (!blSearchingUrl)
                                SearchUrl();
                        }
                    }
                });
                rlHolder.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Consuming D-pad right on the last item, and left on the first, keeps
                        // focus inside the row. For example, with 10 items, item 7 first on screen
                        // and child index 2, the cell is item 9, the last one, so the key is
                        // consumed.
                        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            RecyclerView parentRV = (RecyclerView) rlHolder.getParent();
                            int indexInRV = parentRV.indexOfChild(v);
                            int indexInRLV = ((LinearLayoutManager) parentRV.getLayoutManager()).findFirstVisibleItemPosition();
                            if (indexInRV + indexInRLV == parentRV.getAdapter().getItemCount() - 1)
                                return true;
                        } else {

                            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                                RecyclerView parentRV = (RecyclerView) rlHolder.getParent();
                                int indexInRV = parentRV.indexOfChild(v);
                                int indexInRLV = ((LinearLayoutManager) parentRV.getLayoutManager()).findFirstVisibleItemPosition();
                                if (indexInRV + indexInRLV == 0)
                                    return true;
                            } else {
                                if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) {

                                    // Enter acts on key-down, the same way as a click. The
                                    // matching key-up returns false so it is not handled twice.
                                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                        RecyclerView parentRV = (RecyclerView) rlHolder.getParent();
                                        HorizontalAdapter RVA = (HorizontalAdapter) parentRV.getAdapter();
                                        int indexInRV = parentRV.indexOfChild(v);
                                        int indexInRLV = ((LinearLayoutManager) parentRV.getLayoutManager()).findFirstVisibleItemPosition();
                                        UserHomeResultDetail curItem = RVA.getItem(indexInRV + indexInRLV);
                                        idContent = curItem.id;
                                        if (RVA.getItem(indexInRV + indexInRLV).ShowInfo && RVA.getItem(indexInRV + indexInRLV).Serie == 0) {
                                            FragmentManager fm = getSupportFragmentManager();
                                            DetailsFragment.newInstance(idContent).show(fm, "serfragment");
                                        } else {
                                            if (!blSearchingUrl)
                                                SearchUrl();
                                        }

                                    } else {
                                        return false;
                                    }
                                    return true;
                                }
                            }
                        }
                        return false;
                    }
                });

            }
        }

        public HorizontalAdapter(List<UserHomeResultDetail> horizontalList) {
            this.horizontalList = horizontalList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // On the home screen the item's Grupo chooses between the two cell layouts. On a
            // category screen every cell uses the column layout.
            if (sCat == null)
                if (viewType == VERTICAL) {
                    View itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.column_movi_result, parent, false);
                    return new MyViewHolder(itemView);
                } else {
                    View itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.column_movi_result_hz, parent, false);
                    return new MyViewHolder(itemView);
                }
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.column_movi_result, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public int getItemViewType(int position) {
            // A Grupo above -2 gives the column layout; -2 or lower gives the wide layout.
            if ((horizontalList.get(position).Grupo) > -2) {
                return VERTICAL;
            }
            return HORIZONTAL;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            UserHomeResultDetail curValue = horizontalList.get(position);
            // The last cell's holder view gets the adapter as its tag, which marks the end of the
            // list.
            if (position == horizontalList.size() - 1) {
                holder.rlHolder.setTag(this);
            }

            String lImgPath = curValue.PicPath;
            Glide.with(MainActivity.this)
                    .load(lImgPath) // or URI/path
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.placeholder)
                    .into(holder.ivView);
            // The button icon shows whether tapping it will remove the item from the list or add
            // it.
            if (curValue.MyList)
                holder.ivList.setImageResource(R.drawable.menos);
            else
                holder.ivList.setImageResource(R.drawable.mas);

            holder.ivList.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    // The RecyclerView is told not to take over this gesture, so a tap on the list
                    // button is not turned into a scroll.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    if (event.getAction() != MotionEvent.ACTION_UP)
                        return false;


                    RelativeLayout myvl = (RelativeLayout) v.getParent();
                    RecyclerView parentRV = (RecyclerView) myvl.getParent();
                    // The adapter position comes from the button's parent cell, so this code
                    // expects the button to sit directly inside a RelativeLayout that is itself a
                    // child of the RecyclerView.
                    int indexInRV = parentRV.getChildAdapterPosition(myvl);

                    UserHomeResultDetail cv = horizontalList.get(indexInRV);

                    ivTemp = (ImageView) v;
                    my_list_obj = new MyListAddRemObj();
                    int acción = (cv.MyList) ? 0 : 1;
                    my_list_obj.customer = sm.user;
                    my_list_obj.action = acción;
                    my_list_obj.content = cv.id;
                    my_list_obj.profile = sm.profile;
                    AddRevomeListTask();
                    return false;
                }
            });

            holder.ivList.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    if (((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) && event.getAction() == KeyEvent.ACTION_DOWN) {

                        // Enter on the list button creates a finger-lift event and sends it to the
                        // button itself, so remote presses go through the same code as a touch
                        // tap.
                        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_UP, 0, 0, 0));

                        return true;
                    }
                    return false;
                }
            });

            // Grid cells hide their titles; home-row cells keep them.
            if (sCat != null)
                holder.tvTitle.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            return horizontalList.size();
        }
    }

    /**
     * Downloads the update file in the background, showing progress in mProgressDialog and holding
     * a wake lock. It then opens the system installer on the saved file. The result string is the
     * file path on success, an error text on failure, or null when the task was cancelled.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpsURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);


                connection = (HttpsURLConnection) url.openConnection();

                Utility.setJellyBeanAuth(connection);

                applyPlatformTls(connection);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                String fileName = "SuriStream.apk";
                String extStorageDirectory = Environment.getExternalStorageDirectory().toString();

                if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    int fileLength = connection.getContentLength();
                    input = connection.getInputStream();
                    // The Download folder is created first, because FileOutputStream fails when
                    // the parent directory does not exist.
                    new File(extStorageDirectory+"/Download/").mkdirs();
                    output = new FileOutputStream(extStorageDirectory+"/Download/"+fileName);

                    byte data[] = new byte[4096];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        // stop if the task was cancelled
                        if (isCancelled()) {
                            input.close();
                            return null;
                        }
                        // total is a long, so total * 100 cannot overflow for large files. For
                        // example, 2,000,000 of 8,000,000 bytes reports 25.
                        total += count;
                        // publishing the progress....
                        if (fileLength > 0) // only if total length is known
                            publishProgress((int) (total * 100 / fileLength));
                        output.write(data, 0, count);
                    }
                }else {

                    return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
                }
                return extStorageDirectory+"/Download/"+fileName;
            } catch (Exception e) {
                return e.toString();
            } finally {
                // Streams are closed and the connection is dropped on every path, including an
                // early return or an exception.
                try {
                    if (output != null)
                        output.close();
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ignored) {
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // keep the CPU awake while downloading
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the screen may turn off during a
            // long download. onPostExecute releases it.
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
            mProgressDialog.show();

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // if we get here, length is known, now set indeterminate to false
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Waiting for the download to end also lets the category grid respond to taps, by
            // setting blMoveOut.
            mWakeLock.release();
            mProgressDialog.dismiss();
            blMoveOut = true;

            if (result == null) {
                return;
            }
            if (!new File(result).isFile()) { // a failed download answers with its error, not the file
                Toast.makeText(context, context.getString(R.string.error_com), Toast.LENGTH_LONG).show();
                return;
            }
            Intent promptInstall = new Intent();
            promptInstall.setAction(android.content.Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                promptInstall.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                promptInstall.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                promptInstall.setData(FileProvider.getUriForFile(context, "imantel.diort.com.suristream.ccgotv.provider", new File(result)));
            } else {
                promptInstall.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                promptInstall.setDataAndType(
                        Uri.fromFile(new File(result)),"application/vnd.android.package-archive");
            }
            context.startActivity(promptInstall);

        }
    }

    /**
     * Posts jmodel to the version endpoint and compares the number it returns with the installed
     * versionCode. An older installed build brings up the update dialog; an equal or newer one
     * only sets blMoveOut.
     */
    class SearchUpdate extends AsyncTask<Void, Void, String> {
        private Exception exception;
        protected void onPreExecute() {
            pbar.setVisibility(View.VISIBLE);
        }

        protected String doInBackground(Void... urls) {
            String serverURL = Utility.UrlHttps + "content/curversion";

            try {

                URL url = new URL(serverURL);

                HttpsURLConnection urlConnection = (HttpsURLConnection)url.openConnection();
                // Only the connect timeout is set, so reading the reply can take as long as the
                // server needs.
                urlConnection.setConnectTimeout(30000);

                Utility.setJellyBeanAuth(urlConnection);

                applyPlatformTls(urlConnection);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");

                urlConnection.setRequestProperty("Content-Type",
                        "application/json; charset=UTF-8");

                Log.d("doInBackground(Request)", jmodel);
                try {



                    OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                    wr.write(jmodel);
                    wr.flush();
                    wr.close();

                    InputStream in = urlConnection.getInputStream();

                    BufferedReader r = new BufferedReader(new InputStreamReader(in));
                    StringBuilder total = new StringBuilder();
                    String line;
                    while ((line = r.readLine()) != null) {
                        total.append(line);
                    }
                    Log.d("doInBackground(Resp)", total.toString());

                    return total.toString();
                }

                catch (Exception e) {
                    Log.e("ERROR", e.getMessage(), e);
                    blMoveOut = true;
                    return null;
                }
                finally {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
                return  null;
            }

        }

        protected void onPostExecute(String response) {
            pbar.setVisibility(View.GONE);
            // The literal "Error" reply is treated like no reply, so no dialog appears.
            if(response != null && !response.equals("Error")) {
                PackageInfo info = null;
                try {
                    info = getPackageManager().getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                try {
                    int code = info.versionCode;
                    // The reply may be a quoted JSON string. For example, "\"42\"" becomes 42, so
                    // an installed 41 shows the dialog and an installed 42 sets blMoveOut. A reply
                    // that is not a number is caught and only logged.
                    int nuevaVersion = Integer.parseInt(response.replace("\"", ""));
                    if (code >= nuevaVersion && nuevaVersion != 0)
                        blMoveOut = true;
                    else {
                        new AlertDialog.Builder(MainActivity.this).setMessage(getString(R.string.update_alert))
                                .setPositiveButton(getString(R.string.actualizar), dialogUpdateApp)
                                .setNegativeButton(getString(R.string.cancel), dialogUpdateApp).show();
                    }
                } catch (Exception ex) {
                    Log.i("ERROR", ex.getMessage());
                }
            }
        }
    }

    /**
     * Loads the home data with HttpURLConnection, using 15-second timeouts and jmodel as the body.
     * Its onPostExecute shows a connection error dialog for an empty reply and passes any reply
     * that parses as JSON to ProcessSearchTask.
     */
    class SearchTaskAsync extends AsyncTask<Void, Void, String> {
        private Exception exception;

        protected void onPreExecute() {
            pbar.setVisibility(View.VISIBLE);
        }

        protected String doInBackground(Void... urls) {

            StringBuilder result = new StringBuilder();
            try {
                URL url = new URL(Utility.UrlHttps + "content/usrhome");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(15000);
                urlConnection.setConnectTimeout(15000);

                Utility.setJellyBeanAuth(urlConnection);
                // TLS settings are applied only when the connection really is HTTPS, so a plain
                // HTTP base URL still works.
                if (urlConnection instanceof HttpsURLConnection) {
                    applyPlatformTls((HttpsURLConnection) urlConnection);
                }
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");

                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(jmodel);
                writer.flush();
                writer.close();
                os.close();

                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    BufferedReader inputReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String inputLine = "";
                    while ((inputLine = inputReader.readLine()) != null) {
                        result.append(inputLine);
                    }
                    inputReader.close();
                }
                urlConnection.disconnect();
                // Any status other than 200 returns null, which onPostExecute shows as a
                // connection error.
                if (responseCode != HttpsURLConnection.HTTP_OK)
                    return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return result.toString();
        }

        protected void onPostExecute(String raw) {
            // A finishing activity can no longer show dialogs or change its views, so the reply is
            // dropped in that case.
            if (!isFinishing()) {
                pbar.setVisibility(View.GONE);
                // Both a failed request and a server reply of the text "null" show the same error
                // dialog.
                if (raw == null || raw.equals("null")) {
                    try {
                        Utility.DebugLogger("Error DoINBG Null response, tratar de mostrar el mensaje no conexion: ");
                        final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setMessage(MainActivity.this.getString(R.string.error_dns))
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }

                                });
                        builder.create().show();
                        Utility.DebugLogger("Error DoINBG Null response, se mostro el mensaje");

                    } catch (Exception e) {
                        Utility.DebugLogger("Error DoINBG Null response, no se pudo mostrar el mensaje");
                        e.printStackTrace();
                    }
                    return;
                }


                JSONObject jobj = null;
                try {
                    jobj = new JSONObject(raw);
                } catch (JSONException ex) {

                }
                // A reply that is not valid JSON leaves the screen as it was, with no message.
                if (jobj != null)
                    ProcessSearchTask(jobj);
            }


            return;
        }
    }

    /**
     * Opens the system installer for a saved package file. NEW_TASK is needed because the activity
     * is started from the application context. If the file is missing, only a toast is shown.
     */
    void installAPK(String path) {
        if (new File(path).exists()) {
            Intent appIntent = new Intent(Intent.ACTION_VIEW);
            appIntent.setDataAndType(uriFromFile(getApplicationContext(), new File(path)), "application/vnd.android.package-archive");
            appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                getApplicationContext().startActivity(appIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Log.e("TAG", "Error in opening the file!");
            }
        } else {

            Toast.makeText(getApplicationContext(), "installing", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Android 7 and later need a FileProvider content URI for files shared with other apps.
     * Earlier versions accept a plain file URI.
     */
    Uri uriFromFile(Context context, File file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            return Uri.fromFile(file);

        return FileProvider.getUriForFile(context, "imantel.diort.com.suristream.ccgotv.provider", file);
    }
}
