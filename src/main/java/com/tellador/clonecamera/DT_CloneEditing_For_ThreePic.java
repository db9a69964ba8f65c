/*
 * Lets the user paint masks over the second and third of three photos and composites the masked
 * parts onto the first, then hands the result to an editor screen. onCreate decodes the three
 * paths from the PicList extra and shows photo two under one drawing overlay. onWindowFocusChanged
 * rescales every photo to the image view once it has a size. Thumbnail taps in onItemClick add
 * overlays that stay index-aligned with overlayPhotos, and Next cuts each photo through its mask,
 * draws the pieces onto the first photo and has editingTask capture the view to a temporary PNG.
 * The editor's result then either triggers a permanent save in onActivityResult or, on cancel, a
 * jump to the gallery.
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Acts as its own click listener for the buttons and its own item listener for the thumbnail grid,
 * so onClick switches on the view id and onItemClick switches on the grid position.
 */
public class DT_CloneEditing_For_ThreePic extends Activity implements 
								View.OnClickListener, AdapterView.OnItemClickListener {

	SharedPreferences prefs;
	SharedPreferences.Editor edit;
	String photoTemp;
	String appName;
	File file;
	/**
	 * Request code for the editor screen, and the only code onActivityResult reacts to.
	 */
	public static final int RESULT_FROM_LIBRARY = 97;
	DT_HSViewImageAdapter myHsAdapter;
	AbsoluteLayout al_not_allow_to_edit;
	/**
	 * Replaced in onCreate by the PicList extra, whose entries 0, 1 and 2 become Bit1, Bit2 and
	 * Bit3.
	 */
	ArrayList<String> picpath=new ArrayList<String>();
	/**
	 * Bit1 is the background of the composite, and Bit2 and Bit3 are the photos that overlays cut
	 * pieces from.
	 */
	Bitmap Bit1,Bit2,Bit3;
	/**
	 * Reallocated on every Next with one slot per overlay, and _left and _top give the offset at
	 * which each cut-out is drawn onto the composite.
	 */
	int[] _width,_height,_top,_left;

	HorizontalScrollView hView;
	LinearLayout llhorizonList;
	String fname;
	String fileName="";
	PopupWindow pWindow;
	/**
	 * Size of every mask and composite bitmap built in Next, taken from whichever photo was last
	 * selected.
	 */
	public static int bWidth, bHeight;
	ImageView IView;
	GridView GV;
	File mGalleryFolder = null;
	Dialog dd;
	Uri imgeuri = null;
	Bitmap cropBit2,cropBit3,clonebitmap,cloneBit2,cloneBit3;
	/**
	 * False makes saveImage write the overwritten temporary preview, and true makes it write a
	 * permanent timestamped file.
	 */
	boolean isSave=false; 
	/**
	 * Target folder of the preview save, and the folder that deleteLocalFile sweeps.
	 */
	File dirfold=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/tempclone/");
	File jay=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Clone Camera/");

	Button Back,Next,undoB, redoB, brushB, eraseB;
	boolean[] thumbnailsselection;
	File[] listFiles;
	public static ArrayList<RectF> rectArray = new ArrayList<RectF>();
	RelativeLayout rl_img1,rl_img2,rl_img3,rl_img4,rl_imgeditforclone;
	/**
	 * B_dp is the overlay that undo, redo, brush and eraser act on, and it is reassigned on every
	 * tap of thumbnail 1 or 2.
	 */
	DT_B_DrawWithUndoRedoView B_dp,C_dp ;
	ListView listview;
	/**
	 * DRAW and ERASE are the values handed to the overlay's setMode.
	 */
	int DRAW = 0;
	int ERASE = 1;
	int MODE = DRAW;
	float d = 0f;
	float[] lastEvent = null;
	Uri screenshotUri;
	String mImagesPath;
	File mFileTemp;

	Matrix matrix = new Matrix();
	Matrix matrix1 = new Matrix();
	Matrix savedMatrix = new Matrix();

	PointF start = new PointF();
	PointF mid = new PointF();
	int mode = DRAG;
	private float oldDist = 1f;
	private float newRot = 0f;

	static final int NONE = 5;
	static final int DRAG = 6;
	static final int ZOOM = 7;
	
	/**
	 * One masked cut-out per overlay in ArrayView order, rebuilt by each Next.
	 */
	ArrayList<Bitmap> cutouts=new ArrayList<Bitmap>();
	ArrayList<Bitmap> overlayPhotos=new ArrayList<Bitmap>();
	ArrayList<DT_B_DrawWithUndoRedoView> ArrayView=new ArrayList<DT_B_DrawWithUndoRedoView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dt_clone_edit_page);
		Log.d("main", "CloneEditing_For_ThreePic is start");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Display display = getWindowManager().getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int width = display.getWidth();
		@SuppressWarnings("deprecation")
		int height = display.getHeight();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.edit();
		appName=getResources().getString(R.string.app_name);

		al_not_allow_to_edit = (AbsoluteLayout) findViewById(R.id.al_not_allow_to_edit);
		al_not_allow_to_edit.setVisibility(View.GONE);
		
		llhorizonList = (LinearLayout) findViewById(R.id.llhorizonList);
		rl_imgeditforclone=(RelativeLayout)findViewById(R.id.rl_imgeditforclone);
		IView=(ImageView)findViewById(R.id.ivEdited);
		GV=(GridView)findViewById(R.id.gv);

		Next=(Button)findViewById(R.id.btn_next);
		Next.setOnClickListener(this);
		Back=(Button)findViewById(R.id.btn_back);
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


		// PicList must hold at least three paths, because the get(0), get(1) and get(2) calls
		// below throw on a shorter list.
		picpath=getIntent().getStringArrayListExtra("PicList");
		myHsAdapter=new DT_HSViewImageAdapter(DT_CloneEditing_For_ThreePic.this, picpath);
		GV.setAdapter(myHsAdapter);
		GV.setOnItemClickListener(this);

		Log.i("main", "1"+picpath.get(0).trim());
		Log.i("main", "2"+picpath.get(1).trim());
		Log.i("main", "3"+picpath.get(2).trim());

		// Decoded at full resolution, and scaled to the view later, once it has been laid out.
		Bit1=BitmapFactory.decodeFile(picpath.get(0).trim());
		Bit2=BitmapFactory.decodeFile(picpath.get(1).trim());
		Bit3=BitmapFactory.decodeFile(picpath.get(2).trim());

		undoB.setVisibility(View.VISIBLE);
		redoB.setVisibility(View.VISIBLE);
		brushB.setVisibility(View.VISIBLE);
		eraseB.setVisibility(View.VISIBLE);

		// The first overlay is sized to photo two as decoded, before any scaling.
		bWidth=Bit2.getWidth();
		bHeight=Bit2.getHeight();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bWidth, bHeight);

		B_dp = new DT_B_DrawWithUndoRedoView(DT_CloneEditing_For_ThreePic.this);
		B_dp.setLayoutParams(params);
		IView.setImageBitmap(Bit2);
		// Enables the container's cache so that getFrameBitmap can later capture the composite as
		// one bitmap.
		rl_imgeditforclone.setDrawingCacheEnabled(true);
		rl_imgeditforclone.addView(B_dp);
		// ArrayView and overlayPhotos stay index-aligned. Entry i is a drawing view and entry i
		// of overlayPhotos is the photo it masks.
		ArrayView.add(B_dp);
		overlayPhotos.add(Bit2);

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Done here rather than in onCreate because IView has no size until layout. It also runs
		// again on every focus change, rescaling the already scaled photos to the same size
		// without filtering.
		Bit1=Bitmap.createScaledBitmap(Bit1, IView.getWidth(), IView.getHeight(), false);
		Bit2=Bitmap.createScaledBitmap(Bit2, IView.getWidth(), IView.getHeight(), false);
		Bit3=Bitmap.createScaledBitmap(Bit3, IView.getWidth(), IView.getHeight(), false);
		// The masks and the first overlay's photo follow, so that all layers are in view pixels.
		bWidth=Bit2.getWidth();
		bHeight=Bit2.getHeight();
		overlayPhotos.set(0, Bit2);
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
		
		case R.id.btn_next:

			// Makes editingTask write the temporary preview rather than a permanent file.
			isSave=false;
			// The cut-outs of an earlier Next are made again below.
			cutouts.clear();
			_left=new int[ArrayView.size()];
			_top=new int[ArrayView.size()];
			_width=new int[ArrayView.size()];
			_height=new int[ArrayView.size()];


			if (ArrayView.size() > 0) 
			{
				for (int i = 0; i < ArrayView.size(); i++) if (ArrayView.get(i) != null) {

					// Every overlay is turned into a cut-out of the photo at the same index of
					// overlayPhotos, and each is removed from the layout in the loop below.
					ArrayView.get(i).setRectF();

					// Keep only the pixels of the source image covered by the drawn mask
					cropBit2 = Bitmap.createBitmap(bWidth, bHeight, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(cropBit2);
					// With the cache enabled, getDrawingCache returns the overlay's strokes as a
					// bitmap that can serve as the mask.
					ArrayView.get(i).setDrawingCacheEnabled(true);
					Paint paint = new Paint();
					canvas.drawBitmap(ArrayView.get(i).getDrawingCache(), 0, 0, paint);
					// SRC_IN keeps each photo pixel scaled by the mask's alpha: where a stroke has
					// alpha 255 the photo pixel shows, and where nothing was drawn (alpha 0) the
					// result stays transparent.
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
					
					// Drawn at 0,0, so the photo and the mask must share the same bWidth by
					// bHeight pixel space.
					canvas.drawBitmap(overlayPhotos.get(i), 0, 0, paint);
					cutouts.add(cropBit2);
				}

				// The composite starts as a copy of the background photo Bit1, drawn without a
				// paint.
				clonebitmap = Bitmap.createBitmap(bWidth, bHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(clonebitmap);
				Paint paint = new Paint();
				// The paint used for the cut-outs carries a normal blur mask filter of radius 4.
				paint.setMaskFilter(new BlurMaskFilter(4, BlurMaskFilter.Blur.NORMAL));
				canvas.drawBitmap(Bit1, 0, 0, null);

				// Removing each overlay keeps the brush strokes out of the captured frame.
				for (int i = 0; i < cutouts.size(); i++) 
				{
					// Cut-outs are drawn in list order, so where two overlap, the later overlay
					// covers the earlier one.
					canvas.drawBitmap(cutouts.get(i), _left[i], _top[i], paint);
					rl_imgeditforclone.removeView(ArrayView.get(i));
				}

				// Published in the static DT_Utils.tempbitmap and shown in IView, so the frame
				// that saveImage captures shows the composite.
				com.DT.draw.freehandcut.DT_Utils.tempbitmap = clonebitmap;
				IView.setImageBitmap(com.DT.draw.freehandcut.DT_Utils.tempbitmap);

				new editingTask().execute();
			}

			break;
		case R.id.btn_back:
			DT_CloneEditing_For_ThreePic.this.onBackPressed();
			break;
		case R.id.btn_undo_b:
			// Undo, redo and the mode buttons reach only B_dp, the latest overlay, and earlier
			// overlays keep their strokes.
			B_dp.onClickUndo();
			break;
		case R.id.btn_eraser_b:
			MODE = ERASE;
			B_dp.setMode(MODE);
			break;
		case R.id.btn_brush_b:
			MODE = DRAW;
			B_dp.setMode(MODE);

			break;
		case R.id.btn_redo_b:
			B_dp.onClickRedo();
			break;
		}
	}
	/**
	 * Picks a power-of-two decode factor from the raw size in options. For example, 4000x3000 with
	 * a request of 1000x750 halves to 2000x1500: at factor 1 both 2000>1000 and 1500>750 hold, so
	 * the factor becomes 2, and 2000/2=1000 is not above 1000, so 2 is returned. An image within
	 * the request returns 1.
	 */
	public static int calculateInSampleSize(

			BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Double the sample size while both halved dimensions stay above the requested ones
			while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Back never leaves the screen directly and always asks first.
	 */
	@Override
	public void onBackPressed() {
		showDialog();
	}

	private void showDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setMessage("Retake Photos ?");
		alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Intent intent = new Intent(DT_CloneEditing_For_ThreePic.this, DT_CameraActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		});
		// Cancel only closes the dialog and leaves the edit in place.
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		alertDialog.show();
	}

	/**
	 * Distance between the first two pointers, for example (0,0) and (3,4) give 5. The event needs
	 * at least two pointers.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Averages the first two pointers, for example (0,0) and (4,2) give (2,1), and writes the
	 * result into point instead of allocating one.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Copies the drawing cache before destroying it, so the returned bitmap outlives the cache,
	 * and destroying it makes the next call rebuild the cache from the current views.
	 */
	public Bitmap getFrameBitmap()
	{
		rl_imgeditforclone.postInvalidate();
		rl_imgeditforclone.setDrawingCacheEnabled(true);
		rl_imgeditforclone.buildDrawingCache();
		Bitmap bitmap=Bitmap.createBitmap(rl_imgeditforclone.getDrawingCache());
		rl_imgeditforclone.destroyDrawingCache();
		return bitmap;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (resultCode == Activity.RESULT_OK) 
		{
			if (requestCode == RESULT_FROM_LIBRARY) 
			{
				// An OK result needs non-null data. The muri value only sets imgeuri, which
				// saveImage replaces with the saved file's URI, and the file itself is the current
				// frame.
				imgeuri = Uri.parse((data.getStringExtra("muri")));
				isSave=true;
				saveImage();

			}
		} 
		else
		{
			if (requestCode == RESULT_FROM_LIBRARY) 
			{
				// A non-null imgeuri means a preview was saved earlier, so a cancelled editor
				// sends the user to the gallery and closes this screen.
				if(imgeuri!=null)
				{
					Intent gallery=new Intent(DT_CloneEditing_For_ThreePic.this, DT_GalleryPhoto.class);
					gallery.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(gallery);
					finish();
					isSave=false;
				}
			}
		}

	}

	/**
	 * isSave chooses the target. It is either a timestamped PNG in the app folder, registered with
	 * the media scanner, or a fixed temp_img.png in tempclone that each preview save overwrites.
	 * Write errors are printed, and null is returned for them.
	 */
	private String saveImage() 
	{
		al_not_allow_to_edit.setVisibility(View.GONE);

		mGalleryFolder = createFolders();
		File image=null;

		// If the folder is missing, image stays null, and the NullPointerException at the Uri step
		// below is caught, so null is returned.
		if (mGalleryFolder != null && mGalleryFolder.exists()) 
		{
			if(isSave)
			{
				image = new File(mGalleryFolder, "img_"+ System.currentTimeMillis() + ".png");
			}
			else
			{
				// dirfold is not created here, and a failure to open the file there is also caught
				// and returns null.
				image = new File(dirfold, "temp_"+ "img.png");
			}
		}
		try 
		{
			imgeuri = Uri.parse("file://" + image.getPath());
			// try-with-resources closes the stream even when compress or flush throws.
			try (OutputStream outputStream = new FileOutputStream(image)) {
				Bitmap bitmp = getFrameBitmap();
				bitmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

				outputStream.flush();
			}

			if(isSave)
			{
				// Asks the media scanner to index the new PNG so that gallery apps list it.
				MediaScannerConnection.scanFile(this, new String[] { image.getAbsolutePath() }, new String[] { "image/png" }, null);
				Toast.makeText(DT_CloneEditing_For_ThreePic.this, "Save Image Successfully in folder "+getResources().getString(R.string.app_name), Toast.LENGTH_SHORT).show();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return image.getAbsolutePath();
	}
	/**
	 * Both branches use the same base directory. Returns the appName folder under external storage
	 * and creates it when absent. The mkdirs result is not checked, so saveImage tests exists()
	 * itself.
	 */
	private File createFolders() 
	{
		File baseDir;
		if (Build.VERSION.SDK_INT < 8) {
			baseDir = Environment.getExternalStorageDirectory();
		}
		else
		{
			baseDir = Environment.getExternalStorageDirectory();
		}

		if (baseDir == null)
		{
			return Environment.getExternalStorageDirectory();
		}

		File HonikParadiseDir = new File(baseDir, appName);

		if (HonikParadiseDir.exists() == false) {
			HonikParadiseDir.mkdirs();
		}

		return HonikParadiseDir;
	}
	/**
	 * Deletes children depth-first, then the path itself. Only the final delete's result is
	 * returned, and failures on children are ignored.
	 */
	public static boolean deleteDirectory(File path)
	{ 
		if( path.exists() ) 
		{
			File[] files = path.listFiles();
			if (files == null) 
			{
				return true;
			}
			for(int i=0; i<files.length; i++)
			{ 
				if(files[i].isDirectory()) 
				{ 
					deleteDirectory(files[i]);
				}
				else
				{ 
					files[i].delete(); 
				} 
			} 
		}
		return( path.delete() ); 
	} 

	/**
	 * Deletes the files in dirfold whose names start with "Image-". For each one it asks the
	 * scanner to rescan the path so the media store drops it, and it broadcasts a folder scan once
	 * per file.
	 */
	private void deleteLocalFile() {
		if (dirfold != null) 
		{
			listFiles = dirfold.listFiles(new MyFileNameFilter("Image-"));
			for (File f : listFiles) {
				if (f.exists()) {
					f.delete();
				}
				MediaScannerConnection.scanFile(this, new String[] { f.getAbsolutePath() }, new String[] { "image/png" }, null);
				refreshGallery(dirfold);
			}
		}
	}

	/**
	 * Matches names that start with ext, not names that end with it.
	 */
	public static class MyFileNameFilter implements FilenameFilter 
	{
		private String ext;
		public MyFileNameFilter(String ext) 
		{
			this.ext = ext;
		} 
		@Override
		public boolean accept(File dir, String name) 
		{
			return name.startsWith(ext);
		}
	}
	private void refreshGallery(File file) {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.fromFile(file);
		mediaScanIntent.setData(contentUri);
		this.sendBroadcast(mediaScanIntent);
	} 
	
	/**
	 * Position 0 is the background. It is shown read-only, with the editing tools hidden and the
	 * current overlay removed. Positions 1 and 2 add a new overlay on every tap, so repeated taps
	 * grow ArrayView and overlayPhotos.
	 */
	@Override
	public void onItemClick(AdapterView<?> a, View v, int pos, long arg3) 
	{
		switch (pos) {
		case 0:
			al_not_allow_to_edit.setVisibility(View.VISIBLE);
			undoB.setVisibility(View.GONE);
			redoB.setVisibility(View.GONE);
			brushB.setVisibility(View.GONE);
			eraseB.setVisibility(View.GONE);
			Next.setVisibility(View.GONE);
			
			// Rescales the background to IView's current size on every tap.
			Bit1=Bitmap.createScaledBitmap(Bit1, IView.getWidth(), IView.getHeight(), false);
			IView.setImageBitmap(Bit1);
			// The removed overlay stays in ArrayView, so Next still builds its cut-out.
			rl_imgeditforclone.removeView(B_dp);
			break;
		case 1:
			undoB.setVisibility(View.VISIBLE);
			redoB.setVisibility(View.VISIBLE);
			brushB.setVisibility(View.VISIBLE);
			eraseB.setVisibility(View.VISIBLE);
			Next.setVisibility(View.VISIBLE);
			al_not_allow_to_edit.setVisibility(View.GONE);
			
			// The masks made in Next take photo two's size from here on.
			bWidth=Bit2.getWidth();
			bHeight=Bit2.getHeight();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bWidth, bHeight);

			// The new overlay becomes B_dp, and the previous one stays in the layout and in both
			// lists.
			B_dp = new DT_B_DrawWithUndoRedoView(DT_CloneEditing_For_ThreePic.this);
			B_dp.setLayoutParams(params);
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
			
			// The masks made in Next take photo three's size from here on.
			bWidth=Bit3.getWidth();
			bHeight=Bit3.getHeight();
			LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(bWidth, bHeight);
			C_dp = new DT_B_DrawWithUndoRedoView(DT_CloneEditing_For_ThreePic.this);
			C_dp.setLayoutParams(params3);
			IView.setImageBitmap(Bit3);
			rl_imgeditforclone.setDrawingCacheEnabled(true);
			rl_imgeditforclone.addView(C_dp);
			ArrayView.add(C_dp);
			overlayPhotos.add(Bit3);
			// The tools and thumbnail 0 act on B_dp, the overlay in hand.
			B_dp = C_dp;
			break;
		}
	}
	/**
	 * The early return keeps a second dialog from stacking on one already showing. Both buttons
	 * only dismiss it.
	 */
	private void WarningForDrawImageDialog()
	{
		if(dd != null && dd.isShowing())
		{
			return;
		}
		dd = new Dialog( DT_CloneEditing_For_ThreePic.this, R.style.CustomDialogTheme);
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate( R.layout.dt_warning_for_edit_image_dialog, null);
		dd.setContentView(view);  
		dd.show();

		View btnNo = view.findViewById(R.id.btn_no);
		btnNo.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dd.dismiss();
			}
		});

		View btnyes = view.findViewById(R.drawable.ok2xml);
		btnyes.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dd.dismiss();
			}
		});

	}

	/**
	 * All of its work runs on the UI thread in onPreExecute and onPostExecute, and doInBackground
	 * does nothing.
	 */
	private class editingTask extends AsyncTask<Void, Void, String> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(DT_CloneEditing_For_ThreePic.this);
			LayoutInflater inflater = getLayoutInflater();
			View dialog = inflater.inflate(R.layout.dt_applist_progress_dialog, null );
			pd.show();
			// Called after show(), so the custom layout replaces the one that ProgressDialog
			// installs when it is first shown.
			pd.setContentView(dialog);
			// Non-cancelable, so Back cannot dismiss it while the save and hand-off run.
			pd.setCancelable(false);

		}

		@Override
		protected String doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Saves only the temporary preview, here on the UI thread, since the frame is drawn
			// from the views. A permanent save is made later in onActivityResult.
			if(!isSave && saveImage() == null)
			{
				pd.dismiss();
				Toast.makeText(DT_CloneEditing_For_ThreePic.this, "Image not saved.", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent i = new Intent(DT_CloneEditing_For_ThreePic.this, DT_ImageEditorActivity.class);
			i.putExtra("urltype", "gallarypath");
			// mGalleryFolder was set by the saveImage call just above.
			i.putExtra("galleryfolder", mGalleryFolder.getAbsolutePath());
			i.putExtra("imguri", ""+imgeuri.toString());
			// The editor gets a fresh timestamped output path in the app folder on every launch.
			i.putExtra("output",new File(mGalleryFolder, "temp_img"+ System.currentTimeMillis() + ".png").getAbsolutePath());
			startActivityForResult(i, RESULT_FROM_LIBRARY);
			// Runs after the editor has been launched and sweeps only "Image-" files, so the
			// temp_img.png just written in dirfold is kept.
			deleteLocalFile();
			pd.dismiss();
		}
	}
}
