/*
 * Robolectric test of the home screen: its action bar carries the app title, and its four buttons
 * have text. My routes opens the route list in MY_ROUTES mode, which shows the empty-list message
 * when nothing is stored.
 */
package be.ixroza.android.iedereenflandrien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest
{
	@Test
	public void homeShowsFourButtonsAndMyRoutesOpensEmptyList()
	{
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		assertTrue(TestViews.texts(home.findViewById(R.id.actionbar)).contains(home.getString(R.string.everyone_flandrien)));
		int[] buttons = { R.id.butChooseRoute, R.id.butEnterCode, R.id.butAllRoutes, R.id.butMyRoutes };
		// Only non-empty text is checked, so translated labels pass.
		for (int id : buttons)
			assertTrue(((Button) home.findViewById(id)).getText().length() > 0);

		home.findViewById(R.id.butMyRoutes).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(RouteListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Constants.RouteListActivityTypes.MY_ROUTES, next.getExtras().get("type"));

		// The list is built from the very intent that home sent, so the type extra reaches it.
		RouteListActivity list = Robolectric.buildActivity(RouteListActivity.class, next).setup().get();
		assertEquals(list.getString(R.string.my_routes_none), ((TextView) list.findViewById(R.id.textViewRouteList)).getText().toString());
	}
}
