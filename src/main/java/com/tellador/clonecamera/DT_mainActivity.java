package com.tellador.clonecamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The launcher, which every back button returns to: it opens the camera and the gallery of saved
 * clones.
 */
public class DT_mainActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dt_activity_main);
		findViewById(R.id.camera).setOnClickListener(this);
		findViewById(R.id.gallery).setOnClickListener(this);
	}

	/**
	 * Both buttons only start another screen on top of this one, which stays in the back stack.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camera:
			startActivity(new Intent(this, DT_CameraActivity.class));
			break;
		case R.id.gallery:
			startActivity(new Intent(this, DT_GalleryPhoto.class));
			break;
		default:
			break;
		}
	}
}
