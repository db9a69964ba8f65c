/*
 * Shows an edited picture, decoded from a file path passed in the launching intent, and lets the
 * user save it as PNG, share it, or open the gallery, more and main activities. onCreate reads the
 * extras and binds the buttons, and onResume decodes the picture into the bitmap field that each
 * save and share writes out. Saving runs in saveImageTask, or directly from onActivityResult and
 * the apply button. The isapply flag keeps saveImageTask from writing a second time after
 * onActivityResult has saved, and the static frame view lets getFrameBitmap snapshot the editor
 * without an instance.
 */
package com.tellador.clonecamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class DT_ImageEditorActivity extends Activity implements View.OnClickListener {

	ListView lvFont;
	LinearLayout llThumb, llThumbResult;
	LinearLayout rlForText;
	FrameLayout flTextWork;
	LinearLayout llForFont;
	LinearLayout hsThumbList, hsThumbResult;
	/**
	 * Static so that getFrameBitmap can reach it; findById overwrites it with the view of each
	 * newly created instance.
	 */
	static FrameLayout flImgEditor;
	/**
	 * Set by loadImage and compressed by saveImage and shareTask; if it stays null, both of them
	 * fail through their catch blocks.
	 */
	Bitmap bitmap;
	ImageView ivImgPhoto;
	ImageView iVshare;
	ImageView iVsave;
	ImageView ivGallery;
	ImageView ivMore;
	Uri mImageUri;
	Uri screenshotUri;
	File file;
	/**
	 * Set true once onActivityResult has saved, so saveImageTask then reports success without
	 * writing again.
	 */
	boolean isapply = false;
	Handler handler;
	boolean isImageEffetable = false;
	int imageWidth, imageHeight;
	ImageView btnDoneText, btnApply;
	int backPage = 99;
	public static final int SAVE_RESULT = 123;


	ArrayList<ImageView> ivThumb = new ArrayList<ImageView>();
	ArrayList<LinearLayout> llArr = new ArrayList<LinearLayout>();

	ArrayList<LinearLayout> llStroke = new ArrayList<LinearLayout>();
	ArrayList<LinearLayout> llColor = new ArrayList<LinearLayout>();
	ArrayList<ImageView> ivThumbEffect = new ArrayList<ImageView>();

	ImageView btn_back;
	String appName;
	Button btnMinimize;
	String _urlType = "", _imgUri = "", _outputpath = "", _galleryfolder = "";
	File mGalleryFolder = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onStop and onDestroy clear this flag again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.dt_final_image_editor);
		appName=this.getResources().getString(R.string.app_name);
		Intent intent = getIntent();
		// Any of these extras may be absent and come back null; _outputpath is the write target
		// and _galleryfolder the folder searched for temp files.
		_urlType = intent.getStringExtra("urltype");
		_imgUri = intent.getStringExtra("imguri");
		_outputpath = intent.getStringExtra("output");
		_galleryfolder = intent.getStringExtra("galleryfolder");
		findById();
	}

	private void findById() {

		ivImgPhoto = (ImageView) findViewById(R.id.ivImgPhoto);
		flImgEditor = (FrameLayout) findViewById(R.id.flIImgEditor);
		btnApply = (ImageView) findViewById(R.id.btnApply);
		btnApply.setOnClickListener(onclickOK);
		iVshare = (ImageView) findViewById(R.id.iVshare);
		iVshare.setOnClickListener(this);
		iVsave = (ImageView) findViewById(R.id.ivSave);
		iVsave.setOnClickListener(this);
		ivGallery = (ImageView) findViewById(R.id.ivGallery);
		ivGallery.setOnClickListener(this);
		ivMore = (ImageView) findViewById(R.id.ivMore);
		ivMore.setOnClickListener(this);
		btn_back=(ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

	}

	private void loadImage() {
		try {
			// A missing urltype extra throws a NullPointerException that the empty catch swallows,
			// so nothing is shown; decodeFile returns null for an unreadable file, which leaves
			// the view empty.
			if (_urlType.equals("gallarypath")) {
				bitmap=BitmapFactory.decodeFile(_imgUri.replace("file://", ""));
				ivImgPhoto.setImageBitmap(null);
				ivImgPhoto.setImageBitmap(bitmap);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Builds the frame's drawing cache and takes a bitmap from it before destroyDrawingCache
	 * releases the cache; an instance must have run findById first, or flImgEditor is null.
	 */
	public static Bitmap getFrameBitmap() {
		flImgEditor.postInvalidate();
		flImgEditor.setDrawingCacheEnabled(true);
		flImgEditor.buildDrawingCache();
		Bitmap bm = Bitmap.createBitmap(flImgEditor.getDrawingCache());
		flImgEditor.destroyDrawingCache();
		return bm;
	}


	@Override
	public void onBackPressed() {
		// Every exit through here reports RESULT_CANCELED, including the apply button and the back
		// icon.
		setResult(RESULT_CANCELED);
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				// The main activity is started first, then this one finishes with RESULT_CANCELED.
				startActivity(new Intent(this, DT_mainActivity.class));
				onBackPressed();
				break;
			case R.id.iVshare:
				Toast.makeText(getApplicationContext(), "Sharing...",Toast.LENGTH_SHORT).show();
	   			new shareTask().execute();
				break;
			case R.id.ivSave:
				Toast.makeText(getApplicationContext(), "Saving...",Toast.LENGTH_LONG).show();
				// This toast shows at once; the task posts a second toast with the outcome.
				new saveImageTask().execute();
				break;
			case R.id.ivGallery:
			{
				System.gc();
				Intent i=new Intent(this,DT_GalleryPhoto1.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
				break;
			}

			case R.id.ivMore:{
				Intent i=new Intent(this,DT_MoreActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
				break;
			}
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code is handled alike: on RESULT_OK the picture is written on the main
		// thread and isapply blocks a repeat write; otherwise cleanup and the jump to the gallery
		// happen only if a save or share already set mImageUri.
		if (resultCode == RESULT_OK) {

			Toast.makeText(getApplicationContext(), "Saving...",Toast.LENGTH_SHORT).show();
			isapply=true;
			saveImage();

		} else if(mImageUri != null) {
			deleteLocalTempFile();
			isapply=false;
			Intent i=new Intent(this,DT_GalleryPhoto.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
			DT_ImageEditorActivity.this.finish();
		}
	}

	/**
	 * Removes files whose names start with temp from the gallery folder and asks the media scanner
	 * to rescan each path after the delete, so the index can drop the entry.
	 */
	private void deleteLocalTempFile() {
		File dir = new File(_galleryfolder);
		if (null != dir) {
			File[] files = dir.listFiles(new MyFileNameFilter("temp"));
			if (files != null) {
				for (File tmpFile : files) {
					if (tmpFile.exists()) {
						tmpFile.delete();
					}
					MediaScannerConnection.scanFile(this,new String[] { tmpFile.getAbsolutePath() }, new String[] { "image/png" }, null);
				}
			}
		}
	}

	/**
	 * Matches by name prefix, not by extension: with temp, temp_01.png is accepted and my_temp.png
	 * is not.
	 */
	public static class MyFileNameFilter implements FilenameFilter {
		private String ext;

		public MyFileNameFilter(String ext) {
			this.ext = ext;
		}

		@Override
		public boolean accept(File dir, String name) {
			return name.startsWith(ext);
		}
	}


	/**
	 * Returns the folder named after the app under external storage, creating it with mkdirs when
	 * absent; the same base directory is used on every API level.
	 */
	private File createFolders() {
		File baseDir;
	if(Build.VERSION.SDK_INT<8)
	{
			baseDir = Environment.getExternalStorageDirectory();
	}
	else
	{
			baseDir = Environment.getExternalStorageDirectory();
	}

		if (baseDir == null)
				return Environment.getExternalStorageDirectory();

		File aviaryFolder = new File(baseDir, appName);

		if (!aviaryFolder.exists())
				aviaryFolder.mkdirs();
		
		return aviaryFolder;

	}

	/**
	 * Writes synchronously on the main thread, then leaves through onBackPressed, so the result
	 * code is RESULT_CANCELED even after a successful save.
	 */
	View.OnClickListener onclickOK = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			saveImage();
			onBackPressed();
		}
	};

	private class shareTask extends AsyncTask<Void, Void, Bitmap> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Bitmap doInBackground(Void... arg0) {
			try {
				File file=new File(_outputpath);
				mImageUri=Uri.parse("file://" + file.getPath());
				try (FileOutputStream out = new FileOutputStream(file)) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.flush();
				}
				return bitmap;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Bitmap result) {
			// Nothing is offered when the picture was not written.
			if (result == null) {
				Toast.makeText(DT_ImageEditorActivity.this, "Image not saved.", Toast.LENGTH_SHORT).show();
				return;
			}

			  // mImageUri was set in doInBackground, so its path is the file just written.
			  File imagePath = new File(mImageUri.getPath());

            // From API 22 on, the file is shared through a content URI; getUriForFile throws
            // unless the authority matches a FileProvider declared for the app and the file lies
            // under one of its configured paths.
            if (Build.VERSION.SDK_INT >21) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                Uri contentUri = FileProvider.getUriForFile(DT_ImageEditorActivity.this, "com.tellador.clonecamera.provider", imagePath);

                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                startActivity(Intent.createChooser(shareIntent, "Share image using"));

            }else {

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                Uri screenshotUri = Uri.fromFile(imagePath);

                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);

                startActivity(Intent.createChooser(shareIntent, "Share image using"));
            }

	}

	}
	
	/**
	 * Overwrites the output path with a lossless PNG; the quality value of 100 has no effect on
	 * PNG. Afterwards the media scanner is asked to index the file. Errors are logged, and false is
	 * returned for them.
	 */
	private boolean saveImage() {
		   try {
			   File file=new File(_outputpath);
			   // mImageUri is set before the write, so a failed write still leaves it non-null.
			   mImageUri=Uri.parse("file://" + file.getPath());
		       try (FileOutputStream out = new FileOutputStream(file)) {
		           bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		           out.flush();
		       }
		       // Reached only after the stream has closed, so the scanner sees the complete file.
		       refreshGallery(file);
		       return true;
		   } catch (Exception e) {
		       e.printStackTrace();
		       return false;
		   }
	}

	/**
	 * Asks the media scanner, by broadcast, to index this one file so that gallery apps list it.
	 */
	private void refreshGallery(File f) {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		sendBroadcast(mediaScanIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Decodes the file again on each resume and replaces the bitmap field.
		loadImage();
	}

	@Override
	protected void onStop() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
		// Recycling frees the pixel memory of both bitmaps; DT_Utils.tempbitmap is static and
		// shared, so nothing may draw it after this activity is destroyed.
		if(bitmap!=null)
		{
			bitmap.recycle();
		}
		if(com.DT.draw.freehandcut.DT_Utils.tempbitmap!=null)
		{
			com.DT.draw.freehandcut.DT_Utils.tempbitmap.recycle();
		}
	}

	/**
	 * Shows a blocking, non-cancelable dialog while the save runs, then reports whether it
	 * succeeded.
	 */
	public class saveImageTask extends AsyncTask<Void, Void, Boolean> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(DT_ImageEditorActivity.this);
			LayoutInflater inflater = getLayoutInflater();
			View dialoglayout = inflater.inflate(R.layout.dt_applist_progress_dialog, null);

			// setContentView comes after show because showing builds the dialog's default layout,
			// which would replace a view set earlier.
			pd.show();
			pd.setContentView(dialoglayout);
			pd.setCancelable(false);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// When onActivityResult has already saved, the task reports success without writing.
			if (!isapply){
				return saveImage();}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// E.g. true shows "Save Image Successfully in folder " followed by the app name; a
			// failed write shows "Image not saved.".
			Toast.makeText(DT_ImageEditorActivity.this,result ? "Save Image Successfully in folder "+appName : "Image not saved.",Toast.LENGTH_SHORT).show();

			pd.dismiss();
		}
	}



}
