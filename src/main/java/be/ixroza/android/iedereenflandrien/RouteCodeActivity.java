/*
 * Lets the user look up one route by its code, typed into a text field or filled in from a QR
 * scan, and opens RouteActivity for it. The scan button starts the zxing capture screen, and its
 * answer comes back through onActivityResult, which writes the code into the field and hands it
 * on. The search button and the enter key read the field directly instead. Every path ends in
 * enteredCode, which checks storage and network, posts a search to the server and compares the
 * code with each route's website code in the answer.
 */
package be.ixroza.android.iedereenflandrien;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import be.ixroza.android.iedereenflandrien.json.AsyncJsonClient;
import be.ixroza.android.iedereenflandrien.json.beans.responsegeneric.Result;
import be.ixroza.android.iedereenflandrien.json.beans.search.request.Search;
import be.ixroza.android.iedereenflandrien.json.beans.search.response.ResultList;
import be.ixroza.android.iedereenflandrien.util.DialogGenerator;
import be.ixroza.android.iedereenflandrien.util.UnbindDrawables;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.markupartist.android.widget.ActionBar;

import java.io.IOException;
import java.util.List;

import jim.h.common.android.zxinglib.integrator.IntentIntegrator;
import jim.h.common.android.zxinglib.integrator.IntentResult;

public class RouteCodeActivity extends Activity implements View.OnClickListener, View.OnKeyListener {

	/**
	 * Created with the activity on the main thread; its posts run later on that thread, which is
	 * how a scanned code is applied after onActivityResult has returned.
	 */
	private Handler handler = new Handler();

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Layout
		setContentView(R.layout.routecodeactivity);

		// Debug output only: logs one localized string with the current locale to show which
		// translation is loaded.
		Log.d("iedereenflandrien", "testing : " + getString(R.string.downloadingRoutes) + " (" + getResources().getConfiguration().locale+")");

		((ActionBar) findViewById(R.id.actionbar)).setTitle(R.string.search_using_code);

