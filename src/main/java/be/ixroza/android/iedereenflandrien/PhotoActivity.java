/*
 * Shows a photo saved at a fixed path under external storage, turns it upright from its EXIF
 * orientation and writes it back, then uploads it with a comment and location as a multipart POST.
 * onCreate does the loading, rotating and rewriting once. The share button then runs sharePhoto,
 * which checks the network and maybe asks about mobile data, and then doSharePhoto. doSharePhoto
 * holds the progressDialog field open until its async callbacks close it. A successful JSON reply
 * leads to processJsonResponse, which offers the returned share link to other apps and then
 * finishes the activity.
 */
package be.ixroza.android.iedereenflandrien;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import be.ixroza.android.iedereenflandrien.json.beans.imageupload.Response;
import be.ixroza.android.iedereenflandrien.util.DialogGenerator;
import be.ixroza.android.iedereenflandrien.util.UnbindDrawables;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.markupartist.android.widget.ActionBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoActivity extends Activity implements View.OnClickListener {
	/**
	 * Set by doSharePhoto and dismissed by the upload callbacks, the catch block or
	 * processJsonResponse. It is null until the first upload attempt.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("iedereenflandrien", "PhotoActivity::onCreate");
		setContentView(R.layout.activity_photo);

		// let's setup the actionbar
		final ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(R.string.sharePictures);
		actionBar.removeAllActions();

		findViewById(R.id.imgSharePhoto).setOnClickListener(this);
		findViewById(R.id.butCancelPhoto).setOnClickListener(this);

		// Decodes a downscaled copy of about 642 pixels a side (see loadBitmap), so the preview
		// and the re-saved upload file stay small whatever the camera resolution.
		Bitmap bmImg = loadBitmap(Environment.getExternalStorageDirectory() + File.separator + "ronde100" + File.separator + "sharephoto.jpg");
		Log.d("iedereenflandrien", "PhotoActivity::onCreate bitmap.getWidth() = " + bmImg.getWidth());
		try {
			ExifInterface exif = new ExifInterface(Environment.getExternalStorageDirectory() + File.separator + "ronde100" + File.separator + "sharephoto.jpg");
			// Returns null when the tag is absent. Integer.parseInt(null) then throws the
			// NumberFormatException caught below, and the bitmap is left as it is.
			String exifOrientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
			try {
				Matrix mtx = new Matrix();
				int orientation = Integer.parseInt(exifOrientation);

				// Rotating Bitmap
				int w = bmImg.getWidth();
				int h = bmImg.getHeight();
				// Only the three pure rotations are handled. Normal, undefined and mirrored
				// orientations fall through unchanged. For 90 and 270 the new bitmap swaps width
				// and height, so a 666x1000 portrait stored sideways becomes 1000x666.
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_180:
					mtx.postRotate(180);
					bmImg = Bitmap.createBitmap(bmImg, 0, 0, w, h, mtx, true);
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					mtx.postRotate(270);
					bmImg = Bitmap.createBitmap(bmImg, 0, 0, w, h, mtx, true);
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					mtx.postRotate(90);
					bmImg = Bitmap.createBitmap(bmImg, 0, 0, w, h, mtx, true);
					break;
				}
			} catch (NumberFormatException e) {
				Log.d("iedereenflandrien", "exifOrientation returned NAN... Just keep the picture as it was...");
			}
			Log.d("iedereenflandrien", "exifOrientation = " + exifOrientation);
		} catch (IOException e) {
			Log.d("iedereenflandrien", "exifOrientation caused an IOException... Just keep the picture as it was...");
		}

		ImageView imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
		// The view shows the already rotated bitmap, so the preview matches what is uploaded.
		imgPhoto.setImageBitmap(bmImg);

		// let's save it
		FileOutputStream out = null;
		try {
			// Overwrites the source file with the rotated, downscaled JPEG at quality 90.
			// doSharePhoto uploads this same path, so the server receives the upright pixels. The
			// compressed output carries no EXIF orientation that could rotate it a second time.
			out = new FileOutputStream(Environment.getExternalStorageDirectory() + File.separator + "ronde100" + File.separator + "sharephoto.jpg");
			bmImg.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the drawables under the root layout, which include the large preview bitmap,
		// when the activity goes away.
		UnbindDrawables.unbindDrawables(findViewById(R.id.parentphoto));
	}

	/**
	 * Two-pass decode. The first pass, with inJustDecodeBounds set, fills only outWidth and
	 * outHeight. Those sizes choose inSampleSize, and the second pass decodes the pixels at that
	 * reduced scale.
	 */
	private Bitmap loadBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inPurgeable = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, 642, 642);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Divides each dimension by its target and rounds, then keeps the smaller ratio. For 2000x3000
	 * and 642x642: width 2000/642≈3.1 rounds to 3 and height 3000/642≈4.7 rounds to 5, so 3 is
	 * returned, giving about 666x1000. Images already within bounds, or with unknown sizes of -1,
	 * keep 1.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		Log.d("iedereenflandrien", "PhotoActivity::calculateInSampleSize height = " + height);
		Log.d("iedereenflandrien", "PhotoActivity::calculateInSampleSize width = " + width);
		Log.d("iedereenflandrien", "PhotoActivity::calculateInSampleSize reqHeight = " + reqHeight);
		Log.d("iedereenflandrien", "PhotoActivity::calculateInSampleSize reqWidth = " + reqWidth);

		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// Choose the smallest ratio as inSampleSize value, this will
			// guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		Log.d("iedereenflandrien", "PhotoActivity::calculateInSampleSize " + inSampleSize);
		return inSampleSize;
	}

	@Override
	public void onClick(View v) {
		// Matches by view identity against the two buttons wired in onCreate. Other views are
		// ignored.
		if (v == findViewById(R.id.imgSharePhoto)) {
			sharePhoto();
		} else if (v == findViewById(R.id.butCancelPhoto)) {
			Log.d("iedereenflandrien", "PhotoActivity::finish1");
			finish();
		}
	}

	/**
	 * Order of checks: no connection shows a warning. Wi-Fi uploads at once. Mobile data uploads
	 * at once if the stored "silent" preference is set, and otherwise asks first.
	 */
	private void sharePhoto() {
		if (Constants.checkInternet(PhotoActivity.this)) {
			if (Constants.checkWifi(getApplicationContext())) {
				doSharePhoto();
			} else { // check if we need to show a dialog to warn the user and
						// ask if they want to proceed on gprs
				boolean silent = getSharedPreferences("silent", MODE_PRIVATE).getBoolean(Constants.SILENT_KEY, false);
				if (silent) { // let's proceed on gprs without asking for
								// permission
					doSharePhoto();
				} else { // show a dialog to ask for permission
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
					final View view = inflater.inflate(R.layout.wifidialog, null);
					builder.setView(view);
					builder.setTitle(getString(R.string.noWifiWarningTitle));
					builder.setIcon(R.drawable.iconwarning);
					final AlertDialog alertDialog = builder.create();
					// The buttons are looked up on the dialog after show(), so the listeners
					// attach to the inflated wifidialog layout the user actually sees.
					alertDialog.show();
					alertDialog.findViewById(R.id.butWifiNo).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
						}
					});
					alertDialog.findViewById(R.id.butWifiYes).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Stores the checkbox state before uploading. A checked box makes
							// later uploads on mobile data skip this dialog.
							Constants.storeSilent(((CheckBox) alertDialog.findViewById(R.id.chkWifi)).isChecked(), getSharedPreferences("silent", MODE_PRIVATE));
							doSharePhoto();
							alertDialog.dismiss();
						}
					});
				}
			}
		} else {
			DialogGenerator.showDialog(R.string.noNetwork, R.string.warning, R.drawable.iconwarning, PhotoActivity.this, false);
		}
	}

	private void doSharePhoto() {
		try {
			// Indeterminate and shown before the request is built. Every exit path below dismisses
			// it.
			progressDialog = ProgressDialog.show(this, getString(R.string.pleaseWait), getString(R.string.uploadingPhoto), true);
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("category", "iedereenflandrien");
			params.put("langcode", Constants.getCurrentLocale(getApplicationContext()));
			params.put("comment", ((TextView) findViewById(R.id.txtPhotoMsg)).getText().toString());
			// Links the upload to the point passed in the starting intent's "poiId" extra. If that
			// extra is missing, the exception lands in the outer catch.
			params.put("refId", (String) getIntent().getExtras().get("poiId"));
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Criteria crit = new Criteria();
			crit.setAccuracy(Criteria.ACCURACY_FINE);
			String provider = lm.getBestProvider(crit, true);
			// Uses the last fix cached by the best enabled fine-accuracy provider, with no new
			// lookup. When there is no provider or no fix, lat and lng are simply left out of the
			// request.
			Location loc = provider == null ? null : lm.getLastKnownLocation(provider);
			if (loc != null) {
				params.put("lng", Double.toString(loc.getLongitude()));
				params.put("lat", Double.toString(loc.getLatitude()));
			}
			File photoFile = new File(Environment.getExternalStorageDirectory() + File.separator + "ronde100" + File.separator + "sharephoto.jpg");
			params.put("file", photoFile);
			// The endpoint can be overridden with a system property and otherwise falls back to
			// the built-in address.
			client.post(System.getProperty("iedereenflandrien.photoshare.url", "https://data.photoshare.example//uploader/"), params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					if (isDestroyed()) return; // closed or rotated meanwhile: its dialogs are gone
					Log.d("iedereenflandrien", "PhotoActivity::sharePhoto response = " + response);
					progressDialog.dismiss();
					try {
						ObjectMapper jacksonObjectMapper = new ObjectMapper();
						// Unknown JSON fields are ignored, so extra fields in the reply don't turn
						// a successful upload into a failure dialog.
						jacksonObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
						Response jsonResponse = jacksonObjectMapper.readValue(response, Response.class);
						processJsonResponse(jsonResponse);
					} catch (Throwable t) {
						Log.d("iedereenflandrien", "PhotoActivity::sharePhoto onSuccess but Throwable", t);
						DialogGenerator.showDialog(R.string.sharePhotoFailure, R.string.warning, R.drawable.iconwarning, PhotoActivity.this, false);
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					if (isDestroyed()) return; // closed or rotated meanwhile: its dialogs are gone
					progressDialog.dismiss();
					DialogGenerator.showDialog(R.string.sharePhotoFailure, R.string.error, R.drawable.iconwarning, PhotoActivity.this, false);
					Log.w("iedereenflandrien", "Failure on photoshare : " + content, error);
				}
			});
		} catch (Throwable t) {
			// Covers errors thrown while the request is being built, such as a missing intent
			// extra, before any callback can run.
			progressDialog.dismiss();
			Log.d("iedereenflandrien", "PhotoActivity::sharePhoto throwable caught", t);
			DialogGenerator.showDialog(R.string.sharePhotoFailure, R.string.warning, R.drawable.iconwarning, PhotoActivity.this, false);
		}
	}

	/**
	 * A true result offers to share the returned share_url as plain text through the system
	 * chooser, and either answer finishes the activity. A false result only shows a warning, which
	 * leaves the activity open for another try.
	 */
	private void processJsonResponse(final Response jsonResponse) {
		progressDialog.dismiss();
		if (jsonResponse.getResult()) {
			String shareUrl = jsonResponse.getShare_url();
			Log.d("iedereenflandrien", "PhotoActivity::processJsonResponse shareUrl = " + shareUrl);
			new AlertDialog.Builder(this).setMessage(R.string.sharePhotoOnSocial).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					String text = jsonResponse.getShare_url();
					sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
					startActivity(Intent.createChooser(sharingIntent, getString(R.string.shareUsing)));
					Log.d("iedereenflandrien", "PhotoActivity::finish2");
					finish();
				}
			}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Log.d("iedereenflandrien", "PhotoActivity::finish3");
					finish();
				}
			}).show();
		} else {
			Log.d("iedereenflandrien", "PhotoActivity::processJsonResponse jsonResponse.getResult() == false");
			DialogGenerator.showDialog(R.string.sharePhotoFailure, R.string.warning, R.drawable.iconwarning, PhotoActivity.this, false);
		}
	}
}
