/*
 * Shows each path in a list as a small thumbnail. Each file is decoded in two passes, so only a
 * downsampled bitmap is kept. getView recycles rows through RecordHolder and calls
 * decodeSampledBitmapFromUri. That method reads the image size first and uses
 * calculateInSampleSize to pick the reduction.
 */
package com.tellador.clonecamera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class DT_HSViewImageAdapter extends BaseAdapter {
    ArrayList<String> itemList = new ArrayList<>();
    private Context mContext;

    static class RecordHolder {
        ImageView imageItem;
    }

    public DT_HSViewImageAdapter(Context context, ArrayList<String> itemList) {
        this.mContext = context;
        // Keeps the caller's list itself, so add() also changes that list.
        this.itemList = itemList;
    }

    /**
     * The grid shows the new path only after notifyDataSetChanged is called.
     */
    void add(String path) {
        this.itemList.add(path);
    }

    @Override
    public int getCount() {
        return this.itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RecordHolder holder = null;
        if (row == null) {
            LayoutInflater inflater = ((Activity) this.mContext).getLayoutInflater();
            row = inflater.inflate(R.layout.dt_grid_item, parent, false);
            holder = new RecordHolder();
            holder.imageItem = (ImageView) row.findViewById(R.id.iview);
            row.setTag(holder);
        } else {
            holder = (RecordHolder) row.getTag();
        }
        // Every bind decodes the file again, aiming at about 50x50 pixels.
        Bitmap bitmap = decodeSampledBitmapFromUri(this.itemList.get(position), 50, 50);
        holder.imageItem.setImageBitmap(bitmap);
        return row;
    }

    public Bitmap decodeSampledBitmapFromUri(String pathName, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);
        return bitmap;
    }

    /**
     * Divides the smaller dimension by its target and rounds: 4000x3000 at 50x50 gives
     * round(3000/50)=60, while 40x30 stays 1. A 60x20 image gives round(0.4)=0, which
     * BitmapFactory treats as 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / reqHeight);
            } else {
                inSampleSize = Math.round((float) width / reqWidth);
            }
        }
        return inSampleSize;
    }
}
