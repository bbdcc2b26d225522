/*
 * Binds a list of Item3 entries to grid cells sized from the screen's pixel dimensions, so about
 * three columns and three rows fit. getView inflates and sizes a row only when no recycled view is
 * passed in, then caches the child views it finds in a RecordHolder stored as the row's tag.
 * Recycled rows reuse that holder. Every call then fills the title, lock badge and image from the
 * item at the given position.
 */
package com.zalvarex.cloud.radarscanview;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvarex.speedboster.R;

import java.util.ArrayList;

public class CustomGridViewAdapter4 extends ArrayAdapter<Item3> {
	Context context;
	int layoutResourceId;
	ArrayList<Item3> data = new ArrayList<Item3>();

	public CustomGridViewAdapter4(Context context, int layoutResourceId,
			ArrayList<Item3> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		RecordHolder holder = null;

		if (row == null) {
			// The context must be an Activity, since both the inflater and the window manager are
			// taken from it by cast; any other Context throws ClassCastException.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			// Inflating against parent without attaching gives the row the parent's kind of layout
			// params, which the sizing below writes into directly.
			row = inflater.inflate(layoutResourceId, parent, false);

			Display display = ((Activity) context).getWindowManager()
					.getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);

		
			 Float pxWidth = outMetrics.widthPixels + 0.0f; Float pxHeight =
			 outMetrics.heightPixels + 0.0f; Log.e("DPWIDTHS",
			 pxHeight.toString());
			 
			 // For example, on a 480x800 screen widthGap is 7 and heightGap is 142, so a cell is
			 // 160 - 7 = 153 px wide and 266 - 142 = 124 px tall.
			 float widthGap = pxWidth / 480 * 7; float heightGap = pxHeight / 800 * 142;
			 float cellWidth = pxWidth / 3 - widthGap; float cellHeight = pxHeight / 3 -
			 heightGap;
			 
			row.getLayoutParams().height = (int) cellHeight;
			row.getLayoutParams().width = (int) cellWidth;
			

		

			holder = new RecordHolder();
			holder.txtTitle = (TextView) row.findViewById(R.id.item_text);

			holder.imageItem = (ImageView) row.findViewById(R.id.item_image);
			holder.lockItem = (ImageView) row.findViewById(R.id.lockimage);
			// The icon is a square whose side is half the cell width, e.g. 76 px for a 153 px
			// cell.
			holder.imageItem.getLayoutParams().width = (int) (cellWidth / 2);
			holder.imageItem.getLayoutParams().height = (int) (cellWidth / 2);
			row.setTag(holder);
		} else {
			holder = (RecordHolder) row.getTag();
		}

		Item3 item = data.get(position);

		String title = item.getTitle();
		// A 20-character title shows its first 16 characters plus "...", while a title of exactly
		// 16 characters is shown whole.
		String nameTruncated = title.substring(0, Math.min(title.length(), 16)); // cuts
																					// off
																					// after
																					// 16
																					// characters
		if (title.length() > 16)
			nameTruncated += "...";
		holder.txtTitle.setText(nameTruncated);
		// getLocked returns a Boolean, and comparing it with true unboxes it, so a null lock flag
		// throws NullPointerException here.
		if (item.getLocked() == true)
			holder.lockItem.setVisibility(View.VISIBLE);
		else
			holder.lockItem.setVisibility(View.GONE);
		holder.imageItem.setBackgroundDrawable(data.get(position).getImage());

		return row;

	}

	/**
	 * Keeps the three child views found at inflation so recycled rows skip the findViewById
	 * lookups.
	 */
	static class RecordHolder {
		TextView txtTitle;

		ImageView imageItem;
		ImageView lockItem;

	}

}
