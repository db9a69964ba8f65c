/*
 * Runs a camera screen that takes up to four shots of the same scene and hands their file paths to
 * an editing screen. Each shot is taken with the capture button or by a repeating self-timer and
 * decoded and rotated into an ImageView. The whole layout is then snapshotted into a screen-sized
 * PNG in a "tempclone" folder on external storage, registered with MediaStore, and its path
 * appended to strlist. The shot counter count drives which hand-off button is enabled, and the
 * fourth save launches the editor by itself. The surface callbacks open and release the camera.
 * onPause and onResume manage the wake lock, pause and restart the self-timer, and recycle and
 * reload the composed bitmaps.
 */
package com.tellador.clonecamera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class DT_CameraActivity extends Activity implements  View.OnTouchListener, View.OnClickListener, SurfaceHolder.Callback {

	Button capture, recap, save, tb, btn_back, extra;
	
	/**
	 * True only between startPreview in surfaceChanged and a stop in surfaceChanged or
	 * surfaceDestroyed, so stopPreview is called only on a running preview.
	 */
	boolean previewing = false;
	private TextView statusTextField;
	FrameLayout rl, rl_trance;
	RelativeLayout rl_main;
	/**
	 * Picks the facing that surfaceCreated opens when two cameras exist: true opens the back
	 * camera and false the front. It is flipped on each such open, after each picture and in
	 * onPause.
	 */
	boolean flag = true;
	boolean state = true;
	/**
	 * Set once a picture has been delivered and cleared again by reSetCamera. While it is true,
	 * CaptureSnap takes no picture and only resets the camera.
	 */
	boolean alreadyCaptured;
	/**
	 * w and h hold the full display size; every saved PNG and every picked gallery image is scaled
	 * to w by h.
	 */
	int w, h, cameraCount;
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	/**
	 * Absolute paths of the saved PNGs in capture order. Index 0 is the faint guide shown over
	 * later previews, and the list travels to the editors as the "PicList" extra.
	 */
	ArrayList<String> strlist = new ArrayList<String>();
	
	int currentPictureID =  0;
    int pictureTimer = 0;
    int picturesToTake = 1;
    
    boolean v_flag = true;
    /**
     * Set when a timer length is chosen; cleared by the capture button, by onBackPressed and by
     * the saves that bring count to 2, 3 or 4.
     */
    boolean isTimerOn = false;
	
	/**
	 * Drawable resource name read in onResume from the preference "name", defaulting to "s0". It
	 * is used as the background of rl.
	 */
	String name, photoTemp, path;
	SharedPreferences prefs;
	SharedPreferences.Editor edit;
	Bitmap bmp;
	ImageView iv,iv_trans_one;
	
	Camera.Size size;
	List<Camera.Size> sizeList;
	/**
	 * count is the number of shots taken so far, from 0 to 4. It is raised before each picture is
	 * requested, so save() already sees the new number, and lowered again if the save fails.
	 */
	int height, width,count=0;
	Button btn_timer,btn_clone_2,btn_clone_3;
	File myDir,mFileTemp;
	String fname,mImagesPath;

	/**
	 * Decode options shared by every decode here; inSampleSize 2 halves each side, so a 3264x2448
	 * JPEG decodes to 1632x1224.
	 */
	BitmapFactory.Options opts;
	MediaPlayer mp;
	String appName;
	LinearLayout llmain,ll_container_timer_time;
	/**
	 * Created and acquired in each onResume and released in onPause. The timers test isHeld()
	 * before restarting, so they stay stopped while the screen is paused.
	 */
	PowerManager.WakeLock mWakeLock;
	Runnable runabletimer;
	Handler handler;
	Timer t;
	TimerTask tt;
	Thread thread_captured;
	/**
	 * The self-timer currently in use. Each timer option replaces it, its own onFinish restarts
	 * it, and save() at four shots, onPause and onBackPressed cancel it.
	 */
	CountDownTimer CDT;
	RelativeLayout Rl_autofocus,Rl_btntoggle;
	TextView Time_5_sec,Time_10_sec,Time_15_sec,Time_20_sec,Time_30_sec,Time_45_sec,Time_60_sec,txt_img_counter;
	
	/**
	 * Both limits are handed to determineBestSize as its widthThreshold argument.
	 */
	private static final int PREVIEW_SIZE_MAX_WIDTH = 640;
	private static final int PICTURE_SIZE_MAX_WIDTH = 1280;
	
	/**
	 * The most recently saved PNG; onResume decodes it back into resultbitmap after onPause has
	 * recycled that bitmap.
	 */
	File Outfile;
	/**
	 * The composed w by h ARGB_8888 image of the last save. surfaceChanged shows it at 30% alpha
	 * over the preview.
	 */
	Bitmap resultbitmap;
	Canvas canvas;
	/**
	 * Runs at launch and again with null from the camera toggle button. setContentView inflates a
	 * fresh layout each time, so a new SurfaceView registers this class as its holder callback and
	 * surfaceCreated opens a camera chosen by flag. count and strlist are fields that this method
	 * does not touch, so they survive the toggle.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dt_activity_camera);

		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		llmain = (LinearLayout) findViewById(R.id.llmain);
		appName = getResources().getString(R.string.app_name);
		alreadyCaptured = false;
		
		ll_container_timer_time = (LinearLayout) findViewById(R.id.ll_container_timer_time);
		ll_container_timer_time.setVisibility(View.GONE);

		Time_5_sec           = (TextView)findViewById(R.id.txt_timer_5_sec);
		Time_10_sec          = (TextView)findViewById(R.id.txt_timer_10_sec);
		Time_15_sec          = (TextView)findViewById(R.id.txt_timer_15_sec);
		Time_20_sec          = (TextView)findViewById(R.id.txt_timer_20_sec);
		Time_30_sec          = (TextView)findViewById(R.id.txt_timer_30_sec);
		Time_45_sec          = (TextView)findViewById(R.id.txt_timer_45_sec);
		Time_60_sec          = (TextView)findViewById(R.id.txt_timer_60_sec);
		    
	    // Set up click listeners for the buttons
		
	    Time_5_sec.setOnClickListener(this);
	    Time_10_sec.setOnClickListener(this);
	    Time_15_sec.setOnClickListener(this);
	    Time_20_sec.setOnClickListener(this);
	    Time_30_sec.setOnClickListener(this);
	    Time_45_sec.setOnClickListener(this);
	    Time_60_sec.setOnClickListener(this);
	 
	    statusTextField = (TextView) findViewById(R.id.statusText);
	    Rl_btntoggle = (RelativeLayout)findViewById(R.id.rl_btntoggle);
		// isfrontcamera only records that at least two cameras exist. It enables switching, not a
		// check of which way a camera faces.
		cameraCount = Camera.getNumberOfCameras();
		Log.d("Bitmap", "Camera count: " + cameraCount);
		if (cameraCount < 2) {
			isfrontcamera = false;
		} else {
			isfrontcamera = true;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = 2;
		Log.v("create","in create");
		btn_timer = (Button) findViewById(R.id.btn_timer);
		btn_timer.setOnClickListener(this);

		capture = (Button) findViewById(R.id.capture);
		capture.setOnClickListener(this);
		capture.setAlpha(1f);
		capture.setEnabled(true);

		tb = (Button) findViewById(R.id.toggleButton1);
		tb.setOnClickListener(this);
		rl_main = (RelativeLayout) findViewById(R.id.rl_sub_main);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.edit();

		iv_trans_one = (ImageView) findViewById(R.id.iv_trans_one);
		iv_trans_one.setVisibility(View.INVISIBLE);

		ll_container_timer_time = (LinearLayout) findViewById(R.id.ll_container_timer_time);
		ll_container_timer_time.setVisibility(View.GONE);

		Time_5_sec           = (TextView)findViewById(R.id.txt_timer_5_sec);
		Time_10_sec          = (TextView)findViewById(R.id.txt_timer_10_sec);
		Time_15_sec          = (TextView)findViewById(R.id.txt_timer_15_sec);
		Time_20_sec          = (TextView)findViewById(R.id.txt_timer_20_sec);
		Time_30_sec          = (TextView)findViewById(R.id.txt_timer_30_sec);
		Time_45_sec          = (TextView)findViewById(R.id.txt_timer_45_sec);
		Time_60_sec          = (TextView)findViewById(R.id.txt_timer_60_sec);
		    
	    // Set up click listeners for the buttons
		
	    Time_5_sec.setOnClickListener(this);
	    Time_10_sec.setOnClickListener(this);
	    Time_15_sec.setOnClickListener(this);
	    Time_20_sec.setOnClickListener(this);
	    Time_30_sec.setOnClickListener(this);
	    Time_45_sec.setOnClickListener(this);
	    Time_60_sec.setOnClickListener(this);
	 
	    statusTextField = (TextView) findViewById(R.id.statusText);
	    Rl_btntoggle    = (RelativeLayout)findViewById(R.id.rl_btntoggle);

		 rl = (FrameLayout) findViewById(R.id.rl);

		surfaceView = (SurfaceView) findViewById(R.id.surfaceView2);
		surfaceView.setDrawingCacheEnabled(true);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// This height is used only for the size test below. A 1344-pixel-tall display gives 1044,
		// so the preview is cut to 974 pixels and centred.
		int height 	= dm.heightPixels - 300;
		int width 	= dm.widthPixels;
		
		// shrink the preview for this particular screen height
		if (height == 1044) {
			height = height - 70;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			surfaceView.setLayoutParams(params);
		}
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// Push buffers are the surface type the legacy Camera preview expects on older Android
		// releases.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		h = metrics.heightPixels;
		w = metrics.widthPixels;
		btn_clone_2 = (Button)findViewById(R.id.btn_clone_2);
		btn_clone_2.setOnClickListener(this);
		btn_clone_3 = (Button)findViewById(R.id.btn_clone_3);
		btn_clone_3.setOnClickListener(this);
		btn_clone_3.setVisibility(View.GONE);
		
		ivGridMask = (ImageView)findViewById(R.id.iv_grid_mask);		
		iv = (ImageView) findViewById(R.id.image);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		txt_img_counter = (TextView)findViewById(R.id.txt_img_counter);
		btn_timer.setEnabled(true);
		btn_clone_2.setEnabled(false);
		
		 btn_back = (Button) findViewById(R.id.btn_back);
		 btn_back.setOnClickListener(this);
		 // count is still 0 on a first launch, so both hand-off buttons start dimmed. save()
		 // enables them once two or three shots exist.
		 if(count == 0){
				btn_clone_2.setAlpha(0.3f);
				btn_clone_3.setAlpha(0.3f);
				btn_clone_2.setEnabled(false);
				btn_clone_3.setEnabled(false);
			}
	}

	/**
	 * Rebinds the already inflated views like onCreate, without calling setContentView. It also
	 * attaches this class as the touch listener of iv and rl, which turns on the drag, pinch and
	 * rotate handling in onTouch.
	 */
	protected void onCreateWithTouch(Bundle savedInstanceState) {
		Log.d("abc", "onCraeteere ma aav u");
		alreadyCaptured = false;
		 cameraCount = Camera.getNumberOfCameras();
			Log.d("Bitmap", "Camera count: " + cameraCount);
			if (cameraCount < 2) {
				isfrontcamera = false;
			} else {
				isfrontcamera = true;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = 2;
			btn_timer = (Button) findViewById(R.id.btn_timer);
			btn_timer.setOnClickListener(this);

			capture = (Button) findViewById(R.id.capture);
			capture.setOnClickListener(this);
			capture.setAlpha(1f);
			capture.setEnabled(true);

			tb = (Button) findViewById(R.id.toggleButton1);
			tb.setOnClickListener(this);
			rl_main = (RelativeLayout) findViewById(R.id.rl_sub_main);

			prefs = PreferenceManager.getDefaultSharedPreferences(this);

			 rl = (FrameLayout) findViewById(R.id.rl);

			surfaceView = (SurfaceView) findViewById(R.id.surfaceView2);
			surfaceView.setDrawingCacheEnabled(true);
			
			surfaceHolder = surfaceView.getHolder();
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			h = metrics.heightPixels;
			w = metrics.widthPixels;
			iv = (ImageView) findViewById(R.id.image);
			iv.setOnTouchListener(this);
			rl.setOnTouchListener(this);
			btn_clone_2 = (Button)findViewById(R.id.btn_clone_2);
			btn_clone_2.setOnClickListener(this);
			btn_clone_3 = (Button)findViewById(R.id.btn_clone_3);
			btn_clone_3.setOnClickListener(this);
			btn_clone_3.setVisibility(View.GONE);
					
			txt_img_counter = (TextView)findViewById(R.id.txt_img_counter);
			btn_timer.setEnabled(true);
			
			btn_clone_2.setEnabled(false);
			
			 btn_back = (Button) findViewById(R.id.btn_back);
			 btn_back.setOnClickListener(this);
			if(count == 0){
				btn_clone_2.setAlpha(0.3f);
				btn_clone_3.setAlpha(0.3f);
				btn_clone_2.setEnabled(false);
				btn_clone_3.setEnabled(false);
			}
	}

	float d = 0f;
	private float newRot = 0f;
	float[] lastEvent = null;
	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		ImageView view = (ImageView) v;
		// Handle touch events here...
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// setImageMatrix only takes effect in MATRIX scale mode; in FIT_XY the view ignores
			// the matrix.
			iv.setScaleType(ImageView.ScaleType.MATRIX);
			savedMatrix.set(matrix);
			start.set(ev.getX(), ev.getY());
			mode = DRAG;
			lastEvent = null;
			break;
		// A second finger switches to ZOOM. It records the start distance, the midpoint and the
		// angle, and lastEvent marks that the rotation baseline d is valid.
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(ev);
			savedMatrix.set(matrix);
			midPoint(mid, ev);
			mode = ZOOM;
			lastEvent = new float[4];
			lastEvent[0] = ev.getX(0);
			lastEvent[1] = ev.getX(1);
			lastEvent[2] = ev.getY(0);
			lastEvent[3] = ev.getY(1);
			d = rotation(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			lastEvent = null;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				// Resetting to savedMatrix before translating makes the offset the total distance
				// from the ACTION_DOWN point.
				matrix.set(savedMatrix);
				matrix.postTranslate(ev.getX() - start.x, ev.getY()
						- start.y); // create the transformation in the
										// matrix of points
			} else if (mode == ZOOM && ev.getPointerCount()==2) {
				// pinch zooming
				float newDist = spacing(ev);
				matrix.set(savedMatrix);
				// When the two fingers are 10 px or less apart, the scale step is skipped and only
				// rotation is applied.
				if (newDist > 10f) {
					float scale = newDist / oldDist; // setting the scaling
														// of the
					// matrix...if scale > 1 means
					// zoom in...if scale < 1 means
					// zoom out
					matrix.postScale(scale, scale, mid.x, mid.y);

				}
				if (lastEvent != null) {
					newRot = rotation(ev);
					float r = newRot - d;
					matrix.postRotate(r, iv.getMeasuredWidth() / 2,
							iv.getMeasuredHeight() / 2);

				}
			}
			break;
		}
		// The matrix is applied to the view that received the event, whatever the action was.
		view.setImageMatrix(matrix);
		return true;
	}

	/**
	 * Euclidean distance between pointers 0 and 1, e.g. (0,0) and (30,40) give 50. The event must
	 * carry two pointers.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return  (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * matrix is the gesture transform of the displayed image. matrix1 holds the rotation or flip
	 * for each captured JPEG and is reset after use. savedMatrix is the snapshot taken when a
	 * gesture starts.
	 */
	Matrix matrix = new Matrix();
	Matrix matrix1 = new Matrix();
	Matrix savedMatrix = new Matrix();
	// these matrices will be used to move and zoom image
	PointF start = new PointF();
	PointF mid = new PointF();
	/**
	 * NONE, DRAG and ZOOM only need to be distinct; mode starts in DRAG.
	 */
	int mode = DRAG;
	static final int NONE = 5;
	static final int DRAG = 6;
	static final int ZOOM = 7;
	private float oldDist = 1f;

	/**
	 * Average of the two pointer positions; it is the pivot for pinch scaling.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Angle in degrees of the line from pointer 1 to pointer 0, from -180 to 180 through atan2. A
	 * dx of 10 and a dy of 10 give 45.
	 */
	private float rotation(MotionEvent event) {
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (previewing) {
			Log.d("Bitmap", "stop preview.");
			mCamera.stopPreview();
			previewing = false;
		}

		if (mCamera != null) {

			try {
				Log.d("Bitmap", "camera not null");
				mCamera.setPreviewDisplay(surfaceHolder);
				mCamera.startPreview();
				iv_trans_one.setVisibility(View.VISIBLE);
				iv_trans_one.setImageBitmap(resultbitmap);
				iv_trans_one.setAlpha(.30f);
				Log.d("Bitmap", "Start preview.");
				
				previewing = true;

			} catch (IOException e) {
				Log.d("Bitmap", "Camera exception");
				e.printStackTrace();
			}
		}

	}

	/**
	 * Facing constant of the camera last opened; the picture callback uses it to choose between a
	 * plain rotation and a flip and rotation.
	 */
	int camId;

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		rl.setBackgroundResource(getResources().getIdentifier(name,
				"drawable", getPackageName()));

		if (isfrontcamera) {
			if (flag) {
				camId = Camera.CameraInfo.CAMERA_FACING_BACK;
				mCamera = Camera.open(camId);
				flag = false;
			}else {
				camId = Camera.CameraInfo.CAMERA_FACING_FRONT;
				mCamera = Camera.open(camId);
				flag = true;
			}
		} else {
			mCamera = Camera.open();
			camId = Camera.CameraInfo.CAMERA_FACING_BACK;
		}
		int rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getOrientation();
		// A display rotation of 0 is the device's natural orientation. That branch keeps the
		// largest picture size and turns the preview 90 degrees; the other branch uses the widest
		// 4:3 size and no turn.
		if (rotation == 0) {
			Log.d("Bitmap", "orio:==Landscapeeed");
			Camera.Parameters parameters = mCamera.getParameters();
			int heig = parameters.getPictureSize().height;
			int wid = parameters.getPictureSize().width;
			Log.d("Bitmap", "mool height" + h + " mool width: " + w);
			Log.d("Bitmap", "pic height" + heig + " Pic width: " + wid);
			Log.d("Bitmap", "preview height"
					+ parameters.getPreviewSize().height + " Preview width: "
					+ parameters.getPreviewSize().width);
			sizeList = parameters.getSupportedPictureSizes();
			int max = 0;
			int maxIndex = 0;
			// pick the largest supported picture size
			for (int i = 0; i < sizeList.size(); i++) {
				Camera.Size curr_size = sizeList.get(i);
				int curr = curr_size.height * curr_size.width;
				if (curr > max) {
					maxIndex = i;
					max = curr;
				}
			}
			int currentWidth = sizeList.get(maxIndex).width;
			int currentHeight = sizeList.get(maxIndex).height;
			parameters.setPictureSize(currentWidth, currentHeight);
			// If the current picture height is taller than the screen, the preview is set to the
			// widest 4:3 size that the camera supports.
			if (heig > h) {
				Camera.Size preview = determineBestPreviewSize(parameters);
				parameters.setPreviewSize(preview.width, preview.height);
				parameters.setPictureSize(currentWidth, currentHeight);
			}

			// The 90-degree preview turn matches the 90-degree rotation that the picture callback
			// applies to back-camera shots.
			mCamera.setDisplayOrientation(90);
			mCamera.setParameters(parameters);
		}
		else
		{
			Log.d("Bitmap", "orio:==Portraitted");
			Camera.Parameters param = mCamera.getParameters();
			param.setJpegQuality(100);
			size = determineBestPictureSize(param);
			param.setPictureSize(size.width, size.height);
			Log.d("Bitmap", "Picture sizesize_width" + size.width
					+ "size_height" + size.width);
			mCamera.setDisplayOrientation(0);
			mCamera.setParameters(param);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mCamera.stopPreview();
		Log.d("Bitmap", "stop preview.");
		mCamera.release();
		mCamera = null;
		previewing = false;
	}
	
	private Camera.Size determineBestPreviewSize(Camera.Parameters parameters) {
        return determineBestSize(parameters.getSupportedPreviewSizes(), PREVIEW_SIZE_MAX_WIDTH);
    }
	
	/**
	 * A size counts as 4:3 when integer division gives width/4 equal to height/3, e.g. 1280x960
	 * gives 320 and 320 and passes, while 1280x720 gives 320 and 240 and fails. The widest such
	 * size wins. If none pass, the last size in the list is returned, so the list must not be
	 * empty.
	 */
	private Camera.Size determineBestSize(List<Camera.Size> sizes, int widthThreshold) {
        Camera.Size bestSize = null;
        Camera.Size size;
        int numOfSizes = sizes.size();
        for (int i = 0; i < numOfSizes; i++) {
            size = sizes.get(i);
            boolean isDesireRatio = (size.width / 4) == (size.height / 3);
            boolean isBetterSize = (bestSize == null) || size.width > bestSize.width;

            if (isDesireRatio && isBetterSize) {
                bestSize = size;
            }
        }

        if (bestSize == null) {
            return sizes.get(sizes.size() - 1);
        }

        return bestSize;
    }

    private Camera.Size determineBestPictureSize(Camera.Parameters parameters) {
        return determineBestSize(parameters.getSupportedPictureSizes(), PICTURE_SIZE_MAX_WIDTH);
    }
	
	/**
	 * Each beep creates a new MediaPlayer. mp keeps only the newest one, and the completion
	 * listener releases each player when its sound ends.
	 */
	void playTimerBeep() {
		mp = MediaPlayer.create(this, R.raw.electric_beep);
		mp.start();
		mp.setOnCompletionListener(releaseMediaPlayerFunction);
	}
	
	void playCaptureBeep() {
		mp = MediaPlayer.create(this, R.raw.focus);
		mp.start();
		mp.setOnCompletionListener(releaseMediaPlayerFunction);
	}
	
	
	/**
	 * Shared by both beeps; it releases the player that finished, so players created once per
	 * second do not pile up.
	 */
	MediaPlayer.OnCompletionListener releaseMediaPlayerFunction = new MediaPlayer.OnCompletionListener() {

	    @Override
	    public void onCompletion(MediaPlayer player) {
	        player.release();
	    }
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		// Shows or hides the row of timer lengths.
		case R.id.btn_timer:
			if (ll_container_timer_time.getVisibility()==View.GONE) {
				ll_container_timer_time.setVisibility(View.VISIBLE);
			}
			else {
				ll_container_timer_time.setVisibility(View.GONE);
			}
			break;

		// The capture button turns the timer button off and hides the timer row. The picture is
		// then requested from an AsyncTask behind a non-cancellable progress dialog.
		case R.id.capture:
			try {
				isTimerOn = false;
				btn_timer.setEnabled(false);
				btn_timer.setAlpha(.3f);
				capture.setEnabled(true);
				capture.setAlpha(1f);
				ll_container_timer_time.setVisibility(View.GONE);

				AsyncTask<Void, Void, Void> as = new AsyncTask<Void, Void, Void>() {
					ProgressDialog pd;
					@Override
					protected void onPreExecute() {
						pd = new ProgressDialog(DT_CameraActivity.this);
						pd.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_dialogue));
						pd.setInverseBackgroundForced(true);
						pd.setMessage("Progress......");
						pd.setCanceledOnTouchOutside(false);
						pd.setCancelable(false);
						pd.show();
						super.onPreExecute();
					}

					@Override
					protected Void doInBackground(Void... params) {
						// The cap of four shots is checked here. count is raised before the shot,
						// so save() sees the number that includes it.
						if(count<4){
							
							count++;
							CaptureSnap();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// This runs once the picture has been requested, not once it is saved. The
						// dialog stays for 5 seconds whatever the save takes, and reSetCamera
						// turns the capture button back on after the save.
						txt_img_counter.setText(Integer.toString(count));
						capture.setEnabled(false);
						capture.setAlpha(0.3f);
						playCaptureBeep();
						Handler handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								pd.dismiss();
							}
						};
						handler.sendMessageDelayed(new Message(), 5000);
					}
				};
				as.execute();
				
			} catch (Exception e) {

			}
			break;
		// Running onCreate again inflates a new layout. Its new surface reopens the camera with
		// the other facing, because surfaceCreated flipped flag the last time it ran.
		case R.id.toggleButton1:
			ll_container_timer_time.setVisibility(View.GONE);
			if (isfrontcamera) {
				onCreate(null);
				
			} else {
				Toast.makeText(this, "Front Camera Not Detected.",
						Toast.LENGTH_LONG).show();
			}
			break;

		// The background step is empty. onPostExecute opens the two-picture editor with the paths
		// saved so far.
		case R.id.btn_clone_2:
			btn_clone_3.setVisibility(View.GONE);
			AsyncTask<Void, Void, Void> asynctask = new AsyncTask<Void, Void, Void>() {
				ProgressDialog pd;
				@Override
				protected void onPreExecute() {
					pd = new ProgressDialog(DT_CameraActivity.this);
					pd.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_dialogue));
					pd.setInverseBackgroundForced(true);
					pd.setMessage("Progress......");
					pd.setCanceledOnTouchOutside(false);
					pd.setCancelable(false);
					pd.show();
				}
				
				@Override
				protected Void doInBackground(Void... params) {
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					Intent i = new Intent(DT_CameraActivity.this,DT_CloneEditing_For_twoPic.class);
					i.putStringArrayListExtra("PicList", strlist);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(i);
				}
				
			};
			asynctask.execute();

			break;
		// Same flow as the two-picture button, opening the three-picture editor instead.
		case R.id.btn_clone_3:
			btn_clone_2.setVisibility(View.GONE);
			AsyncTask<Void, Void, Void> asyntasknew = new AsyncTask<Void, Void, Void>() {
				ProgressDialog pd;
				@Override
				protected void onPreExecute() {
					pd = new ProgressDialog(DT_CameraActivity.this);
					pd.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_dialogue));
					pd.setInverseBackgroundForced(true);
					pd.setMessage("Progress......");
					pd.setCanceledOnTouchOutside(false);
					pd.setCancelable(false);
					pd.show();
				}
				
				@Override
				protected Void doInBackground(Void... params) {
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					Intent i = new Intent(DT_CameraActivity.this,DT_CloneEditing_For_ThreePic.class);
					i.putStringArrayListExtra("PicList", strlist);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(i);
				}
				
			};
			asyntasknew.execute();
														break;
														
		// Every timer option follows the same pattern. It marks its own label with count_bg and
		// clears the others, and turns off capture, toggle, timer and the hand-off buttons. It
		// then starts a CountDownTimer that ticks every second, beeps and shows whole seconds
		// left. When it finishes, it takes a shot while count is below 4 and restarts itself 2
		// seconds later, so shots repeat until four exist.
		case R.id.txt_timer_5_sec:
			tb.setEnabled(false);
	    	isTimerOn = true;
	    	btn_clone_3.setEnabled(false);
	    	btn_clone_3.setAlpha(0.3f);
	    	btn_clone_2.setEnabled(false);
	    	btn_clone_2.setAlpha(0.3f);
	    	capture.setEnabled(false);
	    	capture.setAlpha(0.3f);
	    	btn_timer.setEnabled(false);
	    	btn_timer.setAlpha(0.3f);
	    	capture.setAlpha(0.3f);
	    	ll_container_timer_time.setVisibility(View.GONE);
	    	Time_5_sec.setBackgroundDrawable(getResources().getDrawable(R.drawable.count_bg));
	    	Time_10_sec.setBackgroundDrawable(null);
	    	Time_15_sec.setBackgroundDrawable(null);
	    	Time_20_sec.setBackgroundDrawable(null);
	    	Time_30_sec.setBackgroundDrawable(null);
	    	Time_45_sec.setBackgroundDrawable(null);
	    	Time_60_sec.setBackgroundDrawable(null);
	        // Seconds left are shown by integer division, e.g. 4999 ms remaining shows 4. So this
	        // 5000 ms timer usually shows 4 on its first tick.
	        CDT = new CountDownTimer(5000, 1000) {

	            public void onTick(long millisUntilFinished) {
	            	playTimerBeep();
	                statusTextField.setText(millisUntilFinished / 1000 + "");
	            }

	            public void onFinish() {
	                // Unlike the capture button, the timer takes the picture directly on the UI
	                // thread. The count test keeps a late timer from taking a fifth shot.
	                if(count<4)
					{
	                	capture.setAlpha(0.3f);
	                	capture.setEnabled(false);
	                    count++;
	                	CaptureSnap();
	                	playCaptureBeep();
						statusTextField.setText("Done!");
						txt_img_counter.setText(Integer.toString(count));
					}
	                new Handler().postDelayed(new Runnable() {
	                    @Override
	                    public void run() {
	                    	// Checked again after the delay, because save() may have reached 4 in
	                    	// the meantime. The wake lock is held only while the screen is resumed;
	                    	// a paused screen's timer goes on in onResume.
	                    	if (count < 4 && mWakeLock.isHeld()) {
								CDT.start();
							}
	                    }
	                }, 2000);
	                				
	            }
	        }.start();
	    	break;
	    	
		// Same as the 5-second option; 11000 ms makes the first tick show 10 (10999 / 1000).
		case R.id.txt_timer_10_sec:
	    	isTimerOn = true;
	    	btn_clone_3.setEnabled(false);
	    	btn_clone_3.setAlpha(0.3f);
	    	btn_clone_2.setEnabled(false);
	    	btn_clone_2.setAlpha(0.3f);
	    	
	    	tb.setEnabled(false);
	    	capture.setEnabled(false);
	    	capture.setAlpha(0.3f);
	    	btn_timer.setEnabled(false);
	    	btn_timer.setAlpha(0.3f);
	    	capture.setAlpha(0.3f);
	    	ll_container_timer_time.setVisibility(View.GONE);
	    	Time_10_sec.setBackgroundDrawable(getResources().getDrawable(R.drawable.count_bg));
	    	Time_5_sec.setBackgroundDrawable(null);
	    	Time_15_sec.setBackgroundDrawable(null);
	    	Time_20_sec.setBackgroundDrawable(null);
	    	Time_30_sec.setBackgroundDrawable(null);
	    	Time_45_sec.setBackgroundDrawable(null);
	    	Time_60_sec.setBackgroundDrawable(null);
	        CDT = new CountDownTimer(11000, 1000) {

	            public void onTick(long millisUntilFinished) {
	            	playTimerBeep();
	            	
	                statusTextField.setText(millisUntilFinished / 1000 + "");
	            }

	            public void onFinish() {
	                if(count<4)
					{
	                	capture.setEnabled(false);
	                	capture.setAlpha(0.3f);
	                    count++;
	                	CaptureSnap();
	                	playCaptureBeep();
						statusTextField.setText("Done!");
						txt_img_counter.setText(Integer.toString(count));
					}
	                new Handler().postDelayed(new Runnable() {
	                    @Override
	                    public void run() {
	                    	if (count < 4 && mWakeLock.isHeld()) {
								CDT.start();
							}
	                    }
	                }, 2000);
	                
	            		
	            }
	        }.start();
	    	break;
	    	
		// Same flow with 16000 ms, so the first tick shows 15.
		case R.id.txt_timer_15_sec:
			isTimerOn = true;
	    	btn_clone_3.setEnabled(false);
	    	btn_clone_3.setAlpha(0.3f);
	    	btn_clone_2.setEnabled(false);
	    	btn_clone_2.setAlpha(0.3f);
	    	
	    	tb.setEnabled(false);
	    	capture.setEnabled(false);
	    	capture.setAlpha(0.3f);
	    	btn_timer.setEnabled(false);
	    	btn_timer.setAlpha(0.3f);
	    	capture.setAlpha(0.3f);
	    	ll_container_timer_time.setVisibility(View.GONE);
	    	Time_15_sec.setBackgroundDrawable(getResources().getDrawable(R.drawable.count_bg));
	    	Time_5_sec.setBackgroundDrawable(null);
	    	Time_10_sec.setBackgroundDrawable(null);
	    	Time_20_sec.setBackgroundDrawable(null);
	    	Time_30_sec.setBackgroundDrawable(null);
	    	Time_45_sec.setBackgroundDrawable(null);
	    	Time_60_sec.setBackgroundDrawable(null);
	        CDT = new CountDownTimer(16000, 1000) {

	            public void onTick(long millisUntilFinished) {
	            playTimerBeep();
	                statusTextField.setText(millisUntilFinished / 1000 + "");
	            }

	            public void onFinish() {
	                if(count<4)
					{
	                	capture.setEnabled(false);
	                	capture.setAlpha(0.3f);
	                    count++;
	                	CaptureSnap();
	                	playCaptureBeep();
						statusTextField.setText("Done!");
						txt_img_counter.setText(Integer.toString(count));
					}
	                new Handler().postDelayed(new Runnable() {
	                    @Override
	                    public void run() {
	                    	if (count < 4 && mWakeLock.isHeld()) {
								CDT.start();
							}
	                    }
	                }, 2000);
	                
	            		
	            }
	        }.start();
		
	    	break;
	    	
		// Same flow with 21000 ms, so the first tick shows 20.
		case R.id.txt_timer_20_sec:
			isTimerOn = true;
	    	btn_clone_3.setEnabled(false);
	    	btn_clone_3.setAlpha(0.3f);
	    	btn_clone_2.setEnabled(false);
	    	tb.setEnabled(false);
	    	btn_clone_2.setAlpha(0.3f);
	    	
	    	capture.setEnabled(false);
	    	capture.setAlpha(0.3f);
	    	btn_timer.setEnabled(false);
	    	btn_timer.setAlpha(0.3f);
	    	capture.setAlpha(0.3f);
	    	ll_container_timer_time.setVisibility(View.GONE);
	    	Time_20_sec.setBackgroundDrawable(getResources().getDrawable(R.drawable.count_bg));
	    	Time_5_sec.setBackgroundDrawable(null);
	    	Time_15_sec.setBackgroundDrawable(null);
	    	Time_10_sec.setBackgroundDrawable(null);
	    	Time_30_sec.setBackgroundDrawable(null);
	    	Time_45_sec.setBackgroundDrawable(null);
	    	Time_60_sec.setBackgroundDrawable(null);
	        CDT = new CountDownTimer(21000, 1000) {

	            public void onTick(long millisUntilFinished) {
	            	playTimerBeep();
	                statusTextField.setText(millisUntilFinished / 1000 + "");
	            }

	            public void onFinish() {
	                if(count<4)
					{
	                	capture.setEnabled(false);
	                	capture.setAlpha(0.3f);
	                    count++;
	                	CaptureSnap();
	                	playCaptureBeep();
						statusTextField.setText("Done!");
						txt_img_counter.setText(Integer.toString(count));
					}
	                new Handler().postDelayed(new Runnable() {
	                    @Override
	                    public void run() {
	                    	if (count < 4 && mWakeLock.isHeld()) {
								CDT.start();
							}
	                    }
	                }, 2000);
	                
	            }
	        }.start();
	    	break;
	    	
		// Same flow with 31000 ms, so the first tick shows 30.
		case R.id.txt_timer_30_sec:
			isTimerOn = true;
	    	btn_clone_3.setEnabled(false);
	    	btn_clone_3.setAlpha(0.3f);
	    	btn_clone_2.setEnabled(false);
	    	btn_clone_2.setAlpha(0.3f);
	    	tb.setEnabled(false);
	    	capture.setEnabled(false);
	    	capture.setAlpha(0.3f);
	    	btn_timer.setEnabled(false);
	    	btn_timer.setAlpha(0.3f);
	    	capture.setAlpha(0.3f);
	    	ll_container_timer_time.setVisibility(View.GONE);
	    	Time_30_sec.setBackgroundDrawable(getResources().getDrawable(R.drawable.count_bg));
	    	Time_5_sec.setBackgroundDrawable(null);
	    	Time_15_sec.setBackgroundDrawable(null);
	    	Time_20_sec.setBackgroundDrawable(null);
	    	Time_10_sec.setBackgroundDrawable(null);
	    	Time_45_sec.setBackgroundDrawable(null);
	    	Time_60_sec.setBackgroundDrawable(null);
	        CDT = new CountDownTimer(31000, 1000) {

	            public void onTick(long millisUntilFinished) {
	            	playTimerBeep();
	                statusTextField.setText(millisUntilFinished / 1000 + "");
	            }

	            public void onFinish() {
	                if(count<4)
					{
	                	capture.setEnabled(false);
	                	capture.setAlpha(0.3f);
	                    count++;
	                	CaptureSnap();
	                	playCaptureBeep();
						statusTextField.setText("Done!");
						txt_img_counter.setText(Integer.toString(count));
					}
	                new Handler().postDelayed(new Runnable() {
	                    @Override
	                    public void run() {
	                    	if (count < 4 && mWakeLock.isHeld()) {
								CDT.start();
							}
	                    }
	                }, 2000);
	                
	             
	            }
	        }.start();
	    	break;
	    	
		// Same flow with 46000 ms, so the first tick shows 45.
		case R.id.txt_timer_45_sec:
			isTimerOn = true;
	    	btn_clone_3.setEnabled(false);
	    	btn_clone_3.setAlpha(0.3f);
	    	btn_clone_2.setEnabled(false);
	    	btn_clone_2.setAlpha(0.3f);
	    	capture.setEnabled(false);
	    	capture.setAlpha(0.3f);
	    	tb.setEnabled(false);
	    	btn_timer.setEnabled(false);
	    	btn_timer.setAlpha(0.3f);
	    	capture.setAlpha(0.3f);
	    	ll_container_timer_time.setVisibility(View.GONE);
	    	Time_45_sec.setBackgroundDrawable(getResources().getDrawable(R.drawable.count_bg));
	    	Time_5_sec.setBackgroundDrawable(null);
	    	Time_15_sec.setBackgroundDrawable(null);
	    	Time_20_sec.setBackgroundDrawable(null);
	    	Time_30_sec.setBackgroundDrawable(null);
	    	Time_10_sec.setBackgroundDrawable(null);
	    	Time_60_sec.setBackgroundDrawable(null);
	        CDT = new CountDownTimer(46000, 1000) {

	            public void onTick(long millisUntilFinished) {
	            	playTimerBeep();
	                statusTextField.setText(millisUntilFinished / 1000 + "");
	            }

	            public void onFinish() {
	                if(count<4)
					{
	                	capture.setEnabled(false);
	                	capture.setAlpha(0.3f);
	                    count++;
	                	CaptureSnap();
	                	playCaptureBeep();
						statusTextField.setText("Done!");
						txt_img_counter.setText(Integer.toString(count));
					}
	                new Handler().postDelayed(new Runnable() {
	                    @Override
	                    public void run() {
	                    	if (count < 4 && mWakeLock.isHeld()) {
								CDT.start();
							}
	                    }
	                }, 2000);
	                
	            }
	        }.start();
	    	break;
	    	
		// Same flow with 61000 ms, so the first tick shows 60.
		case R.id.txt_timer_60_sec:
			isTimerOn = true;
	    	btn_clone_3.setEnabled(false);
	    	btn_clone_3.setAlpha(0.3f);
	    	btn_clone_2.setEnabled(false);
	    	btn_clone_2.setAlpha(0.3f);
	    	capture.setEnabled(false);
	    	capture.setAlpha(0.3f);
	    	tb.setEnabled(false);
	    	btn_timer.setEnabled(false);
	    	btn_timer.setAlpha(0.3f);
	    	capture.setAlpha(0.3f);
	    	ll_container_timer_time.setVisibility(View.GONE);
	    	Time_60_sec.setBackgroundDrawable(getResources().getDrawable(R.drawable.count_bg));
	    	Time_5_sec.setBackgroundDrawable(null);
	    	Time_15_sec.setBackgroundDrawable(null);
	    	Time_20_sec.setBackgroundDrawable(null);
	    	Time_30_sec.setBackgroundDrawable(null);
	    	Time_45_sec.setBackgroundDrawable(null);
	    	Time_10_sec.setBackgroundDrawable(null);
	        CDT = new CountDownTimer(61000, 1000) {

	            public void onTick(long millisUntilFinished) {
	            	playTimerBeep();
	                statusTextField.setText(millisUntilFinished / 1000 + "");
	            }

	            public void onFinish() {
	                if(count<4)
					{
	                	capture.setEnabled(false);
	                	capture.setAlpha(0.3f);
	                    count++;
	                	CaptureSnap();
	                	playCaptureBeep();
						statusTextField.setText("Done!");
						txt_img_counter.setText(Integer.toString(count));
					}
	                new Handler().postDelayed(new Runnable() {
	                    @Override
	                    public void run() {
	                    	if (count < 4 && mWakeLock.isHeld()) {
								CDT.start();
							}
	                    }
	                }, 2000);
	                
	            }
	        }.start();
	    	break;

		default:
			break;
		}
	}

	/**
	 * Requests a JPEG through the third callback of takePicture. The callback hides the preview,
	 * decodes the shot at half size and rotates it upright into iv. It then saves the layout
	 * snapshot and restarts the preview. The legacy camera stops its preview after a picture, so
	 * reSetCamera has to start it again.
	 */
	private void CaptureSnap() {

		if (!alreadyCaptured) {
			mCamera.takePicture(null, null, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					// An empty JPEG ends this screen and starts a fresh instance, so nothing is
					// saved for that attempt.
					if (data.length == 0) {
						finish();
						startActivity(new Intent(DT_CameraActivity.this,
								DT_CameraActivity.class));
						return;
					}
					
					surfaceView.setVisibility(View.INVISIBLE);
					// Flipping flag here changes which camera the next surfaceCreated opens when
					// two exist.
					flag = !flag;
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
							data.length, opts);

					// Back shots turn 90 degrees, so a 1632x1224 landscape bitmap becomes
					// 1224x1632. Front shots are flipped vertically before a 270-degree turn.
					if (camId == Camera.CameraInfo.CAMERA_FACING_BACK) {
						matrix1.postRotate(90);
					}
					 else {
						matrix1.preScale(1.0f, -1.0f);
						matrix1.postRotate(270);
					}
					int t_width = bitmap.getWidth();
					int t_height = bitmap.getHeight();
					Log.d("Bitmap", "Bitmap width: " + t_width + " Height: "
							+ t_height);

					Log.d("Bitmap", "width: " + w + " Height: " + h);
					final Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, t_width, t_height,
							matrix1, true);

					iv.setVisibility(View.VISIBLE);
					iv.setImageBitmap(rotated);
					// matrix1 is a field, so it is reset after each shot; otherwise the next
					// shot's rotation would add to this one.
					matrix1.reset();
					alreadyCaptured = true;
					capture.setEnabled(false);
					capture.setAlpha(0.3f);
					// save() reads rl_main's drawing cache, so caching is turned on before it runs
					// while iv still shows the new shot.
					rl_main.setDrawingCacheEnabled(true);
					save();
					reSetCamera();
				}
			});
		}
		else {
			reSetCamera();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == RESULT_OK && data != null) {
				Uri uri = data.getData();
				String[] val = { MediaStore.Images.Media.DATA };
				Cursor c = getContentResolver().query(uri, val, null, null,
						null);
				c.moveToFirst();
				path = c.getString(c.getColumnIndex(val[0]));

				Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
				Bitmap bit = Bitmap.createScaledBitmap(bitmap, w, h, true);
				iv.setVisibility(View.VISIBLE);
				surfaceView.setVisibility(View.INVISIBLE);
				iv.setScaleType(ImageView.ScaleType.MATRIX);
				iv.setImageBitmap(bit);
			}
		}
	}
	
	private void reSetCamera()
	{
        		capture.setAlpha(1f);
				capture.setEnabled(true);
				Log.d("Bitmap", "elseeeeeee");
				surfaceView.setVisibility(View.VISIBLE);
				mCamera.startPreview();
				iv.setVisibility(View.INVISIBLE);
				iv_trans_one.setVisibility(View.VISIBLE);
				// The first saved shot stays the faint guide for every later shot, so the user can
				// line each new pose up against it. Until a shot is saved there is none.
				if (!strlist.isEmpty()) {
					iv_trans_one.setImageBitmap(BitmapFactory.decodeFile(strlist.get(0).trim()));
				}
				iv_trans_one.setAlpha(.30f);
				
				Log.d("main", "bitmapTemp");
				alreadyCaptured = false;

	}
	
	/**
	 * The media-scan broadcast asks the system to index the new file. The capture button it turns
	 * off is turned on again by reSetCamera, which runs right after save().
	 */
	private void refreshGallery(File out) {
		capture.setAlpha(0.3f);
		capture.setEnabled(false);
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.fromFile(out);
		mediaScanIntent.setData(contentUri);
		sendBroadcast(mediaScanIntent);
	}
	
	ImageView ivGridMask;
	/**
	 * The guide overlay and the grid mask are hidden first so they are left out of the snapshot of
	 * rl_main. That snapshot is stretched to w by h without filtering. Files are named to the
	 * second, so a second save within the same second replaces the first file.
	 */
	private void save() {

		capture.setAlpha(0.3f);
		capture.setEnabled(false);
		iv_trans_one.setVisibility(View.GONE);
		ivGridMask.setVisibility(View.GONE);
		bmp = Bitmap.createScaledBitmap(rl_main.getDrawingCache(), w, h, false);
		String sdCardDirectory = Environment.getExternalStorageDirectory()
				.toString();
		myDir = new File(sdCardDirectory + "/tempclone");
		myDir.mkdirs();
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.getDefault()).format(new Date());
		
		fname = "Image-" + timeStamp + ".png";
		Outfile = new File(myDir, fname);

		if (Outfile.exists())
			Outfile.delete();
		try {
			resultbitmap = Bitmap.createBitmap(w, h,
					Bitmap.Config.ARGB_8888);
			canvas = new Canvas(resultbitmap);
			// This shifts the shared gesture matrix 20 px down; the canvas drawing below uses no
			// matrix.
			matrix.postTranslate(0, 20);
			// The light grey fill shows through wherever the layout snapshot is transparent.
			canvas.drawColor(Color.LTGRAY);
			canvas.drawBitmap(bmp, 0, 0, null);
			try (FileOutputStream out = new FileOutputStream(Outfile)) {
				// PNG is lossless, so the quality value 100 has no effect on the output.
				resultbitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
			}
			ContentValues image = new ContentValues();
			image.put(MediaStore.Images.Media.TITLE, "Grouper");
			image.put(MediaStore.Images.Media.DISPLAY_NAME, fname);
			image.put(MediaStore.Images.Media.DESCRIPTION, "App Image");
			image.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
			image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			image.put(MediaStore.Images.Media.ORIENTATION, 0);
			File parent = Outfile.getParentFile();
			String path = parent.toString().toLowerCase();
			String name = parent.getName().toLowerCase();
			// The bucket id is the hashCode of the lowercased folder path, and the bucket name is
			// the lowercased folder name "tempclone".
			image.put(MediaStore.Images.ImageColumns.BUCKET_ID, path.hashCode());
			image.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, name);
			// The size is read after the stream is closed, so it is the number of bytes written.
			image.put(MediaStore.Images.Media.SIZE, Outfile.length());
			image.put(MediaStore.Images.Media.DATA, Outfile.getAbsolutePath());
			ContentResolver cr = getContentResolver();
			cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
			rl_main.setDrawingCacheEnabled(false);
			
			refreshGallery(Outfile);

			// The path is added before the count checks, so the list passed at four shots includes
			// this shot.
			strlist.add(Outfile.getAbsolutePath());
			
			// Two shots turn on the two-picture editor and three turn on the three-picture one.
			// The fourth cancels the timer and passes all four paths to DT_CloneEditing.
			if (count == 1) {
				btn_clone_2.setAlpha(0.3f);
				btn_clone_3.setAlpha(0.3f);
				btn_clone_2.setEnabled(false);
				btn_clone_3.setEnabled(false);
			}
			else if(count == 2){
				isTimerOn = false;
				btn_clone_2.setAlpha(1f);
				btn_clone_2.setEnabled(true);
				btn_clone_2.setVisibility(View.VISIBLE);
				btn_clone_3.setVisibility(View.GONE);
				btn_clone_3.setEnabled(false);
				btn_clone_3.setAlpha(0.3f);
				
			}
			else if(count == 3){
				isTimerOn = false;
				btn_clone_2.setAlpha(0.3f);
				btn_clone_2.setEnabled(false);
				btn_clone_2.setVisibility(View.GONE);
				btn_clone_3.setEnabled(true);
				btn_clone_3.setAlpha(1f);
				btn_clone_3.setVisibility(View.VISIBLE);
			}
			else if (count == 4) {
				if (CDT != null) {
					CDT.cancel();
				}
				isTimerOn = false;
				
				btn_clone_2.setEnabled(false);
				btn_clone_2.setAlpha(0.3f);
				btn_clone_3.setEnabled(false);
				btn_clone_3.setAlpha(0.3f);

				Intent i = new Intent(DT_CameraActivity.this,
						DT_CloneEditing.class);
				   i.putStringArrayListExtra("PicList", strlist);
		           i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		           startActivity(i);
							}
		} catch (Exception e) {
			e.printStackTrace();
			// Nothing was saved, so the shot is not counted, and the user is told.
			count--;
			txt_img_counter.setText(Integer.toString(count));
			Toast.makeText(this, "Image not saved.", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onBackPressed() {
		
		//Finish All the CountDownTimer.
		
		isTimerOn =false;
		previewing = false;
		if(CDT != null){
			CDT.cancel();
		}
		
		if (mp != null)
        {
            mp.release();
            mp = null;
        }
		if (count<5) {
			Intent intent = new Intent(DT_CameraActivity.this,DT_mainActivity.class);
	      	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			capture.setAlpha(0.3f);
			capture.setEnabled(false);
		}
		Intent i = new Intent(DT_CameraActivity.this,DT_mainActivity.class);
      	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		ll_container_timer_time.setVisibility(View.GONE);
		
	}


	@Override
	protected void onPause() {
		super.onPause();
		flag = !flag;
	    capture.setAlpha(0.3f);
		capture.setEnabled(false);
		mWakeLock.release();
		// A running self-timer waits, since the camera goes with the surface; onResume starts it
		// again.
		if (CDT != null) {
			CDT.cancel();
		}

		// The composed bitmaps are recycled on pause. Any view still showing resultbitmap must get
		// a new image before it is drawn again: onResume reads it back from the saved shot.
		if (null != bmp) {
			bmp.recycle();
		}
		if (null != resultbitmap) {
			resultbitmap.recycle();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("Bitmap", "onresume");
		  mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
	                .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
	        mWakeLock.acquire();
		if (Outfile != null) {
			resultbitmap = BitmapFactory.decodeFile(Outfile.getAbsolutePath());
		}
		// The self-timer that onPause stopped goes on; without one, the capture button that onPause
		// disabled comes back.
		if (CDT != null && count < 4) {
			CDT.start();
		} else {
			capture.setAlpha(1f);
			capture.setEnabled(true);
		}
		if (rl != null) {

			name = prefs.getString("name", "s0");
			Log.d("Bitmap", "rl enteredddd................");
			rl.setBackgroundResource(getResources().getIdentifier(name,
					"drawable", getPackageName()));
			Log.d("Bitmap", "bg set");
		}
		
	}

	/**
	 * Opened in surfaceCreated and released and set to null in surfaceDestroyed; it is null while
	 * no surface exists.
	 */
	Camera mCamera;
	boolean isfrontcamera;

}
