package com.DT.draw.freehandcut;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Freehand mask laid over a photo in the clone editors. In mode 0 the finger brushes strokes, in
 * mode 1 it erases what was brushed under it. What this view draws is opaque where brushed and
 * transparent elsewhere, so an editor that draws a photo over its drawing cache with SRC_IN keeps
 * the photo's pixels exactly where the user brushed.
 */
public class DT_B_DrawWithUndoRedoView extends View {

	/**
	 * Values for setMode: 0 brushes, 1 erases. Any other value brushes too, since only ERASE gets
	 * the CLEAR mode.
	 */
	static final int DRAW = 0;
	static final int ERASE = 1;
	private static final float STROKE_WIDTH = 40f;

	/** A brush or eraser stroke: its path and the paint it is drawn with. */
	private static class Stroke {
		final Path path = new Path();
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	private final ArrayList<Stroke> strokes = new ArrayList<Stroke>();
	private final ArrayList<Stroke> undone = new ArrayList<Stroke>();
	private int mode = DRAW;

	/** Bounds of the brushed strokes, as of the last setRectF. */
	RectF rectF = new RectF();

	public DT_B_DrawWithUndoRedoView(Context context) {
		super(context);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void onClickUndo() {
		if (!strokes.isEmpty()) {
			// Eraser strokes sit in the same stack, so undoing an eraser stroke brings back the
			// brushing it wiped.
			undone.add(strokes.remove(strokes.size() - 1));
			invalidate();
		}
	}

	public void onClickRedo() {
		if (!undone.isEmpty()) {
			strokes.add(undone.remove(undone.size() - 1));
			invalidate();
		}
	}

	/**
	 * Only brushing strokes count, so an area brushed and then erased still lies inside the
	 * bounds. With no strokes, rectF stays empty.
	 */
	public void setRectF() {
		rectF.setEmpty();
		RectF bounds = new RectF();
		for (Stroke stroke : strokes) {
			if (stroke.paint.getXfermode() == null) {
				stroke.path.computeBounds(bounds, true);
				rectF.union(bounds);
			}
		}
		if (!rectF.isEmpty()) {
			// computeBounds gives the path's geometry only. The painted line reaches half the
			// stroke width beyond it. An empty rect is left alone, since widening it would make a
			// non-empty box around the origin.
			rectF.inset(-STROKE_WIDTH / 2, -STROKE_WIDTH / 2);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Stroke stroke = new Stroke();
			stroke.path.moveTo(x, y);
			// The zero-length segment lets a tap with no moves still paint a round dot.
			stroke.path.lineTo(x, y);
			stroke.paint.setColor(Color.RED);
			stroke.paint.setStyle(Paint.Style.STROKE);
			stroke.paint.setStrokeJoin(Paint.Join.ROUND);
			stroke.paint.setStrokeCap(Paint.Cap.ROUND);
			stroke.paint.setStrokeWidth(STROKE_WIDTH);
			if (mode == ERASE) {
				// CLEAR wipes the layer to transparent under the eraser. A non-null xfermode is
				// also how setRectF tells eraser strokes apart.
				stroke.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			}
			strokes.add(stroke);
			// A new stroke ends the redo history.
			undone.clear();
			break;
		case MotionEvent.ACTION_MOVE:
			// A gesture's moves always follow its ACTION_DOWN, so the last stroke is the one being
			// drawn.
			strokes.get(strokes.size() - 1).path.lineTo(x, y);
			break;
		// Up and other actions change nothing, so there is nothing to redraw.
		default:
			return true;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The strokes go to a layer of their own, so that the eraser clears brushing only.
		int layer = canvas.saveLayer(null, null);
		for (Stroke stroke : strokes) {
			canvas.drawPath(stroke.path, stroke.paint);
		}
		canvas.restoreToCount(layer);
	}
}
