/*
 * Drives the gallery screen through Robolectric against PNG files written into the
 * CloneYourSelfCam folder on external storage. The app's main screen opens the gallery, the grid's
 * items are checked in order, and a tapped item is followed into the share screen and out as a
 * send intent. The delete button's dialog is exercised both ways. Thumbnails and the file list
 * load off the main thread, so every check on the grid first waits through Shots.idleUntil.
 */
package com.tellador.clonecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DT_GalleryPhotoTest {

	/**
	 * The folder the gallery lists; its place under external storage is why the shared uri below
	 * uses the provider root named external.
	 */
	File app = new File(Environment.getExternalStorageDirectory(), "CloneYourSelfCam");
	DT_GalleryPhoto gallery;

	/** Opens the gallery from the main screen's button, once it lists the app folder. */
	GridView openGallery() throws Exception {
		// Written out of order (1000, 3000, 2000), so the expected order can only come from the
		// names and not from the write order; notes.txt holds PNG bytes, yet the test expects it
		// left out.
		Shots.writePng(new File(app, "img_1000.png"), Color.RED);
		Shots.writePng(new File(app, "img_3000.png"), Color.GREEN);
		Shots.writePng(new File(app, "img_2000.png"), Color.BLUE);
		Shots.writePng(new File(app, "notes.txt"), Color.BLACK);
		DT_mainActivity main = Robolectric.setupActivity(DT_mainActivity.class);
		main.findViewById(R.id.gallery).performClick();
		// Built from the intent that the main screen's button started, so the gallery gets
		// whatever extras that button sets.
		gallery = Robolectric.buildActivity(DT_GalleryPhoto.class, shadowOf(main).getNextStartedActivity()).setup().get();
		GridView grid = gallery.findViewById(R.id.grvFiles);
		// Waits until every item has a child view, since thumbnail() reads children by position
		// and getChildAt matches the adapter position only while all items are laid out.
		Shots.idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getCount());
		return grid;
	}

	static ImageView thumbnail(GridView grid, int position) {
		return grid.getChildAt(position).findViewById(R.id.ivImageThumb);
	}

	@Test
	public void listsTheSavedPicturesNewestFirstAndATapShowsAndSharesOne() throws Exception {
		GridView grid = openGallery();
		// Four files were written but only the three .png names are expected.
		assertEquals(3, grid.getCount());
		// Newest first by name: img_3000 is green, img_2000 blue, img_1000 red.
		int[] colors = { Color.GREEN, Color.BLUE, Color.RED };
		for (int i = 0; i < colors.length; i++) {
			ImageView thumb = thumbnail(grid, i);
			Shots.idleUntil(() -> thumb.getDrawable() instanceof BitmapDrawable);
			// The pictures are one solid colour, so pixel (5, 5) shows the colour however the
			// thumbnail was scaled.
			assertEquals(colors[i], ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(5, 5));
		}

		// Position 1 is img_2000, the blue one, as checked above.
		thumbnail(grid, 1).performClick();
		Intent show = shadowOf(gallery).getNextStartedActivity();
		assertEquals(DT_ShareImageActivity.class.getName(), show.getComponent().getClassName());
		assertEquals(new File(app, "img_2000.png").getPath(), show.getStringExtra("ImagePath"));
		DT_ShareImageActivity share = Robolectric.buildActivity(DT_ShareImageActivity.class, show).setup().get();
		ImageView shown = share.findViewById(R.id.iv_image);
		assertEquals(Color.BLUE, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(5, 5));
		share.findViewById(R.id.btnShare).performClick();
		// The share button starts a chooser, and the send intent rides inside it as EXTRA_INTENT.
		Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The path after the root name is the file's path relative to external storage.
		assertEquals(Uri.parse("content://com.tellador.clonecamera.provider/external/CloneYourSelfCam/img_2000.png"),
				send.getParcelableExtra(Intent.EXTRA_STREAM));
		share.findViewById(R.id.btn_back).performClick();
		assertTrue(share.isFinishing());
	}

	@Test
	public void withoutTheAppFolderTheGalleryIsEmpty() throws Exception {
		gallery = Robolectric.setupActivity(DT_GalleryPhoto.class);
		GridView grid = gallery.findViewById(R.id.grvFiles);
		Shots.idleUntil(() -> grid.getAdapter() != null);
		assertEquals(0, grid.getCount());

		// Nor with a file in its place, which can't be listed.
		assertTrue(app.createNewFile());
		GridView unlisted = Robolectric.setupActivity(DT_GalleryPhoto.class).findViewById(R.id.grvFiles);
		Shots.idleUntil(() -> unlisted.getAdapter() != null);
		assertEquals(0, unlisted.getCount());
	}

	@Test
	public void deleteAsksThenRemovesTheFileAndItsMediaStoreRow() throws Exception {
		GridView grid = openGallery();
		File newest = new File(app, "img_3000.png");

		// Child 0 is the newest picture, img_3000.
		grid.getChildAt(0).findViewById(R.id.btnDelete).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// Answering no must close the dialog and leave both the file and the grid untouched.
		ask.findViewById(R.id.btnno).performClick();
		assertFalse(ask.isShowing());
		assertTrue(newest.exists());
		assertEquals(3, grid.getCount());

		grid.getChildAt(0).findViewById(R.id.btnDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnyes).performClick();
		assertFalse(newest.exists());
		// The grid drops to two items by the time the click returns, with no waiting.
		assertEquals(2, grid.getCount());
		ShadowContentResolver resolver = shadowOf(grid.getContext().getContentResolver());
		ShadowContentResolver.DeleteStatement row = resolver.getDeleteStatements().get(0);
		assertEquals(MediaStore.Files.getContentUri("external"), row.getUri());
		// The MediaStore row is chosen by the file's canonical path, passed as the only selection
		// argument.
		assertEquals(Arrays.asList(newest.getCanonicalPath()), Arrays.asList(row.getSelectionArgs()));
	}
}
