/*
 * Boots the app as the home-screen launcher would and saves a picture of its first screen. Host
 * state and the local server come up first. The package's launch intent then names the activity
 * class, which Robolectric builds and shows. Finally its decor view is drawn into a bitmap and
 * written out as a PNG.
 */
package be.ixroza.android.iedereenflandrien;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): launches the app in its host, Robolectric, as the launcher does,
 * with storage, wifi and the server stand-in, and saves the screen as target/home.png. Not part of
 * the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		// Comes before the activity is built, since the server addresses reach the app as system
		// properties set in this call.
		TestSupport.startServer();
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();

		View screen = activity.getWindow().getDecorView();
		// The decor view must have a size by now: createBitmap throws an IllegalArgumentException
		// for a width or height of 0.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// Under the NATIVE graphics mode declared on the class, drawing fills the bitmap with real
		// pixels.
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream throws if the target
		// folder does not exist.
		File png = new File("target/home.png");
		try (FileOutputStream out = new FileOutputStream(png))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		TestSupport.stopServer();
		System.out.println("Saved the screen of " + launcher.getSimpleName() + " to " + png.getAbsolutePath());
	}
}
