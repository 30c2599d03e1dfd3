/*
 * Supplies a list or grid view with one framed thumbnail for each entry of ArtFun.backgroundIds,
 * and passes the entry of a tapped thumbnail to an ArtSelectListener. The item count follows that
 * array's length, and getItem and getItemId both just return the position.
 */
package com.miritor.scratchdraw.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.miritor.scratchdraw.ArtFun;

public class ArtAdapter extends BaseAdapter {
    private Context context;
    private ArtSelectListener listener;

    public interface ArtSelectListener {
        void onArtSelected(int id);
    }

    public ArtAdapter(Context context) {
        this.context = context;
    }
    public ArtAdapter(Context context, ArtSelectListener listener){
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return ArtFun.backgroundIds.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new view tree is built on every call, and convertView is not reused.
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Glide decodes the entry at this position at 100 by 100, the same size as the view's
        // layout params.
        Glide.with(context).load(ArtFun.backgroundIds[position]).override(100, 100).into(imageView);

        // Black frame around each thumbnail
        RelativeLayout l = new RelativeLayout(context);
        // With one pixel of padding around the image, the black background shows as a border.
        l.setPadding(1, 1, 1, 1);
        l.setBackgroundColor(Color.BLACK);
        l.addView(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the array value at this position, not the position itself.
                listener.onArtSelected(ArtFun.backgroundIds[position]);
            }
        });

        return l;
    }
}
