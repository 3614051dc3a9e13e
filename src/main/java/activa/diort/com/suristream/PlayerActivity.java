/*
 * Video player. onCreate parses the urlResult JSON from the "uresult" extra for the seek position
 * and plays the "Uri" extra. When the result has a channel, it saves Utility.content as the last
 * channel and builds the channel browser from Utility's static channelsFav and channels lists.
 * Choosing a channel sends its content id back to MainActivity.
 */
package activa.diort.com.suristream;

import activa.diort.com.suristream.Models.channel;
import activa.diort.com.suristream.Models.urlResult;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Plays extra "Uri" from the seek position of extra "uresult". A live channel also shows the channel
 * list: its categories (favourites first) and each category's channels; choosing one plays it.
 */
public class PlayerActivity extends Activity {
    VideoView videoView;
    List<String> categories = new ArrayList<String>();
    /**
     * Runs parallel to categories: the same index gives a category's name and its list of
     * channels.
     */
    List<List<channel>> categoryChannels = new ArrayList<List<channel>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        urlResult uResult = new Gson().fromJson(getIntent().getStringExtra("uresult"), urlResult.class);
        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("Uri")));
        // seekpos is narrowed to int, the type seekTo takes.
        videoView.seekTo((int) uResult.seekpos);
        videoView.start();

        if (uResult.channel != null) {
            getSharedPreferences(Utility.SharePrefFile, MODE_PRIVATE).edit()
                    .putInt("last_channel", Utility.content).commit();
            ShowChannels();
        }
    }

    private void ShowChannels() {
        // Favourites come first, and only when the list is non-empty, so an empty favourites list
        // adds no category.
        if (Utility.channelsFav != null && Utility.channelsFav.size() > 0) {
            categories.add(getString(R.string.favoritos));
            categoryChannels.add(Utility.channelsFav);
        }
        // LinkedHashMap keeps categories in the order they first appear in Utility.channels. For
        // example, channels in News, Sport, News give News with 2 channels, then Sport with 1.
        LinkedHashMap<String, List<channel>> byCategory = new LinkedHashMap<String, List<channel>>();
        if (Utility.channels != null) {
            for (channel ch : Utility.channels) {
                if (!byCategory.containsKey(ch.category))
                    byCategory.put(ch.category, new ArrayList<channel>());
                byCategory.get(ch.category).add(ch);
            }
        }
        categories.addAll(byCategory.keySet());
        categoryChannels.addAll(byCategory.values());
        // With no favourites and no channels the browser stays hidden and only the video plays.
        if (categories.isEmpty())
            return;

        findViewById(R.id.llChannels).setVisibility(View.VISIBLE);
        ListView lvCat = (ListView) findViewById(R.id.lvCat);
        ListView lvChannels = (ListView) findViewById(R.id.lvChannels);
        CatListviewAdapter catAdapter = new CatListviewAdapter(this, categories);
        lvCat.setAdapter(catAdapter);
        lvCat.setOnItemClickListener((parent, view, position, id) -> {
            catAdapter.setSelectedIndex(position);
            lvChannels.setAdapter(new ChannelListviewAdapter(this, categoryChannels.get(position)));
            // The tag holds the list behind the adapter now shown, so a channel click indexes the
            // same list as the rows on screen.
            lvChannels.setTag(categoryChannels.get(position));
        });
        lvChannels.setOnItemClickListener((parent, view, position, id) -> {
            @SuppressWarnings("unchecked")
            channel ch = ((List<channel>) lvChannels.getTag()).get(position);
            Intent i = new Intent(this, MainActivity.class);
            // CLEAR_TOP together with finish returns to the existing MainActivity, carrying the
            // chosen content id.
            i.putExtra("content", ch.content);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        });
        // Selects the first category on open so its channels are listed without a tap; the null
        // view doesn't matter because the handler uses only the position.
        lvCat.performItemClick(null, 0, 0);
    }
}
