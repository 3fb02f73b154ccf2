/*
 * Tests RouteActivity against the server started in setUp. Opening a route by code stores its JSON
 * in the json table, downloads its images to ronde100 and lists its highlights. The full route
 * lists waypoints and POIs with bell and clip icons, and its actions share the route and open its
 * KML. Other tests cover the placeholder image, an unknown code, and the My routes button as seen
 * through RouteListActivity. The server is stopped after each test. TestSupport.waitFor is used
 * wherever work finishes after setup returns. overview, fullRoute, list and action are static and
 * not private, so other test classes can reach them.
 */
package be.ixroza.android.iedereenflandrien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import be.ixroza.android.iedereenflandrien.json.beans.responsegeneric.Poi;
import be.ixroza.android.iedereenflandrien.json.beans.responsegeneric.Pois;
import be.ixroza.android.iedereenflandrien.sqlite.OpenHelper;

import com.google.android.maps.MapView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RouteActivityTest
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

	/** Opens the overview of a route as the code screen does and waits for its list. */
	static RouteActivity overview(String code) throws InterruptedException
	{
		// With download true the screen fetches the route, and the list gets its adapter only once
		// that is done, hence the wait.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteActivity.class).putExtra("code", code).putExtra("download", true);
		final RouteActivity activity = Robolectric.buildActivity(RouteActivity.class, intent).setup().get();
		TestSupport.waitFor(() -> list(activity).getAdapter() != null);
		return activity;
	}

	/** From the overview: view full route, pick a notification level in the dialog, OK. */
	static RouteActivity fullRoute(String code, int levelRadio) throws InterruptedException
	{
		RouteActivity overview = overview(code);
		overview.findViewById(R.id.butViewFullRoute).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// levelRadio picks a notification level; with highlight notifications, highlight rows in
		// the full list show the bell icon.
		dialog.findViewById(levelRadio).performClick();
		dialog.findViewById(R.id.butNotificationOk).performClick();
		Intent next = shadowOf(overview).getNextStartedActivity();
		// The full route screen is the same class, started with fullcode instead of code.
		assertEquals(code, next.getStringExtra("fullcode"));
		return Robolectric.buildActivity(RouteActivity.class, next).setup().get();
	}

	static ListView list(Activity activity)
	{
		return (ListView) activity.findViewById(R.id.listViewOverviewRoutes);
	}

	/** A row's texts, then " bell" / " clip" for the icons shown. */
	private static String row(ListView list, int position)
	{
		// Each row is built fresh with no convert view, so it reflects the data as it is now.
		View view = list.getAdapter().getView(position, null, list);
		String text = String.join("|", TestViews.texts(view));
		// Rows whose layout has no such view get null here and no suffix.
		if (view.findViewById(R.id.imageViewNotification) != null && view.findViewById(R.id.imageViewNotification).getVisibility() == View.VISIBLE)
			text += " bell";
		if (view.findViewById(R.id.imageViewAttachment) != null && view.findViewById(R.id.imageViewAttachment).getVisibility() == View.VISIBLE)
			text += " clip";
		return text;
	}

	private static boolean placeholder(ImageView image)
	{
		// getCreatedFromResId names the drawable's resource, so a match means the row shows the
		// placeholder and not an image file.
		return shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.placeholder;
	}

	/** Clicks the action bar button with this icon. */
	static void action(Activity activity, int icon)
	{
		ViewGroup bar = (ViewGroup) activity.findViewById(R.id.actionbar);
		// Starts at 1 because child 0 is the title, not an icon.
		for (int i = 1; i < bar.getChildCount(); i++)
			if (shadowOf(((ImageView) bar.getChildAt(i)).getDrawable()).getCreatedFromResId() == icon)
			{
				bar.getChildAt(i).performClick();
				return;
			}
		// Fails the test when no action in the bar has that icon.
		throw new AssertionError("no action");
	}

	@Test
	public void overviewStoresJsonFetchesImagesAndListsHighlights() throws Exception
	{
		RouteActivity activity = overview("abc123");
		assertTrue(TestViews.texts(activity.findViewById(R.id.parentroute)).containsAll(Arrays.asList(
				"Tour of the Hills - Oudenaarde", "42.35 km", "A hilly loop over cobbled climbs south of the town.")));

		SQLiteDatabase db = new OpenHelper(activity).getReadableDatabase();
		// Rows are keyed by code and language, and exactly one row exists for abc123 in en.
		Cursor cursor = db.rawQuery("select json from json where code = 'abc123' and language = 'en'", null);
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertTrue(cursor.getString(0).contains("Cobbled climb"));
		cursor.close();

		final File dir = new File(Environment.getExternalStorageDirectory(), "ronde100");
		final String[] files = { "question-201.jpg", "question-204.jpg", "question-205.jpg", "poi-101.jpg", "poi-103.jpg" };
		// The images arrive after the list appears, so the test waits until each file has content;
		// a created but empty file does not count.
		TestSupport.waitFor(() -> Arrays.stream(files).allMatch(f -> new File(dir, f).length() > 0));

		ListView list = list(activity);
		// Three rows: a header at position 0 and two highlights; the Town Hall is not among them.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Cycling Museum|Museum", row(list, 1));
		assertEquals("Cobbled climb|Cycling fact", row(list, 2));
		// Once the images are stored, the climb's row shows an image instead of the placeholder.
		assertFalse(placeholder((ImageView) list.getAdapter().getView(2, null, list).findViewById(R.id.imageView)));
	}

	@Test
	public void poiRowShowsThePlaceholderUntilItsImageIsStored() throws Exception
	{
		RouteActivity activity = overview("abc123");
		// The list's adapter is wrapped in a HeaderViewListAdapter because of the header row, and
		// the PoiAdapter inside gives the first highlight.
		Pois museum = (Pois) ((PoiAdapter) ((HeaderViewListAdapter) list(activity).getAdapter()).getWrappedAdapter()).getPoisAndWaypoints().get(0);
		// A POI of no route, so no download of the route's images writes its file.
		Poi poi = new Poi();
		poi.setId("999");
		poi.setImage(1);
		poi.setLabel(museum.getPoi().getLabel());
		poi.setCategory(museum.getPoi().getCategory());
		Pois unrouted = new Pois();
		unrouted.setPoi(poi);

		// A new adapter over this single POI lets the image check run with no route download
		// writing its file.
		PoiAdapter adapter = new PoiAdapter(activity, new ArrayList<Object>(Arrays.asList(unrouted)), false, -1, new HashMap<>(), new HashMap<String, Pois>(), activity);
		// Id 999 with image 1 makes the row look for poi-999.jpg, which does not exist yet, so the
		// placeholder is shown.
		assertTrue(placeholder((ImageView) adapter.getView(0, null, null).findViewById(R.id.imageView)));
		PoiTestData.image("poi-999.jpg", 20, 20, Color.RED);
		// getView looks for the file again on each call, so a file stored later is picked up
		// without a new adapter.
		assertFalse(placeholder((ImageView) adapter.getView(0, null, null).findViewById(R.id.imageView)));
	}

	@Test
	public void codeWithoutDownloadShowsTheFetchedRoute() throws Exception
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteActivity.class).putExtra("code", "abc123").putExtra("download", false);
		RouteActivity activity = Robolectric.buildActivity(RouteActivity.class, intent).setup().get();
		// With download false the list still gets its adapter, so the route is fetched all the
		// same.
		TestSupport.waitFor(() -> list(activity).getAdapter() != null);
	}

	@Test
	public void unknownCodeShowsDownloadFailure() throws Exception
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteActivity.class).putExtra("code", "nosuch").putExtra("download", true);
		RouteActivity activity = Robolectric.buildActivity(RouteActivity.class, intent).setup().get();
		// The failure is reported only after the fetch, so the test waits for the dialog before
		// reading it.
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(activity.getString(R.string.downloadFailure), TestSupport.dialogMessage());
	}

	@Test
	public void myRoutesButtonAddsAndRemovesTheRoute() throws Exception
	{
		Button button = (Button) overview("abc123").findViewById(R.id.butAddToMyRoutes);
		assertEquals("Add to my routes", button.getText().toString());
		button.performClick();
		assertEquals("Remove from my routes", button.getText().toString());
		// The icon follows the state: the remove icon while the route is saved, and the add icon
		// after removing.
		assertEquals(R.drawable.icon_removeroute, shadowOf(button.getCompoundDrawables()[0]).getCreatedFromResId());
		// The My routes screen lists the saved route's name and length.
		assertEquals(Arrays.asList("Tour of the Hills - Oudenaarde", "42.35 km"), myRoutes());

		// A newly opened overview reads the saved state, so the button starts as remove.
		button = (Button) overview("abc123").findViewById(R.id.butAddToMyRoutes);
		assertEquals("Remove from my routes", button.getText().toString());
		button.performClick();
		assertEquals("Add to my routes", button.getText().toString());
		assertEquals(R.drawable.icon_addroute, shadowOf(button.getCompoundDrawables()[0]).getCreatedFromResId());
		assertEquals(Arrays.asList("You have not saved any routes yet."), myRoutes());
	}

	/** The texts shown by the My routes screen. */
	private static List<String> myRoutes()
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteListActivity.class).putExtra("type", Constants.RouteListActivityTypes.MY_ROUTES);
		RouteListActivity activity = Robolectric.buildActivity(RouteListActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listViewRouteList);
		// With no saved routes the list is not visible, and a text view shows the empty message
		// instead.
		if (list.getVisibility() != View.VISIBLE)
			return Arrays.asList(((TextView) activity.findViewById(R.id.textViewRouteList)).getText().toString());
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			texts.addAll(TestViews.texts(list.getAdapter().getView(i, null, list)));
		return texts;
	}

	@Test
	public void completeRouteListsWaypointsAndPoisAndOpensAPoi() throws Exception
	{
		RouteActivity route = fullRoute("abc123", R.id.radNotificationHighlight);
		ListView list = list(route);
		// Position 0 is the header, which holds the route's start instruction.
		assertTrue(TestViews.texts(list.getAdapter().getView(0, null, list)).contains("From the market square, ride south to junction 12."));
		List<String> rows = new ArrayList<String>();
		for (int i = 1; i < list.getAdapter().getCount(); i++)
			rows.add(row(list, i));
		// Waypoint rows show a number and an instruction, and POI rows show a name and categories.
		// The highlights, the museum and the climb, get bell and clip. The last waypoint, 40, has
		// no text.
		assertEquals(Arrays.asList("12|Follow to point 27", "Cycling Museum|Museum bell clip", "Town Hall|Architecture, Heritage",
				"27|Turn left at the chapel and climb the cobbles.", "Cobbled climb|Cycling fact bell clip",
				"35|Follow to point 40", "Village brewery|Brewery", "40|"), rows);

		// Position 5 counts the header, so it is the Cobbled climb row; clicking it opens that
		// POI's detail screen.
		list.performItemClick(list.getAdapter().getView(5, null, list), 5, list.getItemIdAtPosition(5));
		Intent poi = shadowOf(route).getNextStartedActivity();
		assertEquals(PoiDetailActivity.class.getName(), poi.getComponent().getClassName());
		PoiDetailActivity detail = Robolectric.buildActivity(PoiDetailActivity.class, poi).setup().get();
		assertTrue(TestViews.texts(detail.findViewById(android.R.id.content)).contains("Cobbled climb"));
	}

	@Test
	public void shareActionSendsTheRouteUrlThroughAChooser() throws Exception
	{
		RouteActivity route = fullRoute("abc123", R.id.radNotificationNone);
		action(route, R.drawable.share);
		Intent intent = shadowOf(route).getNextStartedActivity();
		// The controller is kept so that the share screen can be paused and resumed below.
		ActivityController<ShareActivity> shareScreen = Robolectric.buildActivity(ShareActivity.class, intent).setup();
		ShareActivity share = shareScreen.get();
		String url = "http://www.cycleroutes.example/routes/detail/abc123/";
		assertEquals(url, ((TextView) share.findViewById(R.id.routeLinkTextView)).getText().toString());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(50.85);
		fix.setLongitude(3.6);
		shadowOf((LocationManager) share.getSystemService(LocationManager.class)).simulateLocation(fix);
		// The GPS fix is simulated after setup, and the map centres on it at zoom 18; the test
		// polls because the update arrives later.
		TestSupport.waitFor(() -> ((MapView) ((ViewGroup) share.findViewById(R.id.llsharemap)).getChildAt(0)).getZoomLevel() == 18);
		MapView map = (MapView) ((ViewGroup) share.findViewById(R.id.llsharemap)).getChildAt(0);
		// In microdegrees, 50.85 and 3.6 become 50850000 and 3600000.
		assertEquals(50850000, map.getMapCenter().getLatitudeE6());
		assertEquals(3600000, map.getMapCenter().getLongitudeE6());
		LocationManager locationManager = share.getSystemService(LocationManager.class);
		shareScreen.pause();
		// Pausing removes the location listener and resuming adds it back, so no updates are
		// delivered while the screen is paused.
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
		shareScreen.resume();
		assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

		((EditText) share.findViewById(R.id.shareMessageEditText)).setText("Ride with me");
		share.findViewById(R.id.shareRouteButton).performClick();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The typed message follows the route link after a blank line.
		assertEquals(url + "\n\nRide with me", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void mapActionOpensTheKmlOrWarnsWithoutNetwork() throws Exception
	{
		RouteActivity route = fullRoute("abc123", R.id.radNotificationNone);
		action(route, R.drawable.map);
		Intent geo = shadowOf(route).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, geo.getAction());
		// The map action passes the route's KML address as the q parameter of a geo address at
		// 0,0.
		assertEquals(Uri.parse("geo:0,0?q=http://data.cycleroutes.example/data/abc123.kml"), geo.getData());

		TestSupport.network(false, false);
		action(route, R.drawable.map);
		// Without network no activity is started, and the no-network dialog is shown instead.
		assertEquals(null, shadowOf(route).getNextStartedActivity());
		assertEquals(route.getString(R.string.noNetwork), TestSupport.dialogMessage());
	}
}
