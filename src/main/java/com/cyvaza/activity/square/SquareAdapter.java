/*
 * Adapts the list of SquareItem objects to rows of an icon and two texts, reusing row views
 * through a ViewHolder kept in each view's tag. The last row is reported disabled, so it cannot be
 * clicked and keeps a fixed background, while the other rows use a selector.
 */
package com.cyvaza.activity.square;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaza.R;

import java.util.List;

public class SquareAdapter extends ArrayAdapter {

    final SquareActivity activity;
    Context context;
    int layoutResId;
    List items;

    public SquareAdapter(SquareActivity activity, Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, 0, objects);
        this.activity = activity;
        this.context = context;
        this.layoutResId = textViewResourceId;
        this.items = objects;
    }

    /**
     * @param index integer
     * @return com.cyvaza.activity.square.SquareItem
     */
    public SquareItem getItemAt(int index) {
        return (SquareItem) items.get(index);
    }

    /**
     * Returning false makes the ListView ask isEnabled for each position.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * Inflates a row only when no recycled view is passed in; otherwise it reuses the ViewHolder
     * from the tag. Every view handed back here must therefore have come from this method.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(layoutResId, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.picture);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.icon.setImageDrawable(getItemAt(position).icon);
        holder.title.setText(getItemAt(position).title);
        holder.description.setText(getItemAt(position).description);
        // The background is set on every call, because a recycled view may come from the disabled
        // row.
        if (!isEnabled(position)) {
            convertView.setBackgroundResource(R.drawable.bg_list_item_selected);
        } else {
            convertView.setBackgroundResource(R.drawable.bg_list_item_selector);
        }
        convertView.setFocusable(false);
        return convertView;
    }

    /**
     * Only the last position is disabled: with six items, isEnabled(5) is false and positions 0 to
     * 4 are true.
     */
    @Override
    public boolean isEnabled(int position) {
        return position != getCount() - 1;
    }

}
