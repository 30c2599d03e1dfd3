/*
 * Binds a string array to rows inflated from a caller-given layout, one string per row, reusing
 * recycled rows through a ViewHolder kept in each row's tag. Each row also has a divider, shown on
 * every row but the last.
 */
package com.miritor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.miritor.scratchdraw.R;

public class ItemAdapter extends ArrayAdapter<String> {
    private static final String TAG = "ItemAdapter";

    private int layoutResId;
    private String items[];
    private Context context;

    public ItemAdapter(Context context, int layoutResourceId, String[] objects) {
        super(context, layoutResourceId, objects);
        this.context = context;
        this.layoutResId = layoutResourceId;
        this.items = objects;
    }

    /**
     * A recycled convertView already carries its holder, so inflation and the two view lookups run
     * only for new rows.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(layoutResId, parent, false);

            holder = new ViewHolder();
            holder.label = view.findViewById(R.id.adp_oml_tv_item);
            holder.divider = view.findViewById(R.id.adp_oml_bar);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder = (ViewHolder) view.getTag();
        holder.label.setText(items[position]);

        // With 3 items, position 2 hides the divider; INVISIBLE keeps its space, so the last row
        // keeps the same height as the others.
        if ((items.length - 1) == position) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else if ((items.length - 1) != position) {
            holder.divider.setVisibility(View.VISIBLE);
        }

        return view;
    }

    static class ViewHolder {
        TextView label;
        View divider;
    }
}
