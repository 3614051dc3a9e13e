package activa.diort.com.suristream;

import static activa.diort.com.suristream.HomeTest.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import activa.diort.com.suristream.Models.profile;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** My profiles (from My account), its picture picker, and the home after a save. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class ProfilesTest extends AppTestSupport {

    /** Signed in, the home loaded, My account → Profiles, and the profiles row loaded. */
    private MyProfiles openProfiles(String email, int rowSize) {
        signedInAs(email);
        backend.setVersion(40);
        home(this, null);
        MyAccount account = launch(MyAccount.class, null);
        account.findViewById(R.id.tvPerfiles).performClick();
        // The click only records a start intent; the screen is built here from that intent.
        MyProfiles p = launch(MyProfiles.class, nextStarted(MyProfiles.class));
        RecyclerView row = p.findViewById(R.id.rvPic);
        // The row fills once the profile list arrives, so its size is polled; rowSize counts the
        // profiles plus one add placeholder, e.g. three profiles give 4.
        waitUntil(() -> row.getChildCount() == rowSize);
        return p;
    }

    private static void choose(MyProfiles p, int position) {
        RecyclerView row = p.findViewById(R.id.rvPic);
        row.getChildAt(position).performClick();
        // Guards later steps: the edit panel (rlEdit) must be visible before its fields mean
        // anything.
        assertEquals(View.VISIBLE, p.findViewById(R.id.rlEdit).getVisibility());
    }

    /** Save, then the home that it starts, loaded. */
    private MainActivity saveAndReturnHome(MyProfiles p) {
        p.findViewById(R.id.btSave).performClick();
        return home(this, nextStarted(MainActivity.class));
    }

    /**
     * Names in the order the reloaded home holds them, used to check adds and deletes.
     */
    private static List<String> names() {
        List<String> names = new ArrayList<String>();
        for (profile p : MainActivity.profileList)
            names.add(p.Nombre);
        return names;
    }

    @Test
    public void editedProfileWithChosenPictureShowsOnTheHome() {
        MyProfiles p = openProfiles("ana@example.com", 4);
        List<String> row = texts(p.findViewById(R.id.rvPic));
        assertEquals(List.of("Ana", "Teo", "Peques"), row);
        Spinner lang = p.findViewById(R.id.spLang);
        // The language spinner offers three entries for this account.
        assertEquals(3, lang.getAdapter().getCount());

        choose(p, 0);
        EditText name = p.findViewById(R.id.etName);
        assertEquals("Ana", name.getText().toString());
        name.setText("Anita");
        p.findViewById(R.id.ckKid).performClick();
        lang.setSelection(1);
        // The selection reaches the profile model through a listener, so it is polled; spinner
        // position 1 corresponds to Idioma 2 here.
        waitUntil(() -> p.profResults.profiles.get(0).Idioma == 2);

        p.findViewById(R.id.ivPic).performClick();
        p.getSupportFragmentManager().executePendingTransactions();
        profileImageFragment picker = (profileImageFragment) p.getSupportFragmentManager().findFragmentByTag("prof_fragment");
        RecyclerView pics = picker.getView().findViewById(R.id.rvPic);
        waitUntil(() -> pics.getChildCount() == 4);
        // Focuses the second avatar, so the saved picture should end in avatar2.png.
        assertTrue(pics.getChildAt(1).requestFocus());
        // A key-up of DPAD_CENTER alone must not pick; the dialog stays open.
        picker.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(picker.getDialog().isShowing());
        // The key-down picks the focused avatar and dismisses the picker, so its fragment tag is
        // gone after the pending transactions run.
        picker.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        p.getSupportFragmentManager().executePendingTransactions();
        assertNull(p.getSupportFragmentManager().findFragmentByTag("prof_fragment"));

        MainActivity main = saveAndReturnHome(p);
        assertEquals("Anita", main.tvProf.getText().toString());
        profile ana = MainActivity.profileList.get(0);
        assertEquals("Anita", ana.Nombre);
        assertTrue(ana.kids);
        assertEquals(2, ana.Idioma);
        assertTrue(ana.Foto, ana.Foto.endsWith("avatar2.png"));

        // A fresh open reads back saved state; the second profile's kids box is unchecked, so the
        // kids flag was set on the first profile only.
        MyProfiles again = openProfiles("ana@example.com", 4);
        choose(again, 1);
        assertFalse(((CheckBox) again.findViewById(R.id.ckKid)).isChecked());
    }

    /**
     * Sends a full back press, key-down then key-up.
     */
    private static void back(MyProfiles p) {
        p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The home that an answer to the unsaved-changes prompt starts, loaded; its profile name. */
    private String answerAndHomeName(MyProfiles p, int button) {
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The prompt must be the unsaved-changes one, found by its save_changes text.
        assertTrue(texts(ask.getWindow().getDecorView()).contains(p.getString(R.string.save_changes)));
        ask.getButton(button).performClick();
        return home(this, nextStarted(MainActivity.class)).tvProf.getText().toString();
    }

    @Test
    public void backWithUnsavedChangesAsksNoDropsThemYesSavesThem() {
        MyProfiles p = openProfiles("ana@example.com", 4);
        choose(p, 0);
        ((EditText) p.findViewById(R.id.etName)).setText("Anita");
        back(p);
        // Back with a pending edit must not close the screen; it asks instead.
        assertFalse(p.isFinishing());
        // No drops the edit, so the home still shows the old name; the same screen stays open with
        // the typed name, so the next back asks again.
        assertEquals("Ana", answerAndHomeName(p, DialogInterface.BUTTON_NEGATIVE));
        back(p);
        assertEquals("Anita", answerAndHomeName(p, DialogInterface.BUTTON_POSITIVE));
        // After Yes has saved, a third back shows no new dialog and finishes the screen.
        Object asked = ShadowDialog.getLatestDialog();
        back(p);
        assertEquals(asked, ShadowDialog.getLatestDialog());
        assertTrue(p.isFinishing());
    }

    @Test
    public void addPlaceholderMakesANewProfile() {
        MyProfiles p = openProfiles("ana@example.com", 4);
        // Position 3 is the add placeholder after the three profiles; its default name is the
        // profile string followed by 4.
        choose(p, 3);
        EditText name = p.findViewById(R.id.etName);
        assertEquals(p.getString(R.string.profile) + "4", name.getText().toString());
        name.setText("Abuela");
        saveAndReturnHome(p);
        assertEquals(List.of("Ana", "Teo", "Peques", "Abuela"), names());
        // A new profile with no picture chosen gets the first avatar.
        assertTrue(MainActivity.profileList.get(3).Foto.endsWith("avatar1.png"));
    }

    /** Chooses the profile at a position, taps delete, says yes when asked about it by name; the home after. */
    private MainActivity deleteAfterAsking(MyProfiles p, int position, String name) {
        choose(p, position);
        p.findViewById(R.id.btEliminar).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The prompt names the profile: the alert_eliminar_perfil text, a space, the name and a
        // question mark.
        assertTrue(texts(ask.getWindow().getDecorView()).contains(p.getString(R.string.alert_eliminar_perfil) + " " + name + "?"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return home(this, nextStarted(MainActivity.class));
    }

    @Test
    public void deleteAsksThenRemovesTheProfileAndTheHomeMovesOn() {
        MainActivity main = deleteAfterAsking(openProfiles("ana@example.com", 4), 0, "Ana");
        assertEquals(List.of("Teo", "Peques"), names());
        // Deleting the current first profile moves the home, and the stored profile_name pref, to
        // the next one.
        assertEquals("Teo", main.tvProf.getText().toString());
        assertEquals("Teo", prefs().getString("profile_name", null));

        // Now two profiles plus the placeholder, so the row holds 3 items.
        deleteAfterAsking(openProfiles("ana@example.com", 3), 0, "Teo");
        assertEquals(List.of("Peques"), names());
    }

    @Test
    public void theOnlyProfileCannotBeDeleted() {
        // This account has a single profile, so the row holds 2 items.
        MyProfiles p = openProfiles("luis@example.com", 2);
        choose(p, 0);
        // Clears earlier toasts so the checked one comes from this click.
        ShadowToast.reset();
        p.findViewById(R.id.btEliminar).performClick();
        assertEquals(p.getString(R.string.must_exist_1), ShadowToast.getTextOfLatestToast());
        // The refusal is a toast only; no confirmation dialog is opened.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
