package com.tellador.clonecamera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the tests share: plain-colour pictures, and waiting for work that other threads post. */
final class Shots {

	/**
	 * This is the size of every picture writePng makes. Tests read the far corner at WIDTH - 1,
	 * HEIGHT - 1.
	 */
	static final int WIDTH = 320;
	static final int HEIGHT = 470;

	static Bitmap solid(int color, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	static File writePng(File file, int color) throws Exception {
		return writePng(file, solid(color, WIDTH, HEIGHT));
	}

	static File writePng(File file, Bitmap picture) throws Exception {
		// Creates missing folders, so a test can write into the app folder before the app has
		// created it.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	static int pixel(File png, int x, int y) {
		return BitmapFactory.decodeFile(png.getPath()).getPixel(x, y);
	}

	/** Pictures that went through JPEG keep their colour within a few steps a channel. */
	static void assertColor(int expected, int actual) {
		// Checks all four bytes, from the lowest (blue) up to alpha. Each byte may be off by at
		// most 6.
		for (int shift = 0; shift <= 24; shift += 8) {
			assertTrue(Integer.toHexString(actual), Math.abs((expected >>> shift & 0xFF) - (actual >>> shift & 0xFF)) <= 6);
		}
	}

	/** Runs the main looper, 10 ms at a time, until done holds; AsyncTasks and the image loader work on threads of their own. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; !done.getAsBoolean(); i++) {
			// Gives up after 500 rounds, each 10 ms of looper time plus 10 ms of real sleep.
			assertTrue("still waiting after 5 s", i < 500);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			// The real sleep gives the other threads time to finish; idling the looper alone
			// doesn't run them.
			Thread.sleep(10);
		}
	}

	private Shots() {
	}
}
