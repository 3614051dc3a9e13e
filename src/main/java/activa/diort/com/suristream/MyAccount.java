/*
 * Shows the signed-in user's account screen, where they can change the password, change the PIN,
 * or turn parental control on or off, each through an inline panel. onCreate fills the name, email
 * and background from shared preferences and wires the listeners: each link shows its own panel
 * and hides the other two, and each save button starts one of three AsyncTasks. Each task copies
 * its form fields into the shared fields sPwd, sPwd_new or sPin on the UI thread in onPreExecute.
 * It then POSTs a JSON body in doInBackground. In onPostExecute it hides the progress bar and
 * reports the server's "status" and "message". The parental control state lives both in blPc and
 * in the "ParentalControl" preference, and both flip only after the server answers OK.
 */
package activa.diort.com.suristream;

import activa.diort.com.suristream.Models.LoginModel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class MyAccount extends AppCompatActivity {
    ImageView ivBack;
    TextView tvName, tvEmail, tvChgPwd, tvChgPin, tvProfiles, tvCp ;
    LinearLayout llChgPwd, llActCP, llChgPIN;
    EditText etPwdNew,etPwdConf, etPwdAct, etPin, etPwdPin, etPinCp;
    Button btSavePwd, btCancelPwd, btSavePin, btCancelPin , btSaveCP,btCancelCP;
    ProgressBar pbar;
    /**
     * The tasks' onPreExecute methods copy these from the edit texts so that doInBackground never
     * reads views. All three tasks share them, so ActivatePC sends as password whatever the last
     * UpdatePwd or UpdatePin run stored, or null if neither has run since the screen opened.
     */
    String sPwd, sPwd_new, sPin;
    /**
     * Mirrors the "ParentalControl" preference. It picks the toggle label and the pin_action value
     * ActivatePC sends, and it changes only in ActivatePC's success branch.
     */
    boolean blPc;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_account);

        ivBack = findViewById(R.id.ivBack);
        // Same preference file the tasks read "email" from and ActivatePC writes "ParentalControl"
        // into.
        SharedPreferences prefs = getSharedPreferences(Utility.SharePrefFile, MODE_PRIVATE);
        String sBack_login = prefs.getString("back_login", "");
        // An empty default means no background URL is stored, so Glide is not called and ivBack
        // keeps what the layout gives it.
        if (!sBack_login.equals("")){
            try {
                // Loads the remote image as a bitmap into the background view, cached on disk,
                // with the placeholder shown until it arrives. Any exception from setting up the
                // load is only printed, so the screen still opens.
                Glide.
                        with(this).
                        load(sBack_login).
                        asBitmap().
                        diskCacheStrategy(DiskCacheStrategy.ALL).
                        placeholder(R.drawable.placeholder).
                        into(ivBack);

            } catch (Exception ex){
                ex.printStackTrace();
            }
        }


        tvName = (TextView) findViewById(R.id.tvName);
        // Missing "name" or "surname" keys read as empty strings, so with neither stored the label
        // shows a single space.
        tvName.setText(prefs.getString("name", "") + " " + prefs.getString("surname", ""));
        tvEmail = (TextView) findViewById(R.id.tvEmail);
        // Email label comes from Utility.customer, not from the "email" preference the tasks send
        // to the server.
        tvEmail.setText(Utility.customer);
        tvChgPwd = (TextView) findViewById(R.id.tvChgPwd);
        tvChgPin = (TextView) findViewById(R.id.tvChgPin);
        tvCp = findViewById(R.id.tvActCP);
        blPc = prefs.getBoolean("ParentalControl", false);
        // Only the "on" state sets text here; when off, the label keeps the text the layout gives
        // it until ActivatePC changes it.
        if (blPc) tvCp.setText(getString(R.string.desactivar_cp));
        tvProfiles = (TextView) findViewById(R.id.tvPerfiles);
        //Layout cambio contraseña
        llChgPwd = (LinearLayout) findViewById(R.id.llChPwd);
        etPwdAct = (EditText) findViewById(R.id.etPwdAct);
        etPwdNew = (EditText) findViewById(R.id.etPwdNew);
        etPwdConf = (EditText) findViewById(R.id.etPwdConfirm);
        btSavePwd = (Button) findViewById(R.id.btGuardarPwd);
        btCancelPwd = (Button) findViewById(R.id.btCancelarPwd);
        //Layout cambio PIN
        llChgPIN = (LinearLayout) findViewById(R.id.llChPIN);
        etPwdPin = (EditText) findViewById(R.id.etPwd_pin);
        etPin = (EditText) findViewById(R.id.etPin);
        btSavePin = (Button) findViewById(R.id.btGuardarPin);
        btCancelPin = (Button) findViewById(R.id.btCancelarpin);
        //Layout Activacion control parental
        llActCP = findViewById(R.id.llActCP);
        etPinCp = findViewById(R.id.etPinCP);
        btSaveCP = findViewById(R.id.btGuardarCP);
        btCancelCP = findViewById(R.id.btCancelarCP);

        btSaveCP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty PIN is rejected locally; any other value goes to the server, which
                // decides whether it is valid.
                if (etPinCp.getText().toString().equals(""))
                    Toast.makeText(MyAccount.this, getString(R.string.pin_required), Toast.LENGTH_LONG).show();
                else new ActivatePC().execute();
            }
        });

        btCancelCP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel hides every panel and moves focus back to the parental control link so
                // directional navigation continues from there.
                llChgPwd.setVisibility(View.GONE);
                llChgPIN.setVisibility(View.GONE);
                llActCP.setVisibility(View.GONE);
                tvCp.requestFocus();
            }
        });

        tvChgPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Click path, reached by remote or keyboard focus plus select.
                llChgPwd.setVisibility(View.VISIBLE);
                llChgPIN.setVisibility(View.GONE);
                llActCP.setVisibility(View.GONE);
                etPwdAct.requestFocus();
            }
        });

        tvChgPwd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Runs on every touch event, down, move and up alike. Showing the same panel
                // repeatedly has no further effect, and returning false lets the click listener
                // run too.
                llChgPwd.setVisibility(View.VISIBLE);
                llChgPIN.setVisibility(View.GONE);
                llActCP.setVisibility(View.GONE);
                etPwdAct.requestFocus();
                return false;
            }
        });

        tvChgPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llChgPwd.setVisibility(View.GONE);
                // PIN panel shown alone, with focus on its password field, the first field the PIN
                // task reads.
                llChgPIN.setVisibility(View.VISIBLE);
                llActCP.setVisibility(View.GONE);
                etPwdPin.requestFocus();
            }
        });

        tvChgPin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                llChgPwd.setVisibility(View.GONE);
                // Touch twin of the click listener above. Returning false leaves the event to the
                // click listener as well.
                llChgPIN.setVisibility(View.VISIBLE);
                llActCP.setVisibility(View.GONE);
                etPwdPin.requestFocus();
                return false;
            }
        });

        tvCp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llChgPwd.setVisibility(View.GONE);
                llChgPIN.setVisibility(View.GONE);
                // Parental control panel needs only the PIN field, so focus goes straight to it.
                llActCP.setVisibility(View.VISIBLE);
                etPinCp.requestFocus();
            }
        });

        tvCp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                llChgPwd.setVisibility(View.GONE);
                llChgPIN.setVisibility(View.GONE);
                // Touch version of the parental control link, again returning false so the click
                // still fires.
                llActCP.setVisibility(View.VISIBLE);
                etPinCp.requestFocus();
                return false;
            }
        });

        tvProfiles.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The remote's click opens the profiles screen.
                Intent intent = new Intent(MyAccount.this, MyProfiles.class);
                startActivity(intent);
                // finish removes this screen from the back stack, so going back from the profiles
                // screen does not return here.
                finish();
            }
        });

        // A finger tap opens the profiles screen once, on lifting, and takes the tap from the click
        // listener.
        tvProfiles.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() != MotionEvent.ACTION_UP)
                    return false;
                Intent intent = new Intent(MyAccount.this, MyProfiles.class);
                startActivity(intent);
                finish();
                return true;
            }
        });


        // Initial focus goes to the password link so directional navigation starts at the top of
        // the options.
        tvChgPwd.requestFocus();

        btSavePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order, so a new password shorter than 6 characters, including
                // an empty one, gets the "too short" message before the empty-fields check. For
                // example, new "abc" with a blank current password shows only pwd_corto.
                if (etPwdNew.getText().toString().length() < 6){
                    Toast.makeText(MyAccount.this, getString(R.string.pwd_corto), Toast.LENGTH_LONG).show();
                }else if (etPwdAct.getText().toString().equals("") || etPwdNew.getText().toString().equals("") || etPwdConf.getText().toString().equals(""))
                    Toast.makeText(MyAccount.this, getString(R.string.pwd_chg), Toast.LENGTH_LONG).show();
                else {
                    // Mismatch is checked last, only after all three fields are filled and the new
                    // one has at least 6 characters.
                    if (!etPwdNew.getText().toString().equals(etPwdConf.getText().toString())) {
                        Toast.makeText(MyAccount.this, getString(R.string.pwd_no_coincide), Toast.LENGTH_LONG).show();
                    } else new UpdatePwd().execute();
                }
            }
        });

        btCancelPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llChgPwd.setVisibility(View.GONE);
                llChgPIN.setVisibility(View.GONE);
                llActCP.setVisibility(View.GONE);
                tvChgPwd.requestFocus();
            }
        });

        btSavePin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No local check here; empty password or PIN fields are sent as they are and left
                // to the server to reject.
                new MyAccount.UpdatePin().execute();
            }
        });

        btCancelPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llChgPwd.setVisibility(View.GONE);
                llChgPIN.setVisibility(View.GONE);
                llActCP.setVisibility(View.GONE);
                tvChgPin.requestFocus();
            }
        });

        // Looked up last, but the tasks that use it only start from clicks, which happen after
        // onCreate returns.
        pbar = (ProgressBar) findViewById(R.id.pbar);
    }

    /**
     * Sends the current and new password for the stored email to user/change_pwd and reports the
     * result.
     */
    class UpdatePwd extends AsyncTask<Void, Void, String> {

        private Exception exception;
        /**
         * Endpoint is built once per task instance from Utility.UrlHttps, and a fresh instance is
         * created on every save click.
         */
        String surl_change = Utility.UrlHttps + "user/change_pwd";

        protected void onPreExecute() {
            pbar.setVisibility(View.VISIBLE);
            // Read on the UI thread before the background step starts, since views must not be
            // touched from doInBackground.
            sPwd = etPwdAct.getText().toString();
            sPwd_new = etPwdNew.getText().toString();
        }

        protected String doInBackground(Void... urls) {
            try {
                HttpsURLConnection urlConnection = (HttpsURLConnection) new URL(surl_change).openConnection();
                // The connection goes to Utility.setJellyBeanAuth before the output flag, method
                // and headers are set, and before any body is written.
                Utility.setJellyBeanAuth(urlConnection);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                // Creacion objeto
                LoginModel user = new LoginModel();
                SharedPreferences prefs = getSharedPreferences(Utility.SharePrefFile, MODE_PRIVATE);
                // Email is lowercased before sending. If the key is absent, the literal default
                // string is sent as the email.
                user.email = prefs.getString("email", "no encontrado").toLowerCase();
                user.password = sPwd;
                user.password_new = sPwd_new;
                // Gson serializes the model's fields into the JSON request body.
                String data = new Gson().toJson(user);
                try {
                    // No charset is given, so the platform default is used, which on Android is
                    // UTF-8 and matches the Content-Type header.
                    OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream());
                    out.write(data);
                    out.flush();
                    out.close();
                    try {
                        // HttpsURLConnection throws here for HTTP error statuses such as 4xx and
                        // 5xx, so those replies end in the catch below and return null rather than
                        // a body.
                        InputStream in = urlConnection.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        // readLine strips line breaks, so a multi-line JSON reply is joined into
                        // one string. JSON parsing is unaffected.
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        Log.d("doInBackground(Resp)", sb.toString());
                        return sb.toString();
                    }
                    catch ( Exception ex) {
                        Log.e("ERROR", ex.getMessage(), ex);
                        return null;
                    }
                } catch ( Exception ie) {
                    Log.e("ERROR", ie.getMessage(), ie);
                    return null;
                } finally {
                    // Disconnect runs after the body is read or after a failure, on every path out
                    // of this block.
                    urlConnection.disconnect();
                }
            } catch (Exception e1) {
                // Catches failures in opening or configuring the connection. Every failure path
                // returns null, which onPostExecute reports as a communication error.
                Log.e("ERROR", e1.getMessage(), e1);
                return null;
            }
        }

        /**
         * Runs on the UI thread, so it can hide the progress bar and touch the views directly.
         */
        protected void onPostExecute(String response) {
            pbar.setVisibility(View.GONE);
            if(response == null) {
                Toast.makeText(MyAccount.this, getString(R.string.error_com), Toast.LENGTH_LONG).show();
                return ;
            }
            Log.i("INFO", response);
            final Gson gson = new Gson();
            try {
                JSONObject jObjRawData = new JSONObject(response);
                // A missing "status" throws. The catch below logs it and tells the user; the
                // progress bar is already hidden.
                String slogin = jObjRawData.getString("status");
                // Match on "OK" is exact and case-sensitive, so any other status, including "ok",
                // takes the message branch. On success every panel's fields are cleared, not only
                // the password ones.
                if (slogin.equals("OK")){
                    Toast.makeText(MyAccount.this, getString(R.string.datos_guardados), Toast.LENGTH_LONG).show();
                    llChgPwd.setVisibility(View.GONE);
                    llChgPIN.setVisibility(View.GONE);
                    llActCP.setVisibility(View.GONE);
                    etPin.setText("");
                    etPwdPin.setText("");
                    etPwdAct.setText("");
                    etPwdConf.setText("");
                    etPwdNew.setText("");
                    etPinCp.setText("");
                    tvChgPwd.requestFocus();
                }
                else{
                    // If "message" is absent this throws into the catch below.
                    Toast.makeText(MyAccount.this, jObjRawData.getString("message"), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Parse errors, a missing "status" and a missing "message" all end here and show
                // the back-end error toast.
                Log.i("ERROR", e.getMessage());
                Toast.makeText(MyAccount.this, getString(R.string.error_back_end), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends the stored email, the PIN panel's password and the new PIN to user/change_pin. Its
     * reply is handled the same way as UpdatePwd's.
     */
    class UpdatePin extends AsyncTask<Void, Void, String> {

        private Exception exception;
        String surl_change = Utility.UrlHttps + "user/change_pin";

        protected void onPreExecute() {
            pbar.setVisibility(View.VISIBLE);
            // Overwrites the shared sPwd with the PIN panel's password field, replacing any value
            // a password change left there.
            sPwd = etPwdPin.getText().toString();
            sPin = etPin.getText().toString();
        }

        protected String doInBackground(Void... urls) {
            try {
                HttpsURLConnection urlConnection = (HttpsURLConnection) new URL(surl_change).openConnection();
                Utility.setJellyBeanAuth(urlConnection);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                // Creacion objeto
                LoginModel user = new LoginModel();
                SharedPreferences prefs = getSharedPreferences(Utility.SharePrefFile, MODE_PRIVATE);
                user.email = prefs.getString("email", "no encontrado").toLowerCase();
                user.password = sPwd;
                // Only pin is set besides email and password; password_new stays as LoginModel's
                // default.
                user.pin = sPin;
                String data = new Gson().toJson(user);
                try {
                    OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream());
                    out.write(data);
                    out.flush();
                    out.close();
                    try {
                        InputStream in = urlConnection.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        Log.d("doInBackground(Resp)", sb.toString());
                        return sb.toString();
                    }
                    catch ( Exception ex) {
                        Log.e("ERROR", ex.getMessage(), ex);
                        return null;
                    }
                } catch ( Exception ie) {
                    Log.e("ERROR", ie.getMessage(), ie);
                    return null;
                } finally {
                    urlConnection.disconnect();
                }
            } catch (Exception e1) {
                Log.e("ERROR", e1.getMessage(), e1);
                return null;
            }
        }

        protected void onPostExecute(String response) {
            pbar.setVisibility(View.GONE);
            if(response == null) {
                Toast.makeText(MyAccount.this, getString(R.string.error_com), Toast.LENGTH_LONG).show();
                return ;
            }
            Log.i("INFO", response);
            final Gson gson = new Gson();
            try {
                // Non-JSON bodies throw here and reach the back-end error toast rather than the
                // communication one.
                JSONObject jObjRawData = new JSONObject(response);
                String slogin = jObjRawData.getString("status");
                if (slogin.equals("OK")){
                    Toast.makeText(MyAccount.this, getString(R.string.datos_guardados), Toast.LENGTH_LONG).show();
                    llChgPwd.setVisibility(View.GONE);
                    llChgPIN.setVisibility(View.GONE);
                    llActCP.setVisibility(View.GONE);
                    // Focus returns to the PIN link on success, while the fields of all three
                    // panels are cleared.
                    tvChgPin.requestFocus();
                    etPin.setText("");
                    etPwdPin.setText("");
                    etPwdAct.setText("");
                    etPwdConf.setText("");
                    etPwdNew.setText("");
                    etPinCp.setText("");
                } else{
                    Toast.makeText(MyAccount.this, jObjRawData.getString("message"), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Log.i("ERROR", e.getMessage());
                Toast.makeText(MyAccount.this, getString(R.string.error_back_end), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Asks user/activate_pc to turn parental control on or off for the stored email, verified by
     * the PIN. On success it flips blPc, the preference and the toggle label together.
     */
    class ActivatePC extends AsyncTask<Void, Void, String> {

        private Exception exception;
        String surl_activate = Utility.UrlHttps + "user/activate_pc";


        protected void onPreExecute() {
            pbar.setVisibility(View.VISIBLE);
            // Only the PIN is read here; the password comes from the shared sPwd.
            sPin = etPinCp.getText().toString();;
        }

        protected String doInBackground(Void... urls) {
            try {
                HttpsURLConnection urlConnection = (HttpsURLConnection) new URL(surl_activate).openConnection();
                Utility.setJellyBeanAuth(urlConnection);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                // Creacion objeto
                LoginModel user = new LoginModel();
                SharedPreferences prefs = getSharedPreferences(Utility.SharePrefFile, MODE_PRIVATE);
                user.email = prefs.getString("email", "no encontrado").toLowerCase();
                // Sends the shared sPwd as last set by UpdatePwd or UpdatePin, or null if neither
                // ran during this screen's life.
                user.password = sPwd;
                user.pin = sPin;
                // "0" turns parental control off when it is on, "1" turns it on
                if (blPc) user.pin_action = "0";
                else user.pin_action = "1";
                // Body carries email, password, pin and pin_action.
                String data = new Gson().toJson(user);
                try {
                    OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream());
                    out.write(data);
                    out.flush();
                    out.close();
                    try {
                        InputStream in = urlConnection.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        Log.d("doInBackground(Resp)", sb.toString());

                        return sb.toString();
                    }
                    catch ( Exception ex) {
                        Log.e("ERROR", ex.getMessage(), ex);
                        return null;
                    }
                } catch ( Exception ie) {
                    Log.e("ERROR", ie.getMessage(), ie);
                    return null;
                } finally {
                    urlConnection.disconnect();
                }
            } catch (Exception e1) {
                Log.e("ERROR", e1.getMessage(), e1);
                return null;
            }
        }

        protected void onPostExecute(String response){
            pbar.setVisibility(View.GONE);
            if(response == null) {
                Toast.makeText(MyAccount.this, getString(R.string.error_com), Toast.LENGTH_LONG).show();
                return ;
            }
            Log.i("INFO", response);
            final Gson gson = new Gson();
            try {
                // A reply without "status" throws and is reported as a back-end error, leaving
                // blPc and the preference unchanged.
                JSONObject jObjRawData = new JSONObject(response);
                String slogin = jObjRawData.getString("status");
                // State flips only here, so a failed or rejected request keeps the label, blPc and
                // the stored flag as they were.
                if (slogin.equals("OK")){
                    Toast.makeText(MyAccount.this, getString(R.string.datos_guardados), Toast.LENGTH_LONG).show();
                    llChgPwd.setVisibility(View.GONE);
                    llChgPIN.setVisibility(View.GONE);
                    llActCP.setVisibility(View.GONE);
                    etPin.setText("");
                    etPwdPin.setText("");
                    etPwdAct.setText("");
                    etPwdConf.setText("");
                    etPwdNew.setText("");
                    etPinCp.setText("");
                    tvCp.requestFocus();
                    SharedPreferences prefs = getSharedPreferences(Utility.SharePrefFile, MODE_PRIVATE);
                    SharedPreferences.Editor editPc = prefs.edit();
                    // Example: with blPc true, the request sent pin_action "0". On OK, blPc
                    // becomes false, "ParentalControl" is stored as false, and the label switches
                    // to the activate text.
                    if (blPc) {
                        blPc = false;
                        editPc.putBoolean("ParentalControl", blPc);
                        tvCp.setText((getString(R.string.activar_cp)));
                    }
                    else {
                        blPc = true;
                        editPc.putBoolean("ParentalControl", blPc);
                        tvCp.setText((getString(R.string.desactivar_cp)));
                    }
                    // commit writes the preference synchronously before the method returns.
                    editPc.commit();
                } else{
                    Toast.makeText(MyAccount.this, jObjRawData.getString("message"), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Log.i("ERROR", e.getMessage());
                Toast.makeText(MyAccount.this, getString(R.string.error_back_end), Toast.LENGTH_LONG).show();
            }
        }
    }


}
