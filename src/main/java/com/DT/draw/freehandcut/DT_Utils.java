package com.DT.draw.freehandcut;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * State and helpers shared by the clone editors, the final editor and the gallery.
 */
public class DT_Utils {

	/** The clone editors' latest composite; DT_ImageEditorActivity recycles it when it closes. */
	public static Bitmap tempbitmap;

	/**
	 * The whole display's width in pixels, taken from the system's resources rather than from any
	 * activity's window.
	 */
	public static int getScreenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}
}
