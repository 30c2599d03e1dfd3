/*
 * Feeds a grid of palette swatches from a list of ColorItem: each cell shows a rounded swatch
 * bitmap of the item's color and a selector image that is visible only for the selected item. The
 * list is held by reference, so callers change selection on the items themselves and then notify
 * the adapter to redraw.
 */
package com.miritor.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.miritor.scratchdraw.R;

import java.util.ArrayList;

public class ColorAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<ColorItem> items;

    public ColorAdapter(Context context, ArrayList<ColorItem> items) {
        this.context = context;
        this.items = items;

        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    /**
     * The color int doubles as the row id, so two entries of the same color share an id.
     */
    @Override
    public long getItemId(int i) {
        return items.get(i).getColor();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated without a parent, so layout parameters on the layout's root are not applied
            // from the grid.
            convertView = inflater.inflate(R.layout.adp_color_picker, null);
            holder = new ViewHolder();
            holder.colorView = convertView.findViewById(R.id.adp_cp_IvColor);
            holder.selectorView = convertView.findViewById(R.id.adp_cp_IvColorSelector);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        ColorItem item = items.get(position);
        // A new swatch bitmap is drawn on every bind, recycled cells included.
        holder.colorView.setImageBitmap(createSwatchBitmap(item.getColor()));

        if (item.getSelected()) {
            holder.selectorView.setVisibility(View.VISIBLE);
        } else {
            holder.selectorView.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class ViewHolder {
        ImageView colorView, selectorView;
    }

    /**
     * Returns a 50 by 50 ARGB bitmap holding the color as a rounded shape on a transparent
     * background; it is static and uses no adapter state.
     */
    public static Bitmap createSwatchBitmap(int color) {
        int rad = 100; // corner radius
        int squareSize = 50;
        Bitmap output = Bitmap.createBitmap(squareSize, squareSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, squareSize, squareSize);
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clearing to fully transparent leaves the area outside the rounded corners see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, rad, rad, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(output, rect, rect, paint);

        return output;
    }
}
