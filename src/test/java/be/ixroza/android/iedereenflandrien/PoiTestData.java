/*
 * Shared setup for the POI tests. storeRoute loads route abc123 in English from
 * stubs/server/data/routes.json into the database through DbConstants.storeJson. image writes
 * JPEGs into ronde100 on external storage, and openPoi, open and started build activities from
 * intents. storeRoute has to run before openPoi, since the POI screen reads the stored route.
 * dialog and press act on the latest AlertDialog.
 */
package be.ixroza.android.iedereenflandrien;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import be.ixroza.android.iedereenflandrien.sqlite.DbConstants;

/**
 * Test helper: route abc123 (en) from the server stand-in's data file, stored as the route overview
 * stores it, images in ronde100, and opening the POI screen and what it starts.
 */
final class PoiTestData
{
	static final String CODE = "abc123";

	private PoiTestData()
	{
	}

	/** Signs the app (Robolectric's package info has none; Constants.isDebugBuild reads them), mounts storage and stores the route's JSON. */
	static void storeRoute() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		TestSupport.signed();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// If the file has no en key, path returns a missing node that yields no elements, so
		// nothing is stored and the failure only shows later in the tests.
		for (JsonNode route : new ObjectMapper().readTree(new File("stubs/server/data/routes.json")).path("en"))
			if (route.path("website_code").asText().equals(CODE))
				DbConstants.storeJson(CODE, "en", route.toString(), app);
	}

	/** Writes a JPEG of one colour in ronde100. */
	static File image(String name, int width, int height, int color) throws Exception
	{
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return image(name, bitmap);
	}

	static File image(String name, Bitmap bitmap) throws Exception
	{
		File dir = new File(Environment.getExternalStorageDirectory(), "ronde100");
		dir.mkdirs();
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file))
		{
			// Quality 95 keeps the colours close to the solid fill, which the tests check with
			// tolerances.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return file;
	}

	static PoiDetailActivity openPoi(int position, boolean overview)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PoiDetailActivity.class);
		// position picks the POI within the route, and overview is passed on as given.
		intent.putExtra("webcode", CODE).putExtra("position", position).putExtra("overview", overview);
		return Robolectric.buildActivity(PoiDetailActivity.class, intent).setup().get();
	}

	/** Clicks a view of the activity and builds the activity it starts. */
	static <T extends Activity> T open(Activity from, int viewId, Class<T> type)
	{
		return started(from, type, from.findViewById(viewId));
	}

	/** Clicks the view (if any) and builds the activity the given one started last. */
	static <T extends Activity> T started(Activity from, Class<T> type, View... click)
	{
		for (View view : click)
			view.performClick();
		// getNextStartedActivity takes the intent off Robolectric's queue, so a second call sees
		// the next started activity or null.
		Intent next = shadowOf(from).getNextStartedActivity();
		// Fails early if the click started another screen, before anything is built from the
		// intent.
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	static AlertDialog dialog()
	{
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a button of the latest dialog and lets its handler run. */
	static void press(int which)
	{
		dialog().getButton(which).performClick();
		// Idling the main looper runs the work the button posted, so its handler has finished
		// before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

}
