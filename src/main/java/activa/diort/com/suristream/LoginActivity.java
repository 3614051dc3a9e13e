/*
 * Sign-in screen. onCreate restores the backend address last stored under active_url (or the
 * primary one) into Utility.UrlHttps before any request, and the button checks both fields before
 * starting UserLoginTask. The task posts a LoginModel to user/login in the background. On an OK
 * reply it creates the session, saves the parental-control flag and opens MainActivity, or
 * ChangePasswordActivity with the typed password when the reply asks for a change. sEmail and sPwd
 * carry the input from the click handler to the task.
 */
package activa.diort.com.suristream;

import activa.diort.com.suristream.Models.LoginModel;
import activa.diort.com.suristream.Models.RequestLogin;
import activa.diort.com.suristream.Models.SessionManager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

/**
 * Sign-in screen: sends the email and password to user/login and, on success, stores the session and
 * opens the home (or the password change that the backend asks for).
 */
public class LoginActivity extends AppCompatActivity {

    EditText etEmail;
    EditText etPassword;
    Button btSignIn;
    ProgressBar pbar;
    /**
     * Set in the click handler just before the task starts and read by doInBackground; the
     * password is not trimmed, so leading or trailing spaces are sent as typed.
     */
    String sEmail, sPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        SharedPreferences settings = getSharedPreferences(Utility.SharePrefFile, MODE_PRIVATE);
        // Has to run before any request, because PostJson builds its URL from Utility.UrlHttps.
        Utility.UrlHttps = settings.getString("active_url", Utility.UriPrimaria);

        etEmail = (EditText) findViewById(R.id.email);
        etPassword = (EditText) findViewById(R.id.password);
        pbar = (ProgressBar) findViewById(R.id.pbar);
        btSignIn = (Button) findViewById(R.id.btSignIn);
        btSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sEmail = etEmail.getText().toString().trim();
                sPwd = etPassword.getText().toString();
                // Only the first empty field gets the error, and nothing is sent until both fields
                // have text.
                if (sEmail.isEmpty()) {
                    etEmail.setError(getString(R.string.error_field_required));
                } else if (sPwd.isEmpty()) {
                    etPassword.setError(getString(R.string.error_field_required));
                } else {
                    new UserLoginTask().execute();
                }
            }
        });
    }

    class UserLoginTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            pbar.setVisibility(View.VISIBLE);
            // With the button disabled until the reply arrives, a second tap can't start a second
            // login task.
            btSignIn.setEnabled(false);
        }

        @Override
        protected String doInBackground(Void... params) {
            LoginModel loginReq = new LoginModel();
            // Lower-cased so the address matches however it was typed; the session is created with
            // the same lower-cased value.
            loginReq.email = sEmail.toLowerCase();
            loginReq.password = sPwd;
            return Utility.PostJson("user/login", new Gson().toJson(loginReq));
        }

        @Override
        protected void onPostExecute(String response) {
            pbar.setVisibility(View.GONE);
            btSignIn.setEnabled(true);
            // null means the call itself failed (PostJson returns null on any exception), and it
            // is shown as a backend error.
            if (response == null) {
                Toast.makeText(LoginActivity.this, getString(R.string.error_back_end), Toast.LENGTH_LONG).show();
                return;
            }
            RequestLogin login = new Gson().fromJson(response, RequestLogin.class);
            // Any status other than exactly "OK", including a missing one, is a refusal whose
            // message comes from the server.
            if (!"OK".equals(login.status)) {
                Toast.makeText(LoginActivity.this, login.message, Toast.LENGTH_LONG).show();
                return;
            }
            new SessionManager(getApplicationContext()).createLoginSession(sEmail.toLowerCase(), login.Name, login.Surname, login.Title, null);
            getSharedPreferences(Utility.SharePrefFile, MODE_PRIVATE).edit()
                    .putBoolean("ParentalControl", login.ParentalControl != null && login.ParentalControl).commit();
            Intent i;
            // The typed password goes to the change screen as an extra; in both cases finish then
            // removes the sign-in screen.
            if (login.pwdchg) {
                i = new Intent(LoginActivity.this, ChangePasswordActivity.class);
                i.putExtra("pwd", sPwd);
            } else {
                i = new Intent(LoginActivity.this, MainActivity.class);
            }
            startActivity(i);
            finish();
        }
    }
}
