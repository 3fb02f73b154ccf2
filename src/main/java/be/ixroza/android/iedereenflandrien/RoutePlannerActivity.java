/*
 * Turns a route search result, passed in as a JSON string with a search type, into a screen for
 * picking routes. For a theme or start search, the routes are reduced to a sorted list of distinct
 * themes or start names. That list is shown through RoutePlannerAdapter, where taps toggle a
 * selection, and the plan button then re-serialises every matching route and hands the list to
 * RouteListActivity. For a map search, the routes are grouped by start location and each one gets
 * a pin on a MapView next to the user's location overlay, with the list and button hidden.
 * jsonResults, hmStartPlaces and adapter are filled once in onCreate and read later by the map and
 * click code.
 */
package be.ixroza.android.iedereenflandrien;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import be.ixroza.android.iedereenflandrien.json.beans.responsegeneric.Result;
import be.ixroza.android.iedereenflandrien.json.beans.search.response.ResultList;
import be.ixroza.android.iedereenflandrien.util.DialogGenerator;
import be.ixroza.android.iedereenflandrien.util.UnbindDrawables;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * @descr
 * in the route planner you enter a search on start, theme or map.
 * this activity shows the results of this search on the map or in a list, depending on which kind of search is used
 *
 */
public class RoutePlannerActivity extends MapActivity implements AdapterView.OnItemClickListener, View.OnClickListener {


    /**
     * Built in code rather than inflated, because it needs a map key chosen by build type, and
     * then added into llSearchMap.
     */
    private MapView mapView;

    /**
     * Stays null unless fillMap runs, so only map searches have one; every lifecycle method checks
     * for null before using it.
     */
    private MyLocationOverlay myLocationOverlay;

    /**
     * Holds one pin per route for map searches; centerOverlays reads its items to fit the view
     * around them.
     */
    private StartLocationsOverlay overlay;

    // routes grouped by their start location
    private HashMap<String, List<Result>>  hmStartPlaces = new HashMap<String, List<Result>> ();

    /**
     * Set only for theme and start searches; item clicks and planRoute use it, which is why the
     * plan button is hidden for map searches.
     */
    private RoutePlannerAdapter adapter;

    /**
     * Every route parsed from the incoming JSON, kept so planRoute can filter and re-serialise
     * them after the user has chosen.
     */
    private List<Result> jsonResults;




    /* (non-Javadoc)
     * @see com.google.android.maps.MapActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("iedereenflandrien", "RoutePlannerActivity::onCreate");

        setContentView(R.layout.activity_route_planner);

        if(Constants.isDebugBuild(getApplicationContext())) {

            mapView = new MapView(this, getString(R.string.mapkeydebug));
        }
        else {

            mapView = new MapView(this, getString(R.string.mapkey));
        }

        mapView.setEnabled(true);
        mapView.setClickable(true);

        ((LinearLayout) findViewById(R.id.llSearchMap)).addView(mapView);

        ((ListView)findViewById(R.id.listViewSearchList)).setOnItemClickListener(this);



        // This listener is registered on this button only, so onClick plans without checking which
        // view was clicked.
        findViewById(R.id.butPlanRoute).setOnClickListener(this);

        try {

            // Any missing extra, bad cast or JSON error lands in the catch below, which shows the
            // download failure dialog that closes the screen.
            Constants.SearchMethods searchMethod = (Constants.SearchMethods)getIntent().getExtras().get("type");

            String sJson = getIntent().getExtras().getString("json");

            Log.d("iedereenflandrien", "RoutePlannerActivity::onCreate json = "+sJson);

            ObjectMapper jacksonObjectMapper = new ObjectMapper();
            // Unknown JSON fields are skipped instead of failing the parse, so extra properties
            // from the server do not end up in the catch block.
            jacksonObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            ResultList resList = jacksonObjectMapper.readValue(sJson, ResultList.class);

            jsonResults = resList.getResult();

            switch(searchMethod) {

                case THEME:
                    ((ActionBar)findViewById(R.id.actionbar)).setTitle(R.string.searchUsingTheme);

                    // Distinct themes in first-seen order, then sorted so the list is
                    // alphabetical; adapter positions follow this sorted order.
                    List<String> themes = getThemes(jsonResults);
                    Collections.sort(themes);
                    adapter = new RoutePlannerAdapter(getApplicationContext(), themes);
                    ((ListView)findViewById(R.id.listViewSearchList)).setAdapter(adapter);

                    findViewById(R.id.listViewSearchList).setVisibility(View.VISIBLE);
                    break;

                case START:
                    ((ActionBar)findViewById(R.id.actionbar)).setTitle(R.string.searchUsingStart);

                    // With a known location, each label carries a distance suffix; the sort still
                    // orders mainly by the name in front of it.
                    List<String> startLocations = getStartLocationsForList(jsonResults);
                    Collections.sort(startLocations);
                    adapter = new RoutePlannerAdapter(getApplicationContext(), startLocations);
                    ((ListView)findViewById(R.id.listViewSearchList)).setAdapter(adapter);

                    findViewById(R.id.listViewSearchList).setVisibility(View.VISIBLE);
                    break;

                case MAP:
                    ((ActionBar)findViewById(R.id.actionbar)).setTitle(R.string.searchUsingMap);

                    // The grouping must happen before fillMap, which reads only hmStartPlaces and
                    // jsonResults.
                    fillStartLocationsForMap(jsonResults);

                    // No adapter exists for map searches, so the list and the plan button that
                    // relies on it are hidden.
                    findViewById(R.id.listViewSearchList).setVisibility(View.GONE);
                    findViewById(R.id.butPlanRoute).setVisibility(View.GONE);
                    findViewById(R.id.llSearchMap).setVisibility(View.VISIBLE);

                    fillMap();

                    break;
            }


        } catch(Throwable th) {
            th.printStackTrace();
            DialogGenerator.showDialog(R.string.downloadFailure, R.string.error, R.drawable.iconwarning, this, true);
        }
    }



    @Override
    public void onDestroy() {

        if (myLocationOverlay != null) {

            // Location updates are stopped before the views are torn down and the activity is
            // released.
            myLocationOverlay.disableMyLocation();
        }

		/*
		 * Unbinding the drawable resources to remove the anchoring to parent views and
		 * properly release the resources.
		 */
        UnbindDrawables.unbindDrawables(findViewById(R.id.relrouteplanner));

