package activa.diort.com.suristream;

import activa.diort.com.suristream.Models.channel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

/**
 * RecyclerView adapter that binds each channel's number, name and icon into the channel_linear
 * layout.
 */
public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ViewHolder>
{

    /**
     * Provide a reference to the type of views that you are using
     * (custom ViewHolder)
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvChannelNumber;
        private final TextView tvChannelName;
        private final ImageView imChannelImage;

        /**
         * Looks up the three child views once per holder so binding does not search the layout
         * again.
         */
        public ViewHolder(View view) {
            super(view);

            tvChannelNumber = (TextView) view.findViewById(R.id.ch_number);
            tvChannelName   = (TextView) view.findViewById(R.id.ch_name);
            imChannelImage  = (ImageView) view.findViewById(R.id.featured_image);
        }

        public TextView getChannelNubmerTextView() {
            return tvChannelNumber;
        }
        public TextView getChannelNameTextView() {
            return tvChannelName;
        }
        public ImageView getImageView(){
            return imChannelImage;
        }
    }
    // END OF CLASS HOLDER

    private List<channel> localDataSet;

    /**
     * Initialize the dataset of the Adapter.
     *
     * @param dataSet list of channels to populate views to be used
     * by RecyclerView.
     */
    public ChannelAdapter(List<channel> dataSet) {
        // Keeps the caller's list instead of copying it, so later changes to that list show up
        // only after the adapter is told about them.
        localDataSet = dataSet;
    }



    // Create new views (invoked by the layout manager)
    @Override
    public ChannelAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Create a new view, which defines the UI of the list item
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.channel_linear, viewGroup, false);

        // Inflated with the parent but not attached, so the item's layout parameters come from the
        // RecyclerView.
        return new ViewHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ChannelAdapter.ViewHolder viewHolder, final int position) {
        channel cur_channel = localDataSet.get(position);

        // Get element from your dataset at this position and replace the
        // contents of the view with that element
        viewHolder.getChannelNubmerTextView().setText(cur_channel.number+"");

        viewHolder.getChannelNameTextView().setText(cur_channel.name);

        String sFrontImage = cur_channel.icon_url;

        // Glide loads the icon as a bitmap and caches it on disk. The placeholder shows while it
        // loads and when the URL fails.
        Glide.with(viewHolder.imChannelImage.getContext()).load(sFrontImage)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.placeholder)
                .into(viewHolder.getImageView());

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return localDataSet.size();
    }


}
