/*
 * Starts the final image editor with the extras that a clone editor would send: a composite PNG
 * under tempclone, and a fixed output path in CloneYourSelfCam. Each button is then checked by
 * what it leaves behind: the picture written at the output path, a toast, a started intent, or the
 * activity finishing. Save and share do their work off the main thread, so those tests wait
 * through Shots.idleUntil for the toast or the started activity.
 */
package com.tellador.clonecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DT_ImageEditorActivityTest {

	File composite;
	File output;
	DT_ImageEditorActivity editor;

	/** Starts the final editor as a clone editor does, on a composite that this test writes. */
	@Before
	public void setUp() throws Exception {
		// Solid magenta at Shots' 320 by 470 size; later checks read single pixels of the output
		// and expect this colour.
		composite = Shots.writePng(new File(Environment.getExternalStorageDirectory(), "tempclone/temp_img.png"), Color.MAGENTA);
		editor = start(composite);
	}

	DT_ImageEditorActivity start(File picture) {
		File app = new File(Environment.getExternalStorageDirectory(), "CloneYourSelfCam");
		// Fixed name so the tests can read the saved picture back; each call of start resets this
		// field to the same path.
		output = new File(app, "temp_img1765500000000.png");
		app.mkdirs();
		Intent intent = new Intent(Intent.ACTION_VIEW)
				.putExtra("urltype", "gallarypath")
				.putExtra("imguri", "file://" + picture.getPath())
				.putExtra("galleryfolder", app.getPath())
				.putExtra("output", output.getPath());
		return Robolectric.buildActivity(DT_ImageEditorActivity.class, intent).setup().get();
	}

	static String startedClass(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void saveWritesTheShownPictureToTheOutputPath() throws Exception {
		editor.findViewById(R.id.ivSave).performClick();
		String saved = "Save Image Successfully in folder CloneYourSelfCam";
		Shots.idleUntil(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
		// Both opposite corners match, so the output keeps the full 320 by 470 picture rather than
		// a crop or a smaller copy.
		assertEquals(Color.MAGENTA, Shots.pixel(output, 0, 0));
		assertEquals(Color.MAGENTA, Shots.pixel(output, Shots.WIDTH - 1, Shots.HEIGHT - 1));

		// A picture that could not be read is not reported saved.
		DT_ImageEditorActivity unread = start(new File(composite.getParentFile(), "missing.png"));
		unread.findViewById(R.id.ivSave).performClick();
		Shots.idleUntil(() -> "Image not saved.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void shareWritesThePictureAndOffersItThroughTheFileProvider() throws Exception {
		editor.findViewById(R.id.iVshare).performClick();
		// Sharing first writes the file off the main thread, so the chooser is started only later.
		Shots.idleUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		// Shared through the provider's external root, so the file must lie under external
		// storage.
		assertEquals(Uri.parse("content://com.tellador.clonecamera.provider/external/CloneYourSelfCam/" + output.getName()),
				send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(Color.MAGENTA, Shots.pixel(output, 10, 10));
	}

	@Test
	public void applySavesAndCloses() {
		editor.findViewById(R.id.btnApply).performClick();
		assertEquals(Color.MAGENTA, Shots.pixel(output, 10, 10));
		assertTrue(editor.isFinishing());
		// No result was set, so the code is RESULT_CANCELED, the default.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
	}

	@Test
	public void galleryMoreAndBackOpenTheirScreens() {
		editor.findViewById(R.id.ivGallery).performClick();
		// The editor's gallery button opens DT_GalleryPhoto1, a separate screen from the
		// DT_GalleryPhoto that the main screen opens.
		assertEquals(DT_GalleryPhoto1.class.getName(), startedClass(editor));

		editor.findViewById(R.id.ivMore).performClick();
		Intent more = shadowOf(editor).getNextStartedActivity();
		assertEquals(DT_MoreActivity.class.getName(), more.getComponent().getClassName());
		// Started on its own to show that the more screen sends the user straight to the store
		// search and finishes itself at once.
		DT_MoreActivity store = Robolectric.buildActivity(DT_MoreActivity.class, more).setup().get();
		Intent page = shadowOf(store).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(Uri.parse("market://search?q=pub:tellador"), page.getData());
		assertTrue(store.isFinishing());

		editor.findViewById(R.id.btn_back).performClick();
		// Back does not just finish: it also starts the main screen.
		assertEquals(DT_mainActivity.class.getName(), startedClass(editor));
		assertTrue(editor.isFinishing());
	}
}
