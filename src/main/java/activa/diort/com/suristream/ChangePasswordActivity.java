/*
 * Lets a signed-in user replace their password: the new value is typed twice, checked locally,
 * then posted with the current password to the backend's user/change_pwd endpoint. The click
 * listener validates input and launches UpdatePwd, whose onPreExecute locks the form,
 * doInBackground performs the HTTPS exchange and returns the raw body or null, and onPostExecute
 * unlocks the form and reads the JSON reply. The current password comes from the "pwd" intent
 * extra and the email from the shared preferences file.
 */
package activa.diort.com.suristream;

import activa.diort.com.suristream.Models.ExceptionHandler;
import activa.diort.com.suristream.Models.LoginModel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {

    AutoCompleteTextView tvPwd;
    EditText tvConfPwd;
    Button btChangePWD;
    ProgressBar pbar;

    String sPwd_n,sPwd_conf,sPwd;

    protected void onCreate(Bundle savedInstanceState){

        // Setup handler for uncaught exceptions.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        // Sent later as loginReq.password; getStringExtra gives null if the extra is absent.
        sPwd =  getIntent().getStringExtra("pwd");

        tvPwd = (AutoCompleteTextView) findViewById(R.id.pwd);
        tvConfPwd = (EditText) findViewById(R.id.confpwd);

        btChangePWD = (Button) findViewById(R.id.btChangePWD);

        btChangePWD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sPwd_n = tvPwd.getText().toString();
                sPwd_conf = tvConfPwd.getText().toString();

                // Mismatch is checked before length, so "abc" typed twice passes the first test
                // and then fails the six-character minimum; only when both pass is a request
                // started.
                if (!sPwd_n.equals(sPwd_conf)){
                    Toast.makeText(ChangePasswordActivity.this, getString(R.string.password_mismatch), Toast.LENGTH_SHORT).show();
                }else
                if (sPwd_n.length()<6)
                {
                    Toast.makeText(ChangePasswordActivity.this, getString(R.string.error_invalid_password), Toast.LENGTH_SHORT).show();
                }else
                {
                    UpdatePwd updP = new UpdatePwd();
                    updP.execute();
                }
            }
        });

        // Assigned after the listener is registered, but clicks cannot arrive until onCreate
        // returns, so pbar is set before UpdatePwd uses it.
        pbar = (ProgressBar) findViewById(R.id.pbar);

    }

    /**
     * Sends the current and new password to the backend and, on success,
     * returns to the main screen.
     */
    class UpdatePwd extends AsyncTask<Void, Void, String> {
        private Exception exception;
        @Override
        protected void onPreExecute(){
            // Disabling the fields and button stops a second tap from starting another request
            // while this one runs; onPostExecute re-enables them on every outcome.
            pbar.setVisibility(View.VISIBLE);
            tvPwd.setEnabled(false);
            tvConfPwd.setEnabled(false);
            btChangePWD.setEnabled(false);
        }

        protected String doInBackground(Void... urls) {
            HttpsURLConnection urlConnection=null;

            try{
                URL url = new URL(Utility.UrlHttps+"user/change_pwd");
                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
                Utility.setJellyBeanAuth(urlConnection);

                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

                LoginModel loginReq = new LoginModel();

                SharedPreferences prefs = getSharedPreferences(Utility.SharePrefFile, MODE_PRIVATE);
                loginReq.email = prefs.getString("email", "no encontrado");
                loginReq.email = loginReq.email.toLowerCase();  //to lower case
                loginReq.password = sPwd;
                loginReq.password_new = sPwd_n;


                // Gson serializes the model's fields into the JSON body, which must be written
                // before getInputStream sends the request and waits for the reply.
                Gson gson = new Gson();
                String sloginReq = gson.toJson(loginReq);

                try {
                    OutputStreamWriter out = new OutputStreamWriter(
                            urlConnection.getOutputStream());
                    out.write(sloginReq);
                    out.flush();
                    out.close();

                    InputStream istr = urlConnection.getInputStream();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(istr));
                    StringBuilder builder = new StringBuilder();

                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    Log.d("doInBackground(Resp)", builder.toString());
                    return builder.toString();
                } catch (Exception e) {
                    // Any I/O failure here, including an HTTP error status that makes
                    // getInputStream throw, yields null, and the finally block still disconnects.
                    Log.e("ERROR", e.getMessage(), e);
                    return null;
                }
                finally {
                    urlConnection.disconnect();
                }
            } catch(Exception e) {
                // Covers failures before the inner try, such as URL or connection setup errors.
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
        }

        protected void onPostExecute(String response) {
            pbar.setVisibility(View.GONE);
            tvPwd.setEnabled(true);
            tvConfPwd.setEnabled(true);
            btChangePWD.setEnabled(true);

            // null means doInBackground failed, so the generic back-end error is shown.
            if(response == null) {
                Toast.makeText(ChangePasswordActivity.this, getString(R.string.error_back_end), Toast.LENGTH_LONG).show();
            }else {
                Log.i("INFO" , response);

                Gson gson = new Gson();
                try {
                    JSONObject jobj = new JSONObject(response);
                    // Only a "status" of exactly "OK" counts as success; a reply without that key
                    // throws and reaches the catch below, showing the generic error.
                    if(jobj.getString("status").equals("OK")) {
                        Toast.makeText(ChangePasswordActivity.this, getString(R.string.datos_guardados), Toast.LENGTH_LONG).show();
                        // MainActivity is opened and this screen finished, so Back does not return
                        // to the form.
                        Intent i = new Intent(ChangePasswordActivity.this, MainActivity.class);
                        startActivity(i);

                        finish();
                    }else{
                        // Any other status shows the server's "message" text; if that key is
                        // missing the catch below handles it.
                        Toast.makeText(ChangePasswordActivity.this, jobj.getString("message"), Toast.LENGTH_LONG).show();
                    }
                }catch (Exception ex){
                    Log.i("ERROR" , ex.getMessage());
                    Toast.makeText(ChangePasswordActivity.this, getString(R.string.error_back_end), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
