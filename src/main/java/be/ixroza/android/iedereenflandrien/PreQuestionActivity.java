/*
 * Downloads route data as soon as the screen is created, then lets the user pick one of three ways
 * into the route planner. loadJson serialises a Search request with Jackson and posts it to the
 * search endpoint through AsyncJsonClient. A progress dialog covers the screen until the raw
 * response body is stored in the json field. Each of the three buttons starts RoutePlannerActivity
 * with a search type and that same body as extras, so the planner receives the download instead of
 * fetching it again.
 */
package be.ixroza.android.iedereenflandrien;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import be.ixroza.android.iedereenflandrien.json.AsyncJsonClient;
import be.ixroza.android.iedereenflandrien.json.beans.search.request.Search;
import be.ixroza.android.iedereenflandrien.util.DialogGenerator;
import be.ixroza.android.iedereenflandrien.util.UnbindDrawables;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.markupartist.android.widget.ActionBar;

public class PreQuestionActivity extends Activity implements View.OnClickListener {

	/**
	 * Raw response body of the search request; it stays null until onSuccess runs, so a button
	 * tapped before the download ends passes null as the json extra.
	 */
	private String json;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pre_question_activity);
		// Starts the download before the action bar and buttons are wired; the call returns at
		// once and the result arrives later through the response handler.
		loadJson();
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(R.string.prequestion);
		findViewById(R.id.butTheme).setOnClickListener(this);
		findViewById(R.id.butStart).setOnClickListener(this);
		findViewById(R.id.butMap).setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		UnbindDrawables.unbindDrawables(findViewById(R.id.parentprequestion));
	}


	/**
	 * The progress dialog shown here is closed only by one of the two response callbacks; a
	 * failure on either the serialisation path or the network path ends with an error dialog built
	 * on this activity.
	 */
	private void loadJson() {

		final ProgressDialog dialog = ProgressDialog.show(this,
				getString(R.string.pleaseWait),
				getString(R.string.downloadingRoutes), true);
		Search search = new Search();
		search.setApplication("Iedereen Flandrien");
		search.setLang(Constants.getCurrentLocale(this.getApplicationContext()));
		// Asks the server for up to 1000 results in one request.
		search.setLimit(1000);
		search.setFilter("Iedereen Flandrien android");

		ObjectMapper jacksonObjectMapper = new ObjectMapper();
		jacksonObjectMapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		final String jsonSearch;
		try {
			// Serialisation happens before any network call, so an error here goes straight to the
			// catch block and no request is sent.
			jsonSearch = jacksonObjectMapper.writeValueAsString(search);
			Log.d("iedereenflandrien", "PreQuestionActivity::loadJson jsonSearch = " + jsonSearch);

			AsyncJsonClient.post(this.getApplicationContext(), "search/",
					jsonSearch, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(
								final String responseBody) {
							if (isDestroyed()) return; // closed or rotated meanwhile: its dialogs are gone
							json = responseBody;
							Log.d("iedereenflandrien", "PreQuestionActivity::loadJson json = " + json);
							dialog.dismiss();
						}

						@Override
						public void onFailure(
								final Throwable e,
								final String responseBody) {
							if (isDestroyed()) return; // closed or rotated meanwhile: its dialogs are gone
							Log.w("iedereenflandrien",
									"PreQuestionActivity::loadJson failure " + responseBody);
							dialog.dismiss();
							DialogGenerator.showDialog(
									R.string.downloadFailure, R.string.error,
									R.drawable.iconwarning,
									PreQuestionActivity.this, true);
						}
					});
		} catch (Throwable t) {
			t.printStackTrace();
			DialogGenerator.showDialog(
					R.string.downloadFailure,
					R.string.error,R.drawable.iconwarning,
					PreQuestionActivity.this, true);
		}
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by comparing the clicked view with each looked-up view by
		// identity; a view matching none of them is ignored.
		if (v == findViewById(R.id.butTheme)) {
			openThemes();
		} else if (v == findViewById(R.id.butStart)) {
			openStart();
		} else if (v == findViewById(R.id.butMap)) {
			openMap();
		}
	}

	private void openMap() {
		final Intent routeplannerIntent = new Intent(PreQuestionActivity.this,
				RoutePlannerActivity.class);
		// The three openers differ only in the type extra, which tells the planner which search
		// method to start with.
		routeplannerIntent.putExtra("type", Constants.SearchMethods.MAP);
		routeplannerIntent.putExtra("json", json);
		startActivity(routeplannerIntent);
	}

	private void openStart() {
		final Intent routeplannerIntent = new Intent(PreQuestionActivity.this,
				RoutePlannerActivity.class);
		routeplannerIntent.putExtra("type", Constants.SearchMethods.START);
		routeplannerIntent.putExtra("json", json);
		startActivity(routeplannerIntent);
	}

	private void openThemes() {
		Log.d("iedereenflandrien", "PreQuestionActivity::openThemes");
		final Intent routeplannerIntent = new Intent(PreQuestionActivity.this,
				RoutePlannerActivity.class);
		Log.d("iedereenflandrien", "PreQuestionActivity::openThemes create routePlannerIntent");
		routeplannerIntent.putExtra("type", Constants.SearchMethods.THEME);
		Log.d("iedereenflandrien", "PreQuestionActivity::openThemes put extra type");
		routeplannerIntent.putExtra("json", json);
		Log.d("iedereenflandrien", "PreQuestionActivity::openThemes put extra json");
		startActivity(routeplannerIntent);
	}
}
