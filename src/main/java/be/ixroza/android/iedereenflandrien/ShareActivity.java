package be.ixroza.android.iedereenflandrien;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import be.ixroza.android.iedereenflandrien.util.UnbindDrawables;

import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.markupartist.android.widget.ActionBar;

/**
 * @descr
 * displays a map with the user's location and the route link, and has an edittext which user can fill in.
 * the link and the edittext content are shared through a chooser.
 *
 */
public class ShareActivity extends MapActivity implements View.OnClickListener {

	/* (non-Javadoc)
	 * @see com.google.android.maps.MapActivity#isRouteDisplayed()
	 */
	@Override
	protected boolean isRouteDisplayed() {

		// MapActivity requires this; only the user's location is shown, no route, so it answers
		// false.
		return false;
	}

	private MapView mapView;

	private MyLocationOverlay myLocationOverlay;
	
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.shareactivity);
	    
	    // The map key has to match the signing certificate, and debug builds use a different one.
	    if(Constants.isDebugBuild(getApplicationContext())) {

            mapView = new MapView(this, getString(R.string.mapkeydebug));
        }
        else {

            mapView = new MapView(this, getString(R.string.mapkey));
        }
	    
	    mapView.setEnabled(true);
	    mapView.setClickable(true);
	    
	    ((LinearLayout) findViewById(R.id.llsharemap)).addView(mapView);
	    
	    ((ActionBar)findViewById(R.id.actionbar)).setTitle(getTitle());
	    
	    // The map must be attached to the layout before its overlays are set up.
	    setMap();
	    
	    findViewById(R.id.shareRouteButton).setOnClickListener(this);
	    
	    ((TextView)findViewById(R.id.routeLinkTextView)).setText(getIntent().getExtras().getString("url"));
	    
	}
	
	
	
	/* (non-Javadoc)
	 * @see com.google.android.maps.MapActivity#onDestroy()
	 */
	@Override
	protected void onDestroy() {

	    super.onDestroy();
	    
	    // Drawables are unbound after super.onDestroy; location updates are stopped last, only if
	    // the overlay was created.
	    UnbindDrawables.unbindDrawables(findViewById(R.id.parentshare));
	    
	    if (myLocationOverlay != null) {
	        
	    	myLocationOverlay.disableMyLocation();
	    }
	}
	
	
	
	/**
	 * Location updates stop while the screen is away and start again when it returns.
	 */
	@Override
	protected void onPause() {

	    super.onPause();
	    myLocationOverlay.disableMyLocation();
	}
	
	@Override
	protected void onResume() {

	    super.onResume();
	    if (!myLocationOverlay.isMyLocationEnabled()) {

	    	myLocationOverlay.enableMyLocation();
	    }
	}
	
	
	
	/**
	 * shows the user's location and zooms in on it at the first fix
	 */
	private void setMap() {
		
	    myLocationOverlay = new MyLocationOverlay(getApplicationContext(), mapView);

	    myLocationOverlay.enableMyLocation();

	    mapView.getOverlays().add(myLocationOverlay);
	    
	    // This waits for the first position, so the map moves only once a location is known.
	    myLocationOverlay.runOnFirstFix(new Runnable() {
	        
	    	@Override
	    	public void run() {
	    		
	    		Log.d("iedereenflandrien", "onFirstFix");
	    		Log.d("iedereenflandrien", myLocationOverlay.getMyLocation().toString());
	    		
	            mapView.getController().animateTo(myLocationOverlay.getMyLocation());
	            // Zooms in close on the user's position after moving there.
	            mapView.getController().setZoom(18);
	        }
	    });
	}
	
	
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		
		// The shared text is the route URL, a blank line, then whatever the user typed, which may
		// be empty.
		sharingIntent.putExtra(Intent.EXTRA_TEXT, getIntent().getExtras().getString("url")+"\n\n"+((TextView) findViewById(R.id.shareMessageEditText)).getText());
		
		// A chooser lets the user pick the sharing app every time instead of a saved default.
		startActivity(Intent.createChooser(sharingIntent, getString(R.string.shareUsing)));
	}

}
