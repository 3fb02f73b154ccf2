/*
 * Runs a quiz for one point of interest: a map pinned at the point, then one question at a time,
 * each either multiple choice or a date picked on three wheels. onCreate first checks that every
 * question image is on external storage, and only then builds the screen, indexes the questions by
 * their seq value and calls populateView. The seq counter drives the flow: populateView shows
 * question seq, checkAnswer scores it into correctAnswers, and finishCheckAnswer shows the verdict
 * with Next and Forfeit, or End on the last question. nextQuestion advances seq, end shows the
 * score, and forfeit reaches end after confirmation.
 */
package be.ixroza.android.iedereenflandrien;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import be.ixroza.android.iedereenflandrien.json.beans.responsegeneric.Questions;
import be.ixroza.android.iedereenflandrien.json.beans.responsegeneric.Quiz;
import be.ixroza.android.iedereenflandrien.util.DialogGenerator;
import be.ixroza.android.iedereenflandrien.util.UnbindDrawables;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.markupartist.android.widget.ActionBar;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class QuizActivity extends MapActivity implements View.OnClickListener {

	private MapView mapView;
	private POIItemOverlay mapOverlay = null;
	/**
	 * Questions keyed by their seq value; lookups use the zero-based seq counter, so the quiz
	 * expects seq values 0, 1, 2 and so on.
	 */
	private final SparseArray<Questions> saQuestions = new SparseArray<Questions>();
	private Quiz quiz = null;
	/**
	 * Zero-based index of the current question, shown to the user as seq + 1.
	 */
	private int seq = 0;
	private int correctAnswers = 0;
	private WheelView monthWheel;
	private WheelView yearWheel;
	private WheelView dayWheel;
	/**
	 * Correct answer of the current question: the first option for multiple choice, or a
	 * dd-MM-yyyy string for a date question.
	 */
	private String correctAnswer;
	/**
	 * Explanation parts of the current question, split on '|'; for multiple choice they line up
	 * with the options by original position.
	 */
	private String[] explanations;
	private RadioGroup radioGroup;

	/**
	 * The default year
	 */
	private static final int YEAR_DEFAULT = 1950;
	/**
	 * The minimum year
	 */
	private static final int YEAR_MIN = 1800;
	/**
	 * The maximum year
	 */
	private static final int YEAR_MAX = 2050;

	/**
	 * Maps each displayed option position to its original position after shuffling;
	 * checkAnswerMultipleChoice uses it to pick the explanation.
	 */
	private List<Integer> indexArray;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When an image is missing, no layout is set and nothing else is built; the user sees only
		// the warning dialog shown by checkImages.
		if (checkImages()) {
			setContentView(R.layout.poidetailandquizactivity);

			if (Constants.isDebugBuild(getApplicationContext())) {
				mapView = new MapView(this, getString(R.string.mapkeydebug));
			} else {
				mapView = new MapView(this, getString(R.string.mapkey));
			}

			mapView.setEnabled(true);
			mapView.setClickable(true);
			((LinearLayout) findViewById(R.id.llpoimap)).addView(mapView);
			findViewById(R.id.quiz).setVisibility(View.VISIBLE);

			mapOverlay = new POIItemOverlay(getResources().getDrawable(
					R.drawable.pin));
			mapView.getOverlays().add(mapOverlay);
			// The extras carry the coordinates as integers, the microdegree form GeoPoint takes.
			final GeoPoint geoPoint = new GeoPoint(getIntent().getExtras()
					.getInt("latitude"), getIntent().getExtras()
					.getInt("longitude"));
			// Clearing before adding leaves the overlay with exactly this one pin.
			mapOverlay.clearItems();
			mapOverlay.addItem(new OverlayItem(geoPoint, null, null));

			quiz = (Quiz) getIntent().getExtras().get("quiz");
			final ArrayList<Questions> questions = quiz.getQuestions();
			for (Questions question : questions) {
				// Each question lands under its own seq value; a repeated seq replaces the earlier
				// question.
				saQuestions.put((int) question.getSeq(), question);
			}
			((TextView) findViewById(R.id.descriptionQuizTextView))
					.setText(quiz.getDescription());
			findViewById(R.id.descriptionQuizTextView)
					.setVisibility(View.VISIBLE);

			findViewById(R.id.answerButton).setOnClickListener(this);
			findViewById(R.id.butQuizNextQuestion).setOnClickListener(this);
			findViewById(R.id.butQuizForfeit).setOnClickListener(this);
			findViewById(R.id.butQuizEnd).setOnClickListener(this);
			findViewById(R.id.butQuizFinish).setOnClickListener(this);
			findViewById(R.id.butQuizForfeit).setOnClickListener(this);
			findViewById(R.id.butQuizNextQuestion).setOnClickListener(this);

			// seq is still 0 here, so the first question is shown.
			populateView();
		}

	}
	
	/**
	 * Returns false at the first question whose image_url is set but whose file is absent;
	 * questions without an image never block. The quiz is read from the extras here because the
	 * quiz field is only set after this check passes.
	 */
	private boolean checkImages() {
		boolean imageFileExists = true;
		final Quiz quiz = (Quiz) getIntent().getExtras().get("quiz");
		final ArrayList<Questions> questions = quiz.getQuestions();
		
		for (Questions question : questions) {
			if (question.getImage_url() != null && !question.getImage_url().trim().equals("")) {

				// Same path scheme that setImage reads from, built from the question id.
				final String filename = Environment.getExternalStorageDirectory()
						+ File.separator + "ronde100"
						+ File.separator + "question-" + question.getId() + ".jpg";
				File f = new File(filename);
				if (!f.exists()) {
					imageFileExists = false;
					DialogGenerator.showDialog(R.string.stillDownloadingQuiz, R.string.warning,
							R.drawable.iconinfo, this, true);
					break;
				}
			} else {
				Log.d("iedereenflandrien", "QuizActivity::checkImages question without an image");
			}
		}

			
		return imageFileExists;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UnbindDrawables.unbindDrawables(findViewById(R.id.parentpoidetail));
	}

	/**
	 * Resets the per-question buttons, then fills title, image and question text and builds the
	 * answer widgets for the question's type; a type matching neither constant builds no answer
	 * widgets.
	 */
	private void populateView() {
		findViewById(R.id.butQuizForfeit).setVisibility(View.GONE);
		findViewById(R.id.butQuizNextQuestion).setVisibility(View.GONE);
		findViewById(R.id.prevButton).setVisibility(View.GONE);
		findViewById(R.id.nextButton).setVisibility(View.GONE);
		findViewById(R.id.answerButton).setVisibility(View.VISIBLE);

		fillActionBar();
		setImage();
		((TextView) findViewById(R.id.questionTitle)).setText(getString(R.string.question) + " " + (seq + 1));
		((TextView) findViewById(R.id.questionQuestion)).setText(saQuestions
				.get(seq).getQuestion());
		if (saQuestions.get(seq).getQuiz_type().equals(Constants.QUIZTYPE_MULTIPLECHOICE)) {
			setMultipleChoiceQuestion();
		} else if (saQuestions.get(seq).getQuiz_type().equals(Constants.QUIZTYPE_DATE)) {
			setDateQuestion();
		}
	}

	private void setDateQuestion() {

		// For a date question the answer field holds the date in dd-MM-yyyy form, which
		// checkAnswerDate parses; only explanations[0] is shown afterwards.
		correctAnswer = saQuestions.get(seq).getAnswer();
		explanations = saQuestions.get(seq).getExplanation().split("\\|");

		final LinearLayout dateLayout = (LinearLayout) findViewById(R.id.useranswerlayout);
		dateLayout.setVisibility(View.VISIBLE);
		dateLayout.removeAllViews();

		LinearLayout ll = (LinearLayout) ((LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.datewheel, null);

		Calendar cal = Calendar.getInstance();
		// month
		monthWheel = (WheelView) ll.getChildAt(1);

		// year
		yearWheel = (WheelView) ll.getChildAt(2);

		// day
		dayWheel = (WheelView) ll.getChildAt(0);

		// Any month or year change recomputes the day range, so a day that no longer exists in the
		// new month is pulled down.
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(yearWheel, monthWheel, dayWheel);
			}
		};

		String[] months = new String[] { 
				getString(R.string.january),
				getString(R.string.february), 
				getString(R.string.march),
				getString(R.string.april), 
				getString(R.string.may),
				getString(R.string.june), 
				getString(R.string.july),
				getString(R.string.august), 
				getString(R.string.september),
				getString(R.string.october), 
				getString(R.string.november),
				getString(R.string.december) 
		};
		monthWheel.setViewAdapter(new DateArrayAdapter(this, months, 0));
		monthWheel.setCurrentItem(0);
		monthWheel.addChangingListener(listener);

		// year
		yearWheel.setViewAdapter(new DateNumericAdapter(this, YEAR_MIN,
				YEAR_MAX, YEAR_DEFAULT - YEAR_MIN));
		// Starts on 1950 as well: item 150 is 1800 + 150.
		yearWheel.setCurrentItem(150);
		yearWheel.addChangingListener(listener);

		// The day range is built only after month and year are set, since its length depends on
		// both; for January 1950 it is 31 days.
		updateDays(yearWheel, monthWheel, dayWheel);
		// Preselects today's day of month; the month wheel starts on January, which has 31 days,
		// so any day fits.
		dayWheel.setCurrentItem(cal.get(Calendar.DAY_OF_MONTH) - 1);
		dateLayout.addView(ll);
	}

	/**
	 * Rebuilds the day adapter for the chosen month and year and clamps the selected day to it.
	 * Example: day 31 selected, month switched to February with year item 150 (1950): maxDays is
	 * 28, curDay is min(28, 31) = 28, so index 27 is selected.
	 */
	private void updateDays(WheelView year, WheelView month, WheelView day) {
		// The highlighted day index is taken from this calendar after its year and month are moved
		// to the wheel values.
		Calendar calendar = Calendar.getInstance();
		// the year wheel starts at YEAR_MIN
		calendar.set(Calendar.YEAR, YEAR_MIN + year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		int maxDays = new java.util.GregorianCalendar(YEAR_MIN + year.getCurrentItem(), month.getCurrentItem(), 1).getActualMaximum(Calendar.DAY_OF_MONTH);
		day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, calendar
				.get(Calendar.DAY_OF_MONTH) - 1));
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
	}

	private void setMultipleChoiceQuestion() {
		// Options come from the answer field split on '|', with the correct answer always first
		// before shuffling.
		final String[] options = saQuestions.get(seq).getAnswer().split("\\|");
		explanations = saQuestions.get(seq).getExplanation().split("\\|");

		if (options != null && options.length > 0) {
			correctAnswer = options[0];

			indexArray = new ArrayList<Integer>();
			for (int i = 0; i < options.length; i++) {
				indexArray.add(i);
			}

			// Shuffling indices rather than strings keeps each option tied to its original
			// position and explanation. Example: answer A|B|C shuffled to [2, 0, 1] shows C, A, B,
			// and the button showing A maps back to index 0.
			Collections.shuffle(indexArray);

			final LinearLayout multipleChoiceLayout = (LinearLayout) findViewById(R.id.useranswerlayout);
			multipleChoiceLayout.setVisibility(View.VISIBLE);
			multipleChoiceLayout.removeAllViews();

			// A fresh group for each question, so an earlier selection never carries over.
			radioGroup = new RadioGroup(getApplicationContext());
			multipleChoiceLayout.addView(radioGroup);

			for (int i = 0; i < options.length; i++) {
				final String option = options[indexArray.get(i)];

				// Built on the activity, whose light theme gives dark option text on the white screen.
				RadioButton radioButton = new RadioButton(this);
				// 45 dp of left padding, converted to pixels for this screen's density.
				int pxPadding = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 45, getResources()
								.getDisplayMetrics());
				radioButton.setPadding(pxPadding, 0, 0, 0);
				radioButton.setText(option.trim());
				radioGroup.addView(radioButton);
			}
		} else {
			DialogGenerator.showDialog(R.string.quizNotReady, R.string.warning,
					R.drawable.iconwarning, this, true);
		}
	}

	/**
	 * Shows the downloaded image when the question has an image_url, otherwise hides both image
	 * views; INVISIBLE keeps their space in the layout.
	 */
	private void setImage() {
		Log.d("iedereenflandrien", "QuizActivity::setImage seq = " + seq);
		Questions question = saQuestions.get(seq);
		Log.d("iedereenflandrien", "QuizActivity::setImage question getImage_url = " + question.getImage_url());
		Log.d("iedereenflandrien", "QuizActivity::setImage question id = " + question.getId());
		if (question.getImage_url() != null && !question.getImage_url().trim().equals("")) {
			findViewById(R.id.placeholder).setVisibility(View.VISIBLE);
			findViewById(R.id.detailImageView).setVisibility(View.VISIBLE);
			final String filename = Environment.getExternalStorageDirectory()
					+ File.separator + "ronde100"
					+ File.separator + "question-" + question.getId() + ".jpg";
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Lets the system reclaim the bitmap's pixel memory when it needs to.
			options.inPurgeable = true;
			((ImageView) findViewById(R.id.detailImageView))
					.setImageBitmap(BitmapFactory.decodeFile(filename, options));
		} else {
			findViewById(R.id.placeholder).setVisibility(View.INVISIBLE);
			findViewById(R.id.detailImageView).setVisibility(View.INVISIBLE);
		}
	}

	private void fillActionBar() {
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		// The title shows the label with position and total, for example label 2/5 on the second
		// of five questions.
		actionBar.setTitle(quiz.getLabel() + " " + (seq + 1) + "/"
				+ saQuestions.size());
		actionBar.removeAllActions();
	}

	@Override
	protected boolean isRouteDisplayed() {
		// Required by MapActivity; the map shows a single pin and no route.
		return false;
	}

	@Override
	public void onClick(final View v) {
		if (v == findViewById(R.id.answerButton)) {
			checkAnswer();
		} else if (v == findViewById(R.id.butQuizNextQuestion)) {
			nextQuestion();
		} else if (v == findViewById(R.id.butQuizForfeit)) {
			forfeit();
		} else if (v == findViewById(R.id.butQuizEnd)) {
			end();
		} else if (v == findViewById(R.id.butQuizFinish)) {
			finish();
		}
	}

	/**
	 * Formats correctAnswers over the total question count into the result message, for example
	 * 3/5, and swaps End for Finish, whose click closes the activity.
	 */
	private void end() {
		findViewById(R.id.butQuizNextQuestion).setVisibility(View.GONE);
		findViewById(R.id.butQuizForfeit).setVisibility(View.GONE);
		((TextView) findViewById(R.id.questionTitle))
				.setText(getString(R.string.quizResult));
		final String resultString = getString(R.string.quizResultMessage);
		((TextView) findViewById(R.id.questionQuestion)).setText(String.format(resultString, correctAnswers + "/" + quiz.getQuestions().size()));
		findViewById(R.id.butQuizFinish).setVisibility(View.VISIBLE);
		findViewById(R.id.butQuizEnd).setVisibility(View.GONE);
	}

	/**
	 * Asks for confirmation first; only the positive button ends the quiz, and the negative one
	 * just closes the dialog. Unanswered questions still count in the total that end shows.
	 */
	private void forfeit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.forfeitMessage).setTitle(
				R.string.forfeitTitle);
		builder.setPositiveButton(R.string.forfeitYes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						end();
					}
				});
		builder.setNegativeButton(R.string.forfeitNo,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Only reached through butQuizNextQuestion, which finishCheckAnswer shows only when seq is not
	 * the last question, so seq stays within the questions.
	 */
	private void nextQuestion() {
		seq++;
		populateView();
	}

	private void checkAnswer() {
		if (saQuestions.get(seq).getQuiz_type().equals(Constants.QUIZTYPE_MULTIPLECHOICE)) {
			checkAnswerMultipleChoice();
		} else if (saQuestions.get(seq).getQuiz_type().equals(Constants.QUIZTYPE_DATE)) {
			checkAnswerDate();
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void checkAnswerDate() {
		try {
			// Answer and key are parsed and formatted again with the same pattern, so unpadded and
			// padded forms compare equal: the wheels give 5-3-1950, which formats as 05-03-1950.
			final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			// Wheel items are zero-based: year item 150 is 1950, month item 2 is March (3), day
			// item 4 is the 5th.
			final int year = yearWheel.getCurrentItem() + YEAR_MIN;
			final int month = monthWheel.getCurrentItem() + 1;
			final int day = dayWheel.getCurrentItem() + 1;
			final Date answer = sdf.parse(day + "-" + month + "-" + year);
			final Date correct = sdf.parse(correctAnswer);
			Log.d("iedereenflandrien", "answer  = " + sdf.format(answer));
			Log.d("iedereenflandrien", "correct = " + sdf.format(correct));

			String response;
			if (sdf.format(answer).equals(sdf.format(correct))) {
				response = getString(R.string.correctAnswer);
				correctAnswers++;
			} else {
				response = getString(R.string.wrongAnswer);
			}

			finishCheckAnswer(response, explanations[0]);
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Scores the first checked button, since a RadioGroup lets at most one be checked. The answer
	 * is compared by trimmed text with the first option, and the explanation is taken at the
	 * button's original option index when explanations has that many entries, otherwise it is left
	 * empty.
	 */
	private void checkAnswerMultipleChoice() {
		boolean isAnswerChecked = false;
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
			if (radioButton.isChecked()) {

				isAnswerChecked = true;
				String explanation = "";
				if (indexArray.get(i) < explanations.length) {
					explanation = explanations[indexArray.get(i)];
				}

				final String answer = radioButton.getText().toString();
				String response;
				if (answer.trim().equals(correctAnswer.trim())) {
					response = getString(R.string.correctAnswer);
					correctAnswers++;
				} else {
					response = getString(R.string.wrongAnswer);
				}

				finishCheckAnswer(response, explanation);
				break;
			}
		}
		// With nothing selected, a warning is shown and the screen stays on the question so the
		// user can still choose.
		if (!isAnswerChecked) {
			DialogGenerator.showDialog(R.string.noAnswerSelected,
					R.string.warning, R.drawable.iconwarning, this, false);
		}
	}

	/**
	 * Replaces the question with the verdict and explanation and hides the answer area and Answer
	 * button. On the last question only End appears; otherwise Forfeit and Next appear and End
	 * stays hidden.
	 */
	private void finishCheckAnswer(final String response, final String explanation) {
		findViewById(R.id.descriptionQuizTextView)
				.setVisibility(View.GONE);
		((TextView) findViewById(R.id.questionTitle)).setText(response);
		((TextView) findViewById(R.id.questionQuestion)).setText(explanation);

		final LinearLayout multipleChoiceLayout = (LinearLayout) findViewById(R.id.useranswerlayout);
		multipleChoiceLayout.setVisibility(View.GONE);

		findViewById(R.id.answerButton).setVisibility(View.GONE);
		if (seq == quiz.getQuestions().size() - 1) {
			findViewById(R.id.butQuizEnd).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.butQuizForfeit).setVisibility(View.VISIBLE);
			findViewById(R.id.butQuizNextQuestion).setVisibility(View.VISIBLE);
			findViewById(R.id.butQuizEnd).setVisibility(View.GONE);
		}
	}

	/**
	 * Numeric wheel adapter that draws the one item whose index equals the given current value in
	 * a highlight colour, and every item in a sans-serif face at text size 16.
	 */
	private static class DateNumericAdapter extends NumericWheelAdapter {
		// Index of current item
		private int currentItem;
		// Index of item to be highlighted
		private int currentValue;

		/**
		 * Constructor
		 */
		public DateNumericAdapter(Context context, int minValue, int maxValue,
				int current) {
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			// currentItem holds the index that getItem stored just before the base class styles
			// this view.
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Stored before delegating, so configureTextView, reached while the base class builds
			// the item, knows which index it is styling.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * Adapter for string based wheel. Highlights the current value.
	 */
	private static class DateArrayAdapter extends ArrayWheelAdapter<String> {
		// Index of current item
		private int currentItem;
		// Index of item to be highlighted
		private int currentValue;

		/**
		 * Constructor
		 */
		public DateArrayAdapter(Context context, String[] items, int current) {
			super(context, items);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			// The month wheel passes 0 as current, so January is the highlighted item.
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Same order as in DateNumericAdapter: the index is stored before the base class
			// styles the view.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}
}
