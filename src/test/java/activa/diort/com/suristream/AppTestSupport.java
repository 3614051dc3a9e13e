/*
 * Gives each Robolectric test in the package a common base. Before each test it clears static
 * state that the app keeps between runs, starts a Backend and stores its base URL under
 * "active_url" in the app's preferences. After each test it stops that Backend. Tests drive the UI
 * through launch and tap, and they call waitUntil, which keeps idling the main looper, so that
 * requests and their responses finish before the asserts run. nextStarted and texts then read what
 * the app did: the activities it started and the text its views show.
 */
package activa.diort.com.suristream;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activa.diort.com.suristream.Models.SessionManager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.Backend;

/** Starts the backend stand-in for each test, points the app at it and waits as a user would. */
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestSupport {
    protected Backend backend;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Static fields outlive a single test in the same JVM, so the singleton and the app's
        // cached lists and flags are reset here. Otherwise a test could see data or a search flag
        // left by an earlier one.
        Field instance = Class.forName("activa.diort.com.suristream.TL.MySingleton").getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Utility.channels = null;
        Utility.channelsFav = null;
        Utility.LvTk = null;
        MainActivity.notifList = null;
        MainActivity.profileList = null;
        MainActivity.blSearchingUrl = false;
        // The backend is started before its URL is written. commit makes the write synchronous, so
        // the activity launched next reads the new URL.
        backend = Backend.start();
        prefs().edit().putString("active_url", backend.baseUrl()).commit();
    }

    @After
    public void stopBackend() {
        // This runs after every test, including tests that have already called stop() themselves.
        backend.stop();
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences(Utility.SharePrefFile, Context.MODE_PRIVATE);
    }

    /**
     * Creates a login session for the email with a fixed first name, surname and title, so screens
     * that need a signed-in user can start at once.
     */
    protected void signedInAs(String email) {
        new SessionManager(app).createLoginSession(email, "Nombre", "Apellido", "Sr.", null);
    }

    /** Runs the main looper until the condition holds (background tasks and responses included). */
    protected static void waitUntil(BooleanSupplier condition) {
        // The deadline is 15 seconds of wall-clock time. Polling every 20 ms gives roughly 750
        // rounds before the final check.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Idling runs posted callbacks, including responses handed back from background
            // threads, before the condition is tested.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One last check after the deadline, so a condition that became true during the final
        // sleep still passes.
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // on return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the next activity started and returns its intent. */
    protected Intent nextStarted(Class<?> type) {
        // The one-element array lets the lambda keep the intent it read. Each poll removes one
        // started intent from the queue, so intents for other classes are discarded while waiting.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(type.getName()));
        return next[0];
    }

    /** A finger tap: down, then up 50 ms later. */
    protected static void tap(View view, float x, float y) {
        // Both events share down time t and the up event is stamped t + 50, so the gesture reads
        // as a short tap.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Every text that the view tree shows. */
    public static List<String> texts(View view) {
        List<String> all = new ArrayList<String>();
        // Views that are not visible are skipped together with all their descendants.
        if (view.getVisibility() != View.VISIBLE)
            return all;
        if (view instanceof TextView) {
            // An empty text falls back to the hint. When both are empty, nothing is added.
            CharSequence text = ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() : ((TextView) view).getHint();
            if (text != null && text.length() > 0)
                all.add(text.toString());
        }
        // Children are visited in index order, so texts come out depth-first in tree order.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                all.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return all;
    }
}
