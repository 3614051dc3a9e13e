/*
 * Opens the home's menu, search and notification dialogs through their icons and checks where the
 * user ends up: the activity started next, its intent extras, or the rows, texts and toasts shown.
 * The tests reuse HomeTest's helpers to open a signed-in home and find dialog fragments by tag.
 * They use waitUntil and texts to follow work that finishes only after backend responses. One test
 * stops the backend while a dialog's request is pending; another restarts the backend with data in
 * which no account has notifications.
 */
package activa.diort.com.suristream;

import static activa.diort.com.suristream.HomeTest.anasHome;
import static activa.diort.com.suristream.HomeTest.home;
import static activa.diort.com.suristream.HomeTest.items;
import static activa.diort.com.suristream.HomeTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activa.diort.com.suristream.Models.SessionManager;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import stub.Backend;

/** The home's menu, genres, search and notifications, reached through their icons. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends AppTestSupport {

    @Test
    public void menuGoesHomeToMyAccountAndLogsOff() {
        MainActivity main = anasHome(this);
        // The menu is opened afresh for each entry.
        shown(main, main.tvMenu).getView().findViewById(R.id.tvHome).performClick();
        // nextStarted only consumes the intent without launching it, so the same home is used to
        // open the next menu.
        nextStarted(MainActivity.class);
        shown(main, main.tvMenu).getView().findViewById(R.id.tvAccount).performClick();
        nextStarted(MyAccount.class);
        shown(main, main.tvMenu).getView().findViewById(R.id.tvLogoff).performClick();
        nextStarted(LoginActivity.class);
        // A new SessionManager over the same preferences shows that logging off ended the session
        // and removed the stored email.
        assertFalse(new SessionManager(app).isLoggedIn());
        assertNull(prefs().getString("email", null));
    }

    /** Menu → Categories: the genres dialog. */
    private static DialogFragment genres(MainActivity main) {
        shown(main, main.tvMenu).getView().findViewById(R.id.tvCategories).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        // The genres dialog is found under the tag chat_fragment, unlike the menu and search
        // dialogs, which use loc_fragment.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("chat_fragment");
    }

    @Test
    public void categoriesListTheGenresAndAGenreOpensItsGrid() {
        MainActivity main = anasHome(this);
        GridLayout grid = genres(main).getView().findViewById(R.id.GenParent);
        // Genre buttons are added only after the genres response arrives, so the grid is waited
        // for.
        waitUntil(() -> grid.getChildCount() > 0);
        assertEquals(Arrays.asList("Acción", "Comedia", "Drama", "Infantil", "Documental"), texts(grid));
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // The second button, Comedia, is tapped 5 px inside its corner. The intent it starts must
        // carry categoria 2 and be the only one.
        tap(grid.getChildAt(1), 5, 5);

        Intent comedia = nextStarted(MainActivity.class);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(2, comedia.getIntExtra("categoria", 0));
        MainActivity genre = home(this, comedia);
        assertEquals("COMEDIA", genre.tvSearchResult.getText().toString());
        // In a genre view, llmain's second child is a single RecyclerView with a grid layout, here
        // holding three comedies.
        RecyclerView rv = (RecyclerView) genre.llmain.getChildAt(1);
        assertTrue(rv.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(3, rv.getAdapter().getItemCount());
    }

    @Test
    public void genresClosedBeforeTheirFailedAnswerLeaveTheHomeRunning() {
        MainActivity main = anasHome(this);
        // The backend is stopped after the home has loaded, so only the genres request fails.
        backend.stop();
        DialogFragment genres = genres(main);
        View progress = genres.getView().findViewById(R.id.pbar);
        // The dialog is dismissed while its request is still pending. The failure answer then
        // arrives and hides the progress bar, and the home must not finish.
        genres.dismiss();
        main.getSupportFragmentManager().executePendingTransactions();
        waitUntil(() -> progress.getVisibility() == View.GONE);
        assertFalse(main.isFinishing());
    }

    @Test
    public void aSearchTermShowsItsMatches() {
        MainActivity main = anasHome(this);
        View search = shown(main, main.ivSearch).getView();
        ((EditText) search.findViewById(R.id.etTerm)).setText("tren");
        search.findViewById(R.id.btSearch).performClick();

        MainActivity results = home(this, nextStarted(MainActivity.class));
        // The heading quotes the term, and the matches come back as one ACCIÓN row with one item.
        assertEquals("Resultados para \"tren\":", results.tvSearchResult.getText().toString());
        assertEquals(Arrays.asList("ACCIÓN"), HomeTest.rowTitles(results));
        assertEquals(1, HomeTest.row(results, "ACCIÓN").getAdapter().getItemCount());
    }

    @Test
    public void anEmptyTermStartsNothingAndAnUnmatchedOneSaysNoResults() {
        MainActivity main = anasHome(this);
        View search = shown(main, main.ivSearch).getView();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // With the term field empty, the button starts no activity.
        search.findViewById(R.id.btSearch).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        ((EditText) search.findViewById(R.id.etTerm)).setText("zzz");
        search.findViewById(R.id.btSearch).performClick();
        // launch is used rather than home, because a search with no matches adds no rows and
        // home's wait for llmain children would time out.
        MainActivity results = launch(MainActivity.class, nextStarted(MainActivity.class));
        waitUntil(() -> results.tvSearchResult.getText().toString().equals(app.getString(R.string.no_results)));
        assertEquals(View.VISIBLE, results.tvSearchResult.getVisibility());
        assertEquals(0, results.llmain.getChildCount());
    }

    @Test
    public void theBellListsNotificationsAndMarksThemRead() throws Exception {
        MainActivity main = anasHome(this);
        // Counts finished notif_read requests. Opening the list should send exactly one.
        int[] read = HomeTest.requests(main, "content/notif_read", RequestQueue.RequestEvent.REQUEST_FINISHED);
        ListView list = shown(main, main.ivNotif).getView().findViewById(R.id.lvItems);
        assertEquals(2, items(list).size());
        // Each entry joins title, message and date with newlines.
        assertEquals("Nueva temporada\nYa está disponible la segunda temporada de Río Abajo.\n2024-06-12 18:30", items(list).get(1));
        waitUntil(() -> read[0] == 1);

        // A new home asks the backend for the count again. Once all notifications are read, the
        // badge is GONE.
        MainActivity next = anasHome(this);
        assertEquals(View.GONE, next.tvCount.getVisibility());
    }

    @Test
    public void withNoNotificationsTheBellSaysSo() throws Exception {
        // Every account in the data file gets an empty notifs array. The result is written to a
        // temp file whose path is passed to the new Backend through the stub.data property.
        JsonObject data = JsonParser.parseString(Files.readString(Path.of("stubs/data.json"))).getAsJsonObject();
        for (JsonElement account : data.getAsJsonArray("accounts"))
            account.getAsJsonObject().add("notifs", new JsonArray());
        backend.stop();
        System.setProperty("stub.data", Files.writeString(Files.createTempFile("data", ".json"), data.toString()).toString());
        backend = Backend.start();
        // The property is cleared right after start, and the new base URL is stored again because
        // the setup stored the old one.
        System.clearProperty("stub.data");
        prefs().edit().putString("active_url", backend.baseUrl()).commit();

        MainActivity main = anasHome(this);
        main.ivNotif.performClick();
        // With no notifications, the bell shows the notif_not toast and no dialog under
        // loc_fragment.
        assertEquals(app.getString(R.string.notif_not), ShadowToast.getTextOfLatestToast());
        main.getSupportFragmentManager().executePendingTransactions();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("loc_fragment"));
    }
}
