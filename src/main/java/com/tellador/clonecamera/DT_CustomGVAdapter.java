/*
 * Grid adapter that shows the bitmap of each DT_ImageItem in the list it is given. Row views are
 * reused, and an ImageView holder is stored as each row's tag, so findViewById runs only when a
 * row is first inflated.
 */
package com.tellador.clonecamera;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class DT_CustomGVAdapter extends ArrayAdapter<DT_ImageItem> {
	Context context;
	int layoutResourceId;
	ArrayList<DT_ImageItem> data = new ArrayList<DT_ImageItem>();

	public DT_CustomGVAdapter(Context context, int layoutResourceId,
			ArrayList<DT_ImageItem> imageInfos) {

		super(context, layoutResourceId, imageInfos);

		this.layoutResourceId = layoutResourceId;

		this.context = context;

		this.data = imageInfos;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View row = convertView;
		RecordHolder holder = null;

		if (row == null) {

			// The context must be an Activity, since this cast throws ClassCastException
			// otherwise.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();

			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new RecordHolder();

			holder.imageItem = (ImageView) row.findViewById(R.id.image);

			row.setTag(holder);

		} else {

			// A recycled row already carries its holder, set when it was first inflated.
			holder = (RecordHolder) row.getTag();

		}

		DT_ImageItem item = data.get(position);

		holder.imageItem.setImageBitmap(item.getImage());

		return row;

	}

	static class RecordHolder {

		ImageView imageItem;

	}

}
