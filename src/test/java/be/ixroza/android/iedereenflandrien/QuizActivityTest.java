package be.ixroza.android.iedereenflandrien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Color;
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
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuizActivityTest
{
	private QuizActivity quiz;

	@Before
	public void setUp() throws Exception
	{
		PoiTestData.storeRoute();
	}

	private void openQuiz() throws Exception
	{
		PoiTestData.image("question-201.jpg", 60, 40, Color.GREEN);
		quiz = PoiTestData.open(PoiTestData.openPoi(0, false), R.id.butQuiz, QuizActivity.class);
	}

	private String text(int id)
	{
		return ((TextView) quiz.findViewById(id)).getText().toString();
	}

	private ViewGroup answers()
	{
		return (ViewGroup) ((ViewGroup) quiz.findViewById(R.id.useranswerlayout)).getChildAt(0);
	}

	private void choose(String option)
	{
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
		assertEquals(new HashSet<String>(Arrays.asList("A racing bike", "A tandem", "A scooter")), new HashSet<String>(TestViews.texts(answers())));

		click(R.id.answerButton);
		assertEquals(quiz.getString(R.string.noAnswerSelected), TestSupport.dialogMessage());
		choose("A tandem");
		assertEquals("Wrong!", text(R.id.questionTitle));
		assertEquals("No, it has one saddle.", text(R.id.questionQuestion));

		click(R.id.butQuizNextQuestion);
		assertEquals("When did the museum open?", text(R.id.questionQuestion));
		assertEquals(View.INVISIBLE, quiz.findViewById(R.id.detailImageView).getVisibility());
		wheel(2).setCurrentItem(2003 - 1800);
		wheel(1).setCurrentItem(2);
		wheel(0).setCurrentItem(20);
		click(R.id.answerButton);
		assertEquals("Correct!", text(R.id.questionTitle));
		assertEquals("The museum opened on 21 March 2003.", text(R.id.questionQuestion));

		click(R.id.butQuizNextQuestion);
		choose("3");
		assertEquals("Correct!", text(R.id.questionTitle));
		assertEquals(View.GONE, quiz.findViewById(R.id.butQuizNextQuestion).getVisibility());
		click(R.id.butQuizEnd);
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
		wheel(2).setCurrentItem(1952 - 1800);
		wheel(0).setCurrentItem(30);
		wheel(1).setCurrentItem(1);
		assertEquals(28, wheel(0).getCurrentItem());
		wheel(2).setCurrentItem(1951 - 1800);
		assertEquals(27, wheel(0).getCurrentItem());
		wheel(1).setCurrentItem(2);
		wheel(0).setCurrentItem(30);
		assertEquals(30, wheel(0).getCurrentItem());

		click(R.id.answerButton);
		assertEquals("Wrong!", text(R.id.questionTitle));
		click(R.id.butQuizForfeit);
		PoiTestData.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("You answered 0/3 questions correctly.", text(R.id.questionQuestion));
	}
}
