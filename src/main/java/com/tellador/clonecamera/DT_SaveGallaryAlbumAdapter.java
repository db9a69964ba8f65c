/*
 * Adapter that shows saved image files, given as absolute paths, as square thumbnails loaded
 * through Universal Image Loader. Tapping a thumbnail opens DT_ShareImageActivity with its path.
 * The delete button asks for confirmation in a dialog, after which deleteTmpFile removes the file,
 * its MediaStore row and the list entry and refreshes the view. The adapter keeps its own list of
 * paths, which only remove changes.
 */
package com.tellador.clonecamera;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.DT.draw.freehandcut.DT_Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DT_SaveGallaryAlbumAdapter extends BaseAdapter implements
		View.OnClickListener {

	String bucket, id;
	private int mPosition;
	ArrayList<String> data = new ArrayList<String>();

	private final Context mContext;
	private LayoutInflater infalter;

	private class ViewHolder {
		ImageView ivThumb, frame;
		FrameLayout fl;
		Button btnDel;
	}

	ImageLoader imageLoader;
	int width = 0, height;

	public DT_SaveGallaryAlbumAdapter(Context context,
									  ArrayList<String> arr, ImageLoader imageLoader) {
		mContext = context;
		infalter = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Copies the caller's paths, so deletions here leave the caller's list untouched and later
		// changes to it don't show here.
		data.addAll(arr);
		this.imageLoader=imageLoader;

		// A third of the screen width, with the height 73 pixels more; a 1080-pixel screen gives
		// 360 by 433.
		width = mContext.getResources().getDisplayMetrics().widthPixels / 3;
		height =  width+73;

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int p) {
		return p;
	}
	/**
	 * Callers must call notifyDataSetChanged afterwards, as deleteTmpFile does.
	 */
	void remove(int i){
		data.remove(i);
	}
	@Override
	public void onClick(View v) {

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Rows are inflated once and reused; the holder kept as the tag saves repeated
		// findViewById calls.
		if (convertView == null) {

			convertView = infalter.inflate(
					R.layout.dt_main_row_image_listadapter, null);


			holder = new ViewHolder();
			holder.ivThumb = (ImageView) convertView
					.findViewById(R.id.ivImageThumb);
			holder.fl = (FrameLayout) convertView
					.findViewById(R.id.flThumbContainer);
			holder.btnDel=(Button)convertView.findViewById(R.id.btnDelete);
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}


		// The frame is a square whose side is half of DT_Utils.getScreenWidth() minus 20; if that
		// returns 1080, the side is 520.
		LinearLayout.LayoutParams flParam = new LinearLayout.LayoutParams(
				DT_Utils.getScreenWidth() / 2 - 20, DT_Utils.getScreenWidth() / 2
				- 20);
		flParam.gravity = Gravity.CENTER;
		holder.fl.setLayoutParams(flParam);


		// The thumbnail is 3 pixels smaller than the frame, 517 in the same example, and inset by
		// 2-pixel margins.
		FrameLayout.LayoutParams ivParam = new FrameLayout.LayoutParams(
				DT_Utils.getScreenWidth() / 2 - 23, DT_Utils.getScreenWidth() / 2
				- 23);
		ivParam.setMargins(2, 2, 2, 2);
		ivParam.gravity = Gravity.CENTER;

		holder.ivThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
		holder.ivThumb.setLayoutParams(ivParam);

		final DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.color.trans)
				.showImageForEmptyUri(R.color.trans).cacheInMemory()
				.cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888).delayBeforeLoading(100)
				.displayer(new SimpleBitmapDisplayer()).build();

		String uri = "file://"+data.get(position);

		imageLoader.displayImage(Uri.parse(uri).toString(),
				holder.ivThumb);
		holder.ivThumb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent myIntent = new Intent(mContext,
						DT_ShareImageActivity.class);
				// The path goes to the share screen under the key ImagePath.
				myIntent.putExtra("ImagePath", data.get(position));

				mContext.startActivity(myIntent);
			}
		});

		holder.btnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The confirm dialog has no title and a transparent window background, so only the
				// dt_deletedialog layout shows.
				final Dialog dlg = new Dialog(mContext);
				dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dlg.setContentView(R.layout.dt_deletedialog);
				dlg.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));


				ImageView btnno = (ImageView) dlg.findViewById(R.id.btnno);
				ImageView btnyes = (ImageView) dlg.findViewById(R.id.btnyes);
				btnyes.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Deletes by the position captured when this row was bound, then closes
						// the dialog.
						deleteTmpFile(position);
						dlg.dismiss();
					}
				});
				btnno.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dlg.dismiss();
					}
				});

				dlg.show();

			}
		});

		return convertView;
	}

	/**
	 * The list entry is removed only if the file is deleted. The toast appears either way.
	 */
	public void deleteTmpFile(int position) {


		String mFolderPath = mContext.getResources().getString(
				R.string.app_name);


		String path = data.get(position);


		File tmpFile = new File(path);

		// Because of the && order, delete is tried only on an existing file; its MediaStore row
		// goes next, then the list entry.
		if (tmpFile.exists() && tmpFile.delete()) {
			deleteFileFromMediaStore(mContext.getContentResolver(),
					tmpFile);
			remove(position);
			notifyDataSetChanged();

		}
		Toast.makeText(mContext, "Delete Successfully..",
				Toast.LENGTH_SHORT).show();

	}

	/**
	 * Deletes the MediaStore rows whose DATA column equals the file's canonical path; if none
	 * matched and the absolute path differs, as when the path runs through a symbolic link, it
	 * tries the absolute path.
	 */
	public void deleteFileFromMediaStore(final ContentResolver contentResolver,
										 final File file) {
		String canonicalPath;
		try {
			canonicalPath = file.getCanonicalPath();
		} catch (IOException e) {
			canonicalPath = file.getAbsolutePath();
		}
		// The external Files table covers every media type, so one query finds the row whatever
		// kind of file it is.
		final Uri uri = MediaStore.Files.getContentUri("external");
		final int result = contentResolver.delete(uri,
				MediaStore.Files.FileColumns.DATA + "=?",
				new String[] { canonicalPath });
		if (result == 0) {
			final String absolutePath = file.getAbsolutePath();
			if (!absolutePath.equals(canonicalPath)) {
				contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA
						+ "=?", new String[] { absolutePath });
			}
		}
	}

}
