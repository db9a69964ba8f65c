/*
 * Stand-in for the device's camera (stubs/, see README): a Robolectric shadow of
 * android.hardware.Camera. Robolectric's own shadow hands takePicture an empty picture at once;
 * this one does what a device does: the JPEG callback gets a real JPEG of the picture size, later
 * (a shot takes a device some time), on the main looper, of the scene that a test sets.
 */
package com.tellador.clonecamera.host;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

@Implements(Camera.class)
public class ShadowDeviceCamera extends ShadowCamera {

	private static final long SHOT_MILLIS = 200;
	private static Bitmap scene;

	@RealObject
	private Camera camera;

	/** What the lens sees: each picture is this scene at the picture size. */
	public static void setScene(Bitmap bitmap) {
		scene = bitmap;
	}

	@Implementation
	protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
			final Camera.PictureCallback jpeg) {
		Camera.Size size = camera.getParameters().getPictureSize();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createScaledBitmap(scene, size.width, size.height, true).compress(Bitmap.CompressFormat.JPEG, 95, out);
		final byte[] data = out.toByteArray();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (shutter != null) {
					shutter.onShutter();
				}
				// The raw callback always gets null data here. A device passes raw data once a raw
				// buffer has been added.
				if (raw != null) {
					raw.onPictureTaken(null, camera);
				}
				if (jpeg != null) {
					jpeg.onPictureTaken(data, camera);
				}
			}
		}, SHOT_MILLIS);
	}
}
