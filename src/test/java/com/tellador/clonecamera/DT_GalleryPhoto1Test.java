/*
 * Tests DT_GalleryPhoto1 against the app folder at its static BASE path. Each test writes red PNGs
 * there and builds the activity, then taps a grid picture and picks an entry from the menu that
 * opens. View and Share are checked by the intents they start, and Delete by the files left and
 * the grid's size.
 */
package com.tellador.clonecamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class DT_GalleryPhoto1Test {

	DT_GalleryPhoto1 gallery;
	GridView grid;

	/** BASE is fixed when the class loads; on a device, external storage stays where it was. */
	@Before
	public void setUp() {
		// BASE's parent becomes the storage root, so the provider's external path maps BASE to
		// external/CloneYourSelfCam.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(DT_GalleryPhoto1.BASE).getParent());
		// Empties BASE of earlier tests' files; listFiles returns null when the folder doesn't
		// exist, and the loop condition covers that.
		File[] left = new File(DT_GalleryPhoto1.BASE).listFiles();
		for (int i = 0; left != null && i < left.length; i++) {
			left[i].delete();
		}
	}

	/** Opens the gallery on the app folder holding these pictures. */
	void open(String... names) throws Exception {
		for (String name : names) {
			Shots.writePng(new File(DT_GalleryPhoto1.BASE, name), Color.RED);
		}
		gallery = Robolectric.buildActivity(DT_GalleryPhoto1.class).setup().get();
		grid = gallery.findViewById(R.id.grvFiles);
	}

	static String title(ListAdapter items, int position) {
		// The menu's entries are MenuItems, and their titles name the actions.
		return ((MenuItem) items.getItem(position)).getTitle().toString();
	}

	/** Taps a picture and picks an action of the context menu that opens. */
	AlertDialog tapAndChoose(int position, String action) {
		// Tapping the picture's image view opens the menu as an AlertDialog.
		grid.getChildAt(position).findViewById(R.id.ivGphoto).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (action.equals(title(items, i))) {
				shadowOf(menu).clickOnItem(i);
				return menu;
			}
		}
		// Fails the test when no entry has that title.
		throw new AssertionError(action + " not in the menu");
	}

	@Test
	public void aTapOffersViewShareAndDeleteOnThatPicture() throws Exception {
		open("img_1.png");
		AlertDialog menu = tapAndChoose(0, "View");
		ListAdapter items = menu.getListView().getAdapter();
		// Three entries, in the order View, Share, Delete.
		assertEquals(3, items.getCount());
		assertEquals("Share", title(items, 1));
		assertEquals("Delete", title(items, 2));
		Intent view = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(new File(DT_GalleryPhoto1.BASE, "img_1.png")), view.getData());
		assertEquals("image/*", view.getType());

		tapAndChoose(0, "Share");
		// Share starts a chooser, and the send intent is its EXTRA_INTENT.
		Intent send = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.parse("content://com.tellador.clonecamera.provider/external/CloneYourSelfCam/img_1.png"),
				send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void deleteAsksThenRemovesTheFileAndTheGridShrinks() throws Exception {
		open("img_1.png", "img_2.png");
		assertEquals(2, grid.getCount());
		tapAndChoose(0, "Delete");
		// Confirms with the dialog's yes button.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnyes).performClick();
		assertEquals(1, new File(DT_GalleryPhoto1.BASE).list().length);
		// The grid lays out again later, so this waits until it has one child.
		Shots.idleUntil(() -> grid.getChildCount() == 1);
		assertEquals(1, grid.getCount());
	}
}
