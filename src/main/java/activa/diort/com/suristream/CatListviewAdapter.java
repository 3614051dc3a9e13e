/*
 * Supplies a ListView with one row per category string, inflating channel_category_item for each
 * position and tinting only the row whose index was last passed to setSelectedIndex. The selection
 * starts at -1, meaning no row is highlighted, and each change triggers a redraw of the whole
 * list.
 */
package activa.diort.com.suristream;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class CatListviewAdapter extends BaseAdapter {
    Context context;
    List<String> CatList;
    LayoutInflater inflter;
    private int selectedColor = Color.parseColor("#99a03710"); // red transparente

    private int selectedIndex;

    public CatListviewAdapter(Context applicationContext, List<String> CatList) {
        this.context=applicationContext;
        this.CatList = CatList;
        inflter = (LayoutInflater.from(applicationContext));
        selectedIndex=-1;
    }

    public void setSelectedIndex(int ind)
    {
        selectedIndex = ind;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return CatList.size();
    }

    @Override
    public Object getItem(int i) {
        return CatList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // A fresh row is inflated on every call and the recycled view is ignored, so unselected
        // rows keep the layout's own background with no reset needed.
        view = inflter.inflate(R.layout.channel_category_item, null);

        TextView catName = (TextView) view.findViewById(R.id.textView);

        catName.setText(CatList.get(i));

        // -1 works as a "none" sentinel; with index 2 selected, only position 2 receives
        // selectedColor.
        if (selectedIndex != -1 && i == selectedIndex) {
            view.setBackgroundColor(selectedColor);
        }

        return view;
    }
}
