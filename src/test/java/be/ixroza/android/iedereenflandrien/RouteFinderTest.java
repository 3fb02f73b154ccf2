/*
 * Walks the route-planning flow in Robolectric: PreQuestionActivity downloads the search data from
 * a stub server, a button opens RoutePlannerActivity, and planning opens RouteListActivity with
 * the found routes. openPlanner and foundRoutes carry the intents from screen to screen by
 * building each next activity from the intent the previous one started. The helpers rowTexts,
 * click and dismissLatestDialog are shared with the other tests in this package, and each one
 * idles the main looper so that posted UI work has run. Failure cases cover a download that fails,
 * an answer that is not a route list, and a download that ends after its screen is destroyed.
 */
package be.ixroza.android.iedereenflandrien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.RoutesServer;

/** Choosing a route by theme, start place or map (PreQuestionActivity -> RoutePlannerActivity -> found routes). */
@RunWith(RobolectricTestRunner.class)
public class RouteFinderTest
{
	@Before
	public void setUp() throws Exception
	{
		TestSupport.startServer();
	}

	@After
	public void tearDown()
	{
		TestSupport.stopServer();
	}

	@Test
	public void themesAreListedOnceSortedAndPlanFindsTheirRoutes() throws Exception
	{
		// Each theme appears once even though several routes share one, and the themes come in
		// alphabetical order.
		RoutePlannerActivity planner = openPlanner(R.id.butTheme);
		ListView list = (ListView) planner.findViewById(R.id.listViewSearchList);
		assertEquals(Arrays.asList("Heritage", "Nature"), rowTexts(list));

		planner.findViewById(R.id.butPlanRoute).performClick();
		// Planning with nothing selected only shows a dialog.
		assertEquals(planner.getString(R.string.searchNothingSelected), TestSupport.dialogMessage());

		// A click toggles the row's selection icon, so clicking row 1 twice leaves it unselected.
		// Only Heritage (row 0) is selected when planning.
		click(list, 1);
		assertTrue(hasIcon(list.getChildAt(1), R.drawable.icon_selected));
		click(list, 1);
		assertTrue(hasIcon(list.getChildAt(1), R.drawable.icon_notselected));
		click(list, 0);
		assertTrue(hasIcon(list.getChildAt(0), R.drawable.icon_selected));
		planner.findViewById(R.id.butPlanRoute).performClick();
		assertEquals(Arrays.asList("Abbey Ride - Geraardsbergen", "Tour of the Hills - Oudenaarde"), foundRoutes(shadowOf(planner).getNextStartedActivity()));
	}

	@Test
	public void startPlacesCarryTheirDistanceAndPlanFindsTheirRoutes() throws Exception
	{
		// The planner measures the distance from each start place to this location. The labels
		// show it in km with one decimal.
		TestSupport.lastKnownLocation(50.8690, 3.8110);

		RoutePlannerActivity planner = openPlanner(R.id.butStart);
		ListView list = (ListView) planner.findViewById(R.id.listViewSearchList);
		assertEquals(Arrays.asList("Geraardsbergen (11.7 km)", "Oudenaarde (14.8 km)"), rowTexts(list));

		// Only Oudenaarde is selected, so both routes starting there are found.
		click(list, 1);
		planner.findViewById(R.id.butPlanRoute).performClick();
		assertEquals(Arrays.asList("Scheldt Meadows - Oudenaarde", "Tour of the Hills - Oudenaarde"), foundRoutes(shadowOf(planner).getNextStartedActivity()));
	}

