/*
 * Builds a clone photo from the four pictures whose paths arrive in the PicList extra: the first
 * is a fixed background, and each of the others can be painted over to mark the part to keep. Each
 * thumbnail tap on 1 to 3 lays a new stroke view over the shown photo and appends that view and
 * its photo to two parallel lists, and undo, redo, brush and eraser act on the newest view. Next
 * masks each photo by its strokes, draws the cutouts with soft edges onto the background, writes
 * the on-screen frame to a temp file and opens the image editor for a result. An OK result writes
 * the frame again as a timestamped file in the gallery folder, while a cancel clears temp files
 * and returns to the gallery screen.
 */
package com.tellador.clonecamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import java.util.ArrayList;

/**
 * Handles both its buttons and the thumbnail grid itself, and its fields are the state shared by
 * onCreate, onWindowFocusChanged, the click handlers and the save task.
 */
public class DT_CloneEditing extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	SharedPreferences prefs;
	SharedPreferences.Editor edit;
	String appName;
	Display currentDisplay;
	RelativeLayout rl_imgeditforclone, rl_img1, rl_img2, rl_img3, rl_img4;
	AbsoluteLayout al_not_allow_to_edit;
	LinearLayout llhorizonList;
	ImageView IView;
	GridView GV;
	HorizontalScrollView hView;
	/**
	 * Bit1 to Bit4 are the decoded photos in PicList order, and Bit1 is the background. cropBit2
	 * is the target of every cutout made in Next, one new bitmap per stroke view.
	 */
	Bitmap Bit1, Bit2, Bit3, Bit4, cloneBit2, cloneBit3, cloneBit4, cropBit2,
			cropBit3, cropBit4;
	Button Next, Back, eraseB, brushB, undoB, redoB;
	Bitmap clonebitmap; // final clone bitmap
	ArrayList<String> picpath = new ArrayList<String>();
	/**
	 * Masked crops built by Next, one per entry of ArrayView and in the same order.
	 */
	ArrayList<Bitmap> cutouts = new ArrayList<Bitmap>();
	/**
	 * Photo under each stroke view, kept index for index with ArrayView.
	 */
	ArrayList<Bitmap> overlayPhotos = new ArrayList<Bitmap>();
	ArrayList<DT_B_DrawWithUndoRedoView> ArrayView = new ArrayList<DT_B_DrawWithUndoRedoView>();
	/**
	 * Receives temp_img.png from saveImage and is searched for Image- files by deleteLocalFile.
	 */
	File dirfold = new File(Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/tempclone/");
	File jay = new File(Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/Clone Camera/");
	/**
	 * Per-cutout draw offsets for the composite; Next allocates them again with one slot per
	 * stroke view.
	 */
	int _left[];
	int _top[];
	int _height[];
	int _width[];

	// drawing

	DT_B_DrawWithUndoRedoView B_dp, C_dp, D_dp;

	/**
	 * Touch mode values for drag and pinch handling; mode starts at DRAG.
	 */
	static final int NONE = 5;
	static final int DRAG = 6;
	static final int ZOOM = 7;
	int mode = DRAG;

	float d = 0f;
	private float newRot = 0f;
	private float oldDist = 1f;
	float[] lastEvent = null;

	Matrix matrix = new Matrix();
	Matrix matrix1 = new Matrix();
	Matrix savedMatrix = new Matrix();

	PointF start = new PointF();
	PointF mid = new PointF();
	boolean isSelectedPic = false;
	/**
	 * Size of each crop and of the composite, set from the photo last shown and then from the
	 * image view size on each focus change. Being public static, other classes can read the
	 * current size.
	 */
	public static int bWidth, bHeight;

	static public ArrayList<RectF> rectArray = new ArrayList<RectF>();
	public static RectF rect2 = new RectF();
	public static RectF rect3 = new RectF();
	public static RectF rect4 = new RectF();

	String fname;

	/**
	 * Request code for the image editor that editingTask opens; onActivityResult acts only on this
	 * code.
	 */
	public static final int RESULT_FROM_LIBRARY = 97;

	String fileName = "";
	Dialog dd;
	Uri screenshotUri;
	File file, mFileTemp;
	File[] listFiles;
	ListView listview;
	boolean[] thumbnailsselection;
	String mImagesPath, photoTemp;
	File mGalleryFolder = null;
	Uri imgeuri = null;
	/**
	 * Picks the save target in saveImage: false gives the temp file for the editor, true a
	 * timestamped file in the gallery folder. Next clears it and an OK result sets it.
	 */
	boolean isSave = false;

	/**
	 * Values passed to setMode of the current stroke view; MODE keeps the last choice.
	 */
	int DRAW = 0;
	int ERASE = 1;
	int MODE = DRAW;
	
	DT_HSViewImageAdapter myHsAdapter;
	PopupWindow pWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dt_clone_edit_page);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		currentDisplay = getWindowManager().getDefaultDisplay();
		currentDisplay.getWidth();
		currentDisplay.getHeight();

		prefs = PreferenceManager
				.getDefaultSharedPreferences(DT_CloneEditing.this);
		prefs.edit();

		appName = getResources().getString(R.string.app_name);

		al_not_allow_to_edit = (AbsoluteLayout) findViewById(R.id.al_not_allow_to_edit);
		al_not_allow_to_edit.setVisibility(View.GONE);

		llhorizonList = (LinearLayout) findViewById(R.id.llhorizonList);

		rl_imgeditforclone = (RelativeLayout) findViewById(R.id.rl_imgeditforclone);
		
		IView = (ImageView) findViewById(R.id.ivEdited);
		GV = (GridView) findViewById(R.id.gv);
		Next = (Button) findViewById(R.id.btn_next);
		Next.setOnClickListener(this);

		Back = (Button) findViewById(R.id.btn_back);
		Back.setOnClickListener(this);

		hView = (HorizontalScrollView) findViewById(R.id.hsThumbImage);

		eraseB = (Button) findViewById(R.id.btn_eraser_b);
		eraseB.setOnClickListener(this);

		brushB = (Button) findViewById(R.id.btn_brush_b);
		brushB.setOnClickListener(this);

		undoB = (Button) findViewById(R.id.btn_undo_b);
		undoB.setOnClickListener(this);

		redoB = (Button) findViewById(R.id.btn_redo_b);
		redoB.setOnClickListener(this);

		picpath = getIntent().getStringArrayListExtra("PicList");
		myHsAdapter = new DT_HSViewImageAdapter(DT_CloneEditing.this, picpath);
		GV.setAdapter(myHsAdapter);
		GV.setOnItemClickListener(this);

		Log.i("main", "1" + picpath.get(0).trim());
		Log.i("main", "2" + picpath.get(1).trim());
		Log.i("main", "3" + picpath.get(2).trim());
		Log.i("main", "4" + picpath.get(3).trim());

		Bit1 = BitmapFactory.decodeFile(picpath.get(0).trim());
		Bit2 = BitmapFactory.decodeFile(picpath.get(1).trim());
		Bit3 = BitmapFactory.decodeFile(picpath.get(2).trim());
		Bit4 = BitmapFactory.decodeFile(picpath.get(3).trim());

		undoB.setVisibility(View.VISIBLE);
		redoB.setVisibility(View.VISIBLE);
		brushB.setVisibility(View.VISIBLE);
		eraseB.setVisibility(View.VISIBLE);

		// Bit2's decoded size sizes the first stroke view until onWindowFocusChanged resets it to
		// the image view size.
		bWidth = Bit2.getWidth();
		bHeight = Bit2.getHeight();

		LinearLayout.LayoutParams LL = new LinearLayout.LayoutParams(bWidth,
				bHeight);
		B_dp = new DT_B_DrawWithUndoRedoView(this);
		B_dp.setLayoutParams(LL);
		IView.setImageBitmap(Bit2);
		// Lets getFrameBitmap capture this layout later.
		rl_imgeditforclone.setDrawingCacheEnabled(true);
		rl_imgeditforclone.addView(B_dp);
		ArrayView.add(B_dp);
		overlayPhotos.add(Bit2);
	}

	/**
	 * Stretches all four photos to the image view's current width and height, with no filtering
	 * and no kept aspect ratio. It runs on every focus change, not only the first.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		Bit1 = Bitmap.createScaledBitmap(Bit1, IView.getWidth(),
				IView.getHeight(), false);
		Bit2 = Bitmap.createScaledBitmap(Bit2, IView.getWidth(),
				IView.getHeight(), false);
		Bit3 = Bitmap.createScaledBitmap(Bit3, IView.getWidth(),
				IView.getHeight(), false);
		Bit4 = Bitmap.createScaledBitmap(Bit4, IView.getWidth(),
				IView.getHeight(), false);
		// The masks and the first overlay's photo follow, so that all layers are in view pixels.
		bWidth = Bit2.getWidth();
		bHeight = Bit2.getHeight();
		overlayPhotos.set(0, Bit2);

		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:

			// Cleared so that saveImage, called from editingTask, writes the temp file and not a
			// gallery copy.
			isSave = false;
			// The crops of an earlier Next are made again below.
			cutouts.clear();
			// Sized to the stroke view count, so index j of each array lines up with cutout j.
			_left = new int[ArrayView.size()];
			_top = new int[ArrayView.size()];
			_width = new int[ArrayView.size()];
			_height = new int[ArrayView.size()];

			for (int i = 0; i < ArrayView.size(); i++) {
				if (ArrayView.get(i) != null) {
					
					// ArrayView and overlayPhotos are filled together, so index i in one always
					// matches index i in the other. The stroke view at i masks the photo at i.
					ArrayView.get(i).setRectF();
					
					// Two draws make the crop: the strokes go down first, then the photo with
					// SRC_IN, which keeps photo pixels only where the stroke layer has alpha. A
					// pixel under a fully opaque stroke shows the photo, and an unpainted pixel
					// with alpha 0 stays transparent.
					cropBit2 = Bitmap.createBitmap(bWidth, bHeight,
							Bitmap.Config.ARGB_8888);
					Canvas c = new Canvas(cropBit2);
					// The view's drawing cache is the stroke layer read as a bitmap in the next
					// draw.
					ArrayView.get(i).setDrawingCacheEnabled(true);
					Paint pp = new Paint();
					c.drawBitmap(ArrayView.get(i).getDrawingCache(), 0, 0, pp);
					pp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
					c.drawBitmap(overlayPhotos.get(i), 0, 0, pp);
				}
				// Added outside the null check, so cutouts holds one entry per index of ArrayView.
				cutouts.add(cropBit2);
			}

			// Bit1 goes down first as the background, then the cutouts in list order, so a later
			// layer covers an earlier one where they overlap. The blur mask filter, radius 4,
			// softens each cutout's edges.
			clonebitmap = Bitmap
					.createBitmap(bWidth, bHeight, Bitmap.Config.ARGB_8888);
			Canvas canvasFor = new Canvas(clonebitmap);
			Paint pBlur = new Paint();
			pBlur.setMaskFilter(new BlurMaskFilter(4f, BlurMaskFilter.Blur.NORMAL));
			canvasFor.drawBitmap(Bit1, 0, 0, null);
			for (int j = 0; j < cutouts.size(); j++) {
				canvasFor.drawBitmap(cutouts.get(j), _left[j], _top[j], pBlur);

				// Stroke views leave the layout so they no longer draw over the composite.
				rl_imgeditforclone.removeView(ArrayView.get(j));
			}

			// Kept in the static DT_Utils.tempbitmap, where other classes can reach the composite.
			DT_Utils.tempbitmap = clonebitmap;
			IView.setImageBitmap(DT_Utils.tempbitmap);
			new editingTask().execute();

			break;
		case R.id.btn_back:

			onBackPressed();
			break;

		// Undo, redo and mode changes act on B_dp, the stroke view in hand: a tap on thumbnail 2
		// or 3 makes C_dp or D_dp that view.
		case R.id.btn_undo_b:
			B_dp.onClickUndo();
			break;

		case R.id.btn_redo_b:
			B_dp.onClickRedo();
			break;

		case R.id.btn_brush_b:
			MODE = DRAW;
			B_dp.setMode(MODE);
			break;

		case R.id.btn_eraser_b:
			MODE = ERASE;
			B_dp.setMode(MODE);
			break;
		}
	}

	/**
	 * Doubles the sample size while both halved sides, divided by it, still exceed the request.
	 * For 4000x3000 and 1000x750 the halves are 2000x1500: at 1 both exceed, so it becomes 2; at 2
	 * the width is 1000, not above 1000, so 2 is returned. Sizes already within the request give
	 * 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;

			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}

		}
		return inSampleSize;
	}

	@Override
	public void onBackPressed() {

		showDialog();
	}

	/**
	 * Yes goes back to the camera screen, clearing activities above it; Cancel only closes the
	 * dialog.
	 */
	private void showDialog() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setMessage("Retake Photos ?");
		ad.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(DT_CloneEditing.this,
						DT_CameraActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				return;
			}
		});
		ad.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});

		ad.show();
	}

	/**
	 * Distance between the first two pointers, so the event needs at least two. Pointers at (0,0)
	 * and (3,4) give 5.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Writes the midpoint of the first two pointers into point; (0,0) and (4,2) give (2,1).
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Builds the layout's drawing cache and creates the returned bitmap from it before the cache
	 * is destroyed.
	 */
	public Bitmap getFrameBitmap() {

		rl_imgeditforclone.postInvalidate();
		rl_imgeditforclone.setDrawingCacheEnabled(true);
		rl_imgeditforclone.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(rl_imgeditforclone
				.getDrawingCache());
		rl_imgeditforclone.destroyDrawingCache();
		return bitmap;
	}

	/**
	 * Handles only the image editor's result, matched by RESULT_FROM_LIBRARY.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == RESULT_FROM_LIBRARY) {
				// imgeuri holds the editor's muri only briefly, since saveImage then sets it to
				// the new file's path.
				imgeuri = Uri.parse(data.getStringExtra("muri"));

				isSave = true;

				saveImage();
			}

		} else {

			// imgeuri is set once Next has saved the temp file, so the cleanup and return to the
			// gallery screen happen only after a save.
			if (requestCode == RESULT_FROM_LIBRARY) {

				if (imgeuri != null) {

					deleteLocalFile();

					Intent inten = new Intent(this, DT_GalleryPhoto.class);
					inten.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(inten);
					finish();
					isSave = false;
				}

			}
		}

	}

	/**
	 * With isSave set, the image gets a timestamped name in the gallery folder and is announced to
	 * the media scanner. Otherwise it always overwrites the single temp_img.png under tempclone.
	 * If the gallery folder is missing, f stays null, the path calls fail, and null is returned.
	 */
	private String saveImage() {
		// Hides the overlay that blocks editing before the frame is captured.
		al_not_allow_to_edit.setVisibility(View.GONE);
		mGalleryFolder = createFolders();

		File f = null;
		if (mGalleryFolder != null && mGalleryFolder.exists()) {

			if (isSave) {
				 f = new File(mGalleryFolder, "img_"
				 + System.currentTimeMillis() + ".png");
			}else{
				
				 f = new File(dirfold, "temp_img" + ".png");
			}
		}
		try {

			imgeuri = Uri.parse("file://" + f.getPath());
			// The stream is closed on leaving this block, even when compress or flush throws.
			try (FileOutputStream fos = new FileOutputStream(f)) {
				Bitmap bitmap = getFrameBitmap();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
			}

			// Only the gallery copy is announced to the media scanner and shown in a toast; the
			// temp file is not.
			if (isSave) {
				MediaScannerConnection.scanFile(this,
						new String[] { f.getAbsolutePath() },
						new String[] { "image/png" }, null);
				Toast.makeText(this,
						"Save Image Successfully in folder " + appName,
						Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return f.getAbsolutePath();
	}

	/**
	 * Returns the appName folder under external storage and creates it if missing. The mkdirs
	 * result is not checked, so saveImage tests exists before use.
	 */
	private File createFolders() {
		File baseDir;
		if (Build.VERSION.SDK_INT < 8) {
			baseDir = Environment.getExternalStorageDirectory();
		} else {
			baseDir = Environment.getExternalStorageDirectory();
		}

		if (baseDir == null) {
			return Environment.getExternalStorageDirectory();
		}

		File aFolder = new File(baseDir, appName);
		if (!aFolder.exists()) {
			aFolder.mkdirs();
		}
		return aFolder;
	}

	/**
	 * Deletes files depth first, then the folder itself, and returns whether that last delete
	 * worked. A folder whose listing gives null returns true without being deleted; a missing path
	 * returns the result of delete on it.
	 */
	public static boolean deleteDirectory(File path) {
		if (path.exists()) {
			File[] files = path.listFiles();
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
		return (path.delete());
	}

	/**
	 * Deletes every file in tempclone whose name starts with Image-, announces each deleted path
	 * to the media scanner, and broadcasts a scan of the folder once per file. temp_img.png does
	 * not match the prefix and stays.
	 */
	private void deleteLocalFile() {
		if (dirfold != null) {
			listFiles = dirfold.listFiles(new MyFileNameFilter("Image-"));
			// the temp folder may not exist
			if (listFiles == null) {
				return;
			}
			for (File file : listFiles) {
				if (file.exists()) {
					file.delete();
				}

				MediaScannerConnection
						.scanFile(this,
								new String[] { file.getAbsolutePath() },
								new String[] { "image/png" }, null);
				refreshGallery(dirfold);
			}

		}

	}

	/**
	 * Asks the media scanner, by broadcast, to rescan the given file or folder.
	 */
	private void refreshGallery(File s) {
		Intent intent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(s));
		sendBroadcast(intent);
	}

	/**
	 * Matches names that start with the given string, whatever the field is called; an empty
	 * string matches every name.
	 */
	public static class MyFileNameFilter implements FilenameFilter {
		private String ext;

		public MyFileNameFilter(String ext) {
			this.ext = ext;
		}

		public boolean accept(File dir, String name) {
			return name.startsWith(ext);
		}
	}

	/**
	 * Position 0 shows the background with editing blocked, and positions 1 to 3 each add a new
	 * layer. Tapping the same thumbnail again adds another view and another copy of its photo, so
	 * layers stack.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		switch (position) {
		case 0:
			al_not_allow_to_edit.setVisibility(View.VISIBLE);
			al_not_allow_to_edit.setPadding(15, 0, 2, 0);
			undoB.setVisibility(View.INVISIBLE);
			redoB.setVisibility(View.INVISIBLE);
			brushB.setVisibility(View.INVISIBLE);
			eraseB.setVisibility(View.INVISIBLE);
			Next.setVisibility(View.INVISIBLE);

			Bit1 = Bitmap.createScaledBitmap(Bit1, IView.getWidth(),
					IView.getHeight(), false);
			IView.setImageBitmap(Bit1);
			// B_dp leaves the layout but stays in ArrayView, so Next still crops it.
			rl_imgeditforclone.removeView(B_dp);
			break;
		case 1:

			undoB.setVisibility(View.VISIBLE);
			redoB.setVisibility(View.VISIBLE);
			brushB.setVisibility(View.VISIBLE);
			eraseB.setVisibility(View.VISIBLE);
			al_not_allow_to_edit.setVisibility(View.GONE);
			Next.setVisibility(View.VISIBLE);
			
			// Layer size follows the photo now shown, and later crops use it as well.
			bWidth = Bit2.getWidth();
			bHeight = Bit2.getHeight();

			LinearLayout.LayoutParams LL = new LinearLayout.LayoutParams(
					bWidth, bHeight);
			B_dp = new DT_B_DrawWithUndoRedoView(this);
			B_dp.setLayoutParams(LL);
			IView.setImageBitmap(Bit2);
			rl_imgeditforclone.setDrawingCacheEnabled(true);
			rl_imgeditforclone.addView(B_dp);
			ArrayView.add(B_dp);
			overlayPhotos.add(Bit2);
			break;
		case 2:

			undoB.setVisibility(View.VISIBLE);
			redoB.setVisibility(View.VISIBLE);
			brushB.setVisibility(View.VISIBLE);
			eraseB.setVisibility(View.VISIBLE);
			Next.setVisibility(View.VISIBLE);
			al_not_allow_to_edit.setVisibility(View.GONE);
			bWidth = Bit3.getWidth();
			bHeight = Bit3.getHeight();

			LinearLayout.LayoutParams LL2 = new LinearLayout.LayoutParams(
					bWidth, bHeight);
			C_dp = new DT_B_DrawWithUndoRedoView(this);
			C_dp.setLayoutParams(LL2);
			IView.setImageBitmap(Bit3);
			rl_imgeditforclone.setDrawingCacheEnabled(true);
			rl_imgeditforclone.addView(C_dp);
			ArrayView.add(C_dp);
			overlayPhotos.add(Bit3);
			// Makes the new view the target of the undo, redo, brush and eraser buttons.
			B_dp = C_dp;

			break;
		case 3:

			undoB.setVisibility(View.VISIBLE);
			redoB.setVisibility(View.VISIBLE);
			brushB.setVisibility(View.VISIBLE);
			eraseB.setVisibility(View.VISIBLE);
			Next.setVisibility(View.VISIBLE);
			al_not_allow_to_edit.setVisibility(View.GONE);
			bWidth = Bit4.getWidth();
			bHeight = Bit4.getHeight();

			LinearLayout.LayoutParams LL3 = new LinearLayout.LayoutParams(
					bWidth, bHeight);
			D_dp = new DT_B_DrawWithUndoRedoView(this);
			D_dp.setLayoutParams(LL3);
			IView.setImageBitmap(Bit4);
			rl_imgeditforclone.setDrawingCacheEnabled(true);
			rl_imgeditforclone.addView(D_dp);
			ArrayView.add(D_dp);
			overlayPhotos.add(Bit4);
			// As for thumbnail 2, the tool buttons now act on this view.
			B_dp = D_dp;


			break;
		}

	}

	/**
	 * Returns early while a dialog is showing, so repeated calls don't stack dialogs. Both buttons
	 * only dismiss it.
	 */
	private void WarningForDrawImageDialog() {

		if (dd != null && dd.isShowing()) {
			return;
		}

		dd = new Dialog(DT_CloneEditing.this, R.style.CustomDialogTheme);
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vv = li.inflate(R.layout.dt_warning_for_edit_image_dialog, null);
		dd.setContentView(vv);
		dd.show();

		vv.findViewById(R.id.btn_no).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dd.dismiss();
					}
				});
		vv.findViewById(R.id.btn_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dd.dismiss();

					}
				});

	}

	/**
	 * The save runs on the UI thread, since the frame is drawn from the views, while a
	 * non-cancelable progress dialog blocks input. The editor is started only after the file
	 * exists.
	 */
	private class editingTask extends AsyncTask<Void, Void, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			// Non-cancelable, so back can't close it while the save and hand-off run.
			pd = new ProgressDialog(DT_CloneEditing.this);
			View vv = getLayoutInflater().inflate(
					R.layout.dt_applist_progress_dialog, null);
			pd.show();
			pd.setContentView(vv);
			pd.setCancelable(false);
		}

		@Override
		protected String doInBackground(Void... params) {
			// Does nothing, so onPostExecute follows the pre-execute step right away.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// isSave is false after Next, so the temp file is written here, and a null result
			// stops before the editor opens.
			if (!isSave && saveImage() == null) {
				pd.dismiss();
				Toast.makeText(DT_CloneEditing.this, "Image not saved.",
						Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(DT_CloneEditing.this,
					DT_ImageEditorActivity.class);
			intent.putExtra("urltype", "gallarypath");
			// mGalleryFolder was set by saveImage through createFolders.
			intent.putExtra("galleryfolder", mGalleryFolder.getAbsolutePath());
			intent.putExtra("imguri", "" + imgeuri.toString());
			// Output path for the editor, timestamped so repeated edits don't collide.
			intent.putExtra("output", new File(mGalleryFolder, "temp_img"
					+ System.currentTimeMillis() + ".png").getAbsolutePath());
			startActivityForResult(intent, RESULT_FROM_LIBRARY);

			// Removes the Image- files in tempclone once the editor has been started.
			deleteLocalFile();
			pd.dismiss();
		}
	}

}