        super.onDestroy();
    }



    @Override
    protected boolean isRouteDisplayed() {

        return false;
    }



    /**
     * Creates the user's location overlay, starts its updates and appends it to the map; fillMap
     * calls this right after clearing the overlays, so the pins are added after it.
     */
    private void initMyLocation(MapView mapview) {

        myLocationOverlay = new MyLocationOverlay(this, mapview);
        myLocationOverlay.enableMyLocation();

        mapview.getOverlays().add(myLocationOverlay);

    }



    /**
     * Groups routes by start location name, keeping JSON order inside each group; routes A and C
     * at one place and B at another give two keys, [A, C] and [B]. Clearing first stops a second
     * call from doubling entries.
     */
    private void fillStartLocationsForMap(List<Result> routes) {

        hmStartPlaces.clear();

        String startLocation = null;
        for (Result r : routes) {

            startLocation = r.getStart_location();

            if(!hmStartPlaces.containsKey(startLocation)) {

                List<Result> l = new ArrayList<Result>();
                l.add(r);

                hmStartPlaces.put(startLocation, l);
            }
            else {

                List<Result> l = hmStartPlaces.get(startLocation);

                l.add(r);
            }
        }
    }



    /**
     * Rebuilds every overlay: it clears them, re-adds the location overlay, then adds one pin per
     * route while walking the groups in HashMap order. Routes that share a start name therefore
     * still get separate pins at their own coordinates.
     */
    private void fillMap() {

        Iterator<String> startLocationIt = hmStartPlaces.keySet().iterator();
        List<Overlay> mapOverlays = mapView.getOverlays();
        mapOverlays.clear();

        initMyLocation(mapView);

        Drawable drawable = this.getResources().getDrawable(R.drawable.pin);

        overlay = new StartLocationsOverlay(drawable, myLocationOverlay, getApplicationContext());
        // fill the overlay with the search results
        overlay.setJsonResults(jsonResults);
        while (startLocationIt.hasNext()) {

            String s = startLocationIt.next();

            List<Result> results = hmStartPlaces.get(s);

            for (Result r : results) {

                // GeoPoint takes integer microdegrees: a start latitude of 50.85 becomes
                // round(50850000.0) = 50850000; rounding rather than truncating keeps floating
                // error from dropping a unit.
                int latitude = (int) Math.round(r.getStart_lat() * 1E6);
                int longitude = (int) Math.round(r.getStart_lng() * 1E6);

                GeoPoint geoPoint = new GeoPoint(latitude, longitude);

                // The pin's text comes from the route's start location name and its website code.
                OverlayItemWithResult overlayItem = new OverlayItemWithResult(

                                                    geoPoint,
                                                    r.getStart_location(),
                                                    r.getWebsite_code().toLowerCase(Locale.US));

                // The whole route is attached to the pin, so the overlay can reach it from the
                // item alone.
                overlayItem.setResult(r);

                overlay.addOverlay(overlayItem);
            }

        }


        // Pins are added and fitted only when there is at least one, so centerOverlays never works
        // on an empty overlay; otherwise only the location overlay remains and the map is redrawn.
        if (overlay.size() > 0) {

            mapOverlays.add(overlay);

            centerOverlays();

        } else {

            mapView.invalidate();
        }
    }



    /**
     * Location updates are off while the screen is away; onResume turns them back on.
     */
    @Override
    protected void onPause() {

        super.onPause();

        if (myLocationOverlay != null) {

            myLocationOverlay.disableMyLocation();
        }
    }



    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {

        super.onResume();

        // The overlay is null for list searches, which never create one.
        if ((myLocationOverlay != null) && (!myLocationOverlay.isMyLocationEnabled())) {

            myLocationOverlay.enableMyLocation();
        }
    }



    /**
     * @description
     * zoom and center the map so all start locations are visible
     */
    private void centerOverlays() {

        // The bounds start at zero but are overwritten by the first item, so they reflect only
        // real pins.
        int maxLat=0, minLat=0, maxLng=0, minLng=0;

        for (int i = 0; i < overlay.size(); i++) {

            if (i == 0) {

                maxLat = overlay.getItem(i).getPoint().getLatitudeE6();
                minLat = overlay.getItem(i).getPoint().getLatitudeE6();

                maxLng = overlay.getItem(i).getPoint().getLongitudeE6();
                minLng = overlay.getItem(i).getPoint().getLongitudeE6();

            } else {

                if (overlay.getItem(i).getPoint().getLatitudeE6() > maxLat) {

                    maxLat = overlay.getItem(i).getPoint().getLatitudeE6();
                }
                if (overlay.getItem(i).getPoint().getLatitudeE6() < minLat) {

                    minLat = overlay.getItem(i).getPoint().getLatitudeE6();
                }
                if (overlay.getItem(i).getPoint().getLongitudeE6() > maxLng) {

                    maxLng = overlay.getItem(i).getPoint().getLongitudeE6();
                }
                if (overlay.getItem(i).getPoint().getLongitudeE6() < minLng) {

                    minLng = overlay.getItem(i).getPoint().getLongitudeE6();
                }
            }
        }

        // zoom first, then animate
        mapView.getController().zoomToSpan(maxLat - minLat, maxLng - minLng);

        // Example: latitudes 50,800,000 and 51,200,000 give a span of 400,000 and a center of
        // 51,000,000 microdegrees; a single pin gives a span of zero.
        mapView.getController().animateTo(new GeoPoint((maxLat + minLat) / 2, (maxLng + minLng) / 2));
    }



    /**
     * builds the list of unique start locations, with the distance to the last known location when available
     */
    private List<String> getStartLocationsForList(List<Result> routes) {

        // The best enabled provider that meets fine accuracy is used for its last cached fix; with
        // no such provider or no fix, loc stays null and plain names are listed.
        LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        Criteria crit = new Criteria();

        crit.setAccuracy(Criteria.ACCURACY_FINE);

        String provider = lm.getBestProvider(crit,true);
        Location loc = null;

        if (provider != null) {

            loc = lm.getLastKnownLocation(provider);

            if (loc != null) {

                Log.d("iedereenflandrien", "latitude = "+loc.getLatitude());
                Log.d("iedereenflandrien", "longitude = "+loc.getLongitude());

            }
        }

        // Tracks names already listed, which is needed when a location is known because the stored
        // labels carry suffixes and can no longer be compared to raw names.
        List<String> done = new ArrayList<String>();

        List<String> startLocations = new ArrayList<String> ();
        for (Result r : routes) {

            if (loc != null) {

                double distanceKm = Distance.distance(
                                            loc.getLatitude(),
                                            loc.getLongitude(),
                                            r.getStart_lat(),
                                            r.getStart_lng(),
                                            0);

                // Rounds to one decimal: 12.34 becomes 123.4, rounds to 123, then divides back to
                // 12.3.
                distanceKm = Math.round(distanceKm * 10);
                distanceKm /= 10;

                String startLocation = r.getStart_location();

                // Only the first route at each start name sets the distance shown; later routes
                // with the same name are skipped whatever their coordinates.
                if (!done.contains(startLocation)) {

                    done.add(startLocation);

                    // The suffix comes from the distance string resource filled with the rounded
                    // value; planRoute later cuts it off at the last " (".
                    startLocation += " " + String.format(getString(R.string.distance, distanceKm));
                    startLocations.add(startLocation);
                }
            }
            else {

                String startLocation = r.getStart_location();

                if (!startLocations.contains(startLocation)) {

                    startLocations.add(startLocation);
                    done.add(startLocation);
                }
            }
        }

        return startLocations;
    }



    /**
     * Collects distinct themes in the order they first appear; the caller sorts them.
     */
    private List<String> getThemes(List<Result> routes) {

        List<String> themes = new ArrayList<String> ();
        for (Result r : routes) {

            String theme = r.getTheme();
            if (!themes.contains(theme)) {

                themes.add(theme);
            }
        }

        return themes;
    }



    /* (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // A click only toggles that row's selection; nothing is planned until the button is
        // pressed.
        swapListItemState(position);
    }



    /**
     * The position indexes the sorted list the adapter was built with.
     */
    private void swapListItemState(int position) {

        adapter.swapSelectedState(position);
        adapter.notifyDataSetChanged();
    }



    /* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
    @Override
    public void onClick(View v) {

        planRoute();
    }



    /**
     * Collects the chosen routes as JSON strings and opens RouteListActivity with them. The search
     * type is read again from the intent, and only theme and start searches can reach this method.
     */
    private void planRoute() {

        ArrayList<String> okRoutes = new ArrayList<String>();

        Constants.SearchMethods searchMethod = (Constants.SearchMethods)getIntent().getExtras().get("type");

        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        // These are the labels as displayed, read from the adapter's rows, so start labels may
        // still carry distance suffixes.
        List<String> selectedItems = adapter.getCheckedItems();

        // With nothing selected, it warns and stays on this screen instead of opening an empty
        // list.
        if(selectedItems == null || selectedItems.size() == 0) {

            DialogGenerator.showDialog(
                R.string.searchNothingSelected,
                R.string.warning,
                R.drawable.iconwarning,
                this,
                false);

            return;
        }

        // Each route is tested once against the whole selection, so a route is added at most once.
        switch(searchMethod) {

            case THEME:

                for(Result result : jsonResults) {

                    if(selectedItems.contains(result.getTheme())) {

                        try {

                            // A route that fails to serialise is logged and left out, and the rest
                            // still go through.
                            okRoutes.add(objectMapper.writeValueAsString(result));
                        }
                        catch (JsonProcessingException e) {

                            e.printStackTrace();
                        }
                    }
                }
                break;

            case START:

                // strip the distance suffix from the selected labels; without a known location the
                // labels are the names themselves, which may hold " (" of their own
                List<String> labels = new ArrayList<String>(selectedItems);
                for(int i=0;i<selectedItems.size();i++) {

                    // Cuts each label at its last " (" so it matches getStart_location() again;
                    // labels without it are kept as is.
                    if(selectedItems.get(i).indexOf(" (") != -1) {

                        selectedItems.set(i, selectedItems.get(i).substring(0, selectedItems.get(i).lastIndexOf(" (")));
                    }
                }
                for(Result result : jsonResults) {

                    // Matching either the cut or the original label covers names that contain " ("
                    // themselves. Without a location such a name is listed unchanged and cut
                    // wrongly, but the unstripped copy still finds it.
                    if(selectedItems.contains(result.getStart_location()) || labels.contains(result.getStart_location())) {

                        try {

                            okRoutes.add(objectMapper.writeValueAsString(result));
                        }
                        catch (JsonProcessingException e) {

                            e.printStackTrace();
                        }
                    }
                }

                break;
        }

        Intent foundRoutesIntent = new Intent(this, RouteListActivity.class);

        foundRoutesIntent.putExtra("type", Constants.RouteListActivityTypes.FOUND_ROUTES);
        // The routes travel as a Serializable ArrayList of JSON strings, together with the
        // FOUND_ROUTES type.
        foundRoutesIntent.putExtra("foundroutes", okRoutes);

        startActivity(foundRoutesIntent);
    }


}
