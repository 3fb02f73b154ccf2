/*
 * Static wrapper around one shared AsyncHttpClient that turns relative paths into full URLs and
 * sends either JSON POSTs or plain GETs. Replies go to the caller's response handler. The base is
 * read from the system property iedereenflandrien.routes.url on every call and falls back to
 * BASE_URL.
 */
package be.ixroza.android.iedereenflandrien.json;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.ByteArrayEntity;

public final class AsyncJsonClient {
  public static final String BASE_URL = "http://data.routes.example/";

  private static AsyncHttpClient client = new AsyncHttpClient();

  private AsyncJsonClient() {
  }

  public static void post(Context context, String url, String json,
      AsyncHttpResponseHandler responseHandler) {
    try {
		Log.d("iedereenflandrien","AsyncJsonClient::post url = " +url);
		Log.d("iedereenflandrien","AsyncJsonClient::post json = " +json);
		Log.d("iedereenflandrien","AsyncJsonClient::post getAbsoluteUrl(url) = " + getAbsoluteUrl(url));

		// The request body is the UTF-8 bytes of json, sent with content type application/json.
		client.post(context, getAbsoluteUrl(url), new ByteArrayEntity(json.getBytes("UTF-8")),
          "application/json", responseHandler);
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
  }

  public static void get(String url, AsyncHttpResponseHandler responseHandler) {
    client.get(getAbsoluteUrl(url), responseHandler);
  }

  private static String getAbsoluteUrl(String relativeUrl) {
    return System.getProperty("iedereenflandrien.routes.url", BASE_URL) + relativeUrl;
  }
}
