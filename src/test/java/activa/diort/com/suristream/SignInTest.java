package activa.diort.com.suristream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activa.diort.com.suristream.Models.SessionManager;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestSupport {

    private LoginActivity signInFromStart(String email, String password) {
        MainActivity start = Robolectric.buildActivity(MainActivity.class).create().get(); // finished, it goes no further
        // Builds the sign-in screen from the intent the finishing start screen issued.
        LoginActivity login = launch(LoginActivity.class, nextStarted(LoginActivity.class));
        assertTrue(start.isFinishing());
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btSignIn).performClick();
        return login;
    }

    @Test
    public void signedOutStartOpensSignInThenHome() {
        // Captured so the test can check that signing in and loading the home leave the
        // process-wide default TLS socket factory as it was.
        SSLSocketFactory platformTls = HttpsURLConnection.getDefaultSSLSocketFactory();
        signInFromStart("Ana@Example.com", "secreto1");

        Intent home = nextStarted(MainActivity.class);
        assertTrue(new SessionManager(app).isLoggedIn());
        // This account comes back with parental control on, and the flag is kept in prefs.
        assertTrue(prefs().getBoolean("ParentalControl", false));
        assertEquals("ana@example.com", prefs().getString("email", null));
        HomeTest.home(this, home);
        assertSame(platformTls, HttpsURLConnection.getDefaultSSLSocketFactory());
    }

    @Test
    public void emptyFieldsAreRefusedAndWrongPasswordShowsServerMessage() throws Exception {
        LoginActivity login = signInFromStart("ana@example.com", "");
        // An empty password is refused on the field itself.
        assertNotNull(((EditText) login.findViewById(R.id.password)).getError());
        ((EditText) login.findViewById(R.id.password)).setText("secreto1");
        ((EditText) login.findViewById(R.id.email)).setText("  ");
        login.findViewById(R.id.btSignIn).performClick();
        // An email of only spaces counts as empty.
        assertNotNull(((EditText) login.findViewById(R.id.email)).getError());
        // Gives any background work time to post a toast; none may appear, so the refusal happens
        // before any server answer.
        Thread.sleep(300);
        waitUntil(() -> true);
        assertNull(ShadowToast.getLatestToast());
        assertFalse(new SessionManager(app).isLoggedIn());

        ((EditText) login.findViewById(R.id.email)).setText("ana@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("otra-clave");
        login.findViewById(R.id.btSignIn).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        // A wrong password shows the server's own message text.
        assertEquals("Correo electrónico o contraseña incorrectos", ShadowToast.getTextOfLatestToast());
        assertFalse(new SessionManager(app).isLoggedIn());
        // Drains every remaining started activity; each must be the sign-in screen, so a failed
        // sign-in never opens the home.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; )
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void forcedPasswordChangeSavesTheNewPassword() {
        signInFromStart("luis@example.com", "cambiar1");
        Intent change = nextStarted(ChangePasswordActivity.class);
        // The password screen receives the typed password in the pwd extra.
        assertEquals("cambiar1", change.getStringExtra("pwd"));
        ChangePasswordActivity screen = launch(ChangePasswordActivity.class, change);
        TextView pwd = (TextView) screen.findViewById(R.id.pwd);
        EditText confirm = (EditText) screen.findViewById(R.id.confpwd);

        pwd.setText("nueva-clave");
        confirm.setText("nueva-otra");
        screen.findViewById(R.id.btChangePWD).performClick();
        // Mismatched fields are refused first.
        assertEquals(app.getString(R.string.password_mismatch), ShadowToast.getTextOfLatestToast());
        pwd.setText("corta");
        confirm.setText("corta");
        screen.findViewById(R.id.btChangePWD).performClick();
        // Matching but short passwords such as "corta" are refused too.
        assertEquals(app.getString(R.string.error_invalid_password), ShadowToast.getTextOfLatestToast());

        pwd.setText("nueva-clave");
        confirm.setText("nueva-clave");
        screen.findViewById(R.id.btChangePWD).performClick();
        nextStarted(MainActivity.class);

        new SessionManager(app).logoutUser();
        prefs().edit().putString("active_url", backend.baseUrl()).commit();
        signInFromStart("luis@example.com", "cambiar1");
        // The old password must now fail, proving the change was saved on the server side.
        waitUntil(() -> ShadowToast.getTextOfLatestToast().equals("Correo electrónico o contraseña incorrectos"));
        signInFromStart("luis@example.com", "nueva-clave");
        nextStarted(MainActivity.class);
    }

    @Test
    public void withoutNetworkNoConnectionRetriesThroughMainActivity() {
        signedInAs("ana@example.com");
        // No active network makes MainActivity start NoConnection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        NoConnection screen = launch(NoConnection.class, nextStarted(NoConnection.class));
        screen.findViewById(R.id.btRetry).performClick();
        // Retry starts MainActivity again and closes the no-connection screen.
        nextStarted(MainActivity.class);
        assertTrue(screen.isFinishing());
    }
}
