/*
 * Tests PoiDetailActivity on stored route abc123. For the highlight at position 0 it checks the
 * text, image, map pin, action bar and which activity buttons are shown, then walks the highlights
 * with the next and previous buttons. Other tests cover the error for a route that is not stored,
 * the story screen, and the network checks of the movie button. setUp stores the route before each
 * test. title() reads the action bar's first text and shown() reads a view's visibility.
 */
package be.ixroza.android.iedereenflandrien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.markupartist.android.widget.ActionBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PoiDetailActivityTest
{
	@Before
	public void setUp() throws Exception
	{
		PoiTestData.storeRoute();
	}

	private static String title(PoiDetailActivity poi)
	{
		return TestViews.texts(poi.findViewById(R.id.actionbar)).get(0);
	}

	private static boolean shown(PoiDetailActivity poi, int id)
	{
		// Only VISIBLE counts as shown; INVISIBLE and GONE both count as hidden.
		return poi.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void detailShowsThePoiAndNextWalksTheHighlights() throws Exception
	{
		// The POI's image file has to exist before the screen opens for the detail image to be
		// set.
		PoiTestData.image("poi-101.jpg", 60, 40, Color.RED);
		PoiDetailActivity poi = PoiTestData.openPoi(0, true);

		assertEquals("Cycling Museum", title(poi));
		assertEquals("A museum about a century of racing on the cobbles.", ((TextView) poi.findViewById(R.id.descriptionTextView)).getText().toString());
		assertEquals("Markt 1, 9700 Oudenaarde", ((TextView) poi.findViewById(R.id.addressTextView)).getText().toString());
		assertNotNull(((ImageView) poi.findViewById(R.id.detailImageView)).getDrawable());
		assertTrue(shown(poi, R.id.detailImageView));
		MapView map = (MapView) ((LinearLayout) poi.findViewById(R.id.llpoimap)).getChildAt(0);
		GeoPoint pin = ((POIItemOverlay) map.getOverlays().get(0)).getItem(0).getPoint();
		// The pin is in microdegrees: 50.8469 and 3.6036 times one million give 50846900 and
		// 3603600, the same point as in the geo address checked below.
		assertEquals(50846900, pin.getLatitudeE6());
		assertEquals(3603600, pin.getLongitudeE6());
		assertTrue(shown(poi, R.id.butStory) && shown(poi, R.id.butQuiz) && shown(poi, R.id.butMovie));
		assertFalse(shown(poi, R.id.butMudSwipe) || shown(poi, R.id.butShufflePuzzle) || shown(poi, R.id.butHeart) || shown(poi, R.id.prevButton));

		// actions: call, geo, camera
		ViewGroup bar = (ActionBar) poi.findViewById(R.id.actionbar);
		// Four children: the title plus the call, geo and camera actions.
		assertEquals(4, bar.getChildCount());
		bar.getChildAt(1).performClick();
		Intent call = shadowOf(poi).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:+3255000001", call.getDataString());
		bar.getChildAt(2).performClick();
		assertEquals("geo:50.8469,3.6036?q=50.8469,3.6036 (Cycling Museum)", shadowOf(poi).getNextStartedActivity().getData().toString());

		// the next highlight skips the Town Hall
		poi.findViewById(R.id.nextButton).performClick();
		assertEquals("Cobbled climb", title(poi));
		// The climb has one action fewer than the museum, so the bar holds three children.
		assertEquals(3, bar.getChildCount());
		assertFalse(shown(poi, R.id.addressTextView) || shown(poi, R.id.detailImageView) || shown(poi, R.id.nextButton));
		assertTrue(shown(poi, R.id.butMudSwipe) && shown(poi, R.id.butShufflePuzzle) && shown(poi, R.id.butHeart) && shown(poi, R.id.prevButton));
		assertFalse(shown(poi, R.id.butStory) || shown(poi, R.id.butQuiz) || shown(poi, R.id.butMovie));
		// The map view found earlier is still used, and its first overlay now holds the climb's
		// pin at latitude 50.816.
		assertEquals(50816000, ((POIItemOverlay) map.getOverlays().get(0)).getItem(0).getPoint().getLatitudeE6());

		poi.findViewById(R.id.prevButton).performClick();
		assertEquals("Cycling Museum", title(poi));
	}

	@Test
	public void poiOfARouteThatIsNotStoredShowsAnErrorAndCloses() throws Exception
	{
		// No route is stored under the code nosuch, so the screen cannot load position 0 and shows
		// the unknown error instead.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PoiDetailActivity.class).putExtra("webcode", "nosuch").putExtra("position", 0);
		PoiDetailActivity poi = Robolectric.buildActivity(PoiDetailActivity.class, intent).setup().get();
		assertEquals(poi.getString(R.string.unknownError), TestSupport.dialogMessage());
		PoiTestData.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(poi.isFinishing());
	}

	@Test
	public void storyShowsItsHtmlUnderItsTitleAndEndCloses() throws Exception
	{
		StoryActivity story = PoiTestData.open(PoiTestData.openPoi(0, false), R.id.butStory, StoryActivity.class);

		assertEquals("The first race", TestViews.texts(story.findViewById(R.id.actionbar)).get(0));
		WebView web = (WebView) story.findViewById(R.id.wvStory);
		// getLastLoadDataWithBaseURL holds the HTML given to the WebView; finding the tag shows
		// the markup is passed on and not reduced to plain text.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<b>unpaved</b>"));
		story.findViewById(R.id.butEndStory).performClick();
		assertTrue(story.isFinishing());
	}

	@Test
	public void movieAsksOnMobileDataAndRemembersTheTick() throws Exception
	{
		PoiDetailActivity poi = PoiTestData.openPoi(0, false);

		TestSupport.network(false, false);
		poi.findViewById(R.id.butMovie).performClick();
		// With no connection at all the movie does not start and the no-network message is shown.
		assertEquals(poi.getString(R.string.noNetwork), TestSupport.dialogMessage());

		TestSupport.network(false, true);
		poi.findViewById(R.id.butMovie).performClick();
		// On this network state the click only opens a dialog, and no activity is started yet.
		assertEquals(null, shadowOf(poi).getNextStartedActivity());
		((CheckBox) PoiTestData.dialog().findViewById(R.id.chkWifi)).setChecked(true);
		// Ticking chkWifi before pressing yes stores the silent flag, which is checked below
		// through SILENT_KEY.
		PoiTestData.dialog().findViewById(R.id.butWifiYes).performClick();
		Intent movie = shadowOf(poi).getNextStartedActivity();
		assertEquals("http://media.example/data/101.mp4", movie.getDataString());
		assertEquals("video/*", movie.getType());
		assertTrue(poi.getSharedPreferences("silent", 0).getBoolean(Constants.SILENT_KEY, false));

		TestSupport.network(true, false);
		poi.findViewById(R.id.butMovie).performClick();
		// In this network state the movie starts at once, without the dialog.
		assertEquals(Intent.ACTION_VIEW, shadowOf(poi).getNextStartedActivity().getAction());
	}
}
