package be.ixroza.android.iedereenflandrien;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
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
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		network(true, false);
		RoutesServer.start(0);
		System.setProperty("iedereenflandrien.routes.url", RoutesServer.baseUrl());
		System.setProperty("iedereenflandrien.data.url", RoutesServer.baseUrl() + "data/");
		System.setProperty("iedereenflandrien.photoshare.url", RoutesServer.baseUrl() + "uploader/");
	}

	static void stopServer()
	{
		RoutesServer.stop();
	}

	/** Sets which networks are connected. */
	static void network(boolean wifi, boolean mobile)
	{
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, wifi));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, mobile));
	}

	private static NetworkInfo info(int type, boolean connected)
	{
		return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("condition not met in time", condition.getAsBoolean());
	}
}
