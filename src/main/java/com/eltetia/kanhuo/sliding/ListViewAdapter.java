/*
 * Adapts a list of maps into side-menu rows for a ListView. getView inflates home_sidebar_item
 * only when no view is offered for reuse, caches the icon and name views in a ViewHolder tag, and
 * fills them from the map at that position. The list is held by reference, not copied, so later
 * changes show after notifyDataSetChanged.
 */
package com.eltetia.kanhuo.sliding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetia.kanhuo.R;
import com.eltetia.kanhuo.util.showImage;

import java.util.List;
import java.util.Map;

/**
 * Side-menu rows: the item's icon ("icon") and name ("sideName").
 */
public class ListViewAdapter extends BaseAdapter {

    private List<Map<String, Object>> listItems;
    private LayoutInflater inflater;

    public ListViewAdapter(Context context, List<Map<String, Object>> listItems) {
        this.listItems = listItems;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, so they stay stable only while the list keeps its order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to reuse; a new one is inflated and its holder
        // stored as the tag, which the else branch reads back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.home_sidebar_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.sidebar_item_icon);
            holder.name = (TextView) convertView.findViewById(R.id.sidebar_item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> item = listItems.get(position);
        // Both map values must be Strings or null; any other type throws ClassCastException on the
        // cast.
        holder.name.setText((String) item.get("sideName"));
        showImage.show((String) item.get("icon"), holder.icon, false, true, 0);
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView name;
    }
}
