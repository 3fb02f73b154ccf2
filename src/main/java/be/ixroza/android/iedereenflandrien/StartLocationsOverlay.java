/*
 * Shows route start points as map markers and, when one is tapped, opens the route list with every
 * known route that starts at that spot. Callers add markers with addOverlay, which calls populate
 * so the base overlay re-reads size and createItem. The full route list must be supplied through
 * setJsonResults before any tap, because onTap walks it. A tap turns each matching Result into a
 * JSON string, passes the strings in an Intent to RouteListActivity, and stops location updates on
 * the shared MyLocationOverlay.
 */
package be.ixroza.android.iedereenflandrien;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;

import be.ixroza.android.iedereenflandrien.json.beans.responsegeneric.Result;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class StartLocationsOverlay extends ItemizedOverlay {

	private ArrayList<OverlayItemWithResult> mOverlays = new ArrayList<OverlayItemWithResult>();
	private MyLocationOverlay myLocationOverlay = null;
	
	private Context mContext = null;
	
	private List<Result> jsonResults = null;
	
	public StartLocationsOverlay(Drawable defaultMarker, MyLocationOverlay myLocationOverlay, Context context) {
		// boundCenterBottom anchors the marker image so its bottom centre sits on the map point.
		super(boundCenterBottom(defaultMarker));
		this.myLocationOverlay = myLocationOverlay; 
		Log.d("iedereenflandrien", "context = " +context);
		this.mContext = context;
	}

	public void addOverlay(OverlayItemWithResult overlay) {
		mOverlays.add(overlay);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	protected boolean onTap(int i) {
		
        final ArrayList<String> okResults = new ArrayList<String>();
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

		// Matching uses equals on the start location, so every route sharing the tapped start goes
		// into the list. A Result that fails to serialise is printed and left out rather than
		// ending the tap.
		for (Result result : jsonResults) {
			if (mOverlays.get(i).getResult().getStart_location().equals(result.getStart_location())) {
				try {
					okResults.add(mapper.writeValueAsString(result));
				} catch (JsonProcessingException e) {
					e.printStackTrace();
				}
			}
		}
        
		Intent foundRoutesIntent = new Intent(this.mContext, RouteListActivity.class);
		// Starting an activity from a context that is not an Activity requires a new task.
		foundRoutesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		foundRoutesIntent.putExtra("type", Constants.RouteListActivityTypes.FOUND_ROUTES);
		foundRoutesIntent.putExtra("foundroutes", okResults);
		Log.d("iedereenflandrien", "mContext = " +mContext);
		mContext.startActivity(foundRoutesIntent);
		
        // Location tracking stops once the user leaves for the route list. The overlay may have
        // been built without one.
        if (myLocationOverlay != null)
			myLocationOverlay.disableMyLocation();
       
        // Returning true marks the tap as handled.
        return true;
    }

	public void setJsonResults(List<Result> results) {
		this.jsonResults = results;
	}
}
