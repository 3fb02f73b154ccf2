/*
 * Shows one point of interest from a route stored as JSON in the local SQLite database, with its
 * image, description, address, a map pin and buttons for the story, quiz, video and mini-games
 * attached to it. onCreate finds the route row by the "webcode" extra and the current locale,
 * parses it with Jackson, flattens its POIs into the pois list and calls populateView. The
 * position field indexes that list and is the shared state that every setter and button handler
 * reads. viewNext and viewPrevious change position and redraw the whole screen, and a camera photo
 * comes back through onActivityResult before PhotoActivity opens.
 */
package be.ixroza.android.iedereenflandrien;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import be.ixroza.android.iedereenflandrien.json.beans.responsegeneric.Pois;
import be.ixroza.android.iedereenflandrien.json.beans.responsegeneric.Questions;
import be.ixroza.android.iedereenflandrien.json.beans.responsegeneric.Quiz;
import be.ixroza.android.iedereenflandrien.json.beans.responsegeneric.Result;
import be.ixroza.android.iedereenflandrien.json.beans.responsegeneric.Story;
import be.ixroza.android.iedereenflandrien.mudswipe.MudActivity;
import be.ixroza.android.iedereenflandrien.shufflepuzzle.ShufflePuzzleActivity;
import be.ixroza.android.iedereenflandrien.sqlite.OpenHelper;
import be.ixroza.android.iedereenflandrien.util.DialogGenerator;
import be.ixroza.android.iedereenflandrien.util.UnbindDrawables;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.markupartist.android.widget.ActionBar;

import java.io.File;
import java.util.ArrayList;

/**
 * Extends MapActivity so it can host the MapView built in onCreate, and is the single click
 * listener for all eight buttons, which onClick tells apart.
 */