	@Test
	public void mapHasAPinPerRouteStartAndATapFindsTheRoutesStartingThere() throws Exception
	{
		RoutePlannerActivity planner = openPlanner(R.id.butMap);
		MapView map = (MapView) ((LinearLayout) planner.findViewById(R.id.llSearchMap)).getChildAt(0);
		StartLocationsOverlay pins = null;
		// The map holds several overlays, and the test keeps the StartLocationsOverlay among them.
		for (Overlay overlay : map.getOverlays())
			if (overlay instanceof StartLocationsOverlay)
				pins = (StartLocationsOverlay) overlay;
		List<String> starts = new ArrayList<String>();
		for (int i = 0; i < pins.size(); i++)
			starts.add(pins.getItem(i).getTitle() + " " + pins.getItem(i).getPoint().getLatitudeE6() + "," + pins.getItem(i).getPoint().getLongitudeE6());
		// Natural-order sort, so the check does not depend on pin order. Two routes start at
		// Oudenaarde, so its pin appears twice.
		starts.sort(null);
		// GeoPoint coordinates are in microdegrees, so 50773500 stands for 50.7735°.
		assertEquals(Arrays.asList("Geraardsbergen 50773500,3882000", "Oudenaarde 50846600,3603100", "Oudenaarde 50846600,3603100"), starts);

		// own location updates only while the screen shows
		LocationManager locationManager = planner.getSystemService(LocationManager.class);
		// Pausing removes the planner's location listener, and resuming registers one again.
		new Instrumentation().callActivityOnPause(planner);
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
		new Instrumentation().callActivityOnResume(planner);
		assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

		Point pin = map.getProjection().toPixels(new GeoPoint(50773500, 3882000), null);
		// The tap only reaches the map if the projected pin lies inside the map view.
		assertTrue(pin.x > 0 && pin.x < map.getWidth() && pin.y > 0 && pin.y < map.getHeight());
		long now = SystemClock.uptimeMillis();
		// The tap lands 2 px above the pin's point, and it finds only the route that starts at
		// Geraardsbergen.
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pin.x, pin.y - 2, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, pin.x, pin.y - 2, 0));
		assertEquals(Arrays.asList("Abbey Ride - Geraardsbergen"), foundRoutes(shadowOf(planner).getNextStartedActivity()));
	}

	@Test
	public void failedSearchShowsDownloadFailureAndClosesTheScreen() throws Exception
	{
		// With the server stopped, the download that PreQuestionActivity starts on creation fails.
		TestSupport.stopServer();
		PreQuestionActivity pre = Robolectric.setupActivity(PreQuestionActivity.class);
		String failure = pre.getString(R.string.downloadFailure);
		TestSupport.waitFor(() -> failure.equals(TestSupport.dialogMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the OK button's handler before the test checks that the screen is finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pre.isFinishing());

		// an answer that is no route list
		Intent unreadable = new Intent(pre, RoutePlannerActivity.class).putExtra("type", Constants.SearchMethods.THEME).putExtra("json", "busy");
		// A json extra that cannot be read as routes shows the same download-failure message in
		// the planner.
		Robolectric.buildActivity(RoutePlannerActivity.class, unreadable).setup();
		assertEquals(failure, TestSupport.dialogMessage());
	}

	@Test
	public void searchThatEndsAfterTheScreenIsGoneShowsNothing() throws Exception
	{
		// Points the route URL at a path that fails at once.
		System.setProperty("iedereenflandrien.routes.url", RoutesServer.baseUrl() + "closed/"); // answers 404 at once
		// The activity goes through its whole lifecycle to destroyed while the request is still
		// running.
		PreQuestionActivity pre = Robolectric.buildActivity(PreQuestionActivity.class).create().start().resume().pause().stop().destroy().get();
		// Gives the request time to fail. idle then runs whatever it posted, and no failure dialog
		// may appear for the destroyed screen.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals(pre.getString(R.string.downloadFailure), TestSupport.dialogMessage());
	}

	@Test
	public void foundRoutesWithoutRoutesSaysSo()
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteListActivity.class);
		intent.putExtra("type", Constants.RouteListActivityTypes.FOUND_ROUTES);
		// An empty found-routes list shows the found_routes_none text and hides the list view.
		intent.putExtra("foundroutes", new ArrayList<String>());
		RouteListActivity list = Robolectric.buildActivity(RouteListActivity.class, intent).setup().get();
		assertEquals(list.getString(R.string.found_routes_none), TestViews.texts(list.findViewById(R.id.textViewRouteList)).get(0));
		assertEquals(View.GONE, list.findViewById(R.id.listViewRouteList).getVisibility());
	}

	/** Opens PreQuestionActivity, waits for its search download, then presses one of its buttons. */
	private static RoutePlannerActivity openPlanner(int button) throws Exception
	{
		PreQuestionActivity pre = Robolectric.setupActivity(PreQuestionActivity.class);
		// The screen shows a dialog while it downloads, and buttons are pressed only once that
		// dialog is gone.
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		pre.findViewById(button).performClick();
		Intent next = shadowOf(pre).getNextStartedActivity();
		assertEquals(RoutePlannerActivity.class.getName(), next.getComponent().getClassName());
		// The planner is built from the captured intent, so it gets the type extra the button set.
		RoutePlannerActivity planner = Robolectric.buildActivity(RoutePlannerActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return planner;
	}

	/** The route labels RouteListActivity shows for a FOUND_ROUTES intent. */
	static List<String> foundRoutes(Intent intent)
	{
		assertEquals(RouteListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Constants.RouteListActivityTypes.FOUND_ROUTES, intent.getExtras().get("type"));
		// Builds the list screen from the planner's intent and reads the first text of each row.
		// Only rows the ListView has laid out as children are counted.
		RouteListActivity list = Robolectric.buildActivity(RouteListActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		List<String> labels = new ArrayList<String>();
		ListView listView = (ListView) list.findViewById(R.id.listViewRouteList);
		for (int i = 0; i < listView.getChildCount(); i++)
			labels.add(TestViews.texts(listView.getChildAt(i)).get(0));
		return labels;
	}

	static List<String> rowTexts(ListView list)
	{
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			texts.add(TestViews.texts(list.getChildAt(i)).get(0));
		return texts;
	}

	static void click(ListView list, int position)
	{
		// performItemClick goes through the list's item-click listener, as a real tap would. The
		// idle then lets any UI update posted by the listener happen.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void dismissLatestDialog()
	{
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean hasIcon(View row, int drawable)
	{
		ImageView icon = (ImageView) row.findViewById(R.id.imgselected);
		// Icons loaded from the same drawable resource share a constant state, so equal states
		// mean the row shows that resource.
		return icon.getDrawable().getConstantState().equals(row.getContext().getDrawable(drawable).getConstantState());
	}
}
