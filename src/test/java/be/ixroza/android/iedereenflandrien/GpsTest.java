/*
 * Robolectric tests for the Gps location service. They complete a route through the
 * RouteActivityTest helpers, run the service from the intent the route started, feed it locations
 * and check which POI notifications appear. They also check how the stop screen ends the service
 * and the polling and distance arithmetic. A local test server runs around every test, and every
 * service started is destroyed afterwards.
 */
package be.ixroza.android.iedereenflandrien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import be.ixroza.android.iedereenflandrien.services.Gps;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class GpsTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ServiceController<Gps>> services = new ArrayList<ServiceController<Gps>>();

	@Before
	public void setUp() throws Exception
	{
		TestSupport.startServer();
	}

	@After
	public void tearDown()
	{
		for (ServiceController<Gps> service : services)
			service.destroy();
		TestSupport.stopServer();
	}

	/** Runs the service as the system does for the intent the complete route started. */
	private Gps start(Intent started)
	{
		assertEquals(Gps.class.getName(), started.getComponent().getClassName());
		// startCommand(0, 1) passes no flags and start id 1, as for a first start.
		ServiceController<Gps> service = Robolectric.buildService(Gps.class, started).create().startCommand(0, 1);
		services.add(service);
		return service.get();
	}

	/** Follows the complete route of abc123 at a notification level and runs the service it starts. */
	private Gps follow(int levelRadio) throws InterruptedException
	{
		// Completing the route is what starts the service; its intent is then taken from the
		// application's queue of started services.
		RouteActivityTest.fullRoute("abc123", levelRadio);
		return start(shadowOf(app).getNextStartedService());
	}

	private static Location at(double lat, double lng)
	{
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		return location;
	}

	/** The texts of the POI notifications posted so far. */
	private List<String> approaching()
	{
		List<String> texts = new ArrayList<String>();
		// Other notifications, whose text does not start with this phrase, are left out.
		for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications())
			if (n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("You are approaching"))
				texts.add(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		return texts;
	}

	@Test
	public void followedRouteNotifiesNearAPoiWhichOpensThatPoiAndTheStopScreenEndsIt() throws Exception
	{
		RouteActivityTest.overview("abc123");
		RouteActivityTest.fullRoute("def456", R.id.radNotificationAlways);
		Intent started = shadowOf(app).getNextStartedService();
		// The always level travels in the intent as 2.
		assertEquals(2, started.getIntExtra("selectedNotificationLevel", -1));
		// Route def456 gives five entries in the poisAndWaypoints list.
		assertEquals(5, ((List<?>) started.getSerializableExtra("poisAndWaypoints")).size());
		Gps gps = start(started);

		LocationManager locationManager = app.getSystemService(LocationManager.class);
		// simulateLocation reaches only registered listeners, so the test waits until the service
		// has registered itself.
		TestSupport.waitFor(() -> shadowOf(locationManager).getLocationUpdateListeners().contains(gps));
		shadowOf(locationManager).simulateLocation(at(50.86, 3.6));
		// The position near River dyke yields exactly one approach notification.
		TestSupport.waitFor(() -> approaching().size() == 1);
		assertEquals("You are approaching River dyke", approaching().get(0));

		// Picks the notification whose content intent opens PoiDetailActivity, then opens that
		// screen from the saved intent as the system would.
		Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
				.filter(n -> n.contentIntent != null && shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName().equals(PoiDetailActivity.class.getName()))
				.findFirst().get();
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		PoiDetailActivity poi = Robolectric.buildActivity(PoiDetailActivity.class, open).setup().get();
		assertTrue(TestViews.texts(poi.findViewById(android.R.id.content)).contains("River dyke"));

		GpsServiceActivity stopScreen = Robolectric.setupActivity(GpsServiceActivity.class);
		stopScreen.findViewById(R.id.butKillService).performClick();
		assertEquals(Gps.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(stopScreen.isFinishing());
	}

	@Test
	public void notificationLevelsChooseWhichPoisNotifyOncePerPoi() throws Exception
	{
		Gps highlights = follow(R.id.radNotificationHighlight);
		// Timer threads are counted before any location arrives, to compare with the count after
		// two polls.
		long timers = timerThreads();
		highlights.onLocationChanged(at(50.825, 3.63)); // Village brewery, a plain POI
		assertEquals(Arrays.asList(), approaching());
		highlights.onLocationChanged(at(50.816, 3.61)); // Cobbled climb, a highlight
		assertEquals(Arrays.asList("You are approaching Cobbled climb"), approaching());
		assertTrue("a new timer thread per poll", timerThreads() <= timers);
		// remove(0) takes the first service out of the list so tearDown does not destroy it twice,
		// and cancelAll clears its notifications so approaching sees only the second run.
		services.remove(0).destroy();
		app.getSystemService(NotificationManager.class).cancelAll();

		Gps always = follow(R.id.radNotificationAlways);
		always.onLocationChanged(at(50.825, 3.63));
		// The same position twice gives a single notification, because each POI is notified once.
		always.onLocationChanged(at(50.825, 3.63));
		assertEquals(Arrays.asList("You are approaching Village brewery"), approaching());
	}

	private static long timerThreads()
	{
		// java.util.Timer names its threads Timer- followed by a number, so this counts the live
		// Timer threads.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	@Test
	public void beforeAnyRouteMadeTheServiceIntentBackAndTheStopScreenStillWork() throws Exception
	{
		Field serviceIntent = RouteActivity.class.getDeclaredField("gpsServiceIntent");
		serviceIntent.setAccessible(true);
		// Clearing the static field puts RouteActivity back in the state of a fresh process.
		serviceIntent.set(null, null); // as in a new process
		Intent intent = new Intent(app, RouteActivity.class).putExtra("code", "abc123").putExtra("download", true);
		RouteActivity route = Robolectric.buildActivity(RouteActivity.class, intent).create().start().resume().get();
		route.onBackPressed(); // while the route downloads
		assertTrue(route.isFinishing());

		Robolectric.setupActivity(GpsServiceActivity.class).findViewById(R.id.butKillService).performClick();
		assertEquals(Gps.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void levelNoneStopsTheService() throws Exception
	{
		RouteActivityTest.fullRoute("abc123", R.id.radNotificationNone);
		// With level none no service is started, and a stop is sent instead.
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(Gps.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void pollingWaitFollowsTheDistanceWithinFiveSecondsAndFifteenMinutes() throws Exception
	{
		// calculateTimeOut is private, so it is reached by reflection; its int result comes back
		// boxed and compares equal to the boxed expected value.
		Method timeOut = Gps.class.getDeclaredMethod("calculateTimeOut", double.class);
		timeOut.setAccessible(true);
		Gps gps = new Gps();
		// Results are in milliseconds: 0.01 gives the 5 s floor, 1.0 gives 80 s, and both 20.0 and
		// Double.MAX_VALUE give the 15-minute cap of 900000.
		assertEquals(5000, timeOut.invoke(gps, 0.01));
		assertEquals(80000, timeOut.invoke(gps, 1.0));
		assertEquals(15 * 60 * 1000, timeOut.invoke(gps, 20.0));
		assertEquals(15 * 60 * 1000, timeOut.invoke(gps, Double.MAX_VALUE));
	}

	@Test
	public void distanceIsInKilometresLessThePrecision()
	{
		// One degree of latitude at the same longitude is about 111.19 km; a precision of 1000
		// takes off exactly 1 km, so precision is in metres.
		assertEquals(111.19, Distance.distance(50, 3, 51, 3, 0), 0.01);
		assertEquals(110.19, Distance.distance(50, 3, 51, 3, 1000), 0.01);
		assertEquals(0.0, Distance.distance(50.86, 3.6, 50.86, 3.6, 0), 0.001);
		// 0.0001 degree of latitude, about 11 m, less a precision of 50 is expected as exactly 0.0
		// rather than a negative value.
		assertEquals(0.0, Distance.distance(50.86, 3.6, 50.8601, 3.6, 50), 0.0);
	}
}
