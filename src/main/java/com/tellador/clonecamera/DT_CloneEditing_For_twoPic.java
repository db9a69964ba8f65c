/*
 * Lets the user paint a mask over the second of two photos and pastes the painted parts onto the
 * first photo. onCreate decodes both photos from the "PicList" extra and adds the first drawing
 * layer. onWindowFocusChanged then rescales the photos to the image view. Next cuts each layer's
 * strokes out of its paired photo and draws the cutouts over the first photo. It then saves a
 * frame of the layout to a temp PNG and opens the image editor for a result. The isSave flag,
 * shared by onClick, onActivityResult and saveImage, decides whether a save goes to the temp
 * folder or to a timestamped gallery file.
 */
package com.tellador.clonecamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.DT.draw.freehandcut.DT_B_DrawWithUndoRedoView;
import com.DT.draw.freehandcut.DT_Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

public class DT_CloneEditing_For_twoPic extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Request code for the image editor, matched in onActivityResult to tell its result apart.
	 */
	public static final int RESULT_FROM_LIBRARY = 97;
	RelativeLayout rl_imgeditforclone, rl_img1, rl_img2, rl_img3, rl_img4;
	ImageView IView;
	Button eraseB, brushB, clearAll;
	DisplayMetrics met;
	SharedPreferences prefs;
	SharedPreferences.Editor edit;
	Uri screenshotUri;
	Bitmap Bit1, Bit2, cropBit2, cloneBit2, clonebitmap;
	File file;
	Dialog dd;
	File mFileTemp;
	int imageWidth, imageHeight, h, w, top2, left2;

	String fname, photoTemp;
	String fileName = "";
	String mImagesPath;
	boolean[] thumbnailsselection;
	// for gallery folder
	File mGalleryFolder = null;
	/**
	 * Folder for the temp save, whose name "temp_img.png" is overwritten on each save;
	 * deleteLocalFile clears the files here that start with "Image-".
	 */
	File dirfold = new File(Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/tempclone/");

	File jay = new File(Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/Clone Camera/");

	Uri imgeuri = null;

	/**
	 * False while Next prepares the editor input (temp file, no media scan); true only after the
	 * editor returns OK, so saveImage writes a timestamped PNG and scans it.
	 */
	boolean isSave = false;

	String appName;
	File[] listFiles;
	GridView GV;

	ListView listview;

	DT_B_DrawWithUndoRedoView B_dp;

	/**
	 * Mode values passed to the drawing view's setMode from the brush and eraser buttons.
	 */
	int DRAW = 0;
	int ERASE = 1;
	int MODE = DRAW;
	Button redoB, undoB;

	static final int NONE = 5;
	static final int DRAG = 6;
	static final int ZOOM = 7;
	float d = 0.0f;
	float[] lastEvent = null;
	Matrix matrix = new Matrix();
	Matrix matrix1 = new Matrix();
	Matrix savedMatrix = new Matrix();

	PointF start = new PointF();
	PointF mid = new PointF();
	int mode = DRAG;
	private float oldDist = 1f;
	private float newRot = 0f;

	AbsoluteLayout al_not_allow_to_edit;
	ArrayList<String> picpath = new ArrayList<String>();
	HorizontalScrollView hView;
	DT_HSViewImageAdapter myHsAdapter;
	PopupWindow pWindow;
	ArrayList<Bitmap> cutouts = new ArrayList<Bitmap>();
	ArrayList<Bitmap> overlayPhotos = new ArrayList<Bitmap>();
	public static ArrayList<RectF> rectArray = new ArrayList<RectF>();
	ArrayList<DT_B_DrawWithUndoRedoView> ArrayView = new ArrayList<DT_B_DrawWithUndoRedoView>();
	/**
	 * Allocated anew on each Next, one slot per layer, and read as each cutout's draw offset; Java
	 * fills new int arrays with 0, so each cutout is drawn at the origin.
	 */
	int[] _left, _top, _width, _height;
	/**
	 * Size of every mask, cutout and composed bitmap: the decoded size of Bit2 in onCreate, then
	 * the view size after onWindowFocusChanged.
	 */
	public static int bWidth, bHeight;
	LinearLayout llhorizonList;
	int width2, height2;
	Button Next, Back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dt_clone_edit_page);

		Log.d("main", "CloneEditing_For_twoPic is start");
		// Keeps the screen on while the user paints.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		met = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(met);
		h = met.heightPixels;
		w = met.widthPixels;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.edit();
		appName = getResources().getString(R.string.app_name);

		al_not_allow_to_edit = (AbsoluteLayout) findViewById(R.id.al_not_allow_to_edit);
		// Hidden while painting; shown by onItemClick when the first photo is picked and it must
		// not be edited.
		al_not_allow_to_edit.setVisibility(View.GONE);

		llhorizonList = (LinearLayout) findViewById(R.id.llhorizonList);
		rl_imgeditforclone = (RelativeLayout) findViewById(R.id.rl_imgeditforclone);
		IView = (ImageView) findViewById(R.id.ivEdited);
		GV = (GridView) findViewById(R.id.gv);

		Next = (Button) findViewById(R.id.btn_next);
		Next.setOnClickListener(DT_CloneEditing_For_twoPic.this);

		Back = (Button) findViewById(R.id.btn_back);
		Back.setOnClickListener(DT_CloneEditing_For_twoPic.this);

		hView = (HorizontalScrollView) findViewById(R.id.hsThumbImage);

		eraseB = (Button) findViewById(R.id.btn_eraser_b);
		eraseB.setOnClickListener(DT_CloneEditing_For_twoPic.this);
		brushB = (Button) findViewById(R.id.btn_brush_b);
		brushB.setOnClickListener(DT_CloneEditing_For_twoPic.this);

		undoB = (Button) findViewById(R.id.btn_undo_b);
		undoB.setOnClickListener(DT_CloneEditing_For_twoPic.this);
		redoB = (Button) findViewById(R.id.btn_redo_b);
		redoB.setOnClickListener(DT_CloneEditing_For_twoPic.this);

		// The list needs at least two paths: entry 0 is the base photo and entry 1 supplies the
		// pasted pixels; with fewer, get(1) throws IndexOutOfBoundsException.
		picpath = getIntent().getStringArrayListExtra("PicList");

		myHsAdapter = new DT_HSViewImageAdapter(this, picpath);
		GV.setAdapter(myHsAdapter);
		GV.setOnItemClickListener(DT_CloneEditing_For_twoPic.this);
		Log.i("main", "1" + picpath.get(0).trim());
		Log.i("main", "2" + picpath.get(1).trim());
		// decodeFile returns null on an unreadable path, so Bit2.getWidth() below would throw;
		// both paths must point to decodable images.
		Bit1 = BitmapFactory.decodeFile(picpath.get(0).trim());
		Bit2 = BitmapFactory.decodeFile(picpath.get(1).trim());

		undoB.setVisibility(View.VISIBLE);
		redoB.setVisibility(View.VISIBLE);
		brushB.setVisibility(View.VISIBLE);
		eraseB.setVisibility(View.VISIBLE);

		// The first layer is sized to Bit2's raw pixels here and matched to the view size later in
		// onWindowFocusChanged.
		bWidth = Bit2.getWidth();
		bHeight = Bit2.getHeight();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				bWidth, bHeight);
		B_dp = new DT_B_DrawWithUndoRedoView(DT_CloneEditing_For_twoPic.this);
		B_dp.setLayoutParams(params);

		IView.setImageBitmap(Bit2);

		// Needed so getFrameBitmap can read this layout's drawing cache when the frame is saved.
		rl_imgeditforclone.setDrawingCacheEnabled(true);
		rl_imgeditforclone.addView(B_dp);
		// ArrayView and overlayPhotos are parallel lists. Index i of the drawing view is paired
		// with index i of the source bitmap when the clone is composed.
		ArrayView.add(B_dp);
		overlayPhotos.add(Bit2);

	}

	/** scales both photos to the size of the image view **/
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// Runs on every focus change, gained or lost; rescaling a bitmap that is already
		// view-sized keeps its size, and filter false samples nearest pixels.
		Bit1 = Bitmap.createScaledBitmap(Bit1, IView.getWidth(),
				IView.getHeight(), false);
		Bit2 = Bitmap.createScaledBitmap(Bit2, IView.getWidth(),
				IView.getHeight(), false);
		// The masks and the first overlay's photo follow, so that all layers are in view pixels.
		bWidth = Bit2.getWidth();
		bHeight = Bit2.getHeight();
		// Layers added later by onItemClick take the already-scaled Bit2, so only slot 0 needs
		// replacing.
		overlayPhotos.set(0, Bit2);

		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_next:
			isSave = false;
			// The cutouts of an earlier Next are made again below.
			cutouts.clear();
			_left = new int[ArrayView.size()];
			_top = new int[ArrayView.size()];
			_width = new int[ArrayView.size()];
			_height = new int[ArrayView.size()];

			for (int i = 0; i < ArrayView.size(); i++) {
				if (ArrayView.get(i) != null) {
					// Each layer gets one ARGB_8888 cutout of bWidth×bHeight, built in two passes
					// on the same canvas.
					ArrayView.get(i).setRectF();

					cropBit2 = Bitmap.createBitmap(bWidth, bHeight,
							Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(cropBit2);
					ArrayView.get(i).setDrawingCacheEnabled(true);
					Paint paint = new Paint();
					// The first pass copies the painted strokes from the layer's drawing cache, so
					// the canvas alpha becomes the mask.
					canvas.drawBitmap(ArrayView.get(i).getDrawingCache(), 0, 0,
							paint);
					paint.setXfermode(new PorterDuffXfermode(
							PorterDuff.Mode.SRC_IN));
					// SRC_IN keeps the photo only where the mask already has alpha: a stroke pixel
					// with alpha 255 shows the photo pixel, and an unpainted pixel with alpha 0
					// stays transparent.
					canvas.drawBitmap(overlayPhotos.get(i), 0, 0, paint);
				}
				// This add sits outside the null check. A null view therefore reuses the previous
				// cropBit2, which keeps cutouts the same length as ArrayView.
				cutouts.add(cropBit2);
			}

			// Bit1 is drawn first as the full background, and the cutouts follow in list order, so
			// a later layer covers an earlier one where they overlap.
			clonebitmap = Bitmap.createBitmap(bWidth, bHeight,
					Bitmap.Config.ARGB_8888);
			Canvas canvas1 = new Canvas(clonebitmap);
			Paint paint1 = new Paint();
			paint1.setMaskFilter(new BlurMaskFilter(4, BlurMaskFilter.Blur.NORMAL));
			canvas1.drawBitmap(Bit1, 0, 0, null);
			for (int i = 0; i < cutouts.size(); i++) {

				canvas1.drawBitmap(cutouts.get(i), _left[i], _top[i], paint1);

				// The drawing views are taken out of the layout, so the frame captured by
				// saveImage shows no strokes; they stay in ArrayView.
				rl_imgeditforclone.removeView(ArrayView.get(i));
			}

			// The composed bitmap is kept in the shared static DT_Utils.tempbitmap as well as
			// shown here.
			DT_Utils.tempbitmap = clonebitmap;

			IView.setImageBitmap(DT_Utils.tempbitmap);

			// The background step returns null at once; the save and the editor launch run in
			// onPostExecute on the UI thread, after the progress dialog is up.
			new editingTask().execute();

			break;

		case R.id.btn_brush_b:
			MODE = DRAW;
			// Only the current B_dp changes mode; onItemClick replaces B_dp with each new layer,
			// so undo, redo, brush and eraser act on the newest layer.
			B_dp.setMode(MODE);
			break;

		case R.id.btn_eraser_b:
			MODE = ERASE;
			B_dp.setMode(MODE);
			break;

		case R.id.btn_undo_b:
			B_dp.onClickUndo();

			break;
		case R.id.btn_redo_b:
			B_dp.onClickRedo();

			break;

		case R.id.btn_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the largest power of two that keeps both halved dimensions above the request. For
	 * example, 4000×3000 with a 1000×1000 request gives halves 2000 and 1500: at 1 both exceed
	 * 1000, so it becomes 2; at 2, 1000 is not above 1000, so it returns 2. It returns 1 when the
	 * image already fits.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	@Override
	public void onBackPressed() {

		// Back never finishes the activity directly; the dialog decides.
		showDialog();

	}

	private void showDialog() {

		AlertDialog.Builder bilder = new AlertDialog.Builder(this);
		bilder.setMessage("Retake Photos ?");
		bilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// for take again picture
				Intent backtoimg = new Intent(DT_CloneEditing_For_twoPic.this,
						DT_CameraActivity.class);
				// Yes opens the camera activity to retake the photos; Cancel only closes the
				// dialog.
				backtoimg
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(backtoimg);

			}
		});
		bilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		bilder.show();

	}

	private void WarningForDrawImageDialog() {

		// Returns early while the dialog is showing, so taps can't stack copies of it.
		if (dd != null && dd.isShowing())
			return;

		dd = new Dialog(DT_CloneEditing_For_twoPic.this,
				R.style.CustomDialogTheme);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = inflater.inflate(R.layout.dt_warning_for_edit_image_dialog,
				null);

		dd.setContentView(v);

		dd.show();
		// Not cancelable, so only the two buttons close it; each of them only dismisses it.
		dd.setCancelable(false);

		v.findViewById(R.id.btn_no).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dd.dismiss();

					}
				});

		v.findViewById(R.id.btn_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						dd.dismiss();

					}
				});

	}

	/**
	 * Distance between the first two pointers, e.g. (0,0) and (3,4) give 5; the event needs at
	 * least two pointers, or getX(1) throws.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Writes the midpoint of the first two pointers into point, which the caller owns and reuses.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/***** for save image after it drawn by user ******/
	public Bitmap getFrameBitmap() {

		// postInvalidate only queues a redraw, while buildDrawingCache renders the layout's
		// current children now, so the capture reflects the views as they stand.
		rl_imgeditforclone.postInvalidate();
		rl_imgeditforclone.setDrawingCacheEnabled(true);
		rl_imgeditforclone.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(rl_imgeditforclone
				.getDrawingCache());
		rl_imgeditforclone.destroyDrawingCache();

		return bitmap;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
			// On success the editor's returned "muri" is kept, and the frame is saved to the
			// gallery folder.
			if (requestCode == RESULT_FROM_LIBRARY) {

				// The editor must put "muri" in its result; the frame written next is the layout
				// capture, not that URI's content.
				imgeuri = Uri.parse(data.getStringExtra("muri"));

				isSave = true;

				saveImage();
			}

		} else if (requestCode == RESULT_FROM_LIBRARY) {

			// Any other result, such as the user leaving the editor, deletes the temp files and
			// opens the gallery in a cleared task; imgeuri was set by the temp save that ran
			// before the editor.
			if (imgeuri != null) {

				deleteLocalFile();
				Intent inatent = new Intent(DT_CloneEditing_For_twoPic.this,
						DT_GalleryPhoto.class);
				inatent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(inatent);
				finish();
				isSave = false;

			}
		}

	}

	/**
	 * Returns the saved file's absolute path, or null when any step throws.
	 */
	private String saveImage() {

		// The read-only overlay is hidden before the frame is captured.
		al_not_allow_to_edit.setVisibility(View.GONE);
		File file = null;
		mGalleryFolder = createFolders();
		if (mGalleryFolder != null && mGalleryFolder.exists()) {

			if (isSave)
				file = new File(mGalleryFolder, "img_"
						+ System.currentTimeMillis() + ".png");
			else
				file = new File(dirfold, "temp_img" + ".png");

		}
		try {

			// If the gallery folder could not be created, file stays null here. The
			// NullPointerException is caught below, and null is returned for the failed save.
			imgeuri = Uri.parse("file://" + file.getPath());
			try (FileOutputStream out = new FileOutputStream(file)) {
				Bitmap b = getFrameBitmap();
				// PNG is lossless, so the quality value 100 does not change the output.
				b.compress(Bitmap.CompressFormat.PNG, 100, out);

				out.flush();
			}

			if (isSave) {
				// update image to gallery
				MediaScannerConnection.scanFile(
						DT_CloneEditing_For_twoPic.this,
						new String[] { file.getAbsolutePath() },
						new String[] { "image/png" }, null);

			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return file.getAbsolutePath();
	}

	private File createFolders() {

		File baseDir;

		// Both branches pick the same base directory.
		if (Build.VERSION.SDK_INT < 8) {

			baseDir = Environment.getExternalStorageDirectory();

		} else {

			baseDir = Environment.getExternalStorageDirectory();

		}

		if (baseDir == null)

			return Environment.getExternalStorageDirectory();

		// The folder is named by the app_name string resource under the external storage root;
		// mkdirs' result is not checked, and saveImage checks exists() instead.
		File aviaryFolder = new File(baseDir, appName);

		if (!aviaryFolder.exists()) {

			aviaryFolder.mkdirs();

		}

		return aviaryFolder;

	}

	/**
	 * Deletes depth-first and returns the result of deleting dir itself, which is false if any
	 * child stayed or dir did not exist. A null from listFiles, which it returns for a
	 * non-directory or an I/O error, returns true without deleting anything.
	 */
	public static boolean deleteDirectory(File dir) {
		if (dir.exists()) {
			File[] files = dir.listFiles();
			if (files == null) {
				return true;
			}
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteDirectory(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		return (dir.delete());
	}

	// DELETE FILE FOR MEDIA STORE
	public static void deleteFileFromMediaStore(final ContentResolver resolver,
			final File file) {
		String canonicalPath;
		try {
			// The media store may hold the path in either form; the canonical form is tried first,
			// and the absolute path is the fallback when resolving fails.
			canonicalPath = file.getCanonicalPath();
		} catch (final IOException e) {
			canonicalPath = file.getAbsolutePath();
		}

		final Uri uri = MediaStore.Files.getContentUri("external");
		final int result = resolver.delete(uri,
				MediaStore.Files.FileColumns.DATA + "=?",
				new String[] { canonicalPath });
		// If no row matched and the absolute path differs from the canonical one, as it does
		// through a symbolic link, the delete is retried with the absolute path.
		if (result == 0) {
			final String absolutePath = file.getAbsolutePath();
			if (!absolutePath.equals(canonicalPath)) {
				resolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?",
						new String[] { absolutePath });
			}
		}
	}

	/**
	 * Accepts names that begin with the given string, whatever their extension; deleteLocalFile
	 * passes "Image-".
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

	private void deleteLocalFile() {

		if (dirfold != null) {
			listFiles = dirfold.listFiles(new MyFileNameFilter("Image-"));
			if (listFiles == null)
				return;
			for (File file : listFiles) {
				if (file.exists())
					file.delete();

				// Each deleted path is rescanned, so the media store can drop its entry, and the
				// whole folder is broadcast for a scan once per file.
				MediaScannerConnection.scanFile(
						DT_CloneEditing_For_twoPic.this,
						new String[] { file.getAbsolutePath() },
						new String[] { "image/png" }, null);
				refreshGallery(dirfold);

			}
		}

	}

	private void refreshGallery(File file) {
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(Uri.fromFile(file));
		sendBroadcast(mediaScanIntent);
	}

	/********* thumbnail selection listener ***************/
	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position,
			long id) {

		switch (position) {

		// Position 0 shows the base photo read-only. The current layer leaves the layout but stays
		// in ArrayView, so Next still composes it.
		case 0:
			al_not_allow_to_edit.setVisibility(View.VISIBLE);
			undoB.setVisibility(View.GONE);
			redoB.setVisibility(View.GONE);
			brushB.setVisibility(View.GONE);
			eraseB.setVisibility(View.GONE);

			Bit1 = Bitmap.createScaledBitmap(Bit1, IView.getWidth(),
					IView.getHeight(), false);

			IView.setImageBitmap(Bit1);

			rl_imgeditforclone.removeView(B_dp);

			break;
		// Each tap on position 1 adds another layer paired with Bit2. Starting from onCreate's
		// layer, two taps give three layers and three cutouts on Next. Other positions do nothing.
		case 1:
			undoB.setVisibility(View.VISIBLE);
			redoB.setVisibility(View.VISIBLE);
			brushB.setVisibility(View.VISIBLE);
			eraseB.setVisibility(View.VISIBLE);
			al_not_allow_to_edit.setVisibility(View.GONE);

			bWidth = Bit2.getWidth();
			bHeight = Bit2.getHeight();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					bWidth, bHeight);
			B_dp = new DT_B_DrawWithUndoRedoView(
					DT_CloneEditing_For_twoPic.this);
			B_dp.setLayoutParams(params);

			IView.setImageBitmap(Bit2);

			rl_imgeditforclone.setDrawingCacheEnabled(true);
			rl_imgeditforclone.addView(B_dp);
			ArrayView.add(B_dp);
			overlayPhotos.add(Bit2);
			break;
		}
	}

	private class editingTask extends AsyncTask<Void, Void, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(DT_CloneEditing_For_twoPic.this);
			LayoutInflater layoutInflater = getLayoutInflater();
			View popupView = layoutInflater.inflate(
					R.layout.dt_applist_progress_dialog, null);
			pd.show();
			pd.setContentView(popupView);
			pd.setCancelable(false);
		}

		@Override
		protected String doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			// Only the temp copy is written here, on the UI thread, since the frame is drawn from
			// the views. The gallery save happens after the editor returns, in onActivityResult.
			if (!isSave && saveImage() == null) {
				pd.dismiss();
				Toast.makeText(DT_CloneEditing_For_twoPic.this, "Image not saved.",
						Toast.LENGTH_SHORT).show();
				return;
			}

			Toast.makeText(DT_CloneEditing_For_twoPic.this,
					"Save Image Successfully in folder " + appName,
					Toast.LENGTH_SHORT).show();

			Intent inatent = new Intent(DT_CloneEditing_For_twoPic.this,
					DT_ImageEditorActivity.class);
			inatent.putExtra("urltype", "gallarypath");
			// mGalleryFolder and imgeuri are set by saveImage, which has just run above.
			inatent.putExtra("galleryfolder", mGalleryFolder.getAbsolutePath());
			inatent.putExtra("imguri", "" + imgeuri.toString());
			// Names a timestamped output file in the gallery folder for the editor.
			inatent.putExtra("output", new File(mGalleryFolder, "temp_img"
					+ System.currentTimeMillis() + ".png").getAbsolutePath());
			startActivityForResult(inatent, RESULT_FROM_LIBRARY);

			pd.dismiss();
		}

	}
}