		// All three views report to this activity, and onClick and onKey tell them apart by
		// comparing the view with findViewById.
		findViewById(R.id.butQr).setOnClickListener(this);
		findViewById(R.id.txtCode).setOnKeyListener(this);
		findViewById(R.id.butSearchCode).setOnClickListener(this);
	}

	protected void onDestroy() {
		super.onDestroy();

		UnbindDrawables.unbindDrawables(findViewById(R.id.parentroutecode));
	}

	public void onClick(View v) {

		// The comparison is by identity with the layout's views, so clicks from any other view
		// fall through and do nothing.
		if (v == findViewById(R.id.butQr)) {
			qr();
		} else if (v == findViewById(R.id.butSearchCode)) {
			Log.d("iedereenflandrien", ((EditText) findViewById(R.id.txtCode)).getText().toString());
			// An empty field gives a warning instead of a search. The enter key path in onKey
			// calls enteredCode without this check.
			if (((EditText) findViewById(R.id.txtCode)).getText().toString().equals("")) {
				DialogGenerator.showDialog(R.string.no_route, R.string.warning, R.drawable.iconinfo, this, false);
			} else {
				enteredCode(((EditText) findViewById(R.id.txtCode)).getText());
			}
		}
	}

	private void qr() {

		// Opens the scanner with this app's capture layout and its viewfinder and preview views.
		// The answer arrives in onActivityResult under IntentIntegrator.REQUEST_CODE.
		IntentIntegrator.initiateScan(this, R.layout.capture, R.id.viewfinder_view, R.id.preview_view, true);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {
		// request code of the QR scan
		case IntentIntegrator.REQUEST_CODE:

			// A null scan result or null contents leaves the field untouched and starts no search.
			IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
			if (scanResult != null) {
				String result = scanResult.getContents();
				if (result != null) {

					// The text, the cursor at its end and the search are posted through the
					// handler, so they run on the main thread after this callback has finished.
					handler.post(new Runnable() {
						public void run() {
							((EditText) findViewById(R.id.txtCode)).setText(result);
							((EditText) findViewById(R.id.txtCode)).setSelection(result.length());
							enteredCode(result);
						}
					});
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		// Only key-up starts an action, so one press of enter, delete or back runs its action once
		// rather than on both down and up.
		if (event.getAction() == KeyEvent.ACTION_UP) {

			if (v == findViewById(R.id.txtCode) && keyCode == KeyEvent.KEYCODE_ENTER) {
				enteredCode(((EditText) findViewById(R.id.txtCode)).getText());
			} else if (v == findViewById(R.id.txtCode) && keyCode == KeyEvent.KEYCODE_DEL) {
				backSpace();
			} else if (keyCode == KeyEvent.KEYCODE_BACK) {
				back();
			}
		}

		// Returning true consumes enter, delete and back, so the field's own handling never runs
		// for them; delete and back are done by hand in backSpace and back. Other keys type.
		return keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_BACK;
	}

	private void back() {
		finish();
	}

	private void backSpace() {

		try {
			if (!((EditText) findViewById(R.id.txtCode)).getText().toString().equals("")) {
				// Drops the last character and puts the cursor at the end, e.g. "ab12" becomes
				// "ab1". The character removed is always the last one, wherever the cursor was.
				String text = ((EditText) findViewById(R.id.txtCode)).getText().toString().substring(0, ((EditText) findViewById(R.id.txtCode)).getText().length() - 1);
				((EditText) findViewById(R.id.txtCode)).setText(text);
				((EditText) findViewById(R.id.txtCode)).setSelection(text.length());
			}
		} catch (Throwable t) {

		}
	}

	/**
	 * The search asks for up to 1000 routes of the current language and filter and does not carry
	 * the code. The match is made below on this device, case-insensitively, so "AB12" finds a
	 * route whose website code is "ab12".
	 */
	private void enteredCode(CharSequence code) {

		// Both mounted external storage and a network connection are needed; otherwise a warning
		// dialog is the only effect.
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {

			if (!Constants.checkInternet(getApplicationContext())) {
				DialogGenerator.showDialog(R.string.noNetwork, R.string.warning, R.drawable.iconwarning, this, false);
			} else {

				// Indeterminate and shown before the request, it is dismissed in both the success
				// and the failure callback.
				final ProgressDialog dialog = ProgressDialog.show(this, getString(R.string.pleaseWait), getString(R.string.searchingRoute), true);
				Log.d("iedereenflandrien", "Entered code: " + code);

				Search search = new Search();
				search.setApplication("Iedereen Flandrien");
				search.setLang(Constants.getCurrentLocale(getApplicationContext()));
				search.setLimit(1000);
				search.setFilter("Iedereen Flandrien android");

				ObjectMapper jacksonObjectMapper = new ObjectMapper();
				// Unknown properties in the server answer are ignored, so extra fields don't make
				// parsing fail.
				jacksonObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				try {
					String jsonSearch = jacksonObjectMapper.writeValueAsString(search);
					Log.d("iedereenflandrien", "jsonSearch = " + jsonSearch);
					AsyncJsonClient.post(getApplicationContext(), "search/", jsonSearch, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String json) {
							if (isDestroyed()) return; // closed or rotated meanwhile: its dialogs are gone
							dialog.dismiss();
							try {
								ResultList rl = jacksonObjectMapper.readValue(json, ResultList.class);
								List<Result> lr = rl.getResult();

								boolean foundRoute = false;
								// Stops at the first matching result. The extras carry its code
								// lowercased with Locale.US and download=true, so RouteActivity
								// fetches that route.
								for (Result r : lr) {
									if (r.getWebsite_code().equalsIgnoreCase(code.toString())) {
										Intent routeIntent = new Intent(RouteCodeActivity.this, RouteActivity.class);
										Log.d("iedereenflandrien", "RouteCodeActivity put code: " + code);
										routeIntent.putExtra("code", r.getWebsite_code().toLowerCase(java.util.Locale.US));
										routeIntent.putExtra("download", true);
										startActivity(routeIntent);
										foundRoute = true;
										break;
									}
								}

								// No matching code gives the same no-route warning as an empty
								// field.
								if (!foundRoute) {
									DialogGenerator.showDialog(R.string.no_route, R.string.warning, R.drawable.iconinfo, RouteCodeActivity.this, false);
								}

							} catch (JsonParseException e) {
								DialogGenerator.showDialog(R.string.downloadFailure, R.string.error, R.drawable.iconwarning, RouteCodeActivity.this, true);
								e.printStackTrace();
							} catch (JsonMappingException e) {
								DialogGenerator.showDialog(R.string.downloadFailure, R.string.error, R.drawable.iconwarning, RouteCodeActivity.this, true);
								e.printStackTrace();
							} catch (IOException e) {
								DialogGenerator.showDialog(R.string.downloadFailure, R.string.error, R.drawable.iconwarning, RouteCodeActivity.this, true);
								e.printStackTrace();
							}							
						}

						@Override
						public void onFailure(Throwable error, String content) {
							if (isDestroyed()) return; // closed or rotated meanwhile: its dialogs are gone
							dialog.dismiss();
							DialogGenerator.showDialog(R.string.downloadFailure, R.string.error, R.drawable.iconwarning, RouteCodeActivity.this, true);
							Log.w("iedereenflandrien", "Failure on download : " + content);
						}
					});
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} else {
			DialogGenerator.showDialog(R.string.sdproblem, R.string.warning, R.drawable.iconwarning, this, false);
		}
	}
}
