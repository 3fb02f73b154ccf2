/*
 * Backs a list widget with route results. Each position's row is inflated once, filled with the
 * route's start label and a distance string from Constants, then cached by position so later
 * requests return that same view. The list is kept by reference, not copied.
 */
package be.ixroza.android.iedereenflandrien;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import be.ixroza.android.iedereenflandrien.json.beans.responsegeneric.Result;

import java.util.ArrayList;
import java.util.List;

public class RouteAdapter extends BaseAdapter {

	private List<Result> routes;

	private Context context;

	/**
	 * Maps a list position to its built row; entries are never removed, so a row's text is set
	 * only when first built.
	 */
	private SparseArray<View> saViews = new SparseArray<View>();
	
	public RouteAdapter(Context applicationContext, ArrayList<Result> routes) {
		this.context = applicationContext;
		this.routes = routes;
	}

	public int getCount() {
		return routes.size();
	}

	public Object getItem(int i) {
		return routes.get(i);
	}

	public long getItemId(int i) {
		// The position doubles as the id, so ids run from 0 to getCount() - 1.
		return i;
	}

	public View getView(int i, View view, ViewGroup viewGroup) {
		View v = null;

		// adapt the view of the row, if it hasn't been created yet.
		if (saViews.get(i) == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With false, viewGroup supplies layout params only; the list attaches the returned
			// row itself.
			v = inflater.inflate(R.layout.routelistitem, viewGroup, false);

			TextView title = (TextView) v
					.findViewById(R.id.routeListItemTitleTextView);
			TextView distance = (TextView) v
					.findViewById(R.id.routelistItemDistanceTextView);

			title.setText(routes.get(i).getStart_label());
			distance.setText(Constants.getDistanceFromRoute(routes
					.get(i)));

			saViews.put(i, v);
		} else {
			v = saViews.get(i);
		}

		return v;
	}
}
