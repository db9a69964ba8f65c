/*
 * Starts each clone editor the way the camera does: a PicList of plain-colour PNG shots written to
 * the tempclone folder. Strokes are drawn by dispatching touch events to an editor's drawing
 * views. Pressing Next saves a composite to tempclone/temp_img.png and starts
 * DT_ImageEditorActivity for a result. The tests read the composite's pixels to check that only
 * the brushed areas of later shots cover the first, blue shot. Results are then fed back to check
 * saving to the CloneYourSelfCam folder, clean-up, and what happens when nothing can be written.
 */
package com.tellador.clonecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DT_CloneEditingTest {

	/**
	 * Shot i gets colour i; shot 0 is blue, so blue in the composite means nothing was pasted
	 * there.
	 */
	static final int[] SHOT_COLORS = { Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW };

	/** Starts an editor as the camera does, on shots of plain colours that this test writes. */
	static <T extends Activity> T startEditor(Class<T> editor, int shots) throws Exception {
		// A scale of 1 gives shots of Shots.WIDTH by Shots.HEIGHT.
		return startEditor(editor, shots, 1);
	}

	/**
	 * On a device the shots are the display's size, and the editor's view leaves out the status bar.
	 * A scale above 1 makes the shots bigger than the view, and the lower half of shot 2 magenta:
	 * shot 2 left at its own size shows cyan there.
	 */
	static <T extends Activity> T startEditor(Class<T> editor, int shots, int scale) throws Exception {
		ArrayList<String> picList = new ArrayList<>();
		for (int i = 0; i < shots; i++) {
			// The index becomes the last of the eight digits, so each name differs; index 0 gives
			// the file that the storage test later looks for.
			File shot = new File(Environment.getExternalStorageDirectory(), "tempclone/Image-2026121" + i + "_120000.png");
			Bitmap picture = Shots.solid(SHOT_COLORS[i], Shots.WIDTH * scale, Shots.HEIGHT * scale);
			// Only with a scale above 1 does shot index 1 get a magenta lower half; the clip keeps
			// drawColor to the rows from half the height down.
			if (i == 1 && scale > 1) {
				Canvas lowerHalf = new Canvas(picture);
				lowerHalf.clipRect(0, picture.getHeight() / 2, picture.getWidth(), picture.getHeight());
				lowerHalf.drawColor(Color.MAGENTA);
			}
			picList.add(Shots.writePng(shot, picture).getAbsolutePath());
		}
		// The shot paths go in the PicList extra, the same key the camera test checks.
		Intent intent = new Intent(Intent.ACTION_VIEW).putStringArrayListExtra("PicList", picList);
		// As on a device, the window gains focus once it shows.
		return Robolectric.buildActivity(editor, intent).setup().windowFocusChanged(true).get();
	}

	/** A finger's stroke from (x1, y1) to (x2, y2). */
	static void stroke(View view, float x1, float y1, float x2, float y2) {
		// All events share one down time, and each move comes one millisecond after the last.
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
		// Ten moves split the line evenly: from (60, 200) to (260, 200) the x values are 80, 100,
		// and so on up to 260.
		for (int step = 1; step <= 10; step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + step, MotionEvent.ACTION_MOVE,
					x1 + (x2 - x1) * step / 10, y1 + (y2 - y1) * step / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 11, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	/** Where Next saves the composite. */
	static File composite() {
		return new File(Environment.getExternalStorageDirectory(), "tempclone/temp_img.png");
	}

	/** Presses Next and returns the final editor's intent, once that editor is started. */
	static Intent next(Activity editor) throws Exception {
		editor.findViewById(R.id.btn_next).performClick();
		ShadowActivity shadow = shadowOf(editor);
		// peek waits for the intent without taking it, and get then takes it.
		Shots.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		assertEquals(DT_ImageEditorActivity.class.getName(), started.intent.getComponent().getClassName());
		// The request code is the constant on the two-photo editor, and it is checked for the
		// three- and four-photo editors too.
		assertEquals(DT_CloneEditing_For_twoPic.RESULT_FROM_LIBRARY, started.requestCode);
		return started.intent;
	}

	@Test
	public void brushedPartOfTheSecondShotIsPastedOverTheFirstAndTheFinalEditorOpens() throws Exception {
		DT_CloneEditing_For_twoPic editor = startEditor(DT_CloneEditing_For_twoPic.class, 2);
		// Brushes a horizontal line at y = 200, from x = 60 to 260, on the drawing view over the
		// photo.
		stroke(editor.B_dp, 60, 200, 260, 200);
		Intent finalEditor = next(editor);
		File composite = composite();

		// (160, 200) lies on the stroke, so it shows shot 2's cyan; (160, 300) is 100 px below it
		// and (20, 200) is 40 px left of its start, so both stay blue.
		assertEquals(Color.CYAN, Shots.pixel(composite, 160, 200));
		assertEquals(Color.BLUE, Shots.pixel(composite, 160, 300));
		assertEquals(Color.BLUE, Shots.pixel(composite, 20, 200));
		File app = new File(Environment.getExternalStorageDirectory(), "CloneYourSelfCam");
		assertEquals("gallarypath", finalEditor.getStringExtra("urltype"));
		assertEquals("file://" + composite.getPath(), finalEditor.getStringExtra("imguri"));
		assertEquals(app.getPath(), finalEditor.getStringExtra("galleryfolder"));
		assertEquals(app, new File(finalEditor.getStringExtra("output")).getParentFile());

		// An editor that returns OK has the frame saved to the app folder, and Next works again.
		shadowOf(editor).receiveResult(finalEditor, Activity.RESULT_OK, new Intent().putExtra("muri", finalEditor.getStringExtra("imguri")));
		assertEquals(Color.CYAN, Shots.pixel(app.listFiles((dir, name) -> name.startsWith("img_"))[0], 160, 200));
		// Next works again after a save, and rewrites the same composite.
		finalEditor = next(editor);
		assertEquals(Color.CYAN, Shots.pixel(composite, 160, 200));

		// The final editor always closes with RESULT_CANCELED: the shots go, and the gallery opens.
		shadowOf(editor).receiveResult(finalEditor, Activity.RESULT_CANCELED, null);
		// After the cancel, only temp_img.png is left in tempclone: the shot files are gone.
		assertEquals(Arrays.asList("temp_img.png"), Arrays.asList(composite.getParentFile().list()));
		assertEquals(DT_GalleryPhoto.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
		assertTrue(editor.isFinishing());
	}

	@Test
	public void shotsBiggerThanTheViewArePastedWhereTheyWereBrushed() throws Exception {
		DT_CloneEditing_For_twoPic editor = startEditor(DT_CloneEditing_For_twoPic.class, 2, 2);
		// On double-size shots, brushing at y = 350 shows magenta only if the shot was scaled to
		// the view; left at its own size, that spot of shot 2 is cyan.
		stroke(editor.B_dp, 60, 200, 260, 200);
		stroke(editor.B_dp, 60, 350, 260, 350);
		next(editor);
		assertEquals(Color.CYAN, Shots.pixel(composite(), 160, 200));
		assertEquals(Color.MAGENTA, Shots.pixel(composite(), 160, 350));
		assertEquals(Color.BLUE, Shots.pixel(composite(), 160, 300));
		// (300, 440) lies outside both strokes, so it must stay blue.
		assertEquals(Color.BLUE, Shots.pixel(composite(), 300, 440));
	}

	@Test
	public void whenTheCompositeCannotBeWrittenTheUserIsToldAndNoEditorOpens() throws Exception {
		DT_CloneEditing_For_twoPic editor = startEditor(DT_CloneEditing_For_twoPic.class, 2);
		// A folder where the composite should go: nothing can be written there.
		assertTrue(composite().mkdir());
		editor.findViewById(R.id.btn_next).performClick();
		// The save fails, a toast says so, and no final editor is started.
		Shots.idleUntil(() -> "Image not saved.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(editor).getNextStartedActivityForResult());

		// Storage goes away: the app folder can't be made.
		DT_CloneEditing four = startEditor(DT_CloneEditing.class, 4);
		File gone = Environment.getExternalStorageDirectory();
		// The old storage root is kept in gone, so its shots can be checked afterwards.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(composite().getPath(), "storage"));
		// Clears the first editor's toast, so the wait below needs a new one.
		ShadowToast.reset();
		four.findViewById(R.id.btn_next).performClick();
		Shots.idleUntil(() -> "Image not saved.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(four).getNextStartedActivityForResult());
		// The failed save leaves shot 0 where it was.
		assertTrue(new File(gone, "tempclone/Image-20261210_120000.png").exists());
	}

	@Test
	public void eraserUndoAndRedoShowInTheComposite() throws Exception {
		DT_CloneEditing_For_twoPic editor = startEditor(DT_CloneEditing_For_twoPic.class, 2);
		// Brushes at y = 100, erases across it at x = 160 from y = 60 to 140, then brushes at y =
		// 200 and y = 300.
		stroke(editor.B_dp, 60, 100, 260, 100);
		editor.findViewById(R.id.btn_eraser_b).performClick();
		stroke(editor.B_dp, 160, 60, 160, 140);
		editor.findViewById(R.id.btn_brush_b).performClick();
		stroke(editor.B_dp, 60, 200, 260, 200);
		stroke(editor.B_dp, 60, 300, 260, 300);
		// Two undos remove the y = 300 stroke and then the y = 200 stroke; the redo brings back
		// only y = 200.
		editor.findViewById(R.id.btn_undo_b).performClick();
		editor.findViewById(R.id.btn_undo_b).performClick();
		editor.findViewById(R.id.btn_redo_b).performClick();
		next(editor);
		File composite = composite();

		// (90, 100) stays brushed, (160, 100) was erased, (160, 200) came back with the redo, and
		// (160, 300) is still undone.
		assertEquals(Color.CYAN, Shots.pixel(composite, 90, 100));
		assertEquals(Color.BLUE, Shots.pixel(composite, 160, 100));
		assertEquals(Color.CYAN, Shots.pixel(composite, 160, 200));
		assertEquals(Color.BLUE, Shots.pixel(composite, 160, 300));
	}

	@Test
	public void firstThumbnailMakesThePhotoReadOnlyAndTheSecondBringsTheToolsBack() throws Exception {
		DT_CloneEditing_For_twoPic editor = startEditor(DT_CloneEditing_For_twoPic.class, 2);
		GridView thumbnails = editor.findViewById(R.id.gv);
		// The grid holds one thumbnail per shot.
		assertEquals(2, thumbnails.getChildCount());
		int[] tools = { R.id.btn_brush_b, R.id.btn_eraser_b, R.id.btn_undo_b, R.id.btn_redo_b };

		// Thumbnail 0 is the base photo: the not-allowed overlay shows and all four tools are
		// hidden.
		thumbnails.performItemClick(thumbnails.getChildAt(0), 0, 0);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.al_not_allow_to_edit).getVisibility());
		for (int tool : tools) {
			assertEquals(View.GONE, editor.findViewById(tool).getVisibility());
		}
		// Thumbnail 1 hides the overlay and shows the tools again.
		thumbnails.performItemClick(thumbnails.getChildAt(1), 1, 1);
		assertEquals(View.GONE, editor.findViewById(R.id.al_not_allow_to_edit).getVisibility());
		for (int tool : tools) {
			assertEquals(View.VISIBLE, editor.findViewById(tool).getVisibility());
		}
	}

	@Test
	public void backAsksToRetakeAndYesOpensTheCamera() throws Exception {
		DT_CloneEditing_For_twoPic editor = startEditor(DT_CloneEditing_For_twoPic.class, 2);
		editor.findViewById(R.id.btn_back).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Retake Photos ?", shadowOf(dialog).getMessage().toString());
		// The positive button answers yes to the retake question.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The camera starts after the click, so this waits for its intent.
		Shots.idleUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
		assertEquals(DT_CameraActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void threeAndFourPhotoEditorsPasteTheBrushedPartOfEachLaterShot() throws Exception {
		DT_CloneEditing_For_ThreePic three = startEditor(DT_CloneEditing_For_ThreePic.class, 3, 2);
		// Before any thumbnail is tapped, strokes go to B_dp, and they show shot index 1 (magenta
		// at y = 350).
		stroke(three.B_dp, 60, 350, 260, 350);
		GridView thumbnails = three.findViewById(R.id.gv);
		thumbnails.performItemClick(thumbnails.getChildAt(2), 2, 2);
		// Tapping thumbnail 2 brings up C_dp; this waits until it is laid out before sending it
		// strokes.
		Shots.idleUntil(three.C_dp::isLaidOut);
		stroke(three.C_dp, 60, 300, 260, 300);
		// Undo takes back the last stroke on the photo in hand.
		stroke(three.C_dp, 60, 400, 260, 400);
		// Undo removes only C_dp's y = 400 stroke and leaves B_dp's stroke alone.
		three.findViewById(R.id.btn_undo_b).performClick();
		Intent finalEditor = next(three);
		File composite = composite();
		assertEquals(Color.MAGENTA, Shots.pixel(composite, 160, 350));
		// Green at y = 300 is shot index 2 from C_dp; the undone y = 400 line and the unbrushed y
		// = 100 stay blue.
		assertEquals(Color.GREEN, Shots.pixel(composite, 160, 300));
		assertEquals(Color.BLUE, Shots.pixel(composite, 160, 100));
		assertEquals(Color.BLUE, Shots.pixel(composite, 160, 400));
		shadowOf(three).receiveResult(finalEditor, Activity.RESULT_OK, new Intent().putExtra("muri", finalEditor.getStringExtra("imguri")));
		// After a saved result, Next works again.
		next(three);

		DT_CloneEditing four = startEditor(DT_CloneEditing.class, 4, 2);
		stroke(four.B_dp, 60, 300, 260, 300);
		thumbnails = four.findViewById(R.id.gv);
		thumbnails.performItemClick(thumbnails.getChildAt(3), 3, 3);
		// Tapping thumbnail 3 brings up D_dp, whose strokes show shot index 3 (yellow).
		Shots.idleUntil(four.D_dp::isLaidOut);
		stroke(four.D_dp, 60, 100, 260, 100);
		stroke(four.D_dp, 60, 200, 260, 200);
		// Undo takes back D_dp's y = 200 stroke, so that row stays blue.
		four.findViewById(R.id.btn_undo_b).performClick();
		finalEditor = next(four);
		assertEquals(Color.MAGENTA, Shots.pixel(composite, 160, 300));
		assertEquals(Color.YELLOW, Shots.pixel(composite, 160, 100));
		assertEquals(Color.BLUE, Shots.pixel(composite, 160, 200));
		shadowOf(four).receiveResult(finalEditor, Activity.RESULT_OK, new Intent().putExtra("muri", finalEditor.getStringExtra("imguri")));
		next(four);
		// The second Next writes a composite that again has B_dp's magenta.
		assertEquals(Color.MAGENTA, Shots.pixel(composite, 160, 300));
	}
}
