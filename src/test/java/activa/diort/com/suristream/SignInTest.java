package activa.diort.com.suristream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestSupport {

    @Test
    public void signedOutStartOpensSignInThenHome() {
        Robolectric.buildActivity(MainActivity.class).setup();
        LoginActivity login = launch(LoginActivity.class, nextStarted(LoginActivity.class));
        ((EditText) login.findViewById(R.id.email)).setText("Ana@Example.com");
        ((EditText) login.findViewById(R.id.password)).setText("secreto1");
        login.findViewById(R.id.btSignIn).performClick();

        Intent home = nextStarted(MainActivity.class);
        assertTrue(prefs().getBoolean("ParentalControl", false));
        assertEquals("ana@example.com", prefs().getString("email", null));
        MainActivity main = launch(MainActivity.class, home);
        waitUntil(() -> main.llmain.getChildCount() > 0);
    }
}
