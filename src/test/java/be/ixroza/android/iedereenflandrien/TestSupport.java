/*
 * Prepares the Robolectric host for tests. startServer mounts storage, connects wifi, signs the
 * app and starts the local server, then publishes its addresses as system properties; stopServer
 * ends it. The other helpers fake a GPS fix, switch networks, read the showing dialog, and pump
 * the main looper until a condition holds or ten seconds pass.
 */
package be.ixroza.android.iedereenflandrien;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.server.RoutesServer;

/** Test helper: the host state the app needs (storage, network, servers) and waiting for callbacks. */
final class TestSupport
{
	private TestSupport()
	{
	}

	/** Mounts external storage, connects wifi and starts the server stand-in, pointing the app's settings at it. */
	static void startServer() throws Exception
	{
		// Reported as mounted, so Environment.getExternalStorageState() says storage is available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		network(true, false);
		signed();
		// Port 0 lets the system pick a free port, so runs don't clash; baseUrl() then reads the
		// port actually bound.
		RoutesServer.start(0);
		System.setProperty("iedereenflandrien.routes.url", RoutesServer.baseUrl());
		System.setProperty("iedereenflandrien.data.url", RoutesServer.baseUrl() + "data/");
		System.setProperty("iedereenflandrien.photoshare.url", RoutesServer.baseUrl() + "uploader/");
	}

	/** Signs the app as an installed one is: Robolectric's package info has no signatures, which Constants.isDebugBuild reads. */
	static void signed()
	{
		Context app = RuntimeEnvironment.getApplication();
		// Writes into Robolectric's own package info for this package, so every later package
		// lookup in the same test sees the one signature.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { new Signature("00") };
	}

	/** The message of the latest dialog while it shows, else null. */
	static String dialogMessage()
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null both before any dialog and after the latest one is dismissed; a showing dialog
		// without a message gives the text null through String.valueOf.
		return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	static void stopServer()
	{
		RoutesServer.stop();
	}

	/** Enables GPS with the given last known fix. */
	static void lastKnownLocation(double latitude, double longitude)
	{
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		// The provider is switched on as well as given the fix, so code that checks the provider
		// before reading its last location finds both.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** Sets which networks are connected. */
	static void network(boolean wifi, boolean mobile)
	{
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both types are always set, so passing false clears a connection left on by an earlier
		// call.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, wifi));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, mobile));
	}

	private static NetworkInfo info(int type, boolean connected)
	{
		// The flag picks both the detailed and the coarse state; the network is always marked
		// available, with subtype 0.
		return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// Wall-clock deadline: with the 20 ms sleep below, the loop makes at most about 500
		// passes.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
		{
			// Idling runs the main-thread tasks already due, such as callbacks posted from
			// background threads; the sleep gives those threads time to post.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// A last idle runs work posted right at the deadline or just as the condition turned true,
		// before the assert fails the test if it still doesn't hold.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("condition not met in time", condition.getAsBoolean());
	}
}
