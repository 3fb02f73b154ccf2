/*
 * Feeds a ListView of route rows, each a Pois or a Waypoint item taken from one mixed list. The
 * constructor starts a background thread that saves point images to storage through
 * RouteActivity.writeBitmapToSd. getView reads those files back when it builds each point row.
 * Each built row is cached by position in saViews and handed back on later calls instead of being
 * rebuilt. A point row whose image file doesn't exist yet is left out of that cache, so it is
 * built again after the download finishes.
 */
package be.ixroza.android.iedereenflandrien;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import be.ixroza.android.iedereenflandrien.json.beans.responsegeneric.Pois;
import be.ixroza.android.iedereenflandrien.json.beans.responsegeneric.Waypoint;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The recycled convertView is ignored. Rows come from the position cache or are newly inflated.
 */
public class PoiAdapter extends BaseAdapter {

	private Context context;
	private List<Object> poisAndWaypoints;
	/**
	 * When false, points use a simpler row layout with no bell or attachment icons.
	 */
	private boolean completeRoute;
	/**
	 * Compared with Constants.NOTIFICATIONS_NONE and NOTIFICATIONS_HIGHLIGHTS. Any other value
	 * shows the bell on every point.
	 */
	private int notifications;
	private HashMap<Waypoint, String> hmWayPointInstructions;
	/**
	 * Keyed by list position. Rows never leave it, so a row stays as first built unless it was a
	 * point without its image file.
	 */
	private SparseArray<View> saViews = new SparseArray<View>();

	public PoiAdapter(Context context, ArrayList<Object> poisAndWaypoints, boolean completeRoute, int notifications, HashMap<Waypoint, String> hmWayPointInstructions,
			final HashMap<String, Pois> hmPoiImgUrls, final RouteActivity routeActivity) {
		this.context = context;
		this.poisAndWaypoints = poisAndWaypoints;
		this.completeRoute = completeRoute;
		this.notifications = notifications;
		this.hmWayPointInstructions = hmWayPointInstructions;
		
		downloadPoiImages(hmPoiImgUrls, routeActivity);
	}

