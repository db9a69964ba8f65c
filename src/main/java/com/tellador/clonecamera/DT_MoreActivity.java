package com.tellador.clonecamera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * The store's page of the maker's other apps. The store is another app: this asks it for the
 * page, naming the maker as the package does (com.tellador), and closes.
 */
public class DT_MoreActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is the package name's second dot-separated part. A name without a dot throws here.
		String maker = getPackageName().split("\\.")[1];
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + maker)));
		finish();
	}
}
