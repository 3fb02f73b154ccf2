/*
 * Drives the mud-swipe screen of the POI at position 1 of the stored route: its question text,
 * rubbing the mud away by touch, the stop button leading to SolutionActivity, and the dialog for a
 * missing question image. setUp stores the route and fixes the application's screen size at 320 by
 * 480 before any activity is built; the solution square size depends on this. Native graphics mode
 * lets the drawn view be read back pixel by pixel, and green() tells the hidden image apart from
 * the mud over it.
 */
package be.ixroza.android.iedereenflandrien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import be.ixroza.android.iedereenflandrien.mudswipe.MudActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MudActivityTest
{
	@Before
	public void setUp() throws Exception
	{
		PoiTestData.storeRoute();
		GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
		app.setScreenWidthPx(320);
		app.setScreenHeightPx(480);
	}

	private static MudActivity openMud()
	{
		return PoiTestData.open(PoiTestData.openPoi(1, true), R.id.butMudSwipe, MudActivity.class);
	}

	private static Bitmap render(View view)
	{
		// A 320-pixel square covers every point the tests sample, up to (250, 250), and the view
		// draws into it directly rather than into a window.
		Bitmap bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static void touch(View view, int action, float x, float y)
	{
		view.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
		// Each touch is followed by a draw, as a frame would follow it on a device, so the view
		// renders every step of the rub.
		render(view);
	}

	private static boolean green(int pixel)
	{
		// The thresholds accept the small colour drift of a JPEG filled with pure green while a
		// pixel still covered by mud fails them.
		return Color.green(pixel) > 200 && Color.red(pixel) < 60 && Color.blue(pixel) < 60;
	}

	@Test
	public void swipeRubsTheMudOffWhereTheFingerGoesAndStopOpensTheSolution() throws Exception
	{
		PoiTestData.image("question-204.jpg", 100, 100, Color.GREEN);
		MudActivity mud = openMud();
		assertEquals("What is hidden under the mud?", ((TextView) mud.findViewById(R.id.mudquestion)).getText().toString());
		View drawView = ((ViewGroup) mud.findViewById(R.id.llMudlayout)).getChildAt(0);
		// Before any touch the image is fully covered, so even the start of the rub path is not
		// green.
		assertFalse(green(render(drawView).getPixel(100, 100)));

		// rubbing: the finger goes back and forth from (100, 100) to (140, 100)
		touch(drawView, MotionEvent.ACTION_DOWN, 100, 100);
		// Six passes of eleven moves, 4 pixels apart, at y = 100: even passes go from x = 100 to
		// 140, and odd passes go back because 240 - x maps 100..140 to 140..100.
		for (int pass = 0; pass < 6; pass++)
			for (int x = 100; x <= 140; x += 4)
				touch(drawView, MotionEvent.ACTION_MOVE, pass % 2 == 0 ? x : 240 - x, 100);
		Bitmap after = render(drawView);
		assertTrue(green(after.getPixel(100, 100)) && green(after.getPixel(120, 100)) && green(after.getPixel(140, 100)));
		// A point 40 pixels below the path and one far from it stay covered, so mud is removed
		// only near the finger.
		assertFalse(green(after.getPixel(120, 140)) || green(after.getPixel(250, 250)));

		// Stop both finishes the mud screen and starts the solution screen with the POI's solution
		// text.
		SolutionActivity solution = PoiTestData.open(mud, R.id.butMudStop, SolutionActivity.class);
		assertTrue(mud.isFinishing());
		assertEquals("A rider on the cobbles.", ((TextView) solution.findViewById(R.id.txtSolution)).getText().toString());
	}

	@Test
	public void solutionShowsTheImageSquareAtTheShortSideAndBackCloses() throws Exception
	{
		PoiTestData.image("question-204.jpg", 100, 100, Color.GREEN);
		SolutionActivity solution = PoiTestData.open(openMud(), R.id.butMudStop, SolutionActivity.class);
		assertNotNull(((ImageView) solution.findViewById(R.id.imgSolution)).getDrawable());
		ViewGroup.LayoutParams square = solution.findViewById(R.id.llSolution).getLayoutParams();
		// 320 is the short side of the 320x480 screen set in setUp, so the square solution layout
		// is 320 by 320.
		assertEquals(320, square.width);
		assertEquals(320, square.height);
		assertEquals(solution.getString(R.string.solution), TestViews.texts(solution.findViewById(R.id.actionbar)).get(0));
		solution.findViewById(R.id.backButton).performClick();
		assertTrue(solution.isFinishing());
	}

	@Test
	public void missingImageShowsStillDownloadingAndCloses() throws Exception
	{
		MudActivity mud = openMud();
		// With no question-204.jpg written, opening the screen shows the still-downloading dialog,
		// and its OK button closes the screen.
		assertEquals(mud.getString(R.string.stillDownloadingMud), TestSupport.dialogMessage());
		PoiTestData.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(mud.isFinishing());

		// the image file is there but not written yet: the mud covers a blank image
		File image = new File(Environment.getExternalStorageDirectory(), "ronde100/question-204.jpg");
		image.getParentFile().mkdirs();
		// createNewFile returns true only when the file did not exist, so a new empty file is in
		// place when the screen opens again.
		assertTrue(image.createNewFile());
		assertFalse(green(render(((ViewGroup) openMud().findViewById(R.id.llMudlayout)).getChildAt(0)).getPixel(100, 100)));
	}
}
