/*
 * Shows one cycling route, either as an overview of its highlighted POIs or as the complete route
 * with waypoints, and lets the user save it to a local "my routes" list, share it, open its map
 * and choose location notifications. A route arrives in one of three ways: as a Result extra,
 * downloaded by code through AsyncJsonClient, or read back from the local "json" table by its full
 * code; each successful path ends in construct, which calls displayRoute to fill the list. When
 * the overview is asked to download, fetchJson serializes the route on a worker thread, stores it
 * and its quiz images, then displays it on the UI thread. Picking a notification level starts a
 * new instance in complete mode, which starts or stops the Gps service through a static intent
 * kept across instances.
 */
package be.ixroza.android.iedereenflandrien;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import be.ixroza.android.iedereenflandrien.json.AsyncJsonClient;
import be.ixroza.android.iedereenflandrien.json.beans.code.response.ResultList;
import be.ixroza.android.iedereenflandrien.json.beans.responsegeneric.Points;
import be.ixroza.android.iedereenflandrien.json.beans.responsegeneric.Pois;
import be.ixroza.android.iedereenflandrien.json.beans.responsegeneric.Questions;
import be.ixroza.android.iedereenflandrien.json.beans.responsegeneric.Result;
import be.ixroza.android.iedereenflandrien.json.beans.responsegeneric.Waypoint;
import be.ixroza.android.iedereenflandrien.services.Gps;
import be.ixroza.android.iedereenflandrien.sqlite.DbConstants;
import be.ixroza.android.iedereenflandrien.sqlite.OpenHelper;
import be.ixroza.android.iedereenflandrien.util.BitmapFromUrlLoader;
import be.ixroza.android.iedereenflandrien.util.DialogGenerator;
import be.ixroza.android.iedereenflandrien.util.UnbindDrawables;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.markupartist.android.widget.ActionBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class RouteActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Shared by getResult and fetchJson: a dialog already showing from the download is reused
	 * rather than opened twice, and fetchJson sets the field back to null after dismissing it.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Static, so one intent outlives and is shared by every instance of this activity; construct
	 * creates it once and later starts or stops the service with it, and onBackPressed stops it.
	 */
	private static volatile Intent gpsServiceIntent;

	/**
	 * Stays -1 until displayRoute reads the "notifications" extra; showCompleteRoute treats -1
	 * like the always level when preselecting a radio button.
	 */
	private int selectedNotificationLevel = -1;

	/**
	 * The route on screen; set from the stored json in onCreate, from the download in getResult,
	 * or from the intent extra in fetchJson.
	 */
	private Result result;

	/**
	 * Guards addHeaderView so the list gets a header only on the first displayRoute call.
	 */
	private boolean adapterSet = false;

	/**
	 * Inflated by defineStyle on each display and added to the list by displayRoute.
	 */
	private View listHeaderView;

	/**
	 * Built by displayRoute; construct and onItemClick read its flat list of waypoints and POIs.
	 */
	private PoiAdapter poiAdapter;

	// Orders by seq truncated to int. For example, seq 3 against 7 gives -4, so 3 sorts first.
	private static final Comparator<Pois> poisComparator = new Comparator<Pois>() {
		@Override
		public int compare(Pois lhs, Pois rhs) {
			return (int) lhs.getSeq() - (int) rhs.getSeq();
		}
	};

	/**
	 * Same truncating seq order as poisComparator, used by sortBySeq for the route's points.
	 */
	private static final Comparator<Points> pointsComparator = new Comparator<Points>() {

		@Override
		public int compare(Points lhs, Points rhs) {
			return (int) lhs.getSeq() - (int) rhs.getSeq();
		}
	};

	/**
	 * Non-null while the notifications dialog built by showCompleteRoute is open; the OK handler
	 * clears it.
	 */
	private AlertDialog alertDialogNotifications = null;

	/**
	 * True while the complete route is shown; onItemClick passes its negation to PoiDetailActivity
	 * as "overview".
	 */
	private boolean completeRoute;

	/**
	 * Maps each POI image URL to its POI; storeData clears and refills it, and the same map is
	 * handed to PoiAdapter.
	 */
	private final HashMap<String, Pois> hmPoiImgUrls = new HashMap<String, Pois>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("iedereenflandrien", "RouteActivity::onCreate");
		setContentView(R.layout.routeoverviewactivity);
		// A "fullcode" extra means the route is read back from the json table stored earlier,
		// keyed by that code and the current locale.
		if (getIntent().getExtras().getString("fullcode") != null) {
			OpenHelper openHelper = new OpenHelper(getApplicationContext());
			SQLiteDatabase db = openHelper.getReadableDatabase();
			String fullCode = getIntent().getExtras().getString("fullcode");
			String[] fromJson = { "json" };
			String locale = Constants.getCurrentLocale(this.getApplicationContext());
			Log.d("iedereenflandrien", "RouteActivity::onCreate::locale = " + locale);
			String[] whereJson = { fullCode, Constants.getCurrentLocale(this.getApplicationContext()) };
			Cursor cursorJson = db.query("json", fromJson, "code = ? and language = ?", whereJson, null,
					null, null);
			if (cursorJson.moveToNext()) {
				String json = cursorJson.getString(0);
				Log.d("iedereenflandrien", "RouteActivity::onCreate::fullCode != null foundJson " + json);
				try {
					ObjectMapper jacksonObjectMapper = new ObjectMapper();
					jacksonObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					this.result = jacksonObjectMapper.readValue(json, Result.class);

					Log.d("iedereenflandrien", "RouteActivity::onCreate result = " + this.result.getName());
					// Any non-null "result" extra makes the check below take the construct branch
					// with the field just parsed; construct then shows the complete route when no
					// "code" extra is set, as in the intent built by showCompleteRoute.
					getIntent().putExtra("result", new Result());
				} catch (Throwable t) {
					DialogGenerator.showDialog(R.string.unknownError, R.string.error, R.drawable.iconwarning, this, true);
					t.printStackTrace();
				}
			} else {
				// With no stored row the error dialog is shown and the flow still reaches the
				// result check below.
				DialogGenerator.showDialog(R.string.unknownError, R.string.error, R.drawable.iconwarning, this, true);
				Log.d("iedereenflandrien", "RouteActivity::onCreate::route not found in DB");
			}
			cursorJson.close();
			db.close();
		}
		// Without a route in the extras it is downloaded first, and construct runs from the
		// download callback.
		if (getIntent().getExtras().get("result") == null) {
			Log.d("iedereenflandrien", "RouteActivity::onCreate result == null --> getResult");
			getResult();

		} else {
			Log.d("iedereenflandrien", "RouteActivity::onCreate result != null --> construct");
			construct();
		}

	}

	/**
	 * download the result
	 */
	private void getResult() {
		// Builds a relative request such as "share/abc/?lang=nl" for code "abc" and locale "nl";
		// the progress dialog opened here is not dismissed on success, so fetchJson can reuse and
		// dismiss it.
		Log.d("iedereenflandrien", "RouteActivity::getResult()");
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, getString(R.string.pleaseWait), getString(R.string.downloadingRoute), true);
		}
		String url = "share/" + getIntent().getExtras().getString("code");
		String locale = Constants.getCurrentLocale(this.getApplicationContext());
		url += "/?lang=" + locale;
		Log.d("iedereenflandrien", "RouteActivity::getResult() begin");
		AsyncJsonClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				if (isDestroyed()) return; // closed or rotated meanwhile: its dialogs are gone
				try {
					Log.d("iedereenflandrien", "RouteActivity::getResult() onSuccess");
					ObjectMapper jacksonObjectMapper = new ObjectMapper();
					jacksonObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					ResultList r = jacksonObjectMapper.readValue(response, ResultList.class);
					// The result goes both into the intent, where fetchJson reads it back, and
					// into the field.
					getIntent().putExtra("result", r.getResult());
					result = r.getResult(); // shown from this field when no download is asked
					construct();
				} catch (Throwable t) {
					// A response that does not map to ResultList shows a warning dialog and
					// construct is not reached.
					DialogGenerator.showDialog(R.string.unknownError, R.string.warning, R.drawable.iconwarning, RouteActivity.this, false);
					t.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				if (isDestroyed()) return; // closed or rotated meanwhile: its dialogs are gone
				Log.w("iedereenflandrien", e);
				Log.w("iedereenflandrien", "failed " + response);
				progressDialog.dismiss();
				DialogGenerator.showDialog(R.string.downloadFailure, R.string.error, R.drawable.iconwarning, RouteActivity.this, false);
			}
		});

	}

	private void construct() {
		// A "code" extra means the overview of a shared route; without it the complete route is
		// shown from the field set in onCreate.
		if (getIntent().getExtras().getString("code") != null) {
			Log.d("iedereenflandrien", "RouteActivity::create code != null --> show the overview");
			Button butAddToMyRoutes = (Button) findViewById(R.id.butAddToMyRoutes);
			// Sets the button label from the myroutes table; onClick later chooses add or remove
			// from that label.
			checkIfIsInMyRoutes(butAddToMyRoutes);
			findViewById(R.id.butAddToMyRoutes).setOnClickListener(this);
			findViewById(R.id.butViewFullRoute).setOnClickListener(this);
			// With "download" set, display waits until fetchJson has stored the json and started
			// the image downloads.
			if (getIntent().getExtras().getBoolean("download")) {
				Log.d("iedereenflandrien", "RouteActivity::onCreate getExtra download = true --> download the json");
				fetchJson();

			} else {
				Log.d("iedereenflandrien", "RouteActivity::onCreate getExtra download = false");
				Log.d("iedereenflandrien", "RouteActivity::routes code = " + getIntent().getExtras().getString("code"));
				displayRoute(result, false);
			}

		} else {
			Log.d("iedereenflandrien", "RouteActivity::construct show the complete route as code == null ; " + result.getName());
			displayRoute(result, true);
		}
		// Created once; the complete route below renews its "webcode" extra before each start.
		if (gpsServiceIntent == null) {
			Log.d("iedereenflandrien", "RouteActivity::construct create new gpsServiceIntent");
			gpsServiceIntent = new Intent(this, Gps.class);
			String webCode = getIntent().getExtras().getString("code");
			gpsServiceIntent.putExtra("webcode", webCode);
		}
		// Only the complete route drives the location service, with the pois and waypoints list
		// built by displayRoute just above.
		if (getIntent().getExtras().getString("code") == null) {
			if (this.selectedNotificationLevel != Constants.NOTIFICATIONS_NONE) {
				// needs to be started only when the notification level is
				// higher
				// than 0
				ArrayList<Object> lPoisAndWayPoints = new ArrayList<Object>(poiAdapter.getPoisAndWaypoints());
				gpsServiceIntent.putExtra("poisAndWaypoints", lPoisAndWayPoints);
				gpsServiceIntent.putExtra("selectedNotificationLevel", this.selectedNotificationLevel);
				// The full code replaces the "webcode" set when the intent was created, since this
				// mode has no "code" extra.
				gpsServiceIntent.putExtra("webcode", getIntent().getExtras().getString("fullcode"));
				getApplicationContext().startService(gpsServiceIntent);
				checkGps();
			} else {
				// if user changes the level to none --> stop the service
				stopService(gpsServiceIntent);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the visible list rows each time the activity returns to the front; the list view
		// may be absent, hence the null check.
		ListView listView = (ListView) findViewById(R.id.listViewOverviewRoutes);
		if (listView != null) {
			listView.invalidateViews();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the drawables of the layout tree once the activity is destroyed.
		UnbindDrawables.unbindDrawables(findViewById(R.id.parentroute));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Leaving with back also stops the location service, once a route has made its intent.
		if (gpsServiceIntent != null) stopService(gpsServiceIntent);
	}

	/**
	 * Lets other classes reach the shared service intent; null until a route has been constructed.
	 */
	public static Intent getGpsServiceIntent() {
		return gpsServiceIntent;
	}

	private void checkIfIsInMyRoutes(Button butAddToMyRoutes) {
		try {
			String jsonCode = getIntent().getExtras().getString("code");
			String language = Constants.getCurrentLocale(this.getApplicationContext());
			OpenHelper openHelper = new OpenHelper(getApplicationContext());
			SQLiteDatabase db = openHelper.getReadableDatabase();
			String[] from = { "code" };
			// where
			Cursor cursor = db.query("myroutes", from, "code = ? and language = ?", new String[] { jsonCode,
					language }, null, null, null);

			// A matching row for this code and current language means the route is saved, so the
			// button offers removal.
			if (cursor.moveToNext()) {
				butAddToMyRoutes.setText(R.string.route_overview_remove_from_my_routes);
				butAddToMyRoutes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_removeroute, 0, 0, 0);
			} else {
				butAddToMyRoutes.setText(R.string.route_overview_add_to_my_routes);
				butAddToMyRoutes.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_addroute, 0, 0, 0);
			}
			cursor.close();
			db.close();
		} catch (Throwable e) {
			// Any database failure falls back to the add label.
			butAddToMyRoutes.setText(R.string.route_overview_add_to_my_routes);
		}
	}

	private void fetchJson() {
		// Does nothing when external storage is not mounted, so the route is then neither stored
		// nor shown.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			this.result = (Result) getIntent().getExtras().get("result");
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(this, getString(R.string.pleaseWait), getString(R.string.downloadingRoute), true);
			}
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						ObjectMapper jacksonObjectMapper = new ObjectMapper();
						jacksonObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
						// The route is serialized back to json because storeData stores text and
						// re-parses it for the image pass.
						String json = jacksonObjectMapper.writeValueAsString(result);
						// Runs on this worker thread: the database write happens here and the quiz
						// image threads start from here.
						storeData(json);
						// Display and dialog work must return to the main thread.
						RouteActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (isDestroyed()) return; // closed or rotated meanwhile: its dialogs are gone
								displayRoute(result, false);
								if (progressDialog != null) {
									progressDialog.dismiss();
									progressDialog = null;
								}
							}
						});
					} catch (JsonProcessingException e) {
						// A serialization failure is only logged, so the route is not displayed
						// and the progress dialog stays.
						e.printStackTrace();
					}
				}
			});
			thread.start();
		}
	}

	private void displayRoute(Result result, boolean completeRoute) {
		try {
			// Stored before the list is built; onItemClick reads it.
			this.completeRoute = completeRoute;
			// Sorted first, so the header's start instructions come from the seq-first point.
			sortBySeq(result);
			// Rebuilds header and action bar for the mode before the header is attached.
			defineStyle(completeRoute, result);
			ListView listView = (ListView) findViewById(R.id.listViewOverviewRoutes);
			if (!adapterSet) {
				listView.addHeaderView(listHeaderView);
			}
			if (!completeRoute) {
				findViewById(R.id.butViewFullRoute).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.butViewFullRoute).setVisibility(View.GONE);
			}
			((TextView) findViewById(R.id.routeTitleTextView)).setText(result.getStart_label());
			((TextView) findViewById(R.id.routeDetailsTextView)).setText(Constants.getDistanceFromRoute(result));
			((TextView) findViewById(R.id.routeDescriptionTextView)).setText(result.getDescription());
			// Flat list for the adapter: in complete mode each point's waypoint is followed by all
			// its POIs; in overview mode only POIs with highlight 1 are kept, without waypoints.
			// For example, point A with p1 (highlight 1) and p2 (highlight 0) and point B with p3
			// (highlight 1) give [wA, p1, p2, wB, p3] or [p1, p3].
			ArrayList<Object> poisAndWaypoints = new ArrayList<Object>();
			List<Points> points = result.getPoints();
			// Only waypoints with non-empty instructions get an entry, keyed by the waypoint
			// object.
			HashMap<Waypoint, String> hmWayPointInstructions = new HashMap<Waypoint, String>();
			for (Points point : points) {

				List<Pois> poisFromPoint = point.getPois();
				if (completeRoute) {
					poisAndWaypoints.add(point.getWaypoint());
					if (point.getInstructions() != null && !point.getInstructions().equals("")) {
						hmWayPointInstructions.put(point.getWaypoint(), point.getInstructions());
					}
				}
				for (Pois poi : poisFromPoint) {
					if (completeRoute) {
						poisAndWaypoints.add(poi);
					} else {
						if (poi.getHighlight() == 1) {
							poisAndWaypoints.add(poi);
						}
					}
				}
			}
			// Read here, after the list exists, so construct can pass it to the service; an absent
			// extra gives -1.
			this.selectedNotificationLevel = getIntent().getExtras().getInt("notifications", -1);
			poiAdapter = new PoiAdapter(getApplicationContext(), poisAndWaypoints, completeRoute, selectedNotificationLevel,
					hmWayPointInstructions, hmPoiImgUrls, this);
			listView.setAdapter(poiAdapter);
			adapterSet = true;
			listView.setOnItemClickListener(this);
		} catch (Throwable t) {
			// Any failure, such as a complete route without points, leaves the screen partly
			// filled and is only logged.
			t.printStackTrace();
		}
	}

	/**
	 * Sorts the route's points by seq, and each point's pois by seq, in place: the order the list
	 * shows them in, over which PoiDetailActivity and Gps count POI positions.
	 */
	static void sortBySeq(Result result) {
		Collections.sort(result.getPoints(), pointsComparator);
		for (Points point : result.getPoints()) {
			// Each point's POI list is sorted on its own; POIs never move between points.
			Collections.sort(point.getPois(), poisComparator);
		}
	}

	private void checkGps() {
		// Only the highlights and always levels lead to a location check; other levels skip it.
		if (selectedNotificationLevel == Constants.NOTIFICATIONS_HIGHLIGHTS || selectedNotificationLevel == Constants.NOTIFICATIONS_ALWAYS) {
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Tests the network location provider; when it is off, a dialog offers to open the
			// location settings.
			boolean gps_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (!gps_enabled) {
				// notify user
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.noGpsWarning);
				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent in = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(in);
					}
				});
				// Declining only closes the dialog; the service started in construct keeps
				// running.
				builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// nothing!
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
				Log.d("iedereenflandrien", "RouteActivity::checkGps display alertDialog");
			}
		}
	}

	private void defineStyle(boolean completeRoute, Result result) {
		Log.d("iedereenflandrien", "RouteActivity::defineStyle " + result.getName());
		// Inflated without a parent; displayRoute adds it as the list header.
		listHeaderView = getLayoutInflater().inflate(R.layout.routesummaryview, null);
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		// Cleared first so a repeated display does not pile up actions.
		actionBar.removeAllActions();
		// Overview mode shows the add-to-my-routes bar and the highlights heading; complete mode
		// hides them and shows the way to the start.
		if (!completeRoute) {
			// myroutes
			findViewById(R.id.addtomyrouteslayout).setVisibility(View.VISIBLE);
			((ActionBar) findViewById(R.id.actionbar)).setTitle(getTitle());
			listHeaderView.findViewById(R.id.highlights).setVisibility(View.VISIBLE);
			listHeaderView.findViewById(R.id.to_start).setVisibility(View.GONE);
			listHeaderView.findViewById(R.id.route_to_start_TextView).setVisibility(View.GONE);

		} else {

			findViewById(R.id.addtomyrouteslayout).setVisibility(View.GONE);
			((ActionBar) findViewById(R.id.actionbar)).setTitle(result.getStart_label());
			listHeaderView.findViewById(R.id.highlights).setVisibility(View.GONE);
			listHeaderView.findViewById(R.id.to_start).setVisibility(View.VISIBLE);
			listHeaderView.findViewById(R.id.route_to_start_TextView).setVisibility(View.VISIBLE);
			((TextView) listHeaderView.findViewById(R.id.route_to_start_TextView)).setText(result.getPoints().get(0).getInstructions_start());
			addActionBarActions(actionBar);
		}

	}

	/**
	 * Notification and share actions are always added; the map action only when the route names a
	 * kml file.
	 */
	private void addActionBarActions(ActionBar actionBar) {
		ActionBar.Action notificationAction = new ActionBar.Action() {
			@Override
			public void performAction(View view) {
				showCompleteRoute(RouteActivity.this);
			}

			@Override
			public int getDrawable() {
				return R.drawable.notifications;
			}
		};
		actionBar.addAction(notificationAction);

		ActionBar.Action shareAction = new ActionBar.Action() {
			@Override
			public void performAction(View view) {
				// The share link is built from the route's website code.
				String url = "http://www.cycleroutes.example/routes/detail/" + result.getWebsite_code() + "/";
				Intent shareIntent = new Intent(RouteActivity.this, ShareActivity.class);
				shareIntent.putExtra("url", url);
				startActivity(shareIntent);
			}

			@Override
			public int getDrawable() {
				return R.drawable.share;
			}
		};
		actionBar.addAction(shareAction);
		if (result.getKml() != null && !result.getKml().equals("")) {
			ActionBar.Action kmlAction = new ActionBar.Action() {
				@Override
				public void performAction(View view) {
					if (Constants.checkInternet(RouteActivity.this)) {
						String kmlUrl = "http://data.cycleroutes.example/data/" + result.getKml();
						Log.d("iedereenflandrien", "RouteActivity::addActionBarActions kmlUrl = " + kmlUrl);
						Intent mapIntent = new Intent(Intent.ACTION_VIEW);
						// A geo URI of 0,0 with a query asks the map app to search for the query,
						// here the kml URL, instead of centring on a point.
						mapIntent.setData(Uri.parse("geo:0,0?q=" + kmlUrl));
						startActivity(mapIntent);
					} else {
						DialogGenerator.showDialog(R.string.noNetwork, R.string.warning, R.drawable.iconwarning, RouteActivity.this, false);
					}
				}

				@Override
				public int getDrawable() {
					return R.drawable.map;
				}
			};
			actionBar.addAction(kmlAction);
		}
	}

	/**
	 * store the json, start downloading the quiz images and collect the poi
	 * image urls
	 * 
	 * @param json
	 */
	private void storeData(String json) {
		Log.d("iedereenflandrien", "RouteActivity:storeData() " + json);
		// write new json
		String language = Constants.getCurrentLocale(this.getApplicationContext());
		// The json row is keyed by the route code and the current language.
		String jsonCode = getIntent().getExtras().getString("code");
		DbConstants.storeJson(jsonCode, language, json, this);
		// Cleared before refilling, so URLs of a previously stored route do not linger.
		hmPoiImgUrls.clear();
		// downloading images!
		try {

			ObjectMapper jacksonObjectMapper = new ObjectMapper();
			jacksonObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			// Re-parsed into a local Result that shadows the field, so the image pass reads
			// exactly what was stored.
			Result result = jacksonObjectMapper.readValue(json, Result.class);
			List<Points> points = result.getPoints();
			for (Points point : points) {
				List<Pois> ps = point.getPois();
				for (Pois poi : ps) {
					try {

						// Quiz images of both question sets start downloading on their own
						// threads; this loop does not wait for them.
						if (poi.getApps() != null) {
							storeQuizImages(poi.getApps().getQuestions());
						}
						if (poi.getQuiz() != null) {
							storeQuizImages(poi.getQuiz().getQuestions());
						}
						// POI images are not downloaded here; only their URL is recorded, built
						// from the "iedereenflandrien.data.url" system property or the default
						// base, so POI id 42 gives base plus "poi-42.jpg".
						if (poi.getPoi().getImage() == 1) {
							hmPoiImgUrls.put(System.getProperty("iedereenflandrien.data.url", "http://data.cycleroutes.example/data/") + "poi-" + poi.getPoi().getId() + ".jpg", poi);
							// The logged URL always uses the default base, whatever the property
							// says.
							String url = "http://data.cycleroutes.example/data/" + "poi-" + poi.getPoi().getId() + ".jpg";
							Log.d("iedereenflandrien", "RouteActivity::storeData " + url);
						}
					} catch (Throwable t) {
						// A failure on one POI is logged and the loop goes on with the next.
						Log.w("iedereenflandrien", "write an image failed", t);
						t.printStackTrace();
					}
				}
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * One thread per question list; an IOException stops that list's remaining downloads, while
	 * empty image URLs are skipped.
	 */
	private void storeQuizImages(final ArrayList<Questions> questions) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					for (Questions question : questions) {
						String imgUrl = question.getImage_url();
						if (!imgUrl.equals("")) {
							// starts with http:// or https://?
							if (!imgUrl.toLowerCase(Locale.US).matches("https?://.*")) {
								// no, so add the default url
								imgUrl = System.getProperty("iedereenflandrien.data.url", "http://data.cycleroutes.example/data/") + imgUrl;
							}
							String questionId = question.getId();
							Log.d("iedereenflandrien", "RouteActivity::storeQuizImages " + imgUrl);
							// A null POI makes writeBitmapToSd name the file after the question
							// id.
							writeBitmapToSd(imgUrl, null, questionId);
						}
					}
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * Downloads one image and writes it as JPEG into the "ronde100" folder of external storage,
	 * named poi-<id>.jpg when a POI is given, else question-<questionId>.jpg; a null bitmap writes
	 * nothing.
	 */
	public void writeBitmapToSd(String url, Pois poi, String questionId) throws IOException {

		FileOutputStream output = null;
		try {
			Log.d("iedereenflandrien", "Downloading image : " + url);
			Bitmap bitmap = BitmapFromUrlLoader.createBitmapFromUrl(url);
			if (bitmap != null) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// Quality 100 re-encodes the bitmap as JPEG in memory before any file is opened.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
				String fileName;
				if (poi != null) {
					fileName = Environment.getExternalStorageDirectory() + File.separator + "ronde100" + File.separator + "poi-"
							+ poi.getPoi().getId() + ".jpg";
				} else {
					fileName = Environment.getExternalStorageDirectory() + File.separator + "ronde100" + File.separator + "question-"
							+ questionId + ".jpg";
				}
				File f = new File(fileName);
				// Canonical paths resolve "..", so an id such as "../x" would land outside the
				// folder; such a path is logged and nothing is written.
				String basePath = new File(Environment.getExternalStorageDirectory(), "ronde100").getCanonicalPath();
				if (!f.getCanonicalPath().startsWith(basePath + File.separator)) {
					Log.w("iedereenflandrien", "image path outside image folder: " + fileName);
					return;
				}
				// mkdirs returns false when the folder already exists, and createNewFile false
				// when the file does; the stream below overwrites either way.
				boolean mkdirs = f.getParentFile().mkdirs();
				Log.d("iedereenflandrien", "mkdirs " + mkdirs);
				boolean write = f.createNewFile();
				Log.d("iedereenflandrien", "write " + write);
				output = new FileOutputStream(f);
				output.write(bytes.toByteArray());
				output.close();
				Log.d("iedereenflandrien", "wrote an image");
			}
		} finally {
			// Closes the stream when writing threw before the explicit close; closing a
			// FileOutputStream again has no effect.
			if (output != null) {
				output.close();
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Log.d("iedereenflandrien", "RouteActivity::onItemClick pos = " + pos + " ; id = " + id);
		// Position 0 is the header view added in displayRoute.
		if (pos == 0) {
			// the list header view
		} else {
			// The row id is matched against indices into the adapter's mixed list and converted
			// into a count of POIs before it, skipping waypoints: for [wA, p1, p2, wB, p3], id 4
			// yields POI position 2. A waypoint row leaves -1 and opens nothing.
			int newPos = 0;
			int poiPosition = -1;
			for (int i = 0; i < poiAdapter.getPoisAndWaypoints().size(); i++) {
				if (poiAdapter.getPoisAndWaypoints().get(i) instanceof Pois) {
					if (i == id) {
						poiPosition = newPos;
					}
					newPos++;
				}
			}
			if (poiPosition != -1) {
				Intent poiDetailIntent = new Intent(this.getApplicationContext(), PoiDetailActivity.class);
				poiDetailIntent.putExtra("position", poiPosition);
				// The lowercase website code is the same form showCompleteRoute passes as
				// "fullcode".
				poiDetailIntent.putExtra("webcode", result.getWebsite_code().toLowerCase(Locale.US));
				poiDetailIntent.putExtra("overview", !completeRoute);
				startActivity(poiDetailIntent);
			}
		}
	}

	private void showCompleteRoute(final Activity activity) {
		Log.d("iedereenflandrien", "RouteActivity::showCompleteRoute alertDialogNotications = " + alertDialogNotifications);
		// A second tap while the dialog is open does nothing.
		if (alertDialogNotifications == null || !alertDialogNotifications.isShowing()) {
			LayoutInflater li = LayoutInflater.from(activity);
			View promptsView = li.inflate(R.layout.notificationsdialog, null);
			final RadioButton rbNone = (RadioButton) promptsView.findViewById(R.id.radNotificationNone);
			final RadioButton rbHighlight = (RadioButton) promptsView.findViewById(R.id.radNotificationHighlight);
			final RadioButton rbAlways = (RadioButton) promptsView.findViewById(R.id.radNotificationAlways);
			Log.d("iedereenflandrien", "selectedNotificationLevel = " + selectedNotificationLevel);
			// Preselects the current level; -1 and any other unlisted value select always.
			switch (selectedNotificationLevel) {
			case Constants.NOTIFICATIONS_NONE:
				rbNone.setChecked(true);
				break;
			case Constants.NOTIFICATIONS_HIGHLIGHTS:
				rbHighlight.setChecked(true);
				break;
			default:
				rbAlways.setChecked(true);
				break;
			}
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
			alertDialogBuilder.setTitle(R.string.notifications);
			alertDialogBuilder.setIcon(R.drawable.iconquestion);
			alertDialogBuilder.setView(promptsView);
			alertDialogNotifications = alertDialogBuilder.create();
			alertDialogNotifications.show();

			promptsView.findViewById(R.id.butNotificationOk).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("iedereenflandrien", "RouteActivity::showCompleteRoute onClick");
					if (alertDialogNotifications != null) {
						alertDialogNotifications.dismiss();
						alertDialogNotifications = null;
						// A complete-route instance finishes itself because the new instance
						// started below replaces it.
						if (getIntent().getExtras().getString("code") == null) {
							// the complete route is showing, so finish it
							finish();
						}
						Intent routeIntent = new Intent(activity, RouteActivity.class);
						Result resultFromExtra = (Result) getIntent().getExtras().getSerializable("result");
						String fullCode;
						// The extra's website code is used only when the extra carries a name;
						// otherwise the field's result supplies it.
						if (resultFromExtra != null && resultFromExtra.getName() != null) {
							fullCode = resultFromExtra.getWebsite_code().toLowerCase(Locale.US);
						} else {
							fullCode = result.getWebsite_code().toLowerCase(Locale.US);
						}
						routeIntent.putExtra("fullcode", fullCode);

						// Stays at none when no radio button is checked.
						int which = Constants.NOTIFICATIONS_NONE;
						if (rbNone.isChecked()) {
							which = Constants.NOTIFICATIONS_NONE;
						} else if (rbHighlight.isChecked()) {
							which = Constants.NOTIFICATIONS_HIGHLIGHTS;
						} else if (rbAlways.isChecked()) {
							which = Constants.NOTIFICATIONS_ALWAYS;
						}
						routeIntent.putExtra("notifications", which);
						// The new instance has "fullcode" and no "code", so it reads the stored
						// json and opens in complete mode, where construct starts or stops the
						// service for the chosen level.
						activity.startActivity(routeIntent);
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// The button's current label, kept in step by checkIfIsInMyRoutes, addToMyRoutes and
		// removeFromMyRoutes, decides between add and remove.
		if (v == findViewById(R.id.butAddToMyRoutes)) {
			Log.d("iedereenflandrien", "RouteActivity::onClick butAddToMyRoutes");
			if (((Button) v).getText().equals(getString(R.string.route_overview_add_to_my_routes))) {
				addToMyRoutes((Button) v);
			} else {
				removeFromMyRoutes((Button) v);
			}
		} else if (v == findViewById(R.id.butViewFullRoute)) {
			showCompleteRoute(this);
		}

	}

	private void removeFromMyRoutes(Button but) {
		String jsonCode = getIntent().getExtras().getString("code");
		OpenHelper openHelper = new OpenHelper(getApplicationContext());
		SQLiteDatabase db = openHelper.getWritableDatabase();
		// Deletes every row for this code in the current language, then the button flips back to
		// add.
		db.delete("myroutes", "code = ? and language = ?",
				new String[] { jsonCode, Constants.getCurrentLocale(this.getApplicationContext()) });

		db.close();
		but.setText(R.string.route_overview_add_to_my_routes);
		but.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_addroute, 0, 0, 0);

	}

	private void addToMyRoutes(Button but) {
		String jsonCode = getIntent().getExtras().getString("code");
		Log.d("iedereenflandrien", "RouteActivity::addToMyRoutes jsonCode = " + jsonCode);
		OpenHelper openHelper = new OpenHelper(getApplicationContext());
		SQLiteDatabase db = openHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("code", jsonCode);
		values.put("language", Constants.getCurrentLocale(this.getApplicationContext()));
		// Adds one row per tap; the label switching to remove keeps the next tap from inserting
		// again.
		db.insert("myroutes", null, values);
		db.close();
		but.setText(R.string.route_overview_remove_from_my_routes);
		but.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_removeroute, 0, 0, 0);

	}

}
