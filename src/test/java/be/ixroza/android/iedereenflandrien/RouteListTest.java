/*
 * Exercises RouteListActivity in its all-routes and my-routes modes, checking the labels of its
 * rows and the RouteActivity intent a tap starts. All routes are fetched from the stub server, so
 * that test waits for the rows. My routes are read from local storage that save fills the way
 * RouteActivity does: a stored JSON copy plus a myroutes row with code and language.
 */
package be.ixroza.android.iedereenflandrien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;

import be.ixroza.android.iedereenflandrien.sqlite.DbConstants;
import be.ixroza.android.iedereenflandrien.sqlite.OpenHelper;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The all routes and my routes lists (RouteListActivity) and opening a route from them. */
@RunWith(RobolectricTestRunner.class)
public class RouteListTest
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
	public void allRoutesAreListedSortedWithLengthAndATapDownloadsTheRoute() throws Exception
	{
		RouteListActivity list = open(Constants.RouteListActivityTypes.ALL_ROUTES);
		ListView listView = (ListView) list.findViewById(R.id.listViewRouteList);
		// The rows come from the server asynchronously, so the test waits until all three are laid
		// out.
		TestSupport.waitFor(() -> listView.getChildCount() == 3);
		// The second text is the length in km. It has no fixed number of decimals: "28.0 km" and
		// "42.35 km".
		assertEquals(Arrays.asList("Abbey Ride - Geraardsbergen", "35.5 km"), TestViews.texts(listView.getChildAt(0)));
		assertEquals(Arrays.asList("Scheldt Meadows - Oudenaarde", "28.0 km"), TestViews.texts(listView.getChildAt(1)));
		assertEquals(Arrays.asList("Tour of the Hills - Oudenaarde", "42.35 km"), TestViews.texts(listView.getChildAt(2)));

		// A tap in all routes passes the website code with download true, so RouteActivity fetches
		// the route.
		RouteFinderTest.click(listView, 2);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(RouteActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("abc123", next.getStringExtra("code"));
		assertTrue(next.getBooleanExtra("download", false));
	}

	@Test
	public void myRoutesListsSavedRoutesOfTheLanguageAndATapOpensTheCompleteRoute() throws Exception
	{
		save("def456", "en", "{\"website_code\":\"def456\",\"start_label\":\"Scheldt Meadows - Oudenaarde\",\"length\":28000}");
		// Saved under "nl". Only the "en" route is listed, because my routes shows just the routes
		// of the current language.
		save("abc123", "nl", "{\"website_code\":\"abc123\",\"start_label\":\"Rondje Heuvels - Oudenaarde\",\"length\":42350}");

		RouteListActivity list = open(Constants.RouteListActivityTypes.MY_ROUTES);
		ListView listView = (ListView) list.findViewById(R.id.listViewRouteList);
		assertEquals(Arrays.asList("Scheldt Meadows - Oudenaarde"), RouteFinderTest.rowTexts(listView));

		RouteFinderTest.click(listView, 0);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(RouteActivity.class.getName(), next.getComponent().getClassName());
		// A saved route is opened under the fullcode extra with download false, so RouteActivity
		// uses the stored copy.
		assertEquals("def456", next.getStringExtra("fullcode"));
		assertFalse(next.getBooleanExtra("download", true));
	}

	private static RouteListActivity open(Constants.RouteListActivityTypes type)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouteListActivity.class).putExtra("type", type);
		RouteListActivity list = Robolectric.buildActivity(RouteListActivity.class, intent).setup().get();
		// Lets the list's posted setup run before the caller reads the rows.
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	/** Saves a route in My routes as RouteActivity does: its JSON and a myroutes row. */
	private static void save(String code, String language, String json)
	{
		// The JSON is stored first and the myroutes row is added next, giving the list both parts
		// it reads.
		DbConstants.storeJson(code, language, json, RuntimeEnvironment.getApplication());
		SQLiteDatabase db = new OpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		ContentValues row = new ContentValues();
		row.put(DbConstants.MYROUTES_CODE, code);
		row.put(DbConstants.MYROUTES_LANGUAGE, language);
		db.insert(DbConstants.TBL_MYROUTES, null, row);
		// Closed so the activity opens its own connection to the same database.
		db.close();
	}
}
