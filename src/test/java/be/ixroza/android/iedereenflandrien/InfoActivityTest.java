/*
 * Checks that the last action of the home screen's action bar opens InfoActivity. That screen must
 * show the info string as its action bar title and both app info texts somewhere in its window.
 * PoiTestData.started clicks the action and builds the activity it starts.
 */
package be.ixroza.android.iedereenflandrien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest
{
	@Test
	public void homeInfoActionShowsTheAppInfo()
	{
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		ViewGroup bar = (ViewGroup) home.findViewById(R.id.actionbar);
		// The info action is taken to be the bar's last child, so an action added after it would
		// start another screen and fail the class check in started.
		InfoActivity info = PoiTestData.started(home, InfoActivity.class, bar.getChildAt(bar.getChildCount() - 1));

		List<String> texts = TestViews.texts(info.getWindow().getDecorView());
		assertEquals(info.getString(R.string.info), TestViews.texts(info.findViewById(R.id.actionbar)).get(0));
		assertTrue(texts.contains(info.getString(R.string.appInfo)));
		assertTrue(texts.contains(info.getString(R.string.appInfo2)));
	}
}
