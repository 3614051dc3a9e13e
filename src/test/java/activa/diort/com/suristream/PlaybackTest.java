/*
 * Covers the ways a user can start playback: clicking a home item, entering a PIN for an item
 * above the profile's age, picking a series chapter, pressing play in the details, and choosing a
 * live channel from the TV icon or the player's channel list. Helpers sign Ana in under a given
 * profile, lay rows out at a fixed size so their item views exist, find an item's view by content
 * id, and launch the PlayerActivity the app started. played checks the URI that PlayerActivity
 * hands to its VideoView. Each test ends by checking which media file is played, or that none is.
 */
package activa.diort.com.suristream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends AppTestSupport {

    private MainActivity home(int profile) {
        signedInAs("ana@example.com");
        // The profile id is stored before launch, so the home loads that profile's content.
        prefs().edit().putInt("profile_id", profile).commit();
        MainActivity main = HomeTest.home(this, new Intent(app, MainActivity.class));
        // Drains the intents the home started while loading, so later calls to nextStarted see
        // only what the test's actions start.
        while (shadowOf(app).getNextStartedActivity() != null)
            ;
        return main;
    }

    private static void layOut(View view) {
        // The width is exactly 4000 px and the height at most 2000 px, so a horizontal row has
        // room to create views for its items before findViewByPosition is called.
        view.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 4000, view.getMeasuredHeight());
    }

    /** The holder view of the home item with this id, laid out in its row. */
    private static View item(MainActivity main, int id) {
        for (int i = 0; i < main.llmain.getChildCount(); i++) {
            if (!(main.llmain.getChildAt(i) instanceof RecyclerView))
                continue;
            RecyclerView rv = (RecyclerView) main.llmain.getChildAt(i);
            // Every RecyclerView child of llmain is cast to HorizontalAdapter, whose items carry
            // the content id matched below.
            MainActivity.HorizontalAdapter adapter = (MainActivity.HorizontalAdapter) rv.getAdapter();
            for (int p = 0; p < adapter.getItemCount(); p++)
                if (adapter.getItem(p).id == id) {
                    // The row is laid out only once the wanted item is found in its adapter;
                    // findViewByPosition gives null for positions with no view.
                    layOut(rv);
                    return rv.getLayoutManager().findViewByPosition(p);
                }
        }
        throw new AssertionError("no item " + id);
    }

    private VideoView played(String media) {
        PlayerActivity player = launch(PlayerActivity.class, nextStarted(PlayerActivity.class));
        VideoView video = player.findViewById(R.id.videoView);
        // The expected URI is the base URL with "api/" removed, followed by media/ and the file
        // name. For example, a base ending in /api/ and 103.mp4 give a URI ending in
        // /media/103.mp4.
        assertEquals(backend.baseUrl().replace("api/", "") + "media/" + media, shadowOf(video).getVideoURIString());
        return video;
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first search: the root is checked first, and the first match in child order wins.
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void clickOnItemPlaysIt() {
        MainActivity main = home(1);
        item(main, 103).performClick();
        played("103.mp4");
    }

    @Test
    public void pinAboveProfileAgeWrongPlaysNothingRightPlays() {
        MainActivity main = home(2);
        // The wrong PIN 9999 is tried first and then 1234. The item is clicked again for each, and
        // ShadowDialog.reset clears the last dialog so the wait sees only the new one.
        for (String pin : new String[]{"9999", "1234"}) {
            ShadowDialog.reset();
            item(main, 102).performClick();
            waitUntil(() -> ShadowDialog.getLatestDialog() != null);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            find(dialog.getWindow().getDecorView(), EditText.class).setText(pin);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling runs the PIN check. After the wrong PIN, a toast must appear and no player
            // may start.
            shadowOf(Looper.getMainLooper()).idle();
            if (pin.equals("9999")) {
                assertEquals("PIN incorrecto", ShadowToast.getTextOfLatestToast());
                assertNull(shadowOf(app).getNextStartedActivity());
            }
        }
        // The loop's second pass entered the right PIN, so the player for 102 is expected.
        played("102.mp4");
    }

    @Test
    public void seriesListsChaptersAndPlaysTheChosenOne() {
        MainActivity main = home(1);
        item(main, 108).performClick();
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("serfragment") != null);
        // Pending transactions are run so the series dialog can be read by tag.
        main.getSupportFragmentManager().executePendingTransactions();
        seriesFragment series = (seriesFragment) main.getSupportFragmentManager().findFragmentByTag("serfragment");
        layOut(series.rvPics);
        assertTrue(texts(series.rvPics).contains("EL COCHE"));
        // Focus goes to the second chapter, and DPAD centre goes through the dialog as a remote
        // would; chapter 202 must play and nothing else may start.
        series.rvPics.getChildAt(1).requestFocus();
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
            series.getDialog().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_DPAD_CENTER));
        played("202.mp4");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void detailsShowTheItemAndPlayIt() {
        MainActivity main = home(1);
        item(main, 107).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        DetailsFragment details = (DetailsFragment) main.getSupportFragmentManager().findFragmentByTag("serfragment");
        // The details text fills in after its response, so the title is waited for before the rest
        // is read.
        waitUntil(() -> texts(details.root).contains("Las Horas Quietas"));
        assertTrue(texts(details.root).contains("Inés Navarro"));
        details.root.findViewById(R.id.btPlay).performClick();
        // Play from the details must start the video at 600000 ms, ten minutes in.
        assertEquals(600000, played("107.mp4").getCurrentPosition());
    }

    @Test
    public void liveChannelIsStoredAndItsListPlaysAnotherChannel() {
        MainActivity main = home(1);
        // The live channels must be loaded before the TV icon can play one.
        waitUntil(() -> Utility.channels != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the icon takes keys after 700 ms
        main.findViewById(R.id.ivTv).requestFocus(); // the remote moves to the TV icon
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
            main.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_DPAD_CENTER));
        PlayerActivity player = launch(PlayerActivity.class, nextStarted(PlayerActivity.class));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoURIString().endsWith("media/501.m3u8"));
        // The first channel, 501, plays and is stored as last_channel.
        assertEquals(501, prefs().getInt("last_channel", 0));
        ListView cats = player.findViewById(R.id.lvCat);
        ListView chans = player.findViewById(R.id.lvChannels);
        // The channel panel is laid out so that both ListViews create the row views that texts and
        // getChildAt read.
        layOut(player.findViewById(R.id.llChannels));
        assertEquals(Arrays.asList("Favoritos", "Noticias", "Deportes", "Infantil"), texts(cats));
        assertTrue(texts(chans).contains("Deportes Uno"));
        // Choosing Noticias narrows the channel list to two channels, each shown as its number and
        // then its name.
        cats.performItemClick(cats.getChildAt(1), 1, 0);
        layOut(player.findViewById(R.id.llChannels));
        assertEquals(Arrays.asList("1", "Noticias 24", "2", "Canal Informativo"), texts(chans));
        // Picking Noticias 24 starts MainActivity with content 502, and launching that home starts
        // the player for it.
        chans.performItemClick(chans.getChildAt(1), 1, 0);
        Intent next = nextStarted(MainActivity.class);
        assertEquals(502, next.getIntExtra("content", 0));
        launch(MainActivity.class, next);
        played("502.m3u8");
    }

    @Test
    public void aRecycledLiveCategoryRowLosesTheSelectedMark() {
        CatLiveAdapter categories = new CatLiveAdapter(app, Arrays.asList("Noticias", "Deportes"));
        // A freshly built first row comes back activated. When that view is reused for position 1,
        // the mark must be cleared.
        View row = categories.getView(0, null, null);
        assertTrue(row.isActivated());
        assertFalse(categories.getView(1, row, null).isActivated());
    }

    @Test
    public void tvIconPlaysStoredChannelAndWithoutChannelsOpensTvPage() {
        signedInAs("ana@example.com");
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
        Utility.channels = null; // the channel list has not come yet (it may already have, on a fast machine)
        tap(main.findViewById(R.id.ivTv), 1, 1);
        // With no channel list, the tap starts MainActivity with categoria -2 rather than the
        // player.
        assertEquals(-2, nextStarted(MainActivity.class).getIntExtra("categoria", 0));

        main = home(1);
        waitUntil(() -> Utility.channels != null);
        // With channels loaded, the stored channel 504 is what the tap must play, and nothing else
        // may start.
        prefs().edit().putInt("last_channel", 504).commit();
        tap(main.findViewById(R.id.ivTv), 1, 1);
        played("504.m3u8");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void unknownContentShowsItsMessageAndPlaysNothing() {
        signedInAs("ana@example.com");
        // The content id 999 is one that has no content, so the expected toast is the "does not
        // exist" message.
        launch(MainActivity.class, new Intent(app, MainActivity.class).putExtra("content", 999));
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("El contenido solicitado no existe", ShadowToast.getTextOfLatestToast());
        Intent next;
        // Every started activity is drained and none may be the player; an intent with no
        // component compares as null.
        while ((next = shadowOf(app).getNextStartedActivity()) != null)
            assertNotEquals(PlayerActivity.class.getName(), next.getComponent() == null ? null : next.getComponent().getClassName());
    }
}