	private void downloadPoiImages(final HashMap<String, Pois> hmpoiImgUrls, final RouteActivity routeActivity) {
		// Downloads run one after another on a single unmanaged thread. An IOException skips that
		// image and the loop goes on.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Set<Map.Entry<String, Pois>> entrySet = hmpoiImgUrls.entrySet();
				for (Iterator<Map.Entry<String, Pois>> iterator = entrySet.iterator(); iterator.hasNext();) {
					Map.Entry<String, Pois> entry = iterator.next();
					String imgUrl = entry.getKey();
					Pois pois = entry.getValue();
					try {
						routeActivity.writeBitmapToSd(imgUrl, pois, null);
						Log.d("iedereenflandrien", "PoiAdapter::downloading image " + imgUrl);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getCount() {
		return poisAndWaypoints.size();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getItem(int i) {
		return poisAndWaypoints.get(i);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		Log.d("iedereenflandrien", "PoiAdapter::getView " + Integer.toString(i));
		Pois poi = null;
		Waypoint waypoint = null;
		// Decides the item type by runtime class, since the list holds both Pois and Waypoint
		// objects.
		if (poisAndWaypoints.get(i) instanceof Pois) {
			poi = (Pois) poisAndWaypoints.get(i);
		} else if (poisAndWaypoints.get(i) instanceof Waypoint) {
			waypoint = (Waypoint) poisAndWaypoints.get(i);
		}
		View vi = view;
		if (saViews.get(i) == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = poi != null ? getViewForPoi(inflater, vi, viewGroup, poi, i) : getViewForWaypoint(inflater, vi, viewGroup, waypoint, i);
		} else {
			vi = saViews.get(i);
		}
		return vi;
	}

	private View getViewForWaypoint(LayoutInflater inflater, View vi, ViewGroup viewGroup, Waypoint waypoint, int i) {
		vi = inflater.inflate(R.layout.waypointlistitem, viewGroup, false);
		((TextView) vi.findViewById(R.id.waypointIDTextView)).setText(Long.toString(waypoint.getCode()));
		// Scans forward from the next position and skips any points in between. The found
		// waypoint's code fills the default "follow to point" text.
		Waypoint nextWaypoint = findNextWaypoint(poisAndWaypoints, i + 1);
		// Null means no waypoint follows, so the route's final waypoint gets an empty description.
		if (nextWaypoint == null) // this is the last waypoint of the route!
			((TextView) vi.findViewById(R.id.descriptionTextView)).setText("");
		else {
			// A text stored for this waypoint in hmWayPointInstructions overrides the default
			// text.
			if (hmWayPointInstructions.get(waypoint) != null) // not the last
																// point, but
																// with
																// specific
																// instructions
				((TextView) vi.findViewById(R.id.descriptionTextView)).setText(hmWayPointInstructions.get(waypoint));
			else
				// not the last point and without specific instructions
				((TextView) vi.findViewById(R.id.descriptionTextView)).setText(context.getString(R.string.follow_to_point, nextWaypoint.getCode()));
		}
		saViews.put(i, vi);
		return vi;
	}

	private View getViewForPoi(LayoutInflater inflater, View vi, ViewGroup viewGroup, Pois poi, int i) {
		boolean bAddSaView = true;
		Log.d("iedereenflandrien", "PoiAdapter:getViewForPoi " + Integer.toString(i));
		if (completeRoute) {
			vi = inflater.inflate(R.layout.poilistitem, viewGroup, false);
			// let's deal with the bell icon
			ImageView imgBell = (ImageView) vi.findViewById(R.id.imageViewNotification);
			switch (notifications) {
			case Constants.NOTIFICATIONS_NONE: // no notifications
				imgBell.setVisibility(View.GONE);
				break;
			case Constants.NOTIFICATIONS_HIGHLIGHTS: // only highlighted pois
				if (poi.getHighlight() == 1) {
					imgBell.setVisibility(View.VISIBLE);
				} else {
					imgBell.setVisibility(View.GONE);
				}
				break;
			default:
				imgBell.setVisibility(View.VISIBLE);
				break;
			}
			// let's deal with the attachment icon
			ImageView imgAttachment = (ImageView) vi.findViewById(R.id.imageViewAttachment);
			// Hides the icon only when the point has no apps, story or quiz and its video flag is
			// not "1". Any one of these shows it.
			if (poi.getApps() == null && poi.getStory() == null && poi.getQuiz() == null && !poi.getPoi().getVideo().equals("1")) { // no
																																	// attachments
																																	// at
																																	// all
				imgAttachment.setVisibility(View.GONE);
			} else {
				imgAttachment.setVisibility(View.VISIBLE);
			}
		} else { // no complete route
			vi = inflater.inflate(R.layout.simplepoilistitem, viewGroup, false);
		}
		((TextView) vi.findViewById(R.id.titleTextView)).setText(poi.getPoi().getLabel());
		// Category names are translated only for "en" and "fr". Any other locale shows the
		// category as it comes from the data.
		if (Constants.getCurrentLocale(context).equals("en")) {
			((TextView) vi.findViewById(R.id.subtitleTextView)).setText(Constants.getCategoryEnglish(poi.getPoi().getCategory()));
		} else if (Constants.getCurrentLocale(context).equals("fr")) {
			((TextView) vi.findViewById(R.id.subtitleTextView)).setText(Constants.getCategoryFrench(poi.getPoi().getCategory()));
		} else {
			((TextView) vi.findViewById(R.id.subtitleTextView)).setText(poi.getPoi().getCategory());
		}
		// An image flag of 1 means a file named poi-<id>.jpg is expected. The file may still be on
		// its way from the download thread.
		if (poi.getPoi().getImage() == 1) {
			String fileName = Environment.getExternalStorageDirectory() + File.separator + "ronde100" + File.separator + "poi-" + poi.getPoi().getId() + ".jpg";
			File f = new File(fileName);
			if (f.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				((ImageView) vi.findViewById(R.id.imageView)).setImageBitmap(BitmapFactory.decodeFile(fileName, options));
			} else {
				// Skips the cache so a later getView for this position inflates the row again and
				// finds the file once it exists.
				bAddSaView = false;
				((ImageView) vi.findViewById(R.id.imageView)).setImageResource(R.drawable.placeholder);
			}
		} else {
			((ImageView) vi.findViewById(R.id.imageView)).setImageResource(R.drawable.placeholder);
		}
		if (bAddSaView)
			saViews.put(i, vi);
		return vi;
	}

	/**
	 * Returns the first Waypoint at or after startPoint, or null when none is left. Non-waypoint
	 * items are skipped.
	 */
	private Waypoint findNextWaypoint(List<Object> objlist, int startPoint) {
		Waypoint nextWaypoint = null;
		for (int i = startPoint; i < objlist.size(); i++) {
			if (objlist.get(i) instanceof Waypoint) {
				nextWaypoint = (Waypoint) objlist.get(i);
				break;
			}
		}
		return nextWaypoint;
	}

	/**
	 * Returns the adapter's own list, not a copy, so a caller that changes it changes what the
	 * adapter shows.
	 */
	public List<Object> getPoisAndWaypoints() {
		return poisAndWaypoints;
	}
}
