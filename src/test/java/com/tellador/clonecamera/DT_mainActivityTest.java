/*
 * Reads the manifest's launch intent, checks that it names DT_mainActivity, and checks that the
 * main screen's two buttons start the camera and gallery activities.
 */
package com.tellador.clonecamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DT_mainActivityTest {

	@Test
	public void launcherIsTheMainScreenWhoseButtonsOpenTheCameraAndTheGallery() {
		Context context = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage resolves the manifest's MAIN/LAUNCHER activity, so this fails
		// if the launcher entry moves.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(DT_mainActivity.class.getName(), launch.getComponent().getClassName());
		DT_mainActivity main = Robolectric.buildActivity(DT_mainActivity.class, launch).setup().get();

		main.findViewById(R.id.camera).performClick();
		// Each click is read back at once through getNextStartedActivity, which also removes it,
		// so the next check sees only the gallery intent.
		assertEquals(DT_CameraActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.gallery).performClick();
		assertEquals(DT_GalleryPhoto.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
