/*
 * Renders a list of channel models as ListView rows, filling each freshly inflated channel_linear
 * layout with the channel number, name and icon. Glide loads each icon from icon_url
 * asynchronously, showing the placeholder drawable until the bitmap arrives.
 */
package activa.diort.com.suristream;

import activa.diort.com.suristream.Models.channel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class ChannelListviewAdapter extends BaseAdapter
{
    Context context;
    List<channel> channelList;
    LayoutInflater inflter;

    public ChannelListviewAdapter(Context applicationContext, List<channel> channelList) {
        this.context=applicationContext;
        this.channelList = channelList;
        inflter = (LayoutInflater.from(applicationContext));
    }

    @Override
    public int getCount() {
        return channelList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        channel cur_channel = channelList.get(i);

        // The recycled view argument is overwritten, so every row is inflated anew.
        view = inflter.inflate(R.layout.channel_linear, null);

        TextView chNum = (TextView) view.findViewById(R.id.ch_number);
        // String concatenation turns number into its text form before setText.
        chNum.setText(""+cur_channel.number);

        ImageView iconImage = (ImageView) view.findViewById(R.id.featured_image);

        // DiskCacheStrategy.ALL keeps both the downloaded source and the resized result on disk,
        // so scrolling back or reopening the list reuses them instead of downloading again.
        Glide.with(iconImage.getContext()).load(cur_channel.icon_url)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.placeholder)
                .into(iconImage);


        TextView chName = (TextView) view.findViewById(R.id.ch_name);
        chName.setText(cur_channel.name);

        return view;
    }
}
