/*
 * Decodes the file named by the "ImagePath" extra into the image view. Share hands that same file
 * to other apps through a content URI from the app's FileProvider, and Back just finishes.
 * onCreate reads imagePath once, and the click handler reuses it.
 */
package com.tellador.clonecamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows one saved picture, given as the "ImagePath" extra, and shares it.
 */
public class DT_ShareImageActivity extends Activity implements View.OnClickListener {

	String imagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dt_share_image);
		imagePath = getIntent().getStringExtra("ImagePath");
		ImageView ivImage = (ImageView) findViewById(R.id.iv_image);
		ivImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));
		findViewById(R.id.btnShare).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnShare:
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			// The authority must match the provider declared for the app, and the file must lie
			// under one of that provider's configured paths; otherwise getUriForFile throws
			// IllegalArgumentException.
			Uri contentUri = FileProvider.getUriForFile(this, "com.tellador.clonecamera.provider", new File(imagePath));
			shareIntent.setType("image/*");
			shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
			// Lets whichever app the user picks read the content URI without holding any storage
			// permission of its own.
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(Intent.createChooser(shareIntent, "Share image using"));
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
}
