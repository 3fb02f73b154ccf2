/*
 * Downloads an image over HTTP and decodes it into a Bitmap. The one static method opens a
 * connection, wraps the response stream in FlushedInputStream, and decodes with purgeable options.
 * It returns null if any IOException occurs.
 */
package be.ixroza.android.iedereenflandrien.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class BitmapFromUrlLoader {
    /** Available only through static methods. */
    private BitmapFromUrlLoader() { }
    
    public static Bitmap createBitmapFromUrl(final String urlString) {
        Bitmap b = null;

        try {
    		Log.d("iedereenflandrien", "BitmapFromUrlLoader::createBitmapFromUrl: " + urlString);
		    URL url = new URL(urlString);
		    HttpURLConnection connection = (HttpURLConnection)url.openConnection();
		    connection.setDoInput(true);
		    connection.connect();
		    InputStream is = connection.getInputStream();
		    FlushedInputStream fis = new FlushedInputStream(is);
		    BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inPurgeable = true;
		    // decodeStream returns null when the bytes are not a decodable image, so callers get
		    // null both from a failed download and from bad image data.
		    b = BitmapFactory.decodeStream(fis, null, options);
		    is.close();
		    connection.disconnect();
		} catch (IOException e) {
		    e.printStackTrace();
		}
        
    	return b;
    }
}
