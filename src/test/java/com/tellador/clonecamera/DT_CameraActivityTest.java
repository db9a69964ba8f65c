/*
 * Drives DT_CameraActivity under Robolectric, starting it from the main screen's camera button. A
 * shadow camera serves a solid SCENE picture, and a media-info provider counts how often the beep
 * sound is loaded. The helpers create and destroy the preview surface by calling the SurfaceHolder
 * callbacks by hand, and pause and resume through Instrumentation, so tests can imitate leaving
 * the app. Each capture first waits for a new wall-clock second, then waits until the list of
 * saved paths grows. The tests check the saved files, the translucent guide overlay, the counters,
 * the timer beeps and which editor each shot count opens.
 */
package com.tellador.clonecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellador.clonecamera.host.ShadowDeviceCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class DT_CameraActivityTest {

	/**
	 * The colour of the fake camera's scene; the tests read it back from saved files and from the
	 * guide overlay.
	 */
	static final int SCENE = Color.rgb(200, 40, 30);
	/**
	 * JUnit makes a new instance for every test, so this count starts at zero each time; the
	 * provider in setUp raises it once each time the beep resource is loaded.
	 */
	int beeps;

	@Before
	public void setUp() {
		// This is the DataSource a MediaPlayer gets for the raw beep resource's android.resource
		// URI, so equals() can pick it out from other sources.
		final DataSource beep = DataSource.toDataSource("android.resource://com.tellador.clonecamera/" + R.raw.electric_beep);
		// Every source gets media info with a 100 ms duration and no preparation delay; only the
		// beep raises the counter.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			if (source.equals(beep)) {
				beeps++;
			}
			return new ShadowMediaPlayer.MediaInfo(100, 0);
		});
		ShadowDeviceCamera.setScene(Shots.solid(SCENE, 640, 480));
		// Every test starts with a single back-facing camera at id 0; a test that needs a front
		// camera adds id 1 itself.
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
	}

	/**
	 * Registers an id and its facing with Robolectric's camera shadow, so the camera count and
	 * camera info include it.
	 */
	static void addCamera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
	}

	/** Opens the camera from the main screen's button, and makes its surface as the host does. */
	static DT_CameraActivity startCamera() {
		DT_mainActivity main = Robolectric.setupActivity(DT_mainActivity.class);
		main.findViewById(R.id.camera).performClick();
		// Builds the camera activity from the intent the click started, so it launches the same
		// way the app launches it.
		Intent intent = shadowOf(main).getNextStartedActivity();
		// setup() runs create, start and resume; the surface callbacks only run afterwards, in
		// createSurface.
		DT_CameraActivity camera = Robolectric.buildActivity(DT_CameraActivity.class, intent).setup().get();
		createSurface(camera);
		return camera;
	}

	static void createSurface(DT_CameraActivity camera) {
		SurfaceView view = camera.findViewById(R.id.surfaceView2);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		// Loops over a copy, so a callback that adds or removes holder callbacks can't cause a
		// ConcurrentModificationException.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
			// The new surface gets the view's own width and height.
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
		}
	}

	static void destroySurface(DT_CameraActivity camera) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) camera.findViewById(R.id.surfaceView2)).getFakeSurfaceHolder();
		// Also loops over a copy, for the same reason as in createSurface.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceDestroyed(holder);
		}
	}

	/** The user switches to another app, and its surface goes. */
	static void leave(DT_CameraActivity camera) {
		// The activity pauses first and only then loses its surface.
		new Instrumentation().callActivityOnPause(camera);
		destroySurface(camera);
	}

	static void comeBack(DT_CameraActivity camera) {
		// Resumes before there is a new surface, so the activity has to cope with being resumed
		// while it has no surface.
		new Instrumentation().callActivityOnResume(camera);
		createSurface(camera);
	}

	static void idleSeconds(int seconds) {
		// Moves the main looper's clock forward and runs everything due in that span, so timers
		// and delayed posts fire without any real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Shots are named by the second of the wall clock: a next one waits for a new second. */
	static void waitForANewSecond() throws InterruptedException {
		// Integer division truncates to whole seconds: 12345 ms and 12999 ms both give 12, and the
		// loop ends at 13000 ms.
		long second = System.currentTimeMillis() / 1000;
		while (System.currentTimeMillis() / 1000 == second) {
			// Sleeps in real time, because file names come from the wall clock and Robolectric's
			// looper clock does not move it.
			Thread.sleep(20);
		}
	}

	static void capture(DT_CameraActivity camera) throws InterruptedException {
		// strlist holds the saved paths; the capture counts as done once it has one more entry
		// than before the click.
		int before = camera.strlist.size();
		waitForANewSecond();
		camera.findViewById(R.id.capture).performClick();
		// The save can complete after the click returns, so this waits on the list rather than on
		// the click.
		Shots.idleUntil(() -> camera.strlist.size() == before + 1);
	}

	@Test
	public void captureSavesWhatThePreviewShowsAndLaysItOverThePreview() throws Exception {
		DT_CameraActivity camera = startCamera();
		capture(camera);

		File shot = new File(camera.strlist.get(0));
		// A shot goes to the tempclone folder of external storage; its name is Image-, eight
		// digits, an underscore, six digits and .png.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "tempclone"), shot.getParentFile());
		assertTrue(shot.getName().matches("Image-\\d{8}_\\d{6}\\.png"));
		// The centre of the saved picture, at half the activity's w and h, must show the scene
		// colour.
		Shots.assertColor(SCENE, Shots.pixel(shot, camera.w / 2, camera.h / 2));
		assertEquals("1", ((TextView) camera.findViewById(R.id.txt_img_counter)).getText().toString());
		ImageView guide = camera.findViewById(R.id.iv_trans_one);
		assertEquals(View.VISIBLE, guide.getVisibility());
		// The last shot is laid over the preview at 30% opacity, as a guide for lining up the next
		// one.
		assertEquals(0.3f, guide.getAlpha(), 0.001f);
		Shots.assertColor(SCENE, ((BitmapDrawable) guide.getDrawable()).getBitmap().getPixel(10, 10));
		assertTrue(camera.findViewById(R.id.capture).isEnabled());
		Camera.Parameters parameters = camera.mCamera.getParameters();
		// The chosen preview size must be one that the camera reports as supported.
		assertTrue(parameters.getSupportedPreviewSizes().contains(parameters.getPreviewSize()));
	}

	@Test
	public void afterLeavingAndComingBackTheGuideShowsAndTheNextShotIsTaken() throws Exception {
		DT_CameraActivity camera = startCamera();
		capture(camera);
		leave(camera);
		comeBack(camera);
		Bitmap guide = ((BitmapDrawable) ((ImageView) camera.findViewById(R.id.iv_trans_one)).getDrawable()).getBitmap();
		// Drawing a recycled bitmap throws, so the guide must still be usable after pause and
		// resume.
		assertFalse(guide.isRecycled());
		Shots.assertColor(SCENE, guide.getPixel(10, 10));
		// Capturing must still work once the camera is back on the new surface.
		capture(camera);
		assertEquals(2, camera.strlist.size());
	}

	@Test
	public void sidewaysTheCameraTakesTheWidestFourByThreePicture() throws Exception {
		// Turns the display a quarter turn before the activity starts, so sizes are chosen with
		// the display sideways.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		DT_CameraActivity camera = startCamera();
		Camera.Size picture = camera.mCamera.getParameters().getPictureSize();
		// Of the sizes the shadow camera offers, 800 by 600 is expected as the widest 4:3 one.
		assertEquals(800, picture.width);
		assertEquals(600, picture.height);
		capture(camera);
	}

	@Test
	public void aShotThatCannotBeSavedIsNotCountedAndTheUserIsTold() throws Exception {
		DT_CameraActivity camera = startCamera();
		// A file where the shots' folder should be: nothing can be written there.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "tempclone").createNewFile());
		// Clicks without waiting for a new second, because no file will be written.
		camera.findViewById(R.id.capture).performClick();
		Shots.idleUntil(() -> "Image not saved.".equals(ShadowToast.getTextOfLatestToast()));
		// count only grows for shots that were saved, so both it and the on-screen counter stay at
		// 0, and capture is enabled again.
		assertEquals(0, camera.count);
		assertEquals("0", ((TextView) camera.findViewById(R.id.txt_img_counter)).getText().toString());
		assertTrue(camera.findViewById(R.id.capture).isEnabled());
	}

	@Test
	public void twoShotsOpenTheTwoPhotoEditorAndThreeTheThreePhotoEditor() throws Exception {
		DT_CameraActivity camera = startCamera();
		capture(camera);
		// With only one shot, the two-photo button is still disabled.
		assertFalse(camera.findViewById(R.id.btn_clone_2).isEnabled());
		capture(camera);
		View clone2 = camera.findViewById(R.id.btn_clone_2);
		assertTrue(clone2.isEnabled());
		// The three-photo button stays hidden until there is a third shot.
		assertEquals(View.GONE, camera.findViewById(R.id.btn_clone_3).getVisibility());

		clone2.performClick();
		Intent[] editor = new Intent[1];
		// The editor starts only after the click returns, so this waits until an intent is there;
		// the one-element array lets the lambda store it.
		Shots.idleUntil(() -> (editor[0] = shadowOf(camera).getNextStartedActivity()) != null);
		assertEquals(DT_CloneEditing_For_twoPic.class.getName(), editor[0].getComponent().getClassName());
		// The editor gets the shot paths, in capture order, as the PicList string list.
		assertEquals(camera.strlist, editor[0].getStringArrayListExtra("PicList"));
		// Waiting for a new second gave the two shots different paths.
		assertNotEquals(camera.strlist.get(0), camera.strlist.get(1));

		capture(camera);
		View clone3 = camera.findViewById(R.id.btn_clone_3);
		assertEquals(View.VISIBLE, clone3.getVisibility());
		assertTrue(clone3.isEnabled());
		clone3.performClick();
		Shots.idleUntil(() -> (editor[0] = shadowOf(camera).getNextStartedActivity()) != null);
		assertEquals(DT_CloneEditing_For_ThreePic.class.getName(), editor[0].getComponent().getClassName());
		assertEquals(3, editor[0].getStringArrayListExtra("PicList").size());
	}

	@Test
	public void fiveSecondTimerTakesFourShotsAndOpensTheFourPhotoEditor() throws Exception {
		DT_CameraActivity camera = startCamera();
		camera.findViewById(R.id.btn_timer).performClick();
		camera.findViewById(R.id.txt_timer_5_sec).performClick();
		TextView status = camera.findViewById(R.id.statusText);
		// After two idle seconds, the status reads 3 and the beep has been loaded three times.
		idleSeconds(2);
		assertEquals("3", status.getText().toString());
		assertEquals(3, beeps);

		int shots = 0;
		// Idles one second at a time, up to 40 seconds, until there are four shots; after each new
		// shot it waits for a real new second, so the next file name differs.
		for (int second = 0; second < 40 && shots < 4; second++) {
			idleSeconds(1);
			if (camera.strlist.size() > shots) {
				shots = camera.strlist.size();
				waitForANewSecond();
			}
		}
		assertEquals(4, camera.count);
		// Twenty beeps over four timed shots makes five per shot.
		assertEquals(20, beeps);
		// The set of paths has four entries, so no two shots share a name.
		assertEquals(4, new HashSet<>(camera.strlist).size());
		Intent editor = shadowOf(camera).getNextStartedActivity();
		// Four shots open DT_CloneEditing by themselves, without any button press.
		assertEquals(DT_CloneEditing.class.getName(), editor.getComponent().getClassName());
		assertEquals(camera.strlist, editor.getStringArrayListExtra("PicList"));
	}

	@Test
	public void theSelfTimerWaitsWhileTheScreenIsAwayAndGoesOnWhenItComesBack() throws Exception {
		DT_CameraActivity camera = startCamera();
		camera.findViewById(R.id.txt_timer_5_sec).performClick();
		idleSeconds(2);
		leave(camera);
		// Ten seconds pass while the activity is away, and still no shot is taken.
		idleSeconds(10);
		assertEquals(0, camera.strlist.size());
		comeBack(camera);
		idleSeconds(5);
		// Once back, the countdown runs again and one shot is taken.
		Shots.idleUntil(() -> camera.strlist.size() == 1);

		// Away again in the 2 s before the timer starts over.
		leave(camera);
		idleSeconds(10);
		assertEquals(1, camera.strlist.size());
		// The second shot needs a new wall-clock second for its name.
		waitForANewSecond();
		comeBack(camera);
		idleSeconds(5);
		Shots.idleUntil(() -> camera.strlist.size() == 2);
	}

	@Test
	public void switchOpensTheFrontCameraWhenThereIsOne() {
		// Adds a front camera at id 1, next to the back camera at id 0.
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		DT_CameraActivity camera = startCamera();
		assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, camera.camId);
		ShadowSurfaceView.FakeSurfaceHolder back = shadowOf((SurfaceView) camera.findViewById(R.id.surfaceView2)).getFakeSurfaceHolder();

		camera.findViewById(R.id.toggleButton1).performClick();
		// Destroys the surface the back camera used and makes a new one; after that, the front
		// camera must be open.
		for (SurfaceHolder.Callback callback : new ArrayList<>(back.getCallbacks())) {
			callback.surfaceDestroyed(back);
		}
		createSurface(camera);
		assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, camera.camId);
		// Robolectric records the id of the last camera opened; 1 is the front camera added above.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void switchWithOneCameraSaysSoAndBackOpensTheMainScreen() {
		DT_CameraActivity camera = startCamera();
		camera.findViewById(R.id.toggleButton1).performClick();
		// With only the back camera from setUp, the switch shows this toast.
		assertEquals("Front Camera Not Detected.", ShadowToast.getTextOfLatestToast());

		camera.findViewById(R.id.btn_back).performClick();
		// Back starts the main screen instead of just finishing.
		assertEquals(DT_mainActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
	}
}
