/*
 * Shows a sorted list of routes in one of three modes chosen by the intent's "type" extra. The
 * modes draw on the user's saved routes in the local database, on every route from a server
 * search, or on route JSON strings passed in by the caller. Each mode turns its source into Result
 * objects, sorts them and hands them to displayRoutes, which installs a RouteAdapter with this
 * activity as click listener. The all-routes answer is kept in allRoutesResponse, so later resumes
 * reuse it instead of downloading again. Tapping a row opens RouteActivity with the route's code
 * and whether it must be downloaded.
 */
package be.ixroza.android.iedereenflandrien;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import be.ixroza.android.iedereenflandrien.json.AsyncJsonClient;
import be.ixroza.android.iedereenflandrien.json.beans.responsegeneric.Result;
import be.ixroza.android.iedereenflandrien.json.beans.search.request.Search;
import be.ixroza.android.iedereenflandrien.json.beans.search.response.ResultList;
import be.ixroza.android.iedereenflandrien.sqlite.OpenHelper;
import be.ixroza.android.iedereenflandrien.util.DialogGenerator;
import be.ixroza.android.iedereenflandrien.util.UnbindDrawables;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.markupartist.android.widget.ActionBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class RouteListActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Holds the rows currently shown. It is replaced each time displayRoutes runs, and onItemClick
	 * reads rows from it by position.
	 */
	private RouteAdapter routeAdapter;
	/**
	 * Passed to RouteActivity with each tapped route. It stays true for the all-routes and
	 * found-routes lists and is set false only in MY_ROUTES mode, whose routes come from the local
	 * database.
	 */
	private boolean download = true;
	/**
	 * Raw JSON of the last all-routes answer that was received. An empty string means nothing is
	 * cached, so loadAllRoutes downloads.
	 */
	private String allRoutesResponse ="";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routelistactivity);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		UnbindDrawables.unbindDrawables(findViewById(R.id.parentroutelist));
	}



	protected void onResume() {
		super.onResume();
		
		// Read on every resume, so the list is rebuilt each time the activity comes back to the
		// front. The starting intent must carry this extra; a null type makes the switch throw.
		Constants.RouteListActivityTypes type = (Constants.RouteListActivityTypes)getIntent().getExtras().get("type");
		
		switch (type) {
		case MY_ROUTES :
			download = false;
			((ActionBar) findViewById(R.id.actionbar)).setTitle(R.string.my_routes_title);
			loadMyRoutes();
			break;
		case ALL_ROUTES :
			((ActionBar) findViewById(R.id.actionbar)).setTitle(R.string.all_routes);
			loadAllRoutes();
			break;
		case FOUND_ROUTES :
			((ActionBar) findViewById(R.id.actionbar)).setTitle(R.string.found_routes_title);
			loadFoundRoutes();
			break;
		default: break;
		}
	}
	
	private void loadAllRoutes() {		
		// Downloads only when nothing is cached; otherwise it goes straight to displayAllRoutes
		// with the stored answer.
		if (allRoutesResponse.length() == 0) {
			final ProgressDialog dialog = ProgressDialog.show(this, getString(R.string.pleaseWait), getString(R.string.downloadingRoutes), true);
			
			Search search = new Search();
			search.setApplication("Iedereen Flandrien");
			search.setLang(Constants.getCurrentLocale(getApplicationContext()));
			search.setLimit(1000);
			search.setFilter("Iedereen Flandrien android");
			
			final ObjectMapper jacksonObjectMapper = new ObjectMapper();
			jacksonObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			try {
				String jsonSearch = jacksonObjectMapper.writeValueAsString(search);
				Log.d("iedereenflandrien", "jsonSearch = " + jsonSearch);
				// Same search as the code lookup: up to 1000 routes for the current language and
				// filter.
				AsyncJsonClient.post(getApplicationContext(), "search/", jsonSearch, new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(String json) {
						if (isDestroyed()) return; // closed or rotated meanwhile: its dialogs are gone
						dialog.dismiss();
						
						Log.d("iedereenflandrien", "RouteListActivity:loadAllRoutes json = " + json);
						// The answer is stored before it is parsed, and displayAllRoutes empties
						// it again if it can't be read.
						RouteListActivity.this.allRoutesResponse = json;
						displayAllRoutes();						
					}

					
					@Override
					public void onFailure(Throwable error, String content) {
						if (isDestroyed()) return; // closed or rotated meanwhile: its dialogs are gone
						dialog.dismiss();
						DialogGenerator.showDialog(R.string.downloadFailure, R.string.error, R.drawable.iconwarning, RouteListActivity.this, true);
						Log.w("iedereenflandrien", "Failure on download : "+content);
					}
				});
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} else {
			displayAllRoutes();
		}
	}

	private void displayAllRoutes() {
		try {
			final ObjectMapper jacksonObjectMapper = new ObjectMapper();
			jacksonObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			// Any parse failure or other error here is caught below, where the cache is cleared
			// and an error dialog is shown.
			List<Result> resultList = jacksonObjectMapper.readValue(allRoutesResponse, ResultList.class).getResult();

			Log.d("iedereenflandrien", "RouteListActivity::displayAllRoutes " + resultList.size());
			
			// Collections.sort needs Result to be comparable, so the row order follows Result's
			// compareTo.
			Collections.sort(resultList);
			ArrayList<Result> results = new ArrayList<Result>(resultList);
			
			// An empty answer shows the text view instead of the list. Its text is not set here,
			// so it keeps what the layout gave it.
			if (results.size() > 0) {
				findViewById(R.id.textViewRouteList).setVisibility(View.GONE);
				findViewById(R.id.listViewRouteList).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.textViewRouteList).setVisibility(View.VISIBLE);
				findViewById(R.id.listViewRouteList).setVisibility(View.GONE);
			}
			displayRoutes(results);
			
		} catch(Throwable t){
			t.printStackTrace();
			allRoutesResponse = ""; // an unreadable answer is not kept, so the next resume downloads again
			DialogGenerator.showDialog(R.string.downloadFailure, R.string.error, R.drawable.iconwarning, this, true );
		}
	}

	
	private void loadFoundRoutes() {
		ArrayList<String> routes = (ArrayList<String>)getIntent().getExtras().get("foundroutes"); 
		
		// The empty check counts the strings received, before any parsing.
		if (routes.size() == 0) {
			findViewById(R.id.textViewRouteList).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.textViewRouteList)).setText(R.string.found_routes_none);
			findViewById(R.id.listViewRouteList).setVisibility(View.GONE);
		} else {
			findViewById(R.id.textViewRouteList).setVisibility(View.GONE);
			findViewById(R.id.listViewRouteList).setVisibility(View.VISIBLE);
			
			ArrayList<Result> routesObjects = new ArrayList<Result>();
			ObjectMapper om = new ObjectMapper();
			om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			// Each string is parsed on its own. One that fails is logged and left out, so the list
			// can be shorter than the extra, and it is then shown with no empty message.
			for (String route : routes) {
				try {
					routesObjects.add(om.readValue(route,Result.class));
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Collections.sort(routesObjects);
			
			
			displayRoutes(routesObjects);
		}
	}

	
	/**
	 * Load the saved routes from the database and display them in the list
	 */
	private void loadMyRoutes() {
		Log.d("iedereenflandrien", "RouteListActivity:loadMyRoutes");

		// A two-step read: rows of "myroutes" in the current language give code and language, and
		// each pair is then looked up in the "json" table for the stored route JSON.
		OpenHelper openHelper = new OpenHelper(getApplicationContext());
		SQLiteDatabase db = openHelper.getReadableDatabase();

		String[] from = { "code", "language" };
		String[] where = { Constants.getCurrentLocale(getApplicationContext()) };
		Cursor cursor = db.query("myroutes", from, "language = ?", where, null,
				null, null);
		ArrayList<Result> myRoutesJson = new ArrayList<Result>();
		while (cursor.moveToNext()) {
			String routeCode = cursor.getString(0);
			String routeLanguage = cursor.getString(1);

			String[] fromJson = { "json" };
			String[] whereJson = { routeCode, routeLanguage };
			Cursor cursorJson = db.query("json", fromJson,
					"code = ? and language = ?", whereJson, null, null, null);
			// Only the first json row for a pair is used. A saved code with no json row, or with
			// JSON that fails to parse, is skipped without a message.
			if (cursorJson.moveToNext()) {
				String json = cursorJson.getString(0);
				Log.d("iedereenflandrien",
						"RouteListActivity::loadMyRoutes json = " + json);
				
				try {
					final ObjectMapper jacksonObjectMapper = new ObjectMapper();
					jacksonObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					
					Result r = jacksonObjectMapper.readValue(json, Result.class);
					myRoutesJson.add(r);
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			cursorJson.close();
		}
		cursor.close();
		// The cursors and the database are closed before any view is touched, and the list is
		// sorted the same way as in the other modes.
		db.close();
		Collections.sort(myRoutesJson);

		if (myRoutesJson.size() == 0) {
			Log.d("iedereenflandrien",
					"RouteListActivity:loadMyRoutes found no my routes");

			findViewById(R.id.textViewRouteList).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.textViewRouteList)).setText(R.string.my_routes_none);
			findViewById(R.id.listViewRouteList).setVisibility(View.GONE);
		} else {
			Log.d("iedereenflandrien",
					"RouteListActivity:loadMyRoutes found my routes");
			
			findViewById(R.id.textViewRouteList).setVisibility(View.GONE);
			findViewById(R.id.listViewRouteList).setVisibility(View.VISIBLE);
			
			displayRoutes(myRoutesJson);
		}
	}

	/**
	 * @param routesJson
	 *            Routes to be displayed in the list
	 */
	private void displayRoutes(ArrayList<Result> routesJson) {
		Log.d("iedereenflandrien", "RouteListActivity:displayMyRoutes");

		// A new adapter is made on each call, so the list is replaced rather than added to.
		routeAdapter = new RouteAdapter(getApplicationContext(),routesJson);
		ListView listView = (ListView) findViewById(R.id.listViewRouteList);
		listView.setAdapter(routeAdapter);
		listView.setOnItemClickListener(this);
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Log.d("iedereenflandrien", "RouteListActivity::onItemClick");

		// External storage must be mounted before a route is opened; otherwise a warning dialog is
		// the only effect.
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {

			Log.d("iedereenflandrien", "RouteListActivity::onItemClick");

			
			Result result = (Result)routeAdapter.getItem(position);
			// Lowercasing with Locale.US keeps the code independent of the device language, so "I"
			// becomes "i" even under a Turkish locale.
			String code = result.getWebsite_code().toLowerCase(Locale.US);
			
			Intent routeIntent = new Intent(this, RouteActivity.class);
			routeIntent.putExtra("code", code);
			// Saved routes also get the same code as "fullcode"; the downloaded lists pass only
			// "code".
			routeIntent.putExtra("download", download);
			// routes from 'myroutes' also pass their code as 'fullcode'
			if (download == false ) routeIntent.putExtra("fullcode", code);
			startActivity(routeIntent);
		} else {
			DialogGenerator.showDialog(R.string.sdproblem, R.string.warning,
					R.drawable.iconwarning, this, false);
		}
	}
}
