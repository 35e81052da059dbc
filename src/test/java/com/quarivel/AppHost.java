/*
 * Starts the test cloud and box servers, registers the box with the cloud, then launches the
 * activity the manifest names as launcher in Robolectric. After the main looper has run for three
 * seconds it prints every visible non-empty text on the screen and draws the decor view into a
 * PNG; native graphics mode is what makes that drawing hold real pixels.
 */
package com.quarivel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarivel.standin.BoxServer;
import com.quarivel.standin.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start (README): the cloud and box stand-ins, the app pointed at them, and the app run in Robolectric from
 * its launcher; prints what the first screen shows and writes it to first-screen.png in the build directory.
 * Run: mvn -B test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	@Test
	public void start() throws Exception {
		CloudServer cloud = TestSupport.cloud();
		// Registers the same id and password that box() serves, with the same count of 4, so the
		// cloud knows the box.
		cloud.addBox(TestSupport.BOX_ID, TestSupport.BOX_PASSWORD, 4);
		BoxServer box = TestSupport.box();
		System.out.println("Cloud stand-in: " + cloud.url() + "   box stand-in: http://127.0.0.1:" + box.httpPort()
				+ ", UDP 127.0.0.1:5918, id " + TestSupport.BOX_ID + ", password " + TestSupport.BOX_PASSWORD);

		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		// The launcher class comes from the package's launch intent, so the test follows whatever
		// activity the manifest declares.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity first = Robolectric.buildActivity(launcher, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the screen as it stands after its first seconds
		View root = first.getWindow().getDecorView();
		System.out.println("First screen (" + launcher.getSimpleName() + ") shows:");
		print(root);

		// The compiled class sits in test-classes/com/quarivel, so three levels up is the folder
		// that holds test-classes.
		File png = new File(new File(AppHost.class.getResource("AppHost.class").toURI()).getParentFile(), "../../../first-screen.png");
		// The bitmap takes the decor view's laid-out size; a view left at zero size would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getCanonicalPath());
	}

	private static void print(View v) {
		// A hidden or gone view is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  [" + v.getClass().getSimpleName() + "] " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
