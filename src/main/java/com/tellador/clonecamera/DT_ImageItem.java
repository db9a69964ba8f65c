/*
 * Wraps one bitmap for a grid cell; getImage returns the same reference the constructor stored.
 */
package com.tellador.clonecamera;

import android.graphics.Bitmap;

/**
 * One picture of DT_CustomGVAdapter's grid.
 */
public class DT_ImageItem {

	private Bitmap image;

	public DT_ImageItem(Bitmap image) {
		this.image = image;
	}

	public Bitmap getImage() {
		return image;
	}
}
