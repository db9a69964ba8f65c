/*
 * Builds DT_OptionsActivity once per test and uses it both as the screen under test and as the
 * Context for inflating the camera layout and building adapters outside any activity. Fonts are
 * checked by text width rather than by typeface object. The thumbnail sample size and the grid
 * adapter's view reuse are called directly with chosen inputs.
 */
package com.tellador.clonecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** DT_OptionsActivity's screen, DT_MyTextViewStyle's fonts and DT_CustomGVAdapter's grid. */
@RunWith(RobolectricTestRunner.class)
public class DT_ViewsTest {

	/**
	 * JUnit makes a new instance for each test, so every test gets a freshly set-up activity.
	 */
	DT_OptionsActivity options = Robolectric.setupActivity(DT_OptionsActivity.class);

	@Test
	public void optionsShowsItsLayout() {
		View content = shadowOf(options).getContentView();
		assertTrue(content instanceof LinearLayout);
		assertEquals(View.VISIBLE, content.getVisibility());
	}

	@Test
	public void cameraTextViewsUseTheFontThatTheyName() {
		// Inflated with no parent only to reach its text views; the layout is never shown.
		View camera = options.getLayoutInflater().inflate(R.layout.dt_activity_camera, null);
		int[] texts = { R.id.txt_timer_5_sec, R.id.txt_timer_10_sec, R.id.txt_timer_15_sec, R.id.txt_timer_20_sec,
				R.id.txt_timer_30_sec, R.id.txt_timer_45_sec, R.id.txt_timer_60_sec, R.id.statusText, R.id.txt_img_counter };
		// A view built from code names no font and keeps the default one.
		Paint plain = new DT_MyTextViewStyle(options).getPaint();
		// With a proportional default font, four i's and four M's differ in width by more than a
		// pixel.
		assertNotEquals(plain.measureText("iiii"), plain.measureText("MMMM"), 1f);
		for (int id : texts) {
			// Each listed id must be a DT_MyTextViewStyle, or the assignment fails with a
			// ClassCastException.
			DT_MyTextViewStyle text = camera.findViewById(id);
			// DejaVuSansMono.ttf gives every letter the same width.
			assertEquals(text.getPaint().measureText("iiii"), text.getPaint().measureText("MMMM"), 0.01f);
		}
	}

	@Test
	public void thumbnailSampleSizeFollowsTheSmallerSide() {
		DT_HSViewImageAdapter strip = new DT_HSViewImageAdapter(options, new ArrayList<>());
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.outWidth = 4000;
		bounds.outHeight = 3000;
		// 4000 by 3000 to 50 by 50 expects 60, which is the smaller side 3000 divided by 50; the
		// result is not rounded to a power of two.
		assertEquals(60, strip.calculateInSampleSize(bounds, 50, 50));
		bounds.outWidth = 300;
		bounds.outHeight = 4000;
		// 300 by 4000 expects 6, or 300 divided by 50.
		assertEquals(6, strip.calculateInSampleSize(bounds, 50, 50));
		bounds.outWidth = 40;
		bounds.outHeight = 30;
		// A picture already smaller than the request is decoded at full size, a sample size of 1.
		assertEquals(1, strip.calculateInSampleSize(bounds, 50, 50));
	}

	@Test
	public void customGridShowsEachItemsBitmapAndReusesItsRows() {
		Bitmap red = Shots.solid(Color.RED, 8, 8);
		Bitmap blue = Shots.solid(Color.BLUE, 8, 8);
		DT_CustomGVAdapter adapter = new DT_CustomGVAdapter(options, R.layout.dt_activity_camera,
				new ArrayList<>(Arrays.asList(new DT_ImageItem(red), new DT_ImageItem(blue))));
		GridView grid = new GridView(options);
		View first = adapter.getView(0, null, grid);
		// assertSame: the item's own bitmap object is shown, not a copy.
		assertSame(red, ((BitmapDrawable) ((ImageView) first.findViewById(R.id.image)).getDrawable()).getBitmap());
		View second = adapter.getView(1, first, grid);
		// Given the first row as convertView, the adapter must return that same view, filled with
		// the second item.
		assertSame(first, second);
		assertSame(blue, ((BitmapDrawable) ((ImageView) second.findViewById(R.id.image)).getDrawable()).getBitmap());
	}
}
