/*
 * Tests QuizActivity for the highlight at position 0. It runs three questions in order: a choice
 * question with an image, a date question answered on three WheelViews, and another choice
 * question, then shows the count of correct answers. Other tests cover forfeiting and a missing
 * question image. openQuiz writes question-201.jpg, opens the quiz from the POI screen and makes
 * it visible, so the wheels get a real size for touch drags. The helpers read texts, check a radio
 * answer and press answerButton, or drag a wheel with touch events sent to the window.
 */
package be.ixroza.android.iedereenflandrien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuizActivityTest
{
	/**
	 * Set by openQuiz or directly by a test; every helper reads it, so a quiz must be opened
	 * first.
	 */
	private QuizActivity quiz;

	@Before
	public void setUp() throws Exception
	{
		PoiTestData.storeRoute();
	}

	private void openQuiz() throws Exception
	{
		// Without this file the quiz shows the still-downloading dialog instead, as
		// missingQuestionImageShowsStillDownloadingAndCloses checks.
		PoiTestData.image("question-201.jpg", 60, 40, Color.GREEN);
		PoiDetailActivity poi = PoiTestData.openPoi(0, false);
		poi.findViewById(R.id.butQuiz).performClick();
		// visible() attaches the window, so the decor view is laid out and can be drawn and
		// touched.
		quiz = Robolectric.buildActivity(QuizActivity.class, shadowOf(poi).getNextStartedActivity()).setup().visible().get();
	}

	private String text(int id)
	{
		return ((TextView) quiz.findViewById(id)).getText().toString();
	}

	private ViewGroup answers()
	{
		// The first child of useranswerlayout holds the answer views: radio buttons for a choice
		// question, and the three wheels for the date question.
		return (ViewGroup) ((ViewGroup) quiz.findViewById(R.id.useranswerlayout)).getChildAt(0);
	}

	private void choose(String option)
	{
		// An option that matches no button leaves nothing checked, so the answer button then shows
		// the no-answer dialog.
		for (int i = 0; i < answers().getChildCount(); i++)
			if (((RadioButton) answers().getChildAt(i)).getText().toString().equals(option))
				((RadioButton) answers().getChildAt(i)).setChecked(true);
		quiz.findViewById(R.id.answerButton).performClick();
	}

	/** The date wheels: day, month, year. */
	private WheelView wheel(int index)
	{
		return (WheelView) answers().getChildAt(index);
	}

	/** Lays the visible screen out and draws it, as a frame does. */
	private void frame()
	{
		View screen = quiz.getWindow().getDecorView();
		// Idling first runs pending layout passes, so the views have sizes before they are drawn.
		shadowOf(Looper.getMainLooper()).idle();
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** Drags a date wheel through the window, an item's height per step, until it shows the given item. */
	private void drag(int index, int item)
	{
		WheelView wheel = wheel(index);
		int[] at = new int[2];
		wheel.getLocationInWindow(at);
		float x = at[0] + wheel.getWidth() / 2f;
		float y = at[1] + wheel.getHeight() / 2f;
		// An item is taken as a third of the wheel's height, and moving up advances the wheel; for
		// a 300-pixel wheel going from item 0 to item 20, the finger moves 20 * 100 = 2000 pixels
		// up.
		float to = y - (item - wheel.getCurrentItem()) * (wheel.getHeight() / 3);
		long now = SystemClock.uptimeMillis();
		// The events go to the activity rather than the wheel, so they pass through the view
		// hierarchy as real touches would.
		quiz.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		quiz.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x, to, 0));
		quiz.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x, to, 0));
		// Drawing a frame lets the wheel finish its scroll before the item is read.
		frame();
		assertEquals(item, wheel.getCurrentItem());
	}

	private void click(int id)
	{
		quiz.findViewById(id).performClick();
	}

	@Test
	public void questionsComeInOrderAndTheScoreCountsTheCorrectAnswers() throws Exception
	{
		openQuiz();
		assertEquals("Museum quiz 1/3", TestViews.texts(quiz.findViewById(R.id.actionbar)).get(0));
		assertEquals("Question 1", text(R.id.questionTitle));
		assertEquals("What is shown on this picture?", text(R.id.questionQuestion));
		assertNotNull(((ImageView) quiz.findViewById(R.id.detailImageView)).getDrawable());
		// Compared as sets, because the order of the options is not asserted.
		assertEquals(new HashSet<String>(Arrays.asList("A racing bike", "A tandem", "A scooter")), new HashSet<String>(TestViews.texts(answers())));

		click(R.id.answerButton);
		assertEquals(quiz.getString(R.string.noAnswerSelected), TestSupport.dialogMessage());
		choose("A tandem");
		assertEquals("Wrong!", text(R.id.questionTitle));
		assertEquals("No, it has one saddle.", text(R.id.questionQuestion));

		click(R.id.butQuizNextQuestion);
		assertEquals("When did the museum open?", text(R.id.questionQuestion));
		assertEquals(View.INVISIBLE, quiz.findViewById(R.id.detailImageView).getVisibility());
		frame();
		// The year wheel starts at 1800, so item 203 is 2003; month item 2 and day item 20 count
		// from zero and give 21 March.
		drag(2, 2003 - 1800);
		drag(1, 2);
		drag(0, 20);
		click(R.id.answerButton);
		assertEquals("Correct!", text(R.id.questionTitle));
		assertEquals("The museum opened on 21 March 2003.", text(R.id.questionQuestion));

		click(R.id.butQuizNextQuestion);
		choose("3");
		assertEquals("Correct!", text(R.id.questionTitle));
		// On the last question the next button is gone, and the end button leads to the score.
		assertEquals(View.GONE, quiz.findViewById(R.id.butQuizNextQuestion).getVisibility());
		click(R.id.butQuizEnd);
		// Questions 2 and 3 were right and question 1 was wrong, so the score is 2/3.
		assertEquals("You answered 2/3 questions correctly.", text(R.id.questionQuestion));
		click(R.id.butQuizFinish);
		assertTrue(quiz.isFinishing());
	}

	@Test
	public void forfeitAsksAndJumpsToTheScore() throws Exception
	{
		openQuiz();
		choose("A racing bike");
		assertEquals("Right, a racing bike.", text(R.id.questionQuestion));
		click(R.id.butQuizForfeit);
		assertEquals(quiz.getString(R.string.forfeitMessage), TestSupport.dialogMessage());
		PoiTestData.press(DialogInterface.BUTTON_POSITIVE);
		// Forfeiting after one correct answer jumps straight to the score, and the questions left
		// count as not correct: 1/3.
		assertEquals("You answered 1/3 questions correctly.", text(R.id.questionQuestion));
	}

	@Test
	public void missingQuestionImageShowsStillDownloadingAndCloses() throws Exception
	{
		quiz = PoiTestData.open(PoiTestData.openPoi(0, false), R.id.butQuiz, QuizActivity.class);
		assertEquals(quiz.getString(R.string.stillDownloadingQuiz), TestSupport.dialogMessage());
		PoiTestData.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(quiz.isFinishing());
	}

	@Test
	public void dayWheelFollowsTheMonthAndLeapYearsAndAWrongDateScoresNothing() throws Exception
	{
		openQuiz();
		choose("A scooter");
		click(R.id.butQuizNextQuestion);
		// Year 1952, day item 30 and then February: the day is clamped to item 28 (29 February)
		// because 1952 is a leap year, and switching to 1951 clamps it to 27 (28 February).
		wheel(2).setCurrentItem(1952 - 1800);
		wheel(0).setCurrentItem(30);
		wheel(1).setCurrentItem(1);
		assertEquals(28, wheel(0).getCurrentItem());
		wheel(2).setCurrentItem(1951 - 1800);
		assertEquals(27, wheel(0).getCurrentItem());
		// In March (item 2), day item 30, the 31st, is kept.
		wheel(1).setCurrentItem(2);
		wheel(0).setCurrentItem(30);
		assertEquals(30, wheel(0).getCurrentItem());

		click(R.id.answerButton);
		// 31 March 1951 is not the answer, so this scores nothing; with question 1 also wrong,
		// forfeiting gives 0/3.
		assertEquals("Wrong!", text(R.id.questionTitle));
		click(R.id.butQuizForfeit);
		PoiTestData.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("You answered 0/3 questions correctly.", text(R.id.questionQuestion));
	}
}
