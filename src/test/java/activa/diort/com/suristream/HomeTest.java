/*
 * Signs a user in, opens MainActivity against the Backend and checks what the home shows and what
 * clicks, touches and keys do there. The areas covered are rows, the feature panel, the profile
 * chooser, adding to and removing from My list, the update dialog and download, a backend that
 * cannot be reached, and the debug key sequence. Its static helpers are shared with the other test
 * classes. home waits for rows, rowTitles and row read the llmain layout, shown opens a dialog
 * fragment by clicking its opener, and requests counts Volley requests by attaching a listener to
 * the app's request queue.
 */
package activa.diort.com.suristream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home as a user reaches it: rows, feature panel, profiles, My list, update and debug mode. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestSupport {

    /** Starts MainActivity and waits for its rows. */
    static MainActivity home(AppTestSupport test, Intent intent) {
        MainActivity main = test.launch(MainActivity.class, intent);
        // Launching alone is not enough. The home is ready only once llmain has children, which
        // are added after the backend answers.
        waitUntil(() -> main.llmain.getChildCount() > 0);
        return main;
    }

    static MainActivity anasHome(AppTestSupport test) {
        test.signedInAs("ana@example.com");
        return home(test, new Intent(test.app, MainActivity.class));
    }

    static List<String> rowTitles(MainActivity main) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < main.llmain.getChildCount(); i++)
            if (main.llmain.getChildAt(i) instanceof TextView)
                titles.add(((TextView) main.llmain.getChildAt(i)).getText().toString());
        return titles;
    }

    static RecyclerView row(MainActivity main, String title) {
        int i = rowTitles(main).indexOf(title);
        // Assumes each row takes three consecutive llmain children with its RecyclerView last. For
        // the second title (i = 1) this returns child 5.
        return (RecyclerView) main.llmain.getChildAt(3 * i + 2);
    }

    /** The dialog fragment that a view's click shows under the tag "loc_fragment". */
    static DialogFragment shown(MainActivity main, View opener) {
        opener.performClick();
        // Running pending transactions makes the show() queued by the click take effect at once,
        // so the fragment can be found by tag straight away.
        main.getSupportFragmentManager().executePendingTransactions();
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("loc_fragment");
    }

    static List<Object> items(ListView list) {
        List<Object> all = new ArrayList<Object>();
        for (int i = 0; i < list.getCount(); i++)
            all.add(list.getItemAtPosition(i));
        return all;
    }

    /** Counts the app's Volley requests to a path as they reach an event (queued, finished). */
    static int[] requests(Context context, String path, int event) throws Exception {
        Class<?> single = Class.forName("activa.diort.com.suristream.TL.MySingleton");
        // mRequestQueue is private, so it is read by reflection from the instance that getInstance
        // returns for this context.
        Field queue = single.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        int[] count = new int[1];
        ((RequestQueue) queue.get(single.getMethod("getInstance", Context.class).invoke(null, context)))
                .addRequestEventListener((request, at) -> count[0] += at == event && request.getUrl().contains(path) ? 1 : 0);
        return count;
    }

    @Test
    public void homeFillsRowsFeatureProfileAndUnreadCount() {
        MainActivity main = anasHome(this);
        assertEquals(Arrays.asList("MI LISTA", "ACCIÓN", "COMEDIA", "DRAMA", "INFANTIL", "DOCUMENTAL"), rowTitles(main));
        assertEquals(2, row(main, "MI LISTA").getAdapter().getItemCount());
        assertEquals("Vecinos de Risa", ((TextView) main.findViewById(R.id.tvFeatTitle)).getText().toString());
        assertEquals("Ana", main.tvProf.getText().toString());
        assertEquals("1", main.tvCount.getText().toString());
        assertEquals(View.VISIBLE, main.tvCount.getVisibility());
        // Only the endings of the saved logo and login-background URLs are checked, leaving out
        // the host part.
        assertTrue(prefs().getString("logo", "").endsWith("img/logo.png"));
        assertTrue(prefs().getString("back_login", "").endsWith("img/back_login.png"));
    }

    @Test
    public void choosingAProfileStoresItAndReloadsTheHomeForIt() {
        MainActivity main = anasHome(this);
        ListView list = shown(main, main.tvProf).getView().findViewById(R.id.lvItems);
        assertEquals(Arrays.asList("Ana", "Teo", "Peques"), items(list));
        // Position 2 is the third entry, Peques, which the next lines expect to be stored with
        // profile id 3.
        list.performItemClick(null, 2, 2);

        assertEquals(3, prefs().getInt("profile_id", 0));
        assertEquals("Peques", prefs().getString("profile_name", null));
        // Choosing a profile starts MainActivity again. That intent is launched here to check the
        // reloaded home, which has only three rows for Peques.
        MainActivity peques = home(this, nextStarted(MainActivity.class));
        assertEquals("Peques", peques.tvProf.getText().toString());
        assertEquals(Arrays.asList("MI LISTA", "INFANTIL", "DOCUMENTAL"), rowTitles(peques));
    }

    @Test
    public void tappingAnItemsPlusAddsItToMyListWithOneRequest() throws Exception {
        MainActivity main = anasHome(this);
        RecyclerView accion = row(main, "ACCIÓN");
        View item = accion.getChildAt(0), plus = item.findViewById(R.id.ivList);
        int[] sent = requests(main, "user/AddRemoveList", RequestQueue.RequestEvent.REQUEST_QUEUED);
        // Each coordinate is the item's offset in the row plus the icon's offset in the item plus
        // 2 px, so the touch lands inside the icon in the RecyclerView's coordinates. For example,
        // item left 0 and icon left 120 give x = 122.
        float x = item.getLeft() + plus.getLeft() + 2, y = item.getTop() + plus.getTop() + 2;
        long now = SystemClock.uptimeMillis();
        accion.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same spot, 80 ms apart, make a single tap, so exactly one
        // request is expected rather than one per event.
        accion.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, x, y, 0));

        MainActivity after = home(this, nextStarted(MainActivity.class));
        assertEquals(1, sent[0]);
        // serfragment is the tag that the details and series dialogs use; the + tap must not also
        // open one of them.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("serfragment"));
        // After the reload, My list has grown from 2 items to 3.
        assertEquals(3, row(after, "MI LISTA").getAdapter().getItemCount());

        // The remote's centre key (down and up) on a + sends one request too.
        View minus = row(after, "MI LISTA").getChildAt(0).findViewById(R.id.ivList);
        // A fresh counter starting at zero, so only the key press on the reloaded home is counted.
        int[] keyed = requests(after, "user/AddRemoveList", RequestQueue.RequestEvent.REQUEST_QUEUED);
        minus.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        minus.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(1, keyed[0]);
    }

    @Test
    public void theFeaturePanelRemovesItsItemFromMyList() {
        MainActivity main = anasHome(this);
        // The featured item is already in My list, so its button offers removal. After the click,
        // the reloaded home has one item in My list and the button offers to add.
        assertEquals(main.getString(R.string.elimiar_lista), ((TextView) main.findViewById(R.id.tvFeatAdd)).getText().toString());
        main.findViewById(R.id.rlFeatAdd).performClick();

        MainActivity after = home(this, nextStarted(MainActivity.class));
        assertEquals(1, row(after, "MI LISTA").getAdapter().getItemCount());
        assertEquals(after.getString(R.string.agreagar_lista), ((TextView) after.findViewById(R.id.tvFeatAdd)).getText().toString());
    }

    @Test
    public void aNewerVersionIsDownloadedAndOfferedForInstall() throws Exception {
        // The permission is granted before launch so that the update can write the APK to external
        // storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        anasHome(this);
        // The home shows the update offer as an AlertDialog when the backend's version is newer;
        // this test keeps the default version.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent[] install = new Intent[1];
        // Started activities are taken off the queue until the VIEW intent for the downloaded APK
        // appears.
        waitUntil(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(install[0].getAction()));
        assertEquals("content://imantel.diort.com.suristream.ccgotv.provider/download/SuriStream.apk", install[0].getData().toString());
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/SuriStream.apk");
        // The saved file must match stubs/update.apk byte for byte, so a truncated or changed
        // download fails.
        assertTrue(Arrays.equals(Files.readAllBytes(Path.of("stubs/update.apk")), Files.readAllBytes(apk.toPath())));
    }

    @Test
    public void aFailedUpdateDownloadSaysSoAndInstallsNothing() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        anasHome(this);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Stopping the backend after the dialog shows but before it is accepted makes the download
        // request fail.
        backend.stop();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> app.getString(R.string.error_com).equals(ShadowToast.getTextOfLatestToast()));
        // Drains every queued started activity. None of them may be a VIEW intent, which is what
        // opening the APK would start.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
            assertFalse(Intent.ACTION_VIEW.equals(i.getAction()));
    }

    @Test
    public void anUnreachableBackendShowsTheNoConnectionMessage() {
        // The backend is stopped before launch, so the home's first requests fail and the
        // error_dns text must appear in an AlertDialog.
        backend.stop();
        signedInAs("ana@example.com");
        launch(MainActivity.class, null);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(app.getString(R.string.error_dns)));
    }

    @Test
    public void aVersionNotNewerOffersNoUpdate() {
        // Version 40 is set before launch. With that version the home must show no update dialog.
        backend.setVersion(40);
        MainActivity main = anasHome(this);
        waitUntil(() -> main.blMoveOut);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void typingDebugTurnsDebugModeOnAndOff() {
        MainActivity main = anasHome(this);
        typeDebug(main);
        assertTrue(prefs().getBoolean("debug_flag", false));
        assertEquals("Debug Mode on.", ShadowToast.getTextOfLatestToast());
        // Moves the looper clock on 3 seconds, so the first toast and any delayed work run before
        // the sequence is typed again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        typeDebug(main);
        assertFalse(prefs().getBoolean("debug_flag", true));
        assertEquals("Debug Mode off.", ShadowToast.getTextOfLatestToast());
    }

    static void typeDebug(MainActivity main) {
        // Keys go to the activity rather than a focused view, so the activity's own
        // dispatchKeyEvent sees the whole sequence.
        for (int key : new int[]{KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_E, KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_U, KeyEvent.KEYCODE_G}) {
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
    }
}
