/*
 * Adapts a list of BrushItem objects to list rows that show each item's label and icon, and reuses
 * recycled row views through a ViewHolder stored in each view's tag.
 */
package com.quabetix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritor.scratchdraw.R;
import com.quabetix.model.BrushItem;

import java.util.List;

public class ImageListAdapter  extends BaseAdapter {
	private Context context;
	/**
	 * Stored by reference, so the count and the rows reflect the caller's list as it is whenever
	 * the list view asks.
	 */
	private List<BrushItem> items;

	private LayoutInflater inflater;

	public ImageListAdapter(Context context, List<BrushItem> items) {
		this.context = context;
		this.items = items;
		
		inflater = LayoutInflater.from(context);
		
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	public BrushItem getItemAt(int position) {
		return items.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated and its two child views are looked up once; a recycled row
		// supplies them from its tag, and the text and icon are set again for every position.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_row, null);

			holder = new ViewHolder();
			holder.titleView = convertView.findViewById(R.id.txtTitle);
			holder.arrowImage = convertView.findViewById(R.id.imgArrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.titleView.setText(items.get(position).getLabel());
		holder.arrowImage.setBackgroundResource(items.get(position).getIconResId());
		
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		TextView titleView;
		ImageView arrowImage;
	}
	
}
