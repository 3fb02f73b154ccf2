/*
 * Tests PhotoActivity, which shows the photo at ronde100/sharephoto.jpg turned upright by its EXIF
 * orientation. Its share button uploads the photo to RoutesServer with a comment, the POI id and
 * the last known location, then offers the returned link through a chooser. setUp stores the route
 * and starts the server, and tearDown stops it. takePhoto writes a picture with a red left half
 * and a blue right half, so red() checks at chosen pixels show which way the photo was turned.
 * Photos reach the screen either through the POI screen's camera action or directly through
 * openPhoto with poiId 101.
 */
package be.ixroza.android.iedereenflandrien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

import stubs.server.RoutesServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoActivityTest
{
	/**
	 * The camera intent must name this file as its output, and takePhoto writes it through
	 * PoiTestData.image, which uses the same ronde100 directory and file name.
	 */
	private final File photo = new File(Environment.getExternalStorageDirectory(), "ronde100/sharephoto.jpg");

	@Before
	public void setUp() throws Exception
	{
		PoiTestData.storeRoute();
		TestSupport.startServer();
	}

	@After
	public void tearDown()
	{
		TestSupport.stopServer();
	}

	/** For an old target the platform has the media scanner take in the camera's output file: a scanner giving back its file address. */
	private static void mediaScanner()
	{
		// call() answers any method with the file address of arg under EXTRA_STREAM; the other
		// operations do nothing and return null or 0.
		ContentProvider scanner = new ContentProvider()
		{
			public Bundle call(String method, String arg, Bundle extras)
			{
				Bundle out = new Bundle();
				out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
				return out;
			}

			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) { return null; }
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String selection, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		// attachInfo gives the provider the MediaStore authority before it is registered with
		// Robolectric's resolver, so calls to that authority reach this object.
		scanner.attachInfo(RuntimeEnvironment.getApplication(), info);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, scanner);
	}

	/** A photo whose left half is red, the rest blue, with the given EXIF orientation (0: no tag). */
	private void takePhoto(int width, int height, int orientation) throws Exception
	{
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		Paint red = new Paint();
		red.setColor(Color.RED);
		// Red covers x from 0 to width/2, so after a turn its place shows the rotation: 90 puts it
		// on top, 180 on the right and 270 at the bottom.
		new Canvas(bitmap).drawRect(0, 0, width / 2, height, red);
		PoiTestData.image(photo.getName(), bitmap);
		// Orientation 0 leaves the JPEG without an orientation tag instead of writing a zero
		// value.
		if (orientation != 0)
		{
			ExifInterface exif = new ExifInterface(photo.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(orientation));
			exif.saveAttributes();
		}
	}

	private static PhotoActivity openPhoto()
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class).putExtra("poiId", "101");
		// Builds the screen straight from an intent for POI 101, without going through the camera.
		return Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
	}

	private static Bitmap shown(PhotoActivity activity)
	{
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imgPhoto)).getDrawable()).getBitmap();
	}

	private static boolean red(int pixel)
	{
		return Color.red(pixel) > 200 && Color.blue(pixel) < 60;
	}

	@Test
	public void cameraPhotoIsShownUprightUploadedAndItsLinkShared() throws Exception
	{
		mediaScanner();
		PoiDetailActivity poi = PoiTestData.openPoi(0, false);
		((ViewGroup) poi.findViewById(R.id.actionbar)).getChildAt(3).performClick();
		// Child 3 of the POI screen's action bar is the camera action, after the title and the
		// call and geo actions.
		Intent camera = shadowOf(poi).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertEquals(Uri.fromFile(photo), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		takePhoto(80, 40, ExifInterface.ORIENTATION_ROTATE_90);
		// Returning RESULT_OK with no data makes the POI screen start PhotoActivity, which
		// started() then builds.
		shadowOf(poi).receiveResult(camera, Activity.RESULT_OK, null);
		PhotoActivity photoActivity = PoiTestData.started(poi, PhotoActivity.class);
		// turned a quarter clockwise: the red left half is now on top, and saved so
		Bitmap upright = shown(photoActivity);
		// An 80x40 photo tagged ROTATE_90 comes out 40 wide and 80 high; red at (20, 10) and none
		// at (20, 70) show that the left half moved to the top.
		assertEquals(40, upright.getWidth());
		assertTrue(red(upright.getPixel(20, 10)) && !red(upright.getPixel(20, 70)));
		// Decoding the file again gives height 80, so the turned image was written over the
		// original file and not only displayed.
		assertEquals(80, BitmapFactory.decodeFile(photo.getPath()).getHeight());

		TestSupport.lastKnownLocation(50.85, 3.6);
		((TextView) photoActivity.findViewById(R.id.txtPhotoMsg)).setText("On top of the climb");
		photoActivity.findViewById(R.id.imgSharePhoto).performClick();
		// The test polls because the upload completes after the click returns; the wait ends once
		// the server holds the fields and the dialog offering to share on social media is showing.
		TestSupport.waitFor(() -> RoutesServer.lastUploadFields() != null && PoiTestData.dialog().isShowing()
				&& shadowOf(PoiTestData.dialog()).getMessage().toString().equals(photoActivity.getString(R.string.sharePhotoOnSocial)));
		Map<String, String> fields = RoutesServer.lastUploadFields();
		assertEquals("On top of the climb", fields.get("comment"));
		assertEquals("101", fields.get("refId"));
		// lat and lng carry the location set by lastKnownLocation, written as decimal strings.
		assertEquals("50.85", fields.get("lat"));
		assertEquals("3.6", fields.get("lng"));

		PoiTestData.press(DialogInterface.BUTTON_POSITIVE);
		Intent chooser = shadowOf(photoActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared link is the server's base address, then uploads/, then the file name the
		// server recorded for this upload.
		assertEquals(RoutesServer.baseUrl() + "uploads/" + fields.get("file"), send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(photoActivity.isFinishing());
	}

	@Test
	public void refusedUploadShowsFailure() throws Exception
	{
		takePhoto(80, 40, 0);
		PhotoActivity photoActivity = openPhoto();
		// an address where the server stand-in turns the upload away (404)
		System.setProperty("iedereenflandrien.photoshare.url", RoutesServer.baseUrl() + "closed/");
		photoActivity.findViewById(R.id.imgSharePhoto).performClick();
		TestSupport.waitFor(() -> shadowOf(PoiTestData.dialog()).getMessage().toString().equals(photoActivity.getString(R.string.sharePhotoFailure)));
		// A refused upload leaves no fields recorded on the server.
		assertNull(RoutesServer.lastUploadFields());
	}

	@Test
	public void mobileDataAsksFirstUnlessSilentIsStored() throws Exception
	{
		takePhoto(80, 40, 0);
		PhotoActivity photoActivity = openPhoto();
		TestSupport.network(false, true);
		// In this network state the share button asks before uploading; pressing no closes the
		// dialog and uploads nothing.
		photoActivity.findViewById(R.id.imgSharePhoto).performClick();
		PoiTestData.dialog().findViewById(R.id.butWifiNo).performClick();
		assertFalse(PoiTestData.dialog().isShowing());
		assertNull(RoutesServer.lastUploadFields());

		// With silent stored as true in the "silent" preferences, the question is skipped and the
		// second click uploads at once.
		Constants.storeSilent(true, photoActivity.getSharedPreferences("silent", Context.MODE_PRIVATE));
		photoActivity.findViewById(R.id.imgSharePhoto).performClick();
		TestSupport.waitFor(() -> RoutesServer.lastUploadFields() != null);
	}

	@Test
	public void largePhotosAreSampledDownAndTurnedByTheirOrientation() throws Exception
	{
		// A 2000x1400 photo is shown at 1000x700, half the size on each side; ROTATE_180 keeps the
		// sizes but moves red to the right, so (900, 350) is red and (100, 350) is not.
		takePhoto(2000, 1400, ExifInterface.ORIENTATION_ROTATE_180);
		Bitmap bitmap = shown(openPhoto());
		assertEquals(1000, bitmap.getWidth());
		assertEquals(700, bitmap.getHeight());
		assertTrue(red(bitmap.getPixel(900, 350)) && !red(bitmap.getPixel(100, 350)));

		// A 100x60 photo tagged ROTATE_270 becomes 60 wide, with red moved to the bottom: (30, 90)
		// is red and (30, 10) is not.
		takePhoto(100, 60, ExifInterface.ORIENTATION_ROTATE_270);
		bitmap = shown(openPhoto());
		assertEquals(60, bitmap.getWidth());
		assertTrue(red(bitmap.getPixel(30, 90)) && !red(bitmap.getPixel(30, 10)));

		takePhoto(100, 60, 0);
		bitmap = shown(openPhoto());
		// Without a tag the photo keeps its width of 100 and its red left half.
		assertEquals(100, bitmap.getWidth());
		assertTrue(red(bitmap.getPixel(10, 30)));
	}
}
