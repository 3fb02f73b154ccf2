/*
 * Robolectric tests for the heart rate screen, opened from a stored route's POI. They type an age
 * and a beat, press compute, and read either the zone text or a toast asking for the missing
 * input.
 */
package be.ixroza.android.iedereenflandrien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HeartRateActivityTest
{
	private HeartRateActivity heart;

	@Before
	public void setUp() throws Exception
	{
		PoiTestData.storeRoute();
		// The screen is opened by clicking butHeart on the screen that openPoi returns.
		heart = PoiTestData.open(PoiTestData.openPoi(1, true), R.id.butHeart, HeartRateActivity.class);
	}

	/** The zone shown for the age and beat, or the message of the toast. */
	private String zone(String age, String beat)
	{
		((TextView) heart.findViewById(R.id.txtAge)).setText(age);
		((TextView) heart.findViewById(R.id.txtHeartBeat)).setText(beat);
		// Without the reset, a toast from an earlier call would be read as this call's answer.
		ShadowToast.reset();
		heart.findViewById(R.id.butComputeHeartRate).performClick();
		// A toast means some input was missing, so its text is returned in place of the result
		// field.
		if (ShadowToast.getTextOfLatestToast() != null)
			return ShadowToast.getTextOfLatestToast();
		return ((TextView) heart.findViewById(R.id.textviewResult)).getText().toString();
	}

	@Test
	public void ageAndBeatGiveLowMediumOrHighZone()
	{
		assertEquals(heart.getString(R.string.heartratelow), zone("40", "100"));
		assertEquals(heart.getString(R.string.heartratemedium), zone("40", "135"));
		assertEquals(heart.getString(R.string.heartratehigh), zone("40", "170"));
		// The end button finishes the screen.
		heart.findViewById(R.id.butEndHeartRate).performClick();
		assertTrue(heart.isFinishing());
	}

	@Test
	public void zoneBoundsAreInclusiveAndEmptyFieldsAreAskedFor()
	{
		// At age 40 the medium zone runs from 126 to 144 with both ends included; 125 is low and
		// 145 is high.
		assertEquals(heart.getString(R.string.heartratelow), zone("40", "125"));
		assertEquals(heart.getString(R.string.heartratemedium), zone("40", "126"));
		assertEquals(heart.getString(R.string.heartratemedium), zone("40", "144"));
		assertEquals(heart.getString(R.string.heartratehigh), zone("40", "145"));
		// age 33: 130.9 and 149.6 are cut to 130 and 149
		assertEquals(heart.getString(R.string.heartratelow), zone("33", "129"));
		assertEquals(heart.getString(R.string.heartratehigh), zone("33", "150"));

		// Each empty field has its own message, and both fields empty have a third.
		assertEquals(heart.getString(R.string.enterAgeAndHeartBeat), zone("", ""));
		assertEquals(heart.getString(R.string.enterAge), zone("", "120"));
		assertEquals(heart.getString(R.string.enterHeartBeat), zone("40", ""));
	}
}
