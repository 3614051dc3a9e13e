/*
 * Feeds category names into a ListView, reusing recycled rows through a ViewHolder that caches the
 * label so findViewById runs once per inflated row. The selected row is marked through the
 * activated and focusable flags rather than a colour. The index starts at 0, so the first category
 * shows as selected until another index is set.
 */
package activa.diort.com.suristream;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class CatLiveAdapter extends BaseAdapter {
    private List<String> mNavList;
    private LayoutInflater mlayoutInflater;
    private Context mContext;
    private int mSelectedItemIndex = 0;


    public CatLiveAdapter(Context context, List<String> mNavList) {
        this.mNavList = mNavList;
        mContext = context;
        mlayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.mNavList.size();
    }

    @Override
    public String getItem(int position) {
        return mNavList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Only a null convertView inflates a new row; otherwise the holder stored in its tag is
        // reused.
        if (convertView == null) {

            convertView = mlayoutInflater.inflate(R.layout.channel_category_item, null);
            holder = new ViewHolder();

            holder.label = (TextView) convertView.findViewById(R.id.textView);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.label.setText(getItem(position));

        // Sets the flags on the matching row and clears them on any other, recycled ones included.
        if (mSelectedItemIndex != -1 && mSelectedItemIndex == position ) {
            convertView.setActivated(true);
            convertView.setFocusable(true);
        } else {
            convertView.setActivated(false);
            convertView.setFocusable(false);
        }

        return convertView;
    }

    /**
     * Only stores the index; the flags change when getView next runs for those rows, so the caller
     * must trigger a redraw, such as notifyDataSetChanged, to see the change. Passing -1 leaves no
     * row selected.
     */
    public void setmSelectedItemIndex(int selectedIndex)
    {
        mSelectedItemIndex = selectedIndex;
    }

    class ViewHolder {
        TextView label;
    }
}
