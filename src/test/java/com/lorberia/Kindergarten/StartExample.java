/*
 * Starts the app the way a launcher does: it asks the package manager for this package's
 * CATEGORY_LAUNCHER activity, builds it, and advances the main looper three seconds so its timer
 * fires. The activity that fires next is built from that intent. Its visible texts are printed,
 * and its decor view is drawn into a bitmap saved as a PNG.
 */
package com.lorberia.Kindergarten;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example (README): the stand-in server up, the manifest's launcher activity started, its
 * timer run; prints the screen that opened and saves it as target/start-screen.png.
 */
public class StartExample extends ServerTest {
	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The intent is limited to this package, and the first match is taken.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		Class<? extends Activity> first = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(first).setup().get();
		// This advances the looper's clock by three seconds without waiting that long in real
		// time.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		View root = screen.getWindow().getDecorView();
		System.out.println("Started " + first.getSimpleName() + ", which opened " + screen.getClass().getSimpleName());
		System.out.println("Visible texts: " + texts(root));
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		// FileOutputStream fails if the target directory does not exist relative to the working
		// directory.
		FileOutputStream out = new FileOutputStream("target/start-screen.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Saved target/start-screen.png");
	}
}
