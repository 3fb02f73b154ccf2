/*
 * Drives the route-code screen in Robolectric against a stub server started before each activity
 * and stopped after it. Each test enters a code by setting text, sending key events or returning a
 * fake scan result, then presses search. assertOpensRoute waits for the asynchronous lookup to
 * queue a RouteActivity intent and checks its extras. The tests also cover the dialog shown when
 * no route is found and the one shown when there is no network.
 */
package be.ixroza.android.iedereenflandrien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Finding a route by its code, typed or scanned (RouteCodeActivity). */
@RunWith(RobolectricTestRunner.class)
public class RouteCodeTest
{
	/**
	 * Built fresh in setUp for every test, after the server is up.
	 */
	private RouteCodeActivity activity;

	@Before
	public void setUp() throws Exception
	{
		// Started before the activity is created, so any lookup the screen makes has a server to
		// reach.
		TestSupport.startServer();
		activity = Robolectric.setupActivity(RouteCodeActivity.class);
	}

	@After
	public void tearDown()
	{
		TestSupport.stopServer();
	}

	@Test
	public void knownCodeInCapitalsOpensItsRouteUnderTheWebsiteCode() throws Exception
	{
		// Typed in capitals, yet the started RouteActivity carries the lowercase code.
		search("GHI789");
		assertOpensRoute("ghi789");
	}

	@Test
	public void keysTypeIntoTheFieldDeleteTakesOneAndEnterOpensTheRoute() throws Exception
	{
		EditText field = (EditText) activity.findViewById(R.id.txtCode);
		// G H I 7 8 9 9 gives "ghi7899". DEL removes the last 9, leaving "ghi789", and ENTER then
		// acts like the search button. Letter keys sent without a shift state come out lowercase.
		for (int key : new int[] { KeyEvent.KEYCODE_G, KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8,
				KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_ENTER })
		{
			// Both down and up are sent for each key, as a real keyboard would.
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		assertEquals("ghi789", field.getText().toString());
		assertOpensRoute("ghi789");
	}

	@Test
	public void scannedQrCodeFillsTheFieldAndOpensItsRoute() throws Exception
	{
		activity.findViewById(R.id.butQr).performClick();
		// Clicking the QR button starts an activity for a result, and the test checks the request
		// code that screen uses.
		ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(195543262, scan.requestCode);
		// Starting an activity for a result is also recorded as a plain started activity, so it is
		// taken off that queue too. Otherwise assertOpensRoute would find the scan intent first.
		assertEquals(scan.intent, shadowOf(activity).getNextStartedActivity());

		// The fake scanner answers with a SCAN_RESULT extra. The screen both puts the code in the
		// field and starts the lookup.
		shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "abc123"));
		assertOpensRoute("abc123");
		assertEquals("abc123", ((EditText) activity.findViewById(R.id.txtCode)).getText().toString());
	}

	@Test
	public void unknownCodeAndEmptyFieldShowNoRoute() throws Exception
	{
		String noRoute = activity.getString(R.string.no_route);
		// An empty field shows the dialog at once, with no wait.
		search("");
		assertEquals(noRoute, TestSupport.dialogMessage());
		// The first dialog is dismissed before the second search.
		RouteFinderTest.dismissLatestDialog();

		search("zzz999");
		// An unknown code needs the server's answer, so the check waits for the dialog. Afterwards
		// no activity may have been started.
		TestSupport.waitFor(() -> noRoute.equals(TestSupport.dialogMessage()));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void noNetworkShowsNoNetwork()
	{
		// With the network reported off, the message is there as soon as search is pressed.
		TestSupport.network(false, false);
		search("abc123");
		assertEquals(activity.getString(R.string.noNetwork), TestSupport.dialogMessage());
	}

	private void search(String code)
	{
		((EditText) activity.findViewById(R.id.txtCode)).setText(code);
		activity.findViewById(R.id.butSearchCode).performClick();
	}

	private void assertOpensRoute(String code) throws Exception
	{
		// peek leaves the intent queued until the lookup has finished, and get then takes it off
		// the queue. download true tells RouteActivity to fetch the route rather than read a saved
		// one.
		TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(RouteActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(code, next.getStringExtra("code"));
		assertTrue(next.getBooleanExtra("download", false));
	}
}
