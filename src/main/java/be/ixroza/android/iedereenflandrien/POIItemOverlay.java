/*
 * Map overlay of POI markers backed by a list; ItemizedOverlay reads the items back through size
 * and createItem.
 */
package be.ixroza.android.iedereenflandrien;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class POIItemOverlay extends ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

	public POIItemOverlay(Drawable defaultMarker) {
		// boundCenterBottom sets the marker bounds so that its bottom centre sits on the item's
		// point.
		super(boundCenterBottom(defaultMarker));
	}

	public void addItem(OverlayItem item) {
		mOverlays.add(item);
		// populate has to follow every change to the list, or the overlay keeps working from the
		// old items.
		populate();
	}

	public void clearItems() {
		mOverlays.clear();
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
}
