/*
 * Tests the My account screen under Robolectric against the backend that AppTestSupport provides.
 * Each test signs in the same account, loads the home and opens MyAccount, then drives the
 * password, PIN and parental-control forms by typing and tapping. Results are read from the latest
 * toast, from the forms' visibility, from the label text and from the ParentalControl preference.
 * The password and PIN tests also check that a change holds afterwards, by signing in again or by
 * the backend accepting the new PIN.
 */
package activa.diort.com.suristream;

import static activa.diort.com.suristream.HomeTest.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My account: password, PIN and parental control, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestSupport {

    /** Ana signed in (parental control on, as sign-in stores it), the home loaded, then My account. */
    private MyAccount openAccount() {
        // The order matters: the session, the ParentalControl flag and the backend version are all
        // set before the home loads, the state a sign-in would leave.
        signedInAs("ana@example.com");
        prefs().edit().putBoolean("ParentalControl", true).commit();
        backend.setVersion(40);
        home(this, null);
        return launch(MyAccount.class, null);
    }

    private static String toastAfter(MyAccount a, int button) {
        // Clearing the last toast first lets waitUntil tell the new toast apart from one left by
        // an earlier step.
        ShadowToast.reset();
        a.findViewById(button).performClick();
        // The button's request runs in the background, so its toast appears only after the reply.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void type(MyAccount a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void oneTapOnProfilesOpensOneProfilesScreen() {
        MyAccount a = openAccount();
        View profiles = a.findViewById(R.id.tvPerfiles);
        // A real touch at (5,5) rather than performClick, so the whole touch path runs; exactly
        // one MyProfiles start must come out of it.
        tap(profiles, 5, 5);
        // Runs pending main-looper work, so every start that the tap causes is recorded before
        // counting.
        shadowOf(Looper.getMainLooper()).idle();
        int started = 0;
        // Drains all the started intents and counts only those for MyProfiles.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(MyProfiles.class.getName()))
                started++;
        assertEquals(1, started);
        assertTrue(a.isFinishing());
    }

    @Test
    public void changedPasswordIsTheOneTheNextSignInTakes() {
        MyAccount a = openAccount();
        a.findViewById(R.id.tvChgPwd).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.llChPwd).getVisibility());
        // The current password typed here has to be the one the backend holds for the account, or
        // the save fails as in the wrong-password test.
        type(a, R.id.etPwdAct, "secreto1");
        type(a, R.id.etPwdNew, "nuevaclave");
        type(a, R.id.etPwdConfirm, "nuevaclave");
        assertEquals(a.getString(R.string.datos_guardados), toastAfter(a, R.id.btGuardarPwd));
        assertEquals(View.GONE, a.findViewById(R.id.llChPwd).getVisibility());

        // Signing in again with the new password must reach MainActivity, which shows the backend
        // kept the change.
        LoginActivity login = launch(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.email)).setText("ana@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("nuevaclave");
        login.findViewById(R.id.btSignIn).performClick();
        nextStarted(MainActivity.class);
    }

    @Test
    public void passwordChecksRefuseAndWrongCurrentShowsServerMessage() {
        MyAccount a = openAccount();
        a.findViewById(R.id.tvChgPwd).performClick();
        type(a, R.id.etPwdAct, "secreto1");
        type(a, R.id.etPwdNew, "abc");
        type(a, R.id.etPwdConfirm, "abc");
        // A three-character new password is refused with pwd_corto.
        assertEquals(a.getString(R.string.pwd_corto), toastAfter(a, R.id.btGuardarPwd));
        // New and confirm are valid here, so the empty current password alone gives the pwd_chg
        // message.
        type(a, R.id.etPwdAct, "");
        type(a, R.id.etPwdNew, "nuevaclave");
        type(a, R.id.etPwdConfirm, "nuevaclave");
        assertEquals(a.getString(R.string.pwd_chg), toastAfter(a, R.id.btGuardarPwd));
        type(a, R.id.etPwdAct, "secreto1");
        // Only the confirmation differs from the new password, which gives pwd_no_coincide.
        type(a, R.id.etPwdConfirm, "otraclave");
        assertEquals(a.getString(R.string.pwd_no_coincide), toastAfter(a, R.id.btGuardarPwd));
        type(a, R.id.etPwdAct, "malaclave");
        type(a, R.id.etPwdConfirm, "nuevaclave");
        // A wrong current password passes the screen's own checks and gets the server's message,
        // and the form stays open.
        assertEquals("La contraseña actual no es correcta", toastAfter(a, R.id.btGuardarPwd));
        assertEquals(View.VISIBLE, a.findViewById(R.id.llChPwd).getVisibility());
    }

    @Test
    public void changedPinIsTheOneTheBackendThenAsksFor() {
        MyAccount a = openAccount();
        a.findViewById(R.id.tvChgPin).performClick();
        // The PIN change needs the account password. Afterwards the form refuses 1234 and accepts
        // 9876, showing that the new PIN is the one the server checks.
        type(a, R.id.etPwd_pin, "secreto1");
        type(a, R.id.etPin, "9876");
        assertEquals(a.getString(R.string.datos_guardados), toastAfter(a, R.id.btGuardarPin));

        a.findViewById(R.id.tvActCP).performClick();
        type(a, R.id.etPinCP, "1234");
        assertEquals("El PIN no es correcto", toastAfter(a, R.id.btGuardarCP));
        type(a, R.id.etPinCP, "9876");
        assertEquals(a.getString(R.string.datos_guardados), toastAfter(a, R.id.btGuardarCP));
    }

    @Test
    public void parentalControlTogglesWithTheRightPin() {
        MyAccount a = openAccount();
        TextView label = a.findViewById(R.id.tvActCP);
        // openAccount turned ParentalControl on, so the label offers to turn it off.
        assertEquals(a.getString(R.string.desactivar_cp), label.getText().toString());
        label.performClick();
        type(a, R.id.etPinCP, "1234");
        assertEquals(a.getString(R.string.datos_guardados), toastAfter(a, R.id.btGuardarCP));
        assertEquals(a.getString(R.string.activar_cp), label.getText().toString());
        // The default of true makes this fail if the key were missing instead of being stored as
        // false.
        assertFalse(prefs().getBoolean("ParentalControl", true));

        label.performClick();
        type(a, R.id.etPinCP, "1234");
        assertEquals(a.getString(R.string.datos_guardados), toastAfter(a, R.id.btGuardarCP));
        assertEquals(a.getString(R.string.desactivar_cp), label.getText().toString());
        // The default of false here works the same way: only a stored true passes.
        assertTrue(prefs().getBoolean("ParentalControl", false));
    }

    @Test
    public void parentalControlRefusesEmptyAndWrongPin() {
        MyAccount a = openAccount();
        TextView label = a.findViewById(R.id.tvActCP);
        label.performClick();
        // An empty PIN is refused with pin_required.
        assertEquals(a.getString(R.string.pin_required), toastAfter(a, R.id.btGuardarCP));
        type(a, R.id.etPinCP, "0000");
        assertEquals("El PIN no es correcto", toastAfter(a, R.id.btGuardarCP));
        assertEquals(a.getString(R.string.desactivar_cp), label.getText().toString());
        // A refused PIN changes neither the label nor the stored flag.
        assertTrue(prefs().getBoolean("ParentalControl", false));
        // the server still has it on: the right PIN now turns it off
        type(a, R.id.etPinCP, "1234");
        // The toast text isn't checked here; the label switching is what proves the change.
        toastAfter(a, R.id.btGuardarCP);
        assertEquals(a.getString(R.string.activar_cp), label.getText().toString());
    }
}