public class PoiDetailActivity extends MapActivity implements
		OnClickListener {

	/**
	 * Holds the one pin on the map; setMap clears and refills it each time the shown POI changes.
	 */
	private POIItemOverlay mapOverlay = null;
	private MapView mapView;
	/**
	 * Coordinates of the shown POI in microdegrees, set by setMap and handed on by quiz(); they
	 * are only set once populateView has run.
	 */
	private int latitude;
	private int longitude;
	/**
	 * Index into pois of the POI on screen; replaced by the "position" extra in onCreate and kept
	 * within the list by viewNext and viewPrevious.
	 */
	private int position = -1;
	/**
	 * Filled once in onCreate and only read afterwards.
	 */
	private ArrayList<Pois> pois = new ArrayList<Pois>();

	/**
	 * Request code of the camera intent, matched in onActivityResult.
	 */
	private final int PHOTO_REQUEST_CODE = 46684;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.poidetailandquizactivity);
		
		// The MapView is created in code rather than in the layout so that the debug or release
		// map key string can be chosen at runtime.
		if (Constants.isDebugBuild(getApplicationContext())) {
			mapView = new MapView(this, getString(R.string.mapkeydebug));
		} else {
			mapView = new MapView(this, getString(R.string.mapkey));
		}

		mapView.setEnabled(true);
		mapView.setClickable(true);

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.llpoimap);
		linearLayout.addView(mapView);

		// The layout is shared with the quiz screen, and this shows its detail pane.
		findViewById(R.id.poidetail).setVisibility(View.VISIBLE);

		mapOverlay = new POIItemOverlay(getResources().getDrawable(
				R.drawable.pin));
		mapView.getOverlays().add(mapOverlay);

		// All buttons share this activity as listener; onClick compares the clicked view with each
		// button.
		findViewById(R.id.nextButton).setOnClickListener(this);
		findViewById(R.id.prevButton).setOnClickListener(this);
		findViewById(R.id.butStory).setOnClickListener(this);
		findViewById(R.id.butQuiz).setOnClickListener(this);
		findViewById(R.id.butShufflePuzzle).setOnClickListener(this);
		findViewById(R.id.butMovie).setOnClickListener(this);
		findViewById(R.id.butMudSwipe).setOnClickListener(this);
		findViewById(R.id.butHeart).setOnClickListener(this);

		// getExtras() must not be null here; Bundle.getInt returns 0 when the "position" extra is
		// missing.
		position = getIntent().getExtras().getInt("position");
		String webCode = getIntent().getExtras().getString("webcode");
		
		// read the route json from the DB
		OpenHelper helper = new OpenHelper(getApplicationContext());
		SQLiteDatabase db = helper.getReadableDatabase();
		
		String table = "json";
		String[] columns = {
				"json"
		};
		// Rows are keyed by route code and language, so a route can be stored once per locale; a
		// locale without a stored row ends in the error dialog below.
		String selection = "code = ? and language = ?";
		
		String locale = Constants.getCurrentLocale(getApplicationContext());
		Log.d("iedereenflandrien", "RouteActivity::onCreate::locale = " + locale);
		
		String[] selectionArgs = {
				webCode,
				Constants.getCurrentLocale(getApplicationContext())
		};
		String groupBy = null;
		String having = null;
		String orderBy = null;
		Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
		// Only the first matching row is used.
		if (cursor.moveToNext()) {
			String json = cursor.getString(0);
	
			try {

				ObjectMapper mapper = new ObjectMapper();
				// Without this, any JSON field the bean classes do not declare would make
				// readValue throw and show the error dialog.
				mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				Result result = mapper.readValue(json, Result.class);
				// Sorting happens before flattening because the position extra counts POIs in the
				// sorted order.
				RouteActivity.sortBySeq(result);

				// Points and their POIs are flattened in seq order, as the route's list shows them.
				// In overview mode only POIs with highlight == 1 are kept, so the position extra
				// indexes this filtered list.
				for (int i = 0; i < result.getPoints().size(); i++) {
					for (int j = 0; j < result.getPoints().get(i).getPois().size(); j++) {

						// in overview mode only highlighted pois are shown
						if (!getIntent().getExtras().getBoolean("overview")) {
							pois.add(result.getPoints().get(i).getPois().get(j));
						} else {
							if (result.getPoints().get(i).getPois().get(j).getHighlight() == 1) {
								pois.add(result.getPoints().get(i).getPois().get(j));
							}
						}
					}
				}
				getIntent().putExtra("result", new Result());

			} catch (Throwable t) {
				DialogGenerator.showDialog(R.string.unknownError,
						R.string.error, R.drawable.iconwarning, this, true);
				t.printStackTrace();
			}
		} else {
			DialogGenerator.showDialog(R.string.unknownError, R.string.error,
					R.drawable.iconwarning, PoiDetailActivity.this, true);
			Log.d("iedereenflandrien", "RouteActivity::onCreate::route not found in DB");
		}
		// Reached on both branches because parse errors are caught above.
		cursor.close();
		db.close();

		if (!pois.isEmpty()) populateView(); // else only the error dialog shows
	}
	
	@Override
	protected void onDestroy() {
		// Hands the root view of the screen to UnbindDrawables once the activity is being
		// destroyed.
		super.onDestroy();
		UnbindDrawables.unbindDrawables(findViewById(R.id.parentpoidetail));
	}

	/**
	 * Redraws every part of the screen for the current position; called from onCreate and after
	 * each prev or next step. setImage must run before setMap, since setMap reads the placeholder
	 * visibility that setImage sets.
	 */
	private void populateView() {

		Log.d("iedereenflandrien", "PoiDetailActivity::populateView position = "
				+ position + " pois.size = " + pois.size());

		// Both scroll views go back to the top so a newly selected POI is not shown scrolled to
		// where the previous one was left.
		ScrollView sv = (ScrollView) findViewById(R.id.quiz);
		sv.fullScroll(ScrollView.FOCUS_UP);
		sv = (ScrollView) findViewById(R.id.poidetail);
		sv.fullScroll(ScrollView.FOCUS_UP);

		fillActionBar(position, pois);

		setImage(position, pois);

		setDescription(position, pois);

		setAddress(position, pois);

		setPrevNextButtons(position, pois);

		setMap(position, pois);
		
		setButtons(position, pois);
	}

	/**
	 * Every button and separator is hidden first and then only those the current POI has content
	 * for are shown, so nothing from the previous POI stays visible; topline appears as soon as
	 * one button does.
	 */
	private void setButtons(int position, ArrayList<Pois> pois) {
		
		findViewById(R.id.topline).setVisibility(View.GONE);
		
		findViewById(R.id.quizline).setVisibility(View.GONE);
		findViewById(R.id.mudswipeline).setVisibility(View.GONE);
		findViewById(R.id.movieline).setVisibility(View.GONE);
		findViewById(R.id.shufflepuzzleline).setVisibility(View.GONE);
		findViewById(R.id.heartline).setVisibility(View.GONE);
		findViewById(R.id.storyline).setVisibility(View.GONE);

		findViewById(R.id.butQuiz).setVisibility(View.GONE);
		findViewById(R.id.butMudSwipe).setVisibility(View.GONE);
		findViewById(R.id.butMovie).setVisibility(View.GONE);
		findViewById(R.id.butShufflePuzzle).setVisibility(View.GONE);
		findViewById(R.id.butHeart).setVisibility(View.GONE);
		findViewById(R.id.butStory).setVisibility(View.GONE);
		
		if (pois.get(position).getStory() != null) {
			findViewById(R.id.topline).setVisibility(View.VISIBLE);
			findViewById(R.id.butStory).setVisibility(View.VISIBLE);
			findViewById(R.id.storyline).setVisibility(View.VISIBLE);
		}
		if (pois.get(position).getQuiz() != null) {
			findViewById(R.id.topline).setVisibility(View.VISIBLE);
			findViewById(R.id.butQuiz).setVisibility(View.VISIBLE);
			findViewById(R.id.quizline).setVisibility(View.VISIBLE);
		}
		// Each question of a known type reveals its button, and several questions of one type show
		// that button once; a question of another type still makes topline visible.
		if (pois.get(position).getApps() != null) {
			ArrayList<Questions> questions = pois.get(position).getApps().getQuestions();
			for (Questions question : questions) {
				findViewById(R.id.topline).setVisibility(View.VISIBLE);
				if (question.getQuiz_type().equals(Constants.QUIZTYPE_APP_MUDSWIPE)) {
					findViewById(R.id.butMudSwipe).setVisibility(View.VISIBLE);
					findViewById(R.id.mudswipeline).setVisibility(View.VISIBLE);
				} else if (question.getQuiz_type().equals(Constants.QUIZTYPE_APP_SHUFFLEPUZZLE)) {
					findViewById(R.id.butShufflePuzzle).setVisibility(View.VISIBLE);
					findViewById(R.id.shufflepuzzleline).setVisibility(View.VISIBLE);
				} else if (question.getQuiz_type().equals(Constants.QUIZTYPE_APP_HEART)) {
					findViewById(R.id.butHeart).setVisibility(View.VISIBLE);
					findViewById(R.id.heartline).setVisibility(View.VISIBLE);
				}
			}
		}
		// The video flag is a string and only the value "1" shows the movie button.
		if (pois.get(position).getPoi().getVideo().equals("1")) {
			findViewById(R.id.topline).setVisibility(View.VISIBLE);
			findViewById(R.id.butMovie).setVisibility(View.VISIBLE);
			findViewById(R.id.movieline).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Latitude and longitude are turned into integer microdegrees for GeoPoint, e.g. 50.9 becomes
	 * 50900000, and the map is zoomed to level 19.
	 */
	private void setMap(int position, ArrayList<Pois> pois) {

		mapView.getController().setZoom(19);
		latitude = (int) Math.round(pois.get(position)
				.getPoi().getLat() * 1E6);
		longitude = (int) Math.round(pois.get(position)
				.getPoi().getLng() * 1E6);
		GeoPoint point = new GeoPoint(latitude,
				longitude);
		// When the image covers part of the map, shift the center by a quarter of the screen width
		if (findViewById(R.id.placeholder).getVisibility() == View.VISIBLE) {
			// The pin is projected to screen pixels and the center is taken a quarter screen width
			// to its left; on a 480 px wide screen the pin then sits 120 px right of the map's
			// center.
			Point targetPoint = mapView.getProjection().toPixels(point, null);
			Display defaultDisplay = getWindowManager().getDefaultDisplay();
			int width = defaultDisplay.getWidth();
			GeoPoint targetPoi = mapView.getProjection().fromPixels(targetPoint.x - (width / 4), targetPoint.y);
			mapView.getController().animateTo(targetPoi);
		} else {
			mapView.getController().animateTo(point);
		}
		
		// Only one pin is ever on the overlay.
		mapOverlay.clearItems();
		mapOverlay.addItem(new OverlayItem(point, null, null));
	}

	/**
	 * Prev is hidden on the first POI and next on the last; with a single POI both hold (position
	 * 0, size 1) and the whole row is hidden.
	 */
	private void setPrevNextButtons(int position, ArrayList<Pois> pois) {

		if (position == 0) {
			findViewById(R.id.prevButton).setVisibility(View.GONE);
		} else {
			findViewById(R.id.prevButton).setVisibility(View.VISIBLE);
		}
		if (position == (pois.size() - 1)) {
			findViewById(R.id.nextButton).setVisibility(View.GONE);
		} else {
			findViewById(R.id.nextButton).setVisibility(View.VISIBLE);
		}
		if (position == 0 && position == pois.size() - 1) {

			findViewById(R.id.prevnextlayout).setVisibility(View.GONE);
		} else {
			findViewById(R.id.prevnextlayout).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A null or empty address hides both the label and the value.
	 */
	private void setAddress(int position, ArrayList<Pois> pois) {

		if (pois.get(position).getPoi().getAddress() == null
				|| pois.get(position).getPoi().getAddress().length() <= 0) {

			findViewById(R.id.addressTextView).setVisibility(View.GONE);
			findViewById(R.id.addressTitleTextView).setVisibility(View.GONE);
		} else {
			findViewById(R.id.addressTextView).setVisibility(View.VISIBLE);
			findViewById(R.id.addressTitleTextView).setVisibility(View.VISIBLE);
			
			TextView tv = (TextView) findViewById(R.id.addressTextView);
			tv.setText((pois.get(position).getPoi().getAddress()));
		}

	}

	private void setDescription(int position, ArrayList<Pois> pois) {
		TextView tv = (TextView) findViewById(R.id.descriptionTextView);

		tv.setText(pois.get(position).getPoi().getDescription());
	}

	/**
	 * The image shows only when external storage is mounted, the POI's image flag is 1 and the
	 * file poi-<id>.jpg exists in the ronde100 folder; every other case hides it.
	 */
	private void setImage(int position, ArrayList<Pois> pois) {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			invisibleImage();

		} else {
			if (pois.get(position).getPoi().getImage() == 1) {
				findViewById(R.id.placeholder).setVisibility(View.VISIBLE);
				findViewById(R.id.detailImageView).setVisibility(View.VISIBLE);

				String file = Environment.getExternalStorageDirectory()
						+ File.separator + "ronde100" + File.separator
						+ "poi-" + pois.get(position).getPoi().getId()
						+ ".jpg";

				File f = new File(file);
				if (f.exists()) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// inPurgeable lets the decoded pixels be purged under memory pressure and
					// decoded again when needed.
					options.inPurgeable = true;
					ImageView iv = (ImageView) findViewById(R.id.detailImageView);
					iv.setImageBitmap(BitmapFactory.decodeFile(file, options));
				} else {
					invisibleImage();
				}
			} else {
				invisibleImage();
			}
		}
	}

	/**
	 * INVISIBLE keeps the image's space in the layout, and setMap treats it as not covering the
	 * map, so no center shift is made.
	 */
	private void invisibleImage() {
		findViewById(R.id.placeholder).setVisibility(View.INVISIBLE);
		findViewById(R.id.detailImageView).setVisibility(View.INVISIBLE);
	}

	/**
	 * Rebuilt on every populateView; removeAllActions first keeps actions from piling up across
	 * prev and next. The anonymous actions capture position and pois as final parameters, which
	 * stays correct because the bar is rebuilt whenever position changes.
	 */
	private void fillActionBar(final int position, final ArrayList<Pois> pois) {

		ActionBar ac = (ActionBar) findViewById(R.id.actionbar);

		ac.setTitle(pois.get(position).getPoi().getLabel());
		ac.removeAllActions();

		// The call action is only added when the POI has a non-empty phone number.
		if (pois.get(position).getPoi().getPhone() != null
				&& pois.get(position).getPoi().getPhone().length() != 0) {

			ActionBar.Action call = new ActionBar.Action() {

				@Override
				public int getDrawable() {
					return R.drawable.telephone;
				}

				@Override
				public void performAction(View v) {
					try {
						// ACTION_DIAL opens the dialer with the number filled in without placing
						// the call; any failure, such as no dialer app, ends in a short toast.
						Intent callIntent = new Intent(Intent.ACTION_DIAL);

						// telephone number
						callIntent.setData(Uri.parse("tel:"
								+ pois.get(position).getPoi().getPhone()));

						startActivity(callIntent);
					} catch (Throwable t) {
						Toast.makeText(PoiDetailActivity.this,
								R.string.phone_error, Toast.LENGTH_SHORT)
								.show();
					}

				}
			};
			ac.addAction(call);
		}

		ActionBar.Action routeAction = new ActionBar.Action() {

			@Override
			public int getDrawable() {
				return R.drawable.map;
			}

			@Override
			public void performAction(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);

				// Builds a geo URI with the coordinates as both location and query, the label in
				// parentheses, e.g. "geo:50.9,3.6?q=50.9,3.6 (Label)", so a maps app can label the
				// point.
				String destinationPoint = pois.get(position).getPoi().getLat()
						+ "," + pois.get(position).getPoi().getLng();
				intent.setData(Uri.parse("geo:" + destinationPoint + "?q="
						+ destinationPoint + " ("
						+ pois.get(position).getPoi().getLabel() + ")"));

				startActivity(intent);
			}
		};
		ac.addAction(routeAction);

		ActionBar.Action takeCameraAction = new ActionBar.Action() {

			@Override
			public int getDrawable() {
				return R.drawable.photo;
			}

			@Override
			public void performAction(View v) {

				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {

					// The camera writes its full-size photo to the file from getTempFile; that
					// path is the same every time, so each photo replaces the previous one.
					Intent cameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(getTempFile(PoiDetailActivity.this)));
					startActivityForResult(cameraIntent, PHOTO_REQUEST_CODE);
				} else {
					DialogGenerator.showDialog(R.string.sdproblem,
							R.string.warning, R.drawable.iconwarning, PoiDetailActivity.this,
							false);
				}
			}
		};
		ac.addAction(takeCameraAction);
		
	}

	/**
	 * Creates the ronde100 folder on external storage when missing; the mkdir result is only
	 * logged, and the returned file name is always sharephoto.jpg.
	 */
	private File getTempFile(Context context) {

		File path = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "ronde100");
		if (!path.exists()) {
			boolean createdDir = path.mkdir();
			Log.d("iedereenflandrien", "PoiDetailActivity::getTempFile path.mkdir = " + createdDir);
		}
		return new File(path, "sharephoto.jpg");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {

		// Only a successful result for the camera request code opens PhotoActivity with the
		// current POI id; when storage is not mounted the warning shows whatever the result was.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			Log.d("iedereenflandrien", "PoiDetailActivity::onActivityResult requestCode = " + requestCode
					+ " ; resultCode = " + resultCode);
			
			if (requestCode == PHOTO_REQUEST_CODE && resultCode == RESULT_OK) {
				Intent photoIntent = new Intent(this, PhotoActivity.class);
				photoIntent.putExtra("poiId", pois.get(position).getPoi().getId());
				startActivity(photoIntent);
			}
		} else {
			DialogGenerator.showDialog(R.string.sdproblem, R.string.warning,
					R.drawable.iconwarning, this, false);
		}
	}

	/**
	 * Required by MapActivity; returns false because no driving route is drawn on the map.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onClick(View v) {

		// Each check looks the button up again and compares view identity; the first match handles
		// the click and returns.
		if (v == findViewById(R.id.nextButton)) {
			viewNext();
			return;
		}
		if (v == findViewById(R.id.prevButton)) {
			viewPrevious();
			return;
		}
		if (v == findViewById(R.id.butQuiz)) {
			quiz();
			return;
		}
		if (v == findViewById(R.id.butStory)) {
			story();
			return;
		}
		if (v == findViewById(R.id.butShufflePuzzle)) {
			shufflePuzzle();
			return;
		}
		if (v == findViewById(R.id.butMudSwipe)) {
			mudSwipe();
			return;
		}
		if (v == findViewById(R.id.butHeart)) {
			heartRate();
			return;
		}
		if (v == findViewById(R.id.butMovie)) {
			movie();
			return;
		}
	}

	/**
	 * The POI's Story object goes to StoryActivity as an intent extra.
	 */
	private void story() {

		Intent intent = new Intent(this, StoryActivity.class);
		Story story = pois.get(position).getStory();
		intent.putExtra("story", story);
		startActivity(intent);
		
	}
	
	/**
	 * No internet shows a warning; on wifi the movie plays at once; on other networks it plays at
	 * once only when the silent preference is stored, otherwise the wifi dialog asks first.
	 */
	private void movie() {

		if (Constants.checkInternet(getApplicationContext())) {
			// internet available
			if (Constants.checkWifi(getApplicationContext())) {
				playMovie();
			} else {
				// no wifi
				SharedPreferences prefs = getSharedPreferences(
						"silent", MODE_PRIVATE);
				boolean silent = prefs.getBoolean(Constants.SILENT_KEY, false);
				if (silent) {
					playMovie();
				} else {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							this);

					View view = LayoutInflater.from(
							getApplicationContext()).inflate(
							R.layout.wifidialog, null);
					builder.setView(view);
					builder.setTitle(getString(R.string.noWifiWarningTitle));
					builder.setIcon(R.drawable.iconwarning);
					// The dialog's buttons are looked up after show(), once its view has been
					// installed.
					final AlertDialog alertDialog = builder.create();
					alertDialog.show();

					alertDialog.findViewById(R.id.butWifiNo)
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									alertDialog.dismiss();
								}
							});
					alertDialog.findViewById(R.id.butWifiYes)
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									// Stores the checkbox state as the silent flag, so a checked
									// box skips this dialog on later non-wifi plays, then starts
									// the movie.
									Constants.storeSilent(
											((CheckBox) alertDialog
													.findViewById(R.id.chkWifi))
													.isChecked(), getSharedPreferences(
													"silent",
													MODE_PRIVATE));
									playMovie();
									alertDialog.dismiss();
								}
							});
				}
			}
		} else {
			// no internet
			DialogGenerator.showDialog(R.string.noNetwork, R.string.warning,
							R.drawable.iconwarning, this, false);
		}

	}

	private void playMovie() {
		String videoUrl = "http://media.example/data/" + pois.get(position).getPoi().getId() + ".mp4";
		Log.d("iedereenflandrien", "PoiDetailActivity::videoUrl = " + videoUrl);
		Intent movieIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
		movieIntent.setDataAndType(Uri.parse(videoUrl), "video/*");
		startActivity(movieIntent);
	}
	
	/**
	 * Opens HeartRateActivity without passing any data about the POI.
	 */
	private void heartRate() {
		Log.d("iedereenflandrien", "PoiDetailActivity::heartRate()");

		Intent intent = new Intent(this, HeartRateActivity.class);
		startActivity(intent);
	}

	/**
	 * Starts MudActivity with the first mudswipe question of the POI; if none is found, nothing
	 * starts. getApps() must not be null, which holds when the button was made visible by
	 * setButtons.
	 */
	private void mudSwipe() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			Log.d("iedereenflandrien", "PoiDetailActivity::mudSwipe()");

			Intent intent = new Intent(this, MudActivity.class);
			for (int i = 0; i < pois.get(position).getApps().getQuestions()
					.size(); i++) {
				if (pois.get(position).getApps().getQuestions().get(i)
						.getQuiz_type().equals(Constants.QUIZTYPE_APP_MUDSWIPE)) {
					startMudOrPuzzleApp(intent, i);
					break;
				}
			}
		} else {
			DialogGenerator.showDialog(R.string.sdproblem, R.string.warning,
					R.drawable.iconwarning, this, false);
		}
	}

	/**
	 * Same flow as mudSwipe, but looks for the first shuffle puzzle question and starts
	 * ShufflePuzzleActivity.
	 */
	private void shufflePuzzle() {

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			
			Log.d("iedereenflandrien", "PoiDetailActivity::shufflePuzzle()");
			
			Intent intent = new Intent(this, ShufflePuzzleActivity.class);

			for (int i = 0; i < pois.get(position).getApps().getQuestions()
					.size(); i++) {
				Log.d("iedereenflandrien", "PoiDetailActivity::shufflePuzzle() " );
				if (pois.get(position).getApps().getQuestions().get(i)
						.getQuiz_type().equals(Constants.QUIZTYPE_APP_SHUFFLEPUZZLE)) {
					Log.d("iedereenflandrien", "PoiDetailActivity::shufflePuzzle() found, now start");
					startMudOrPuzzleApp(intent, i);
					break;
				}
			}
		} else {
			DialogGenerator.showDialog(R.string.sdproblem, R.string.warning,
					R.drawable.iconwarning, this, false);
		}

	}

	/**
	 * Passes the chosen question and the POI's coordinates, recomputed in microdegrees the same
	 * way as in setMap.
	 */
	private void startMudOrPuzzleApp(Intent intent, int i) {
		intent.putExtra("question", pois.get(position)
						.getApps().getQuestions().get(i));
		intent.putExtra("latitude", (int) Math.round(pois.get(position).getPoi().getLat()
						* 1E6));
		intent.putExtra("longitude", (int) Math.round(pois.get(position).getPoi().getLng()
						* 1E6));
		
		startActivity(intent);
	}

	/**
	 * The latitude and longitude fields come from the last setMap call, which matches position
	 * because populateView runs after every position change.
	 */
	private void quiz() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			Intent intent = new Intent(this, QuizActivity.class);
			Quiz quiz = pois.get(position).getQuiz();

			intent.putExtra("quiz", quiz);
			intent.putExtra("latitude", latitude);
			intent.putExtra("longitude", longitude);

			startActivity(intent);
		} else {
			DialogGenerator.showDialog(R.string.sdproblem, R.string.warning,
					R.drawable.iconwarning, this, false);
		}

	}

	/**
	 * Clamps at the first POI and redraws even when position did not change.
	 */
	private void viewPrevious() {

		position--;
		if (position < 0) {
			position = 0;
		}
		Log.d("iedereenflandrien", "PoiDetailActivity::viewPrevious position = "
				+ position);
		populateView();
	}

	/**
	 * Clamps at the last index; with an empty list position would become -1, so this relies on the
	 * next button only being reachable once POIs are shown.
	 */
	private void viewNext() {

		position++;
		if (position >= pois.size()) {
			position = pois.size() - 1;
		}
		Log.d("iedereenflandrien", "PoiDetailActivity::viewNext position = "
				+ position);
		populateView();
	}

}
